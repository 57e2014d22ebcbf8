package braridor.sbcbackpack;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

/**
 * Menú de un área de la empresa dentro de Segunda_Actividad: marca su ítem del menú lateral, pone el
 * subtítulo del Toolbar y muestra un botón por pantalla a la que lleva. Un botón cuyo permiso no
 * tiene el usuario muestra no_posee_permisos. Atrás vuelve al menú del que se vino.
 */
public abstract class FragmentoArea extends Fragment implements Segunda_Actividad.OnBackPressedListener {

    Aplicacion_Variables app;
    private LinearLayout ll_botones;

    /** Ítem del menú lateral del área, o 0 si no tiene uno propio. */
    abstract int itemMenu();

    abstract String subtitulo();

    /** Agrega los botones del área con boton(...). */
    abstract void crearBotones();

    /** Menú al que vuelve Atrás, o null para salir como siempre. */
    Fragment anterior() {
        return new InicioFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area, container, false);
        app = (Aplicacion_Variables) getActivity().getApplicationContext();
        ll_botones = view.findViewById(R.id.ll_botones);

        if (itemMenu() != 0) {
            NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
            navigationView.setCheckedItem(itemMenu());
        }
        TextView tv_subtitle = (TextView) getActivity().findViewById(R.id.toolbar_subtitle);
        tv_subtitle.setText(subtitulo());

        crearBotones();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Segunda_Actividad) getActivity()).setOnBackPressedListener(anterior() == null ? null : this);
    }

    void boton(String texto, final boolean permiso, final View.OnClickListener accion) {
        Button boton = new Button(getActivity());
        boton.setText(texto);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permiso) {
                    accion.onClick(v);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_posee_permisos), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_botones.addView(boton);
    }

    void boton(String texto, boolean permiso, final Class<?> actividad) {
        boton(texto, permiso, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), actividad));
            }
        });
    }

    void boton(String texto, boolean permiso, final Fragment fragmento) {
        boton(texto, permiso, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrar(fragmento);
            }
        });
    }

    private void mostrar(Fragment fragmento) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_segunda__actividad, fragmento).commit();
    }

    @Override
    public void doBack() {
        mostrar(anterior());
    }
}
