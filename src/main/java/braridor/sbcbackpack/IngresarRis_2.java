/*
 * Second screen of a multi-step report entry form. It reads and writes every field through the
 * shared Aplicacion_Variables object, so values survive moving between screens. The stored report
 * type decides which fields are shown: "OC" shows the observation, classification and body-part
 * inputs, and any other value shows only the critical-risk standard. Next validates the active
 * field and opens IngresarRis_3. Back saves the current input and returns to IngresarRis_1. The
 * two read-only fields are filled by opening pop-up activities when tapped.
 */
package braridor.sbcbackpack;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class IngresarRis_2 extends AppCompatActivity {

    Button btn_siguiente,btn_atras;

    TextView tv_titulo_ingreso_ris,tv_titulo,tv_ERC, tv_OC,tv_clasificacion_conductas,tv_parte_cuerpo_comprometida,tv_descripcion_evento,tv_accion_inmediata;
    /**
     * Static, so they can be reached without an instance; each onCreate overwrites them with the
     * newest screen's views.
     */
    public static EditText et_estandar_riesgo, et_observacion_conductual,et_descripcion_evento,et_accion_inmediata;
    RadioGroup rb_clasificacion_conductas;
    RadioButton clasificacion_conductas_op_1, clasificacion_conductas_op_2;
    Spinner sp_parte_cuerpo_comprometida;
    /**
     * Spinner entries; index 0 is the "select..." prompt that validation treats as no choice.
     */
    String parte_cuerpo[] = null;
    String url;
    Typeface TF,TFB;

    /**
     * Shared application object that holds the form's state across all steps.
     */
    Aplicacion_Variables app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingresar_ris_2);
        getSupportActionBar().hide();

        url = "https://intranet.example/register.php";

        app = (Aplicacion_Variables) getApplicationContext();

        TF = Typeface.createFromAsset(getAssets(),"font/Vinci_Sans_Regular.otf");
        TFB = Typeface.createFromAsset(getAssets(),"font/Vinci_Sans_Black.otf");

        btn_siguiente = findViewById(R.id.btn_siguiente);
        btn_atras = findViewById(R.id.btn_atras);
        btn_siguiente.setTypeface(TF);
        btn_atras.setTypeface(TF);


        tv_titulo_ingreso_ris = findViewById(R.id.tv_titulo_ingreso_ris);
        tv_titulo = findViewById(R.id.tv_titulo);
        tv_ERC = findViewById(R.id.tv_ERC);
        tv_OC = findViewById(R.id.tv_OC);
        tv_clasificacion_conductas = findViewById(R.id.tv_clasificacion_conductas);
        tv_parte_cuerpo_comprometida = findViewById(R.id.tv_parte_cuerpo_comprometida);
        tv_descripcion_evento = findViewById(R.id.tv_descripcion_evento);
        tv_accion_inmediata = findViewById(R.id.tv_accion_inmediata);

        tv_titulo_ingreso_ris.setTypeface(TF);
        tv_titulo.setTypeface(TFB);
        tv_ERC.setTypeface(TFB);
        tv_OC.setTypeface(TFB);
        tv_clasificacion_conductas.setTypeface(TFB);
        tv_parte_cuerpo_comprometida.setTypeface(TFB);
        tv_descripcion_evento.setTypeface(TFB);
        tv_accion_inmediata.setTypeface(TFB);

        et_estandar_riesgo = findViewById(R.id.et_estandar_riesgo);
        et_observacion_conductual = findViewById(R.id.et_observacion_conductual);
        et_descripcion_evento = findViewById(R.id.et_descripcion_evento);
        et_accion_inmediata = findViewById(R.id.et_accion_inmediata);

        et_estandar_riesgo.setTypeface(TF);
        et_observacion_conductual.setTypeface(TF);
        et_descripcion_evento.setTypeface(TF);
        et_accion_inmediata.setTypeface(TF);

        rb_clasificacion_conductas = findViewById(R.id.rb_clasificacion_conductas);
        clasificacion_conductas_op_1 = findViewById(R.id.clasificacion_conductas_op_1);
        clasificacion_conductas_op_2 = findViewById(R.id.clasificacion_conductas_op_2);


        clasificacion_conductas_op_1.setTypeface(TF);
        clasificacion_conductas_op_2.setTypeface(TF);

        sp_parte_cuerpo_comprometida = (Spinner) findViewById(R.id.sp_parte_cuerpo_comprometida);
        // The prompt comes from the same string resource the validation compares against, so both
        // must stay in sync.
        parte_cuerpo = new String[]{this.getResources().getString(R.string.seleccione_tres_puntos), "Cabeza","Ojos","Cara","Hombros","Pecho","Brazo","Manos","Dedos","Espalda","Piernas","Pies","Auditivo","Respiratorio","Cuerpo entero"};
        ArrayAdapter adaptadorParteCuerpo = new ArrayAdapter(this.getApplicationContext(), R.layout.spinner_item, parte_cuerpo);
        sp_parte_cuerpo_comprometida.setAdapter(adaptadorParteCuerpo);
        // Restores the earlier choice; if the saved value is empty or not in the list, getIndex
        // returns 0 and the prompt shows.
        sp_parte_cuerpo_comprometida.setSelection(getIndex(sp_parte_cuerpo_comprometida,app.getParteCuerpoComprometida()));


        // Removing the key listener stops typing; these two fields only get text by tapping them
        // (see the click listeners at the end of onCreate).
        et_estandar_riesgo.setKeyListener(null);
        et_observacion_conductual.setKeyListener(null);

        if(app.getTipoRis().equals("OC")){
            // INVISIBLE keeps the field's space in the layout, while the other branch uses GONE to
            // collapse the OC-only views.
            et_estandar_riesgo.setVisibility(View.INVISIBLE);
            tv_ERC.setVisibility(View.INVISIBLE);
        }else{
            et_observacion_conductual.setVisibility(View.GONE);
            tv_OC.setVisibility(View.GONE);
            tv_clasificacion_conductas.setVisibility(View.GONE);
            rb_clasificacion_conductas.setVisibility(View.GONE);
            sp_parte_cuerpo_comprometida.setVisibility(View.GONE);
            tv_parte_cuerpo_comprometida.setVisibility(View.GONE);
        }


        et_estandar_riesgo.setText(app.getEstandarRiesgosCriticosRis());
        et_observacion_conductual.setText(app.getObservacionConductualRis());
        et_descripcion_evento.setText(app.getDescripcionEventoRis());
        et_accion_inmediata.setText(app.getAccionInmediataRis());

        //el set default le de hechar acá provoca el evento CheckedChange dentro del listener sobrescribiendo lo que esta en app.getClasificacionConductasRis(), por lo que se hace este validador previo.
        if(app.getClasificacionConductasRis().equals(this.getResources().getString(R.string.ris_riesgoso))){
            clasificacion_conductas_op_1.setChecked(true);
            clasificacion_conductas_op_1.setTextColor(Color.rgb(255,255,255));
        }else if(app.getClasificacionConductasRis().equals(this.getResources().getString(R.string.ris_seguro))){
            clasificacion_conductas_op_2.setChecked(true);
            clasificacion_conductas_op_2.setTextColor(Color.rgb(255,255,255));
        }else{
            // Neither stored value matched, for example on the first visit, so "riesgoso" becomes
            // both the stored value and the checked button. This runs before the listener is
            // attached, so setChecked does not trigger it.
            app.setClasificacionConductasRis(this.getResources().getString(R.string.ris_riesgoso));
            clasificacion_conductas_op_1.setChecked(true);
            clasificacion_conductas_op_1.setTextColor(Color.rgb(255,255,255));
        }

        rb_clasificacion_conductas.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Resets both options to black, then highlights the checked one in white.
                RadioButton rb = (RadioButton) findViewById(checkedId);
                clasificacion_conductas_op_1.setTextColor(Color.rgb(0,0,0));
                clasificacion_conductas_op_2.setTextColor(Color.rgb(0,0,0));
                rb.setTextColor(Color.rgb(255,255,255));

                // Stores the button's visible text, which the checks before the listener later
                // compare to ris_riesgoso and ris_seguro, so the labels must equal those strings.
                app.setClasificacionConductasRis(rb.getText().toString());


            }
        });

        btn_siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ERC_valido;
                String OC_valido;
                String ERC_OC_valido;
                String TipoRisSelect;

                //asignación de variables, dependiendo de si es Observacion Conductual o Estandar Riesgos Criticos, en las variables globales.
                if(app.getTipoRis().equals("OC")){
                    app.setObservacionConductualRis(et_observacion_conductual.getText().toString());
                    app.setEstandarRiesgosCriticosRis("");
                    TipoRisSelect = "OC";
                }else{
                    app.setEstandarRiesgosCriticosRis(et_estandar_riesgo.getText().toString());
                    app.setObservacionConductualRis("");
                    // Classification and body part apply only to OC, so they are cleared for ERC.
                    app.setClasificacionConductasRis("");
                    app.setParteCuerpoComprometida("");
                    TipoRisSelect = "ERC";

                }

                //validación si el campo Observación Conductual ha sido completado y seleccionada la parte del cuerpo comprometida
                if(app.getObservacionConductualRis().length() > 0 && !(sp_parte_cuerpo_comprometida.getSelectedItem().toString().equals(getResources().getString(R.string.seleccione_tres_puntos)))){
                    OC_valido = "1";
                }else{
                    OC_valido = "0";

                }

                //validación si el campo Estandar Riesgos Criticos ha sido completado.
                if(app.getEstandarRiesgosCriticosRis().length() > 0){
                    ERC_valido = "1";
                }else{
                    ERC_valido = "0";

                }

                // Because the other type's text was cleared, only the active type can be "1".
                // Example: type OC, text "x", spinner "Manos" gives ERC "0", so the result is OC
                // "1".
                ERC_OC_valido = ERC_valido.equals("1") ? ERC_valido : OC_valido;

                //validación para verificar si ERC o OC esta completo.
                if(ERC_OC_valido.equals("1")){
                    // The body part is saved only for OC; for ERC it was already set to "".
                    if(TipoRisSelect.equals("OC")) {
                        app.setParteCuerpoComprometida(sp_parte_cuerpo_comprometida.getSelectedItem().toString());
                    }
                    app.setDescripcionEventoRis(et_descripcion_evento.getText().toString());
                    app.setAccionInmediataRis(et_accion_inmediata.getText().toString());
                    Intent i = new Intent(IngresarRis_2.this, IngresarRis_3.class);
                    startActivity(i);
                    // Finishing this screen means the form keeps one step on the back stack at a
                    // time.
                    finish();
                }else{

                    // Both checks run independently, so a missing text and a missing body part are
                    // flagged together.
                    if(TipoRisSelect.equals("OC")) {
                        if(app.getObservacionConductualRis().length() < 1) {
                            Toast.makeText(getApplicationContext(), IngresarRis_2.this.getResources().getString(R.string.ris_complete_campo_oc), Toast.LENGTH_SHORT).show();
                            et_observacion_conductual.setError(IngresarRis_2.this.getResources().getString(R.string.campos_obligatorios));
                            et_observacion_conductual.requestFocus();
                        }
                        if(sp_parte_cuerpo_comprometida.getSelectedItem().toString().equals(getResources().getString(R.string.seleccione_tres_puntos))){
                            sp_parte_cuerpo_comprometida.requestFocus();
                            // The error is drawn on the selected row's view, which assumes the
                            // spinner_item layout is a TextView. Only the displayed text changes,
                            // so the selected item stays the prompt and validation keeps failing
                            // until the user makes a real choice.
                            TextView errorSpinner = (TextView) sp_parte_cuerpo_comprometida.getSelectedView();
                            errorSpinner.setError("");
                            errorSpinner.setTextColor(Color.RED);
                            errorSpinner.setText(IngresarRis_2.this.getResources().getString(R.string.seleccione_un_item));
                        }
                    }

                    // Reaching here with ERC means the critical-risk field was empty.
                    if(TipoRisSelect.equals("ERC")) {
                        Toast.makeText(getApplicationContext(), IngresarRis_2.this.getResources().getString(R.string.ris_complete_campo_erc), Toast.LENGTH_SHORT).show();
                        et_estandar_riesgo.setError(IngresarRis_2.this.getResources().getString(R.string.campos_obligatorios));
                    }
                }
            }

        });

        btn_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saves unfinished input so IngresarRis_1 and a later return here show it. No
                // validation is done.
                if(app.getTipoRis().equals("OC")){
                    app.setObservacionConductualRis(et_observacion_conductual.getText().toString());
                    app.setEstandarRiesgosCriticosRis("");
                }else{
                    app.setEstandarRiesgosCriticosRis(et_estandar_riesgo.getText().toString());
                    app.setObservacionConductualRis("");
                }
                // Stores the spinner text for both types, even the prompt; on return, getIndex
                // maps it back to the same position.
                app.setParteCuerpoComprometida(sp_parte_cuerpo_comprometida.getSelectedItem().toString());
                app.setDescripcionEventoRis(et_descripcion_evento.getText().toString());
                app.setAccionInmediataRis(et_accion_inmediata.getText().toString());
                Intent i = new Intent(IngresarRis_2.this, IngresarRis_1.class);
                startActivity(i);
                finish();

            }

        });

        et_estandar_riesgo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens the pop-up used to fill the read-only critical-risk field.
               startActivity(new Intent(IngresarRis_2.this, PopEstandarRiesgos.class));
            }
        });

        et_observacion_conductual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pop-up used to fill the read-only observation field.
                startActivity(new Intent(IngresarRis_2.this, PopObservacionConductual.class));
            }
        });



    }


    @Override
    public void onBackPressed() {
        // Goes to step 1 like the Back button, but does not first copy the field contents into
        // app.
        Intent i = new Intent(IngresarRis_2.this, IngresarRis_1.class);
        startActivity(i);
        finish();
    }

    //Posición del elemento del Spinner que coincide con el texto (sin distinguir mayúsculas), o 0 si no hay
    private int getIndex(Spinner spinner, String value){

        int index = 0;

        // The first match wins; a null value never matches, so the result stays 0.
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)){
                index = i;
                break;
            }
        }
        return index;
    }


}
