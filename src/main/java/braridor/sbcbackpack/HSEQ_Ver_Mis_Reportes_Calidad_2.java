/*
 * Shows one quality finding report as a read-only screen, built from the JSON passed in the Intent
 * extra "reporte". onCreate binds every view and turns the JSON into a Reportes_Calidad_Class with
 * Gson. It then fills the header, the finding details, up to three reported photos, and the
 * resolution and rejection cards. Each block whose data is empty, or whose photo is the server's
 * placeholder image, is hidden. Picasso fetches photos in the background into their ImageViews,
 * and the back button ends the activity through salir().
 */
package braridor.sbcbackpack;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

public class HSEQ_Ver_Mis_Reportes_Calidad_2 extends AppCompatActivity {

    private static final String TAG = "HSEQ_Mis_Reportes_Cal_2 ->";

    private Aplicacion_Variables app;
    private ProgressDialog progress_dialog;
    private Session session;
    /**
     * One Gson instance, used only in onCreate to map the "reporte" extra onto
     * Reportes_Calidad_Class fields by name.
     */
    private Gson gson = new Gson();

    final AsyncHttpClient client = new AsyncHttpClient();
    final RequestParams requestParams = new RequestParams();    // son las clases necesarias para subir datos mediante POST y GET.
    private String url;

    private Typeface font;

    /**
     * Whole cards switched between VISIBLE and GONE depending on whether the report carries a
     * resolution or a rejection.
     */
    private CardView cv_resolucion_reporte, cv_rechazo_reporte;
    /**
     * Row containers set to GONE as a whole, so a missing severity or photo takes no space instead
     * of leaving a blank gap.
     */
    private LinearLayout layout_potencial_gravedad, layout_foto_reporte_1, layout_foto_reporte_2, layout_foto_reporte_3,
            layout_foto_resolucion_1, layout_foto_resolucion_2, layout_foto_resolucion_3;
    private TextView tv_folio_reporte, tv_estado_reporte, tv_tarjeta_stop, tv_tipo_reporte, tv_faena, tv_lugar_evento, tv_nombre_reportador, tv_cargo, tv_empresa,
            tv_quien_reporta, tv_turno, tv_tipo_hallazgo, tv_potencial_gravedad, tv_categoria_hallazgo, tv_area, tv_documento_afectado_1, tv_documento_afectado_2,
            tv_descripcion_evento, tv_accion_inmediata, tv_comentarios_foto_1, tv_comentarios_foto_2, tv_comentarios_foto_3,
            tv_persona_a_cargo, tv_detalle_solucion, tv_persona_a_cargo_rechazo, tv_detalle_rechazo;
    private ImageView iv_foto_reporte_1, iv_foto_reporte_2, iv_foto_reporte_3,
            iv_foto_resolucion_1, iv_foto_resolucion_2, iv_foto_resolucion_3;
    private Button btn_atras;

    private Reportes_HSE_Class reporte_class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hseq_ver_mis_reportes_calidad_2);
        // The action bar is hidden; leaving the screen is handled by btn_atras and the system back
        // key.
        getSupportActionBar().hide();
        // Ajustar la ventana cuando aparece el teclado.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Clase de aplicación donde están todas las variables globales.
        app = (Aplicacion_Variables) getApplicationContext();
        // Sesión de usuario.
        session = new Session(this);
        // Rescato la url de la api.
        url = getResources().getString(R.string.url_servidor);

        progress_dialog = new ProgressDialog(this);
        progress_dialog.setCancelable(false);
        // Creo la Cardview completa para luego bloquearla o habilitarla.
        cv_resolucion_reporte = (CardView) findViewById(R.id.cv_resolucion_reporte);
        cv_rechazo_reporte = (CardView) findViewById(R.id.cv_rechazo_reporte);
        // Creo las Layout de cada foto para luego bloquearlas o habilitarlas.
        layout_potencial_gravedad = (LinearLayout) findViewById(R.id.layout_potencial_gravedad);
        layout_foto_reporte_1 = (LinearLayout) findViewById(R.id.layout_foto_reporte_1);
        layout_foto_reporte_2 = (LinearLayout) findViewById(R.id.layout_foto_reporte_2);
        layout_foto_reporte_3 = (LinearLayout) findViewById(R.id.layout_foto_reporte_3);
        layout_foto_resolucion_1 = (LinearLayout) findViewById(R.id.layout_foto_resolucion_1);
        layout_foto_resolucion_2 = (LinearLayout) findViewById(R.id.layout_foto_resolucion_2);
        layout_foto_resolucion_3 = (LinearLayout) findViewById(R.id.layout_foto_resolucion_3);
        // Crea los TextView de la cabecera.
        tv_folio_reporte = (TextView) findViewById(R.id.tv_folio_reporte);
        tv_estado_reporte = (TextView) findViewById(R.id.tv_estado_reporte);
        tv_tarjeta_stop = (TextView) findViewById(R.id.tv_tarjeta_stop);
        // Crea los TextView de la tarjeta cabecera.
        tv_tipo_reporte = (TextView) findViewById(R.id.tv_tipo_reporte);
        tv_faena = (TextView) findViewById(R.id.tv_faena);
        tv_lugar_evento = (TextView) findViewById(R.id.tv_lugar_evento);
        tv_nombre_reportador = (TextView) findViewById(R.id.tv_nombre_reportador);
        tv_cargo = (TextView) findViewById(R.id.tv_cargo);
        tv_empresa = (TextView) findViewById(R.id.tv_empresa);
        tv_quien_reporta = (TextView) findViewById(R.id.tv_quien_reporta);
        tv_turno = (TextView) findViewById(R.id.tv_turno);
        // Crea los TextView de los datos de sistema integrado.
        tv_folio_reporte = (TextView) findViewById(R.id.tv_folio_reporte);
        tv_estado_reporte = (TextView) findViewById(R.id.tv_estado_reporte);
        tv_tarjeta_stop = (TextView) findViewById(R.id.tv_tarjeta_stop);
        tv_tipo_hallazgo = (TextView) findViewById(R.id.tv_tipo_hallazgo);
        tv_potencial_gravedad = (TextView) findViewById(R.id.tv_potencial_gravedad);
        tv_categoria_hallazgo = (TextView) findViewById(R.id.tv_categoria_hallazgo);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_documento_afectado_1 = (TextView) findViewById(R.id.tv_documento_afectado_1);
        tv_documento_afectado_2 = (TextView) findViewById(R.id.tv_documento_afectado_2);
        tv_descripcion_evento = (TextView) findViewById(R.id.tv_descripcion_evento);
        tv_accion_inmediata = (TextView) findViewById(R.id.tv_accion_inmediata);
        // Crea los TextView para los comentarios de las fotos adjuntas.
        tv_comentarios_foto_1 = (TextView) findViewById(R.id.tv_comentarios_foto_1);
        tv_comentarios_foto_2 = (TextView) findViewById(R.id.tv_comentarios_foto_2);
        tv_comentarios_foto_3 = (TextView) findViewById(R.id.tv_comentarios_foto_3);
        // Crea los TextView de la respuesta del HSE.
        tv_persona_a_cargo = (TextView) findViewById(R.id.tv_persona_a_cargo);
        tv_detalle_solucion = (TextView) findViewById(R.id.tv_detalle_solucion);
        // Crea los TextView del rechazo del HSE.
        tv_persona_a_cargo_rechazo = (TextView) findViewById(R.id.tv_persona_a_cargo_rechazo);
        tv_detalle_rechazo = (TextView) findViewById(R.id.tv_detalle_rechazo);
        // Crea los ImageView para cada una de las fotos.
        iv_foto_reporte_1 = (ImageView) findViewById(R.id.iv_foto_reporte_1);
        iv_foto_reporte_2 = (ImageView) findViewById(R.id.iv_foto_reporte_2);
        iv_foto_reporte_3 = (ImageView) findViewById(R.id.iv_foto_reporte_3);
        iv_foto_resolucion_1 = (ImageView) findViewById(R.id.iv_foto_resolucion_1);
        iv_foto_resolucion_2 = (ImageView) findViewById(R.id.iv_foto_resolucion_2);
        iv_foto_resolucion_3 = (ImageView) findViewById(R.id.iv_foto_resolucion_3);
        // Botón atrás.
        btn_atras = (Button) findViewById(R.id.btn_atras);

        // Rescato todo el reporte de la actividad y lo llevo al objeto de la clase.
        String json_reporte = getIntent().getStringExtra("reporte");
        // The launching activity must put a JSON report under "reporte": with a null extra Gson
        // returns null, and every getter call below would then throw.
        final Reportes_Calidad_Class reporte = gson.fromJson(json_reporte, Reportes_Calidad_Class.class);

        // Header values are copied as they come from the report, with no formatting.
        tv_folio_reporte.setText(reporte.getFolio());
        tv_estado_reporte.setText(reporte.getEstado());
        tv_tarjeta_stop.setText(reporte.getTarjeta_stop());

        tv_tipo_reporte.setText(reporte.getTipo_reporte());
        tv_faena.setText(reporte.getFaena());
        tv_lugar_evento.setText(reporte.getLugar_evento());
        tv_nombre_reportador.setText(reporte.getNombre_reportador());
        tv_cargo.setText(reporte.getCargo_reportador());
        tv_empresa.setText(reporte.getEmpresa());
        tv_quien_reporta.setText(reporte.getQuien_reporta());
        tv_turno.setText(reporte.getTurno());

        tv_tipo_hallazgo.setText(reporte.getTipo_hallazgo());
        // An empty severity hides its whole row instead of showing a blank label.
        if(reporte.getPotencial_gravedad().isEmpty()){
            layout_potencial_gravedad.setVisibility(View.GONE);
        }else{
            layout_potencial_gravedad.setVisibility(View.VISIBLE);

            tv_potencial_gravedad.setText(reporte.getPotencial_gravedad());
            // The color is chosen by comparing the severity with the localized ris_* strings, so
            // the server value must match those resources exactly. For example, a value equal to
            // R.string.ris_medio turns the text yellow, while a value matching none of the four
            // keeps the layout's default color.
            if(reporte.getPotencial_gravedad().equals(getResources().getString(R.string.ris_bajo))){
                tv_potencial_gravedad.setTextColor(Color.rgb(87, 245, 29));         // Verde.
            }else if(reporte.getPotencial_gravedad().equals(getResources().getString(R.string.ris_medio))) {
                tv_potencial_gravedad.setTextColor(Color.rgb(241, 245, 29));        // Amarillo.
            }else if(reporte.getPotencial_gravedad().equals(getResources().getString(R.string.ris_alto))){
                tv_potencial_gravedad.setTextColor(Color.rgb(245, 177, 29));        // Naranjo.
            }else if(reporte.getPotencial_gravedad().equals(getResources().getString(R.string.ris_inaceptable))){
                tv_potencial_gravedad.setTextColor(Color.rgb(232, 0, 12));          // Rojo
            }
        }

        tv_categoria_hallazgo.setText(reporte.getCategoria_hallazgo());
        tv_area.setText(reporte.getArea());
        tv_documento_afectado_1.setText(reporte.getDocumento_afectado_1());
        tv_documento_afectado_2.setText(reporte.getDocumento_afectado_2());
        tv_descripcion_evento.setText(reporte.getDescripcion_evento());
        tv_accion_inmediata.setText(reporte.getAccion_inmediata());

        // A reported photo slot is hidden only when its URL equals the fixed "no photo" image. Any
        // other value is treated as a real photo and loaded, and its comment is shown with it.
        if(reporte.getFoto_1().equals("https://intranet.example/Fotos_Reportes_HSEQ/Reportes_Hallazgo_Calidad/Reportados/sin_foto.jpg")){    // Si la foto es la vacía, el layout se oculta.
            layout_foto_reporte_1.setVisibility(View.GONE);
        }else{
            layout_foto_reporte_1.setVisibility(View.VISIBLE);                          // De lo contrario lo habilitamos.
            // Appending "? =" plus the current time in milliseconds makes every load URL
            // different, so Picasso's URL-keyed cache never returns an image from an earlier
            // visit.
            Picasso.with(getApplicationContext()).load(reporte.getFoto_1()+"? =" + System.currentTimeMillis()).into(iv_foto_reporte_1);
            tv_comentarios_foto_1.setText(reporte.getComentarios_foto_1());
        }
        if(reporte.getFoto_2().equals("https://intranet.example/Fotos_Reportes_HSEQ/Reportes_Hallazgo_Calidad/Reportados/sin_foto.jpg")){     // Si la foto es la vacía, el layout se oculta.
            layout_foto_reporte_2.setVisibility(View.GONE);
        }else{
            layout_foto_reporte_2.setVisibility(View.VISIBLE);                          // De lo contrario lo habilitamos.
            Picasso.with(getApplicationContext()).load(reporte.getFoto_2()+"? ="+System.currentTimeMillis()).into(iv_foto_reporte_2);
            tv_comentarios_foto_2.setText(reporte.getComentarios_foto_2());
        }
        if(reporte.getFoto_3().equals("https://intranet.example/Fotos_Reportes_HSEQ/Reportes_Hallazgo_Calidad/Reportados/sin_foto.jpg")){     // Si la foto es la vacía, el layout se oculta.
            layout_foto_reporte_3.setVisibility(View.GONE);
        }else{
            layout_foto_reporte_3.setVisibility(View.VISIBLE);                          // De lo contrario lo habilitamos.
            Picasso.with(getApplicationContext()).load(reporte.getFoto_3()+"? ="+System.currentTimeMillis()).into(iv_foto_reporte_3);
            tv_comentarios_foto_3.setText(reporte.getComentarios_foto_3());
        }

        // The resolution card appears only when the responder's name is non-empty. Its description
        // and photo fields are then read even if they are empty.
        if(!reporte.getRespuesta_nombre_completo_usuario().isEmpty()){
            cv_resolucion_reporte.setVisibility(View.VISIBLE);
            tv_persona_a_cargo.setText(reporte.getRespuesta_nombre_completo_usuario());
            tv_detalle_solucion.setText(reporte.getRespuesta_descripcion());
            // Unlike reported photos, a resolution photo uses an empty string to mean "no photo",
            // so this check is isEmpty instead of a comparison with the placeholder URL.
            if(!reporte.getRespuesta_foto_1().isEmpty()){
                Picasso.with(getApplicationContext()).load(reporte.getRespuesta_foto_1()+"? ="+System.currentTimeMillis()).into(iv_foto_resolucion_1);
                layout_foto_resolucion_1.setVisibility(View.VISIBLE);
            }else{
                layout_foto_resolucion_1.setVisibility(View.GONE);
            }
            if(!reporte.getRespuesta_foto_2().isEmpty()){
                Picasso.with(getApplicationContext()).load(reporte.getRespuesta_foto_2()+"? ="+System.currentTimeMillis()).into(iv_foto_resolucion_2);
                layout_foto_resolucion_2.setVisibility(View.VISIBLE);
            }else{
                layout_foto_resolucion_2.setVisibility(View.GONE);
            }
            if(!reporte.getRespuesta_foto_3().isEmpty()){
                Picasso.with(getApplicationContext()).load(reporte.getRespuesta_foto_3()+"? ="+System.currentTimeMillis()).into(iv_foto_resolucion_3);
                layout_foto_resolucion_3.setVisibility(View.VISIBLE);
            }else{
                layout_foto_resolucion_3.setVisibility(View.GONE);
            }
        }else{
            cv_resolucion_reporte.setVisibility(View.GONE);
        }

        // The rejection card uses the same rule, keyed on the rejecting user's name. The two
        // checks are independent, so resolution and rejection cards can both be visible at once.
        if(!reporte.getRechazo_nombre_completo_usuario().isEmpty()){
            cv_rechazo_reporte.setVisibility(View.VISIBLE);
            tv_persona_a_cargo_rechazo.setText(reporte.getRechazo_nombre_completo_usuario());
            tv_detalle_rechazo.setText(reporte.getRechazo_descripcion());
        }else{
            cv_rechazo_reporte.setVisibility(View.GONE);
        }

        btn_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salir();
            }
        });
    }

    /**
     * Ends this activity with finish(), so the activity below it on the back stack comes to the
     * front again.
     */
    public void salir(){
        finish();
    }

    /**
     * Acts only when some view holds focus, because the window token needed to hide the keyboard
     * comes from that focused view; with nothing focused it does nothing.
     */
    private void close_keyboard(){// Método para cerrar el teclado.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
