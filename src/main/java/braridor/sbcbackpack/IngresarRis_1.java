/*
 * The first step of a report-entry flow, held in one screen. On creation it fills the radio
 * groups, spinners and text fields from the draft kept in the Aplicacion_Variables application
 * object, and any choice it cannot match is replaced with a default and written back. Each radio
 * group's listener writes the chosen label to that shared object at the moment it changes. The
 * button checks the name, work site and position, saves the typed and spinner values to the same
 * object, and opens IngresarRis_2. On back press, the user either discards the whole draft or
 * closes the app, depending on a connectivity check.
 */
package braridor.sbcbackpack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * First screen of the report entry. It collects type, work site, place, name, position, company,
 * reporter, shift and potential severity into the shared Aplicacion_Variables object, then moves
 * on to IngresarRis_2.
 */
public class IngresarRis_1 extends AppCompatActivity {

    /**
     * Supplies the arrays that fill the work-site and position spinners.
     */
    Session session;
    /**
     * The application object shared by every step of the flow; the draft report lives here between
     * screens, not in this activity.
     */
    Aplicacion_Variables app;
    DatabaseHandler db;
    Typeface TF, TFB;

    RadioGroup rb_tipo_ris, rb_quien_reporta, rb_turno, rb_potencial_gravedad;
    RadioButton tipo_ris_op_1, tipo_ris_op_2,
                quien_reporta_op_1, quien_reporta_op_2, quien_reporta_op_3, quien_reporta_op_4,
                turno_op_1, turno_op_2, turno_op_3, turno_op_4, turno_op_5,
                potencial_gravedad_op_1, potencial_gravedad_op_2, potencial_gravedad_op_3, potencial_gravedad_op_4;
    String [] cargos = null, faenas = null;
    List<String> listaDeFaenas = new ArrayList<>();
    List<String> listaCargos = new ArrayList<>();
    Spinner sp_cargos, sp_faenas;
    EditText et_nombre_ris, et_empresa_ris, et_lugar_evento;
    TextView tv_titulo_ingreso_ris, tv_datos, tv_tipo, tv_faena, tv_lugar_evento, tv_nombre,
            tv_cargo, tv_empresa, tv_quien_reporta, tv_turno, tv_potencial_gravedad;
    Button btn_siguiente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingresar_ris_1);

        getSupportActionBar().hide();
        // Keeps the soft keyboard closed when the screen opens, even though a text field may take
        // focus first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The cast works only if the manifest declares Aplicacion_Variables as the application
        // class.
        app = (Aplicacion_Variables) getApplicationContext();
        session = new Session(IngresarRis_1.this);
        db = new DatabaseHandler(IngresarRis_1.this);

        TF = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Regular.otf");
        TFB = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Black.otf");

        btn_siguiente = (Button) findViewById(R.id.btn_siguiente);
        btn_siguiente.setTypeface(TF);

        tv_titulo_ingreso_ris = (TextView) findViewById(R.id.tv_titulo_ingreso_ris);
        tv_datos = (TextView) findViewById(R.id.tv_datos);
        tv_tipo = (TextView) findViewById(R.id.tv_tipo);
        tv_faena = (TextView) findViewById(R.id.tv_faena);
        tv_lugar_evento = (TextView) findViewById(R.id.tv_lugar_evento);
        tv_nombre = (TextView) findViewById(R.id.tv_nombre);
        tv_cargo = (TextView) findViewById(R.id.tv_cargo);
        tv_empresa = (TextView) findViewById(R.id.tv_empresa);
        tv_quien_reporta = (TextView) findViewById(R.id.tv_quien_reporta);
        tv_turno = (TextView) findViewById(R.id.tv_turno);
        tv_potencial_gravedad = (TextView) findViewById(R.id.tv_potencial_gravedad);

        tv_titulo_ingreso_ris.setTypeface(TF);
        tv_datos.setTypeface(TFB);
        tv_tipo.setTypeface(TFB);
        tv_faena.setTypeface(TFB);
        tv_lugar_evento.setTypeface(TFB);
        tv_nombre.setTypeface(TFB);
        tv_cargo.setTypeface(TFB);
        tv_empresa.setTypeface(TFB);
        tv_quien_reporta.setTypeface(TFB);
        tv_turno.setTypeface(TFB);
        tv_potencial_gravedad.setTypeface(TFB);

        rb_tipo_ris = (RadioGroup) findViewById(R.id.rb_tipo_ris);
        rb_quien_reporta = (RadioGroup) findViewById(R.id.rb_quien_reporta);
        rb_turno = (RadioGroup) findViewById(R.id.rb_turno);
        rb_potencial_gravedad = (RadioGroup) findViewById(R.id.rb_potencial_gravedad);

        tipo_ris_op_1 = (RadioButton) findViewById(R.id.tipo_ris_op_1);
        tipo_ris_op_2 = (RadioButton) findViewById(R.id.tipo_ris_op_2);

        quien_reporta_op_1 = (RadioButton) findViewById(R.id.quien_reporta_op_1);
        quien_reporta_op_2 = (RadioButton) findViewById(R.id.quien_reporta_op_2);
        quien_reporta_op_3 = (RadioButton) findViewById(R.id.quien_reporta_op_3);
        quien_reporta_op_4 = (RadioButton) findViewById(R.id.quien_reporta_op_4);

        turno_op_1 = (RadioButton) findViewById(R.id.turno_op_1);
        turno_op_2 = (RadioButton) findViewById(R.id.turno_op_2);
        turno_op_3 = (RadioButton) findViewById(R.id.turno_op_3);
        turno_op_4 = (RadioButton) findViewById(R.id.turno_op_4);
        turno_op_5 = (RadioButton) findViewById(R.id.turno_op_5);

        potencial_gravedad_op_1 = (RadioButton) findViewById(R.id.potencial_gravedad_op_1);
        potencial_gravedad_op_2 = (RadioButton) findViewById(R.id.potencial_gravedad_op_2);
        potencial_gravedad_op_3 = (RadioButton) findViewById(R.id.potencial_gravedad_op_3);
        potencial_gravedad_op_4 = (RadioButton) findViewById(R.id.potencial_gravedad_op_4);

        tipo_ris_op_1.setTypeface(TF);
        tipo_ris_op_2.setTypeface(TF);

        quien_reporta_op_1.setTypeface(TF);
        quien_reporta_op_2.setTypeface(TF);
        quien_reporta_op_3.setTypeface(TF);
        quien_reporta_op_4.setTypeface(TF);

        turno_op_1.setTypeface(TF);
        turno_op_2.setTypeface(TF);
        turno_op_3.setTypeface(TF);
        turno_op_4.setTypeface(TF);
        turno_op_5.setTypeface(TF);

        potencial_gravedad_op_1.setTypeface(TF);
        potencial_gravedad_op_2.setTypeface(TF);
        potencial_gravedad_op_3.setTypeface(TF);
        potencial_gravedad_op_4.setTypeface(TF);

        sp_cargos = (Spinner) findViewById(R.id.sp_cargos);
        sp_faenas = (Spinner) findViewById(R.id.sp_faenas);
        et_nombre_ris = (EditText) findViewById(R.id.et_nombre_ris);
        et_empresa_ris = (EditText) findViewById(R.id.et_empresa_ris);
        et_lugar_evento = (EditText) findViewById(R.id.et_lugar_evento);

        et_nombre_ris.setTypeface(TF);
        et_empresa_ris.setTypeface(TF);
        et_lugar_evento.setTypeface(TF);

        // Preselects the stored type. Any other value, including the empty string left by a
        // discarded draft, goes to the last branch, which makes the first option the default and
        // writes it back so the draft always holds a value. The three chains below follow the same
        // pattern with their own defaults. These run before the listeners are attached, so
        // setChecked here does not trigger them.
        if(app.getTipoRis().equals("OC")){
            tipo_ris_op_1.setChecked(true);
            tipo_ris_op_1.setTextColor(Color.WHITE);
        }else
            if(app.getTipoRis().equals("RIS")){
            tipo_ris_op_2.setChecked(true);
            tipo_ris_op_2.setTextColor(Color.WHITE);
        }else{
            app.setTipoRis("OC");
            tipo_ris_op_1.setChecked(true);
            tipo_ris_op_1.setTextColor(Color.WHITE);
        }

        // Compares against localized string resources, so a value saved under another locale will
        // not match and resets to the first option.
        if(app.getQuienReportaRis().equals(getResources().getString(R.string.ris_gerente))){
            quien_reporta_op_1.setChecked(true);
            quien_reporta_op_1.setTextColor(Color.WHITE);
        }else
        if(app.getQuienReportaRis().equals(getResources().getString(R.string.ris_supervisor))){
            quien_reporta_op_2.setChecked(true);
            quien_reporta_op_2.setTextColor(Color.WHITE);
        }else
            if(app.getQuienReportaRis().equals(getResources().getString(R.string.ris_hseq))){
            quien_reporta_op_3.setChecked(true);
            quien_reporta_op_3.setTextColor(Color.WHITE);
        }else
            if(app.getQuienReportaRis().equals(getResources().getString(R.string.ris_trabajador))){
            quien_reporta_op_4.setChecked(true);
            quien_reporta_op_4.setTextColor(Color.WHITE);
        }else{
            app.setQuienReportaRis(getResources().getString(R.string.ris_gerente));
            quien_reporta_op_1.setChecked(true);
            quien_reporta_op_1.setTextColor(Color.WHITE);
        }

        //Establecer turno
        if(app.getTurnoRis().equals(getResources().getString(R.string.ris_sin_turno))){
            turno_op_1.setChecked(true);
            turno_op_1.setTextColor(Color.WHITE);
        }else
        if(app.getTurnoRis().equals("A")){
            turno_op_2.setChecked(true);
            turno_op_2.setTextColor(Color.WHITE);
        }else
        if(app.getTurnoRis().equals("B")){
            turno_op_3.setChecked(true);
            turno_op_3.setTextColor(Color.WHITE);
        }else
        if(app.getTurnoRis().equals("C")){
            turno_op_4.setChecked(true);
            turno_op_4.setTextColor(Color.WHITE);
        }else
        if(app.getTurnoRis().equals("D")){
            turno_op_5.setChecked(true);
            turno_op_5.setTextColor(Color.WHITE);
        }else{
            app.setTurnoRis(getResources().getString(R.string.ris_sin_turno));
            turno_op_1.setChecked(true);
            turno_op_1.setTextColor(Color.WHITE);
        }

        // The stored value is compared with each severity string in order; one that matches none
        // of them falls back to the first option.
        if(app.getPotencialGravedadRis().equals(getResources().getString(R.string.ris_bajo))){
            potencial_gravedad_op_1.setChecked(true);
            potencial_gravedad_op_1.setTextColor(Color.WHITE);
        }else
        if(app.getPotencialGravedadRis().equals(getResources().getString(R.string.ris_medio))){
            potencial_gravedad_op_2.setChecked(true);
            potencial_gravedad_op_2.setTextColor(Color.WHITE);
        }else
        if(app.getPotencialGravedadRis().equals(getResources().getString(R.string.ris_alto))){
            potencial_gravedad_op_3.setChecked(true);
            potencial_gravedad_op_3.setTextColor(Color.WHITE);
        }else
        if(app.getPotencialGravedadRis().equals(getResources().getString(R.string.ris_inaceptable))){
            potencial_gravedad_op_4.setChecked(true);
            potencial_gravedad_op_4.setTextColor(Color.WHITE);
        }else{
            app.setPotencialGravedadRis(getResources().getString(R.string.ris_bajo));
            potencial_gravedad_op_1.setChecked(true);
            potencial_gravedad_op_1.setTextColor(Color.WHITE);
        }

        // Both spinners take their items straight from Session arrays. The validation below treats
        // the string seleccione_tres_puntos as the unselected placeholder.
        ArrayAdapter<String> adapterFaena = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, session.getArray_Faenas_Activas());
        sp_faenas.setAdapter(adapterFaena);

        ArrayAdapter<String> adapterCargo = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, session.getArray_Cargos_SBC());
        sp_cargos.setAdapter(adapterCargo);

        et_nombre_ris.setText(app.getNombreRis());
        et_empresa_ris.setText("Constructora Ejemplo");
        // A null key listener makes the company field read-only. The button handler therefore
        // always saves the fixed text set on the line above.
        et_empresa_ris.setKeyListener(null);
        et_lugar_evento.setText(app.getLugarEventoRis());

        // Restores earlier spinner choices by matching text. getIndex returns 0 when there is no
        // match, so a new or cleared draft shows the first item.
        sp_faenas.setSelection(getIndex(sp_faenas, app.getFaenaRis()));
        sp_cargos.setSelection(getIndex(sp_cargos, app.getCargoRis()));

        // Listener for the two type options. Both are turned black and then the checked one white,
        // so only the selected label stands out. The label text itself is what gets stored, and
        // that is what the preselection chain compares on the next visit.
        rb_tipo_ris.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);

                tipo_ris_op_1.setTextColor(Color.BLACK);
                tipo_ris_op_2.setTextColor(Color.BLACK);

                rb.setTextColor(Color.WHITE);
                // The value is written the moment it is selected, so the button handler does not
                // need to save this group.
                app.setTipoRis(rb.getText().toString());
            }
        });

        // Listener for the four reporter options. It follows the same pattern: reset all four to
        // black, highlight the checked one, and store its label.
        rb_quien_reporta.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);

                quien_reporta_op_1.setTextColor(Color.BLACK);
                quien_reporta_op_2.setTextColor(Color.BLACK);
                quien_reporta_op_3.setTextColor(Color.BLACK);
                quien_reporta_op_4.setTextColor(Color.BLACK);

                rb.setTextColor(Color.WHITE);
                app.setQuienReportaRis(rb.getText().toString());
            }
        });

        // Listener for the five shift options. It resets all five, highlights the checked one, and
        // stores its label.
        rb_turno.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);

                turno_op_1.setTextColor(Color.BLACK);
                turno_op_2.setTextColor(Color.BLACK);
                turno_op_3.setTextColor(Color.BLACK);
                turno_op_4.setTextColor(Color.BLACK);
                turno_op_5.setTextColor(Color.BLACK);

                rb.setTextColor(Color.WHITE);
                app.setTurnoRis(rb.getText().toString());
            }
        });

        // Listener for the four severity options. It resets all four, highlights the checked one,
        // and stores its label.
        rb_potencial_gravedad.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);

                potencial_gravedad_op_1.setTextColor(Color.BLACK);
                potencial_gravedad_op_2.setTextColor(Color.BLACK);
                potencial_gravedad_op_3.setTextColor(Color.BLACK);
                potencial_gravedad_op_4.setTextColor(Color.BLACK);

                rb.setTextColor(Color.WHITE);
                app.setPotencialGravedadRis(rb.getText().toString());
            }
        });

        // Checks run in a fixed order and only the first failure is reported. For example, with a
        // name filled in, the work site still on the placeholder and a position chosen, the second
        // and third checks pass and the fourth one fires.
        btn_siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty name is rejected; a name made only of spaces passes.
                if(et_nombre_ris.getText().toString().isEmpty()){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_complete_campo_nombre), Toast.LENGTH_SHORT).show();
                    et_nombre_ris.setError(getResources().getString(R.string.ris_campo_obligatorio));
                    et_nombre_ris.requestFocus();
                }else
                if(sp_faenas.getSelectedItem().toString().equals(getResources().getString(R.string.seleccione_tres_puntos)) && sp_cargos.getSelectedItem().toString().equals(getResources().getString(R.string.seleccione_tres_puntos))){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_seleccione_faena_cargo), Toast.LENGTH_SHORT).show();
                    sp_faenas.requestFocus();
                    // The cast needs the selected row view to be a TextView. Changing its text and
                    // color affects only what is shown, not the adapter data, so getSelectedItem
                    // still returns the placeholder and the check fails again on the next tap.
                    TextView warningText = (TextView) sp_faenas.getSelectedView();
                    warningText.setError("");
                    warningText.setTextColor(Color.RED);
                    warningText.setText(getResources().getString(R.string.seleccione_un_item));

                    TextView warningText2 = (TextView) sp_cargos.getSelectedView();
                    warningText2.setError("");
                    warningText2.setTextColor(Color.RED);
                    warningText2.setText(getResources().getString(R.string.seleccione_un_item));
                }else
                if(sp_cargos.getSelectedItem().toString().isEmpty() || sp_cargos.getSelectedItem().toString().equals(getResources().getString(R.string.seleccione_tres_puntos))){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_seleccione_cargo), Toast.LENGTH_SHORT).show();
                    sp_cargos.requestFocus();
                    TextView warningText = (TextView) sp_cargos.getSelectedView();
                    warningText.setError("");
                    warningText.setTextColor(Color.RED);
                    warningText.setText(getResources().getString(R.string.seleccione_un_item));
                }else
                if(sp_faenas.getSelectedItem().toString().isEmpty() || sp_faenas.getSelectedItem().toString().equals(getResources().getString(R.string.seleccione_tres_puntos))){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_seleccione_faena), Toast.LENGTH_SHORT).show();
                    sp_faenas.requestFocus();
                    TextView warningText = (TextView) sp_faenas.getSelectedView();
                    warningText.setError("");
                    warningText.setTextColor(Color.RED);
                    warningText.setText(getResources().getString(R.string.seleccione_un_item));
                }else{
                    // Saves only the fields the listeners do not write: the spinners and the three
                    // text fields. The place of event is optional and may be saved empty.
                    app.setFaenaRis(sp_faenas.getSelectedItem().toString());
                    app.setLugarEventoRis(et_lugar_evento.getText().toString());
                    app.setNombreRis(et_nombre_ris.getText().toString());
                    app.setCargoRis(sp_cargos.getSelectedItem().toString());
                    app.setCargoRis(sp_cargos.getSelectedItem().toString());
                    app.setEmpresaRis(et_empresa_ris.getText().toString());
                    startActivity(new Intent(IngresarRis_1.this, IngresarRis_2.class));
                    // finish() removes this screen from the back stack. From now on, the entries
                    // exist only in the shared app object, which is also what restores this screen
                    // if it is opened again.
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When verificaConexion returns true, the user is asked whether to discard the draft.
        // Otherwise the dialog offers to close the application instead.
        if(app.verificaConexion()){
            AlertDialog.Builder ventana = new AlertDialog.Builder(IngresarRis_1.this);
            ventana.setMessage(getResources().getString(R.string.ris_borrar_datos));
            ventana.setTitle(getResources().getString(R.string.menu_salir));
            ventana.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                // Resets every draft field across the flow to an empty string or null, including
                // fields filled on later screens and the image. Because of this, the next visit to
                // this screen falls into each preselection default.
                public void onClick(DialogInterface dialog, int val) {
                    app.setTipoRis("");
                    app.setFaenaRis("");
                    app.setLugarEventoRis("");
                    app.setNombreRis("");
                    app.setCargoRis("");
                    app.setEmpresaRis("");
                    app.setQuienReportaRis("");
                    app.setTurnoRis("");
                    app.setPotencialGravedadRis("");
                    app.setEstandarRiesgosCriticosRis("");
                    app.setObservacionConductualRis("");
                    app.setClasificacionConductasRis("");
                    app.setParteCuerpoComprometida("");
                    app.setDescripcionEventoRis("");
                    app.setAccionInmediataRis("");
                    app.setBitmap(null);
                    app.setEncodedImagen("");
                    app.setPersonaAsignada("");
                    // If the static flag on Segunda_Actividad is false, that activity is started
                    // with FLAG_ACTIVITY_CLEAR_TOP. If an instance is already in the task, the
                    // activities above it, including this one, are removed. If the flag is true,
                    // this screen just finishes.
                    if(!Segunda_Actividad.estado_actividad) {
                        Intent i = new Intent(IngresarRis_1.this, Segunda_Actividad.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }else{
                        finish();
                    }
                }
            });
            ventana.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Dismisses the dialog and changes nothing, so the draft and the screen stay
                    // as they were.
                    dialog.cancel();
                }
            });
            AlertDialog dialog = ventana.create();
            dialog.show();
        }else {
            // This path does not clear the draft. It only asks whether to close the application.
            AlertDialog.Builder ventana = new AlertDialog.Builder(IngresarRis_1.this);
            ventana.setMessage("Si continua, la aplicación se cerrará.");
            ventana.setTitle("¿Desea cerrar la aplicación?");
            ventana.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int val) {
                    // Clears the activities above MainActivity and passes EXIT=true for
                    // MainActivity to read when it is reached.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("EXIT", true);
                    startActivity(i);
                }
            });
            ventana.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog2 = ventana.create();
            dialog2.show();
        }
    }

    /**
     * Returns the position of the first item whose text equals value, ignoring case, or 0 if none
     * does. For example, with items ["Seleccione...", "Norte", "Sur"], a value of "sur" gives 2,
     * and an empty value gives 0 unless some item is the empty string.
     */
    private int getIndex(Spinner spinner, String value){
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            // Each item goes through toString, so this works with the String arrays set by the
            // adapters above. A null value never matches, and the result is 0.
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)){
                index = i;
                break;
            }
        }
        return index;
    }
}
