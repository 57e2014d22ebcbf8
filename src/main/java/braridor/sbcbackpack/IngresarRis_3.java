/*
 * Third screen of a report-entry flow: it shows the draft report kept in the shared
 * Aplicacion_Variables object, lets the user attach one photo from the camera or the gallery,
 * optionally assigns the report to a person, and then sends it. onCreate binds and styles the
 * views, fills them from app, starts the async load of assignable people in crearSpinnerAsignar,
 * and wires each button. With a connection, sending re-reads the photo from photoPath, scales it
 * to fit 1024x1024, Base64-encodes it and posts it with every draft field to url. Without one, the
 * same data is stored as a Reporte through DatabaseHandler. The draft, the image path and bitmap,
 * and the assigned person all live in app, so they survive going back to IngresarRis_2 and
 * returning here.
 */
package braridor.sbcbackpack;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.kosalgeek.android.photoutil.GalleryPhoto;
import braridor.sbcbackpack.PhotoUtil.ImageBase64;
import com.kosalgeek.android.photoutil.ImageLoader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import braridor.sbcbackpack.PhotoUtil.CameraPhotoKamal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no report data of its own beyond the attachment and the loaded people lists; each draft
 * field is read from and written back to the app object.
 */
public class IngresarRis_3 extends Activity {

    /**
     * Application-wide object that carries the draft report between the IngresarRis screens, plus
     * the attached image, the assigned person, the user and the connection check.
     */
    Aplicacion_Variables app;
    Button btn_adjuntar;
    Button btn_quitar_adjunto;
    Button btn_atras;
    Button btn_enviar;
    ImageView imageView;
    /**
     * Local store that receives the report when sending has no connection.
     */
    DatabaseHandler db;
    /**
     * Supplies the user name for offline reports, and its personnel list is cleared before the
     * people list is requested.
     */
    Session session;
    /**
     * TF is the regular face used for buttons and value texts, and TFB the black face used for the
     * title and the label texts. Both are loaded from the app assets in onCreate.
     */
    Typeface TF, TFB;

    TextView tv_titulo_ingreso_ris;
    TextView tv_titulo;
    TextView tv_tipo_1;
    TextView tv_tipo_2;
    TextView tv_faena_1;
    TextView tv_faena_2;
    TextView tv_lugar_evento_1;
    TextView tv_lugar_evento_2;
    TextView tv_nombre_1;
    TextView tv_nombre_2;
    TextView tv_cargo_1;
    TextView tv_cargo_2;
    TextView tv_empresa_1;
    TextView tv_empresa_2;
    TextView tv_quien_reporta_1;
    TextView tv_quien_reporta_2;
    TextView tv_turno_1;
    TextView tv_turno_2;
    TextView tv_potencial_gravedad_1;
    TextView tv_potencial_gravedad_2;
    TextView tv_observacion_conductual_1;
    TextView tv_observacion_conductual_2;
    TextView tv_estandar_riesgos_criticos_1;
    TextView tv_estandar_riesgos_criticos_2;
    TextView tv_clasificacion_conductas_1;
    TextView tv_clasificacion_conductas_2;
    TextView tv_parte_cuerpo_comprometida_1;
    TextView tv_parte_cuerpo_comprometida_2;
    TextView tv_descripcion_evento_1;
    TextView tv_descripcion_evento_2;
    TextView tv_accion_inmediata_1;
    TextView tv_accion_inmediata_2;
    /**
     * Rows whose visibility depends on the report type: the RIS type shows only the
     * critical-risk-standard row, and any other type shows the other three rows.
     */
    TableRow row_observacion_conductual;
    TableRow row_estandar_riesgos_criticos;
    TableRow row_clasificacion_conductas;
    TableRow row_parte_cuerpo_comprometida;

    /**
     * The checkbox, the label and the spinner form the assignment panel. rl_personal_asignar_1
     * wraps the whole panel and rl_personal_asignar_2 holds the spinner, shown only while the box
     * is checked.
     */
    CheckBox cb_asignar;
    TextView tv_asignar;
    LinearLayout rl_personal_asignar_1;
    LinearLayout rl_personal_asignar_2;
    Spinner sp_personal;

    TableLayout tabla;



    /**************************************************************************
     * TOMAR IMAGEN
     */
    private static final int MI_PERMISO_CAMARA = 1;
    /**
     * Request codes passed to ActivityCompat.requestPermissions in selectImage, one for each
     * permission that is asked for separately.
     */
    private static final int MI_PERMISO_LEER_MEMORIA = 2;
    private static final int MI_PERMISO_ESCRIBIR_MEMORIA = 3;

    /**
     * Request codes for the camera and gallery intents. onActivityResult uses them to tell which
     * picker returned.
     */
    final int CAMERA_REQUEST = 13323;
    final int GALLERY_REQUEST = 12312;
    /**
     * Helper that builds the camera intent, remembers where the new photo is written, and adds it
     * to the gallery after the shot.
     */
    CameraPhotoKamal cameraPhoto;
    GalleryPhoto galleryPhoto;
    /**
     * Progress dialog shown during the upload. It is made non-cancelable in onCreate so the user
     * cannot leave it while the request runs, and each response path dismisses it.
     */
    ProgressDialog prgDialog;
    /**
     * Labels of the attach-photo dialog, built from listItems in onCreate. selectImage compares
     * the tapped label with the string resources, so the order of the entries does not decide the
     * action.
     */
    CharSequence[] options;
    /**
     * Empty means no attachment. The send handler tests this value, not the bitmap, to decide
     * whether an image is encoded and sent.
     */
    String photoPath = "";
    /**
     * Base64 text of the scaled photo. It is set while the send dialog is prepared and read when
     * the user confirms, and it is "" for a report without an image.
     */
    String encodeImage = "";
    /**
     * Preview-size bitmap, loaded at a requested size of 512x512, that is shown in imageView and
     * stored in app.
     */
    Bitmap bitmap = null;

    /**
     * Single endpoint for both requests in this class. The server action is chosen by the "accion"
     * parameter: "ingreso_ris" to submit and "spinners_ris_2" to load the people list.
     */
    String url = "https://intranet.example/register.php";

    List<String> listItems = new ArrayList<String>();
    /**************************************************************************
     * INICIO
     */
    int sdk = Build.VERSION.SDK_INT;

    private static final int SHORT_DELAY = 3500; // 3.5 segundos
    private static final int LONG_DELAY = 5000;
    
    /**
     * Parallel lists filled from one server response in crearSpinnerAsignar. Index i of
     * listUsername is the login for the display name at index i of listNombreCompleto, which is
     * what the spinner shows.
     */
    ArrayList<String> listUsername = new ArrayList<String>();
    ArrayList<String> listNombreCompleto = new ArrayList<String>();
    
    /**
     * Builds the screen from the draft in app, so it can be reopened at any time and show the same
     * report, image and assignment state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingresar_ris_3);

        app = (Aplicacion_Variables) getApplicationContext();
        session = new Session(this);
        db = new DatabaseHandler(this);

        // On API levels above 23, the VM policy is replaced with one built from a fresh builder.
        if(sdk > 23)
        {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // The three option labels are added in the order take photo, pick from gallery, cancel,
        // and become the list items of the dialog in selectImage.
        listItems.add(getResources().getString(R.string.ris_tomar_foto));
        listItems.add(getResources().getString(R.string.ris_seleccionar_imagen_galeria));
        listItems.add(getResources().getString(R.string.ris_cancelar));

        options = listItems.toArray(new CharSequence[listItems.size()]);
        TF = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Regular.otf");
        TFB = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Black.otf");

        imageView = (ImageView) findViewById(R.id.imageview);

        btn_adjuntar = (Button) findViewById(R.id.btn_adjuntar);
        btn_quitar_adjunto = (Button) findViewById(R.id.btn_quitar_adjunto);
        btn_atras = (Button) findViewById(R.id.btn_atras);
        btn_enviar = (Button) findViewById(R.id.btn_enviar);

        btn_adjuntar.setTypeface(TF);
        btn_quitar_adjunto.setTypeface(TF);
        btn_atras.setTypeface(TF);
        btn_enviar.setTypeface(TF);

        tv_titulo_ingreso_ris = (TextView) findViewById(R.id.tv_titulo_ingreso_ris);
        tv_titulo = (TextView) findViewById(R.id.tv_titulo);
        tv_tipo_1 = (TextView) findViewById(R.id.tv_tipo_1);
        tv_tipo_2 = (TextView) findViewById(R.id.tv_tipo_2);
        tv_faena_1 = (TextView) findViewById(R.id.tv_faena_1);
        tv_faena_2 = (TextView) findViewById(R.id.tv_faena_2);
        tv_lugar_evento_1 = (TextView) findViewById(R.id.tv_lugar_evento_1);
        tv_lugar_evento_2 = (TextView) findViewById(R.id.tv_lugar_evento_2);
        tv_nombre_1 = (TextView) findViewById(R.id.tv_nombre_1);
        tv_nombre_2 = (TextView) findViewById(R.id.tv_nombre_2);
        tv_cargo_1 = (TextView) findViewById(R.id.tv_cargo_1);
        tv_cargo_2 = (TextView) findViewById(R.id.tv_cargo_2);
        tv_empresa_1 = (TextView) findViewById(R.id.tv_empresa_1);
        tv_empresa_2 = (TextView) findViewById(R.id.tv_empresa_2);
        tv_quien_reporta_1 = (TextView) findViewById(R.id.tv_quien_reporta_1);
        tv_quien_reporta_2 = (TextView) findViewById(R.id.tv_quien_reporta_2);
        tv_turno_1 = (TextView) findViewById(R.id.tv_turno_1);
        tv_turno_2 = (TextView) findViewById(R.id.tv_turno_2);
        tv_potencial_gravedad_1 = (TextView) findViewById(R.id.tv_potencial_gravedad_1);
        tv_potencial_gravedad_2 = (TextView) findViewById(R.id.tv_potencial_gravedad_2);
        tv_observacion_conductual_1 = (TextView) findViewById(R.id.tv_observacion_conductual_1);
        tv_observacion_conductual_2 = (TextView) findViewById(R.id.tv_observacion_conductual_2);
        tv_estandar_riesgos_criticos_1 = (TextView) findViewById(R.id.tv_estandar_riesgos_criticos_1);
        tv_estandar_riesgos_criticos_2 = (TextView) findViewById(R.id.tv_estandar_riesgos_criticos_2);
        tv_clasificacion_conductas_1 = (TextView) findViewById(R.id.tv_clasificacion_conductas_1);
        tv_clasificacion_conductas_2 = (TextView) findViewById(R.id.tv_clasificacion_conductas_2);
        tv_parte_cuerpo_comprometida_1 = (TextView) findViewById(R.id.tv_parte_cuerpo_comprometida_1);
        tv_parte_cuerpo_comprometida_2 = (TextView) findViewById(R.id.tv_parte_cuerpo_comprometida_2);
        tv_descripcion_evento_1 = (TextView) findViewById(R.id.tv_descripcion_evento_1);
        tv_descripcion_evento_2 = (TextView) findViewById(R.id.tv_descripcion_evento_2);
        tv_accion_inmediata_1 = (TextView) findViewById(R.id.tv_accion_inmediata_1);
        tv_accion_inmediata_2 = (TextView) findViewById(R.id.tv_accion_inmediata_2);

        // Labels (suffix _1) get the black face and the values (suffix _2) the regular one.
        tv_titulo_ingreso_ris.setTypeface(TF);
        tv_titulo.setTypeface(TFB);
        tv_tipo_1.setTypeface(TFB);
        tv_tipo_2.setTypeface(TF);
        tv_faena_1.setTypeface(TFB);
        tv_faena_2.setTypeface(TF);
        tv_lugar_evento_1.setTypeface(TFB);
        tv_lugar_evento_2.setTypeface(TF);
        tv_nombre_1.setTypeface(TFB);
        tv_nombre_2.setTypeface(TF);
        tv_cargo_1.setTypeface(TFB);
        tv_cargo_2.setTypeface(TF);
        tv_empresa_1.setTypeface(TFB);
        tv_empresa_2.setTypeface(TF);
        tv_quien_reporta_1.setTypeface(TFB);
        tv_quien_reporta_2.setTypeface(TF);
        tv_turno_1.setTypeface(TFB);
        tv_turno_2.setTypeface(TF);
        tv_potencial_gravedad_1.setTypeface(TFB);
        tv_potencial_gravedad_2.setTypeface(TF);
        tv_observacion_conductual_1.setTypeface(TFB);
        tv_observacion_conductual_2.setTypeface(TF);
        tv_estandar_riesgos_criticos_1.setTypeface(TFB);
        tv_estandar_riesgos_criticos_2.setTypeface(TF);
        tv_clasificacion_conductas_1.setTypeface(TFB);
        tv_clasificacion_conductas_2.setTypeface(TF);
        tv_parte_cuerpo_comprometida_1.setTypeface(TFB);
        tv_parte_cuerpo_comprometida_2.setTypeface(TF);
        tv_descripcion_evento_1.setTypeface(TFB);
        tv_descripcion_evento_2.setTypeface(TF);
        tv_accion_inmediata_1.setTypeface(TFB);
        tv_accion_inmediata_2.setTypeface(TF);

        // Values shown are the draft as stored in app; this screen only displays them and never
        // edits them.
        tv_tipo_2.setText(app.getTipoRis());
        tv_faena_2.setText(app.getFaenaRis());
        tv_lugar_evento_2.setText(app.getLugarEventoRis());
        tv_nombre_2.setText(app.getNombreRis());
        tv_cargo_2.setText(app.getCargoRis());
        tv_empresa_2.setText(app.getEmpresaRis());
        tv_quien_reporta_2.setText(app.getQuienReportaRis());
        tv_turno_2.setText(app.getTurnoRis());
        tv_potencial_gravedad_2.setText(app.getPotencialGravedadRis());
        tv_observacion_conductual_2.setText(app.getObservacionConductualRis());
        tv_estandar_riesgos_criticos_2.setText(app.getEstandarRiesgosCriticosRis());
        tv_clasificacion_conductas_2.setText(app.getClasificacionConductasRis());
        tv_parte_cuerpo_comprometida_2.setText(app.getParteCuerpoComprometida());
        tv_descripcion_evento_2.setText(app.getDescripcionEventoRis());
        tv_accion_inmediata_2.setText(app.getAccionInmediataRis());


        tabla = (TableLayout) findViewById(R.id.tabla);
        // Lets the value column shrink so long texts, such as the event description, wrap within
        // the screen instead of widening the table.
        tabla.setColumnShrinkable(1, true);

        row_observacion_conductual = (TableRow) findViewById(R.id.row_observacion_conductual);
        row_estandar_riesgos_criticos = (TableRow) findViewById(R.id.row_estandar_riesgos_criticos);
        row_clasificacion_conductas = (TableRow) findViewById(R.id.row_clasificacion_conductas);
        row_parte_cuerpo_comprometida = (TableRow) findViewById(R.id.row_parte_cuerpo_comprometida);
        
        rl_personal_asignar_1 = (LinearLayout) findViewById(R.id.rl_personal_asignar_1);
        rl_personal_asignar_2 = (LinearLayout) findViewById(R.id.rl_personal_asignar_2);
        cb_asignar = (CheckBox) findViewById(R.id.cb_asignar);
        tv_asignar = (TextView) findViewById(R.id.tv_asignar);
        tv_asignar.setTypeface(TFB);
        sp_personal = (Spinner) findViewById(R.id.sp_personal);
        // The people request is asynchronous, so the spinner may still be empty when the listeners
        // below are attached and the panel visibility is decided.
        crearSpinnerAsignar();
        
        // The assignment panel is shown only when there is a connection and the user may assign
        // when reporting (isAplicacion_asignar_al_reportar). Offline the spinner is never filled,
        // so assigning would have no list to choose from.
        if(app.verificaConexion() == true && app.isAplicacion_asignar_al_reportar()){
            rl_personal_asignar_1.setVisibility(View.VISIBLE);
        }else{
            rl_personal_asignar_1.setVisibility(View.INVISIBLE);
        }
        // Restores the checkbox from app: an assigned person stored earlier, for example before
        // going back to IngresarRis_2, shows up as a checked box with the spinner visible.
        if(app.getPersonaAsignada().equals("")){
            cb_asignar.setChecked(false);
            rl_personal_asignar_2.setVisibility(View.INVISIBLE);
        }else{
            cb_asignar.setChecked(true);
            rl_personal_asignar_2.setVisibility(View.VISIBLE);
        }
        
        cb_asignar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Checking the box selects the first entry and stores it right away, so a checked
                // box has a persona in app once the list has loaded. Unchecking clears it back to "".
                if(cb_asignar.isChecked()){
                    rl_personal_asignar_2.setVisibility(View.VISIBLE);
                    // setSelection with animate true may not call onItemSelected when position 0
                    // is already selected, so the name is also stored directly here. The null
                    // check covers a spinner that has no items because the list has not loaded or
                    // failed.
                    sp_personal.setSelection(0, true);
                    if(sp_personal.getSelectedItem() != null){
                        app.setPersonaAsignada(sp_personal.getSelectedItem().toString());
                    }
                }else{
                    rl_personal_asignar_2.setVisibility(View.INVISIBLE);
                    app.setPersonaAsignada("");
                }
            }
        });

        // Keeps app in step with the spinner while the box is checked. This also runs when the
        // adapter is set and the first selection is made, so a checked box picks up the name
        // restored by crearSpinnerAsignar.
        sp_personal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(cb_asignar.isChecked()){
                    app.setPersonaAsignada(sp_personal.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //CHEQUEAR TIPO DE REPORTE PARA ESCOGER EL VIEW
        if(app.getTipoRis().equals("RIS")){
            row_observacion_conductual.setVisibility(View.GONE);
            row_clasificacion_conductas.setVisibility(View.GONE);
            row_parte_cuerpo_comprometida.setVisibility(View.GONE);
            row_estandar_riesgos_criticos.setVisibility(View.VISIBLE);
        }else{
            row_observacion_conductual.setVisibility(View.VISIBLE);
            row_clasificacion_conductas.setVisibility(View.VISIBLE);
            row_parte_cuerpo_comprometida.setVisibility(View.VISIBLE);
            row_estandar_riesgos_criticos.setVisibility(View.GONE);
        }

        // Both helpers receive the application context rather than the activity.
        cameraPhoto = new CameraPhotoKamal(getApplicationContext());
        galleryPhoto = new GalleryPhoto(getApplicationContext());

        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);

        // A bitmap already stored in app means the user attached a photo earlier in this draft, so
        // the preview and the remove button are restored, and photoPath is taken from app so
        // sending can re-read the full file.
        if(app.getBitmap() != null){
            photoPath = app.getImgPath();
            bitmap = app.getBitmap();
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            btn_quitar_adjunto.setVisibility(View.VISIBLE);
            btn_adjuntar.setVisibility(View.INVISIBLE);

            Log.e("IMAGEN PATH", photoPath);
        }

        // Attaching opens the choice dialog; the picked image arrives later in onActivityResult.
        btn_adjuntar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                selectImage();
            }
        });

        btn_quitar_adjunto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Clearing photoPath is what drops the image from the report, since sending checks
                // only this path. app is cleared too, so the attachment does not come back when
                // the screen is reopened.
                photoPath = "";
                app.setImgPath("");
                app.setBitmap(null);
                imageView.setVisibility(View.GONE);
                btn_quitar_adjunto.setVisibility(View.INVISIBLE);
                btn_adjuntar.setVisibility(View.VISIBLE);

                Log.e("IMAGEN PATH", photoPath);
            }
        });

        // Returns to the previous step. This screen is finished instead of kept on the stack, and
        // the draft stays in app for when it is reopened.
        btn_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                startActivity(new Intent(IngresarRis_3.this, IngresarRis_2.class));
                finish();
            }
        });

        // Chooses between an online submit and an offline save with verificaConexion, and in both
        // cases prepares the image and asks for confirmation before anything is sent or stored.
        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(app.verificaConexion() == true){
                    String mensaje;
                    // The image is encoded before the dialog opens, so answering No throws the
                    // work away. A missing file shows an error toast and returns without any
                    // dialog.
                    if(!photoPath.equals("") && photoPath != null){
                        mensaje = getResources().getString(R.string.ris_seguro_enviar_reporte);

                        try {
                            // The file is loaded again at full quality (requested 1024x1024)
                            // instead of reusing the 512 preview, then fitted into 1024x1024 by
                            // getResizedBitmap. For example a 4032x3024 photo is sent as 1024x768.
                            Bitmap bit = ImageLoader.init().from(photoPath).requestSize(1024, 1024).getBitmap();
                            Bitmap img = getResizedBitmap(bit, 1024, 1024);

                            encodeImage = ImageBase64.encode(img);
                        } catch (FileNotFoundException e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_error_codificar_imagen), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else{
                        mensaje = getResources().getString(R.string.ris_seguro_enviar_reporte_sin_imagen);
                        encodeImage = "";
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(IngresarRis_3.this);
                    builder.setMessage(mensaje);

                    builder.setTitle(getResources().getString(R.string.ris_enviar_pregunta));

                    builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            // The first message is replaced by the second at once, so the user
                            // sees only the uploading text.
                            prgDialog.setMessage(getResources().getString(R.string.ris_preparando_datos_subir_servidor));
                            prgDialog.show();
                            prgDialog.setMessage(getResources().getString(R.string.ris_subiendo_datos_servidor));
                            // Default sent as persona_asignada when the report has no assignment.
                            String valorUsuario = "nada";
                            if(!app.getPersonaAsignada().equals("")){
                                // listNombreCompleto and listUsername are filled in step from the
                                // same server response and must stay parallel, because the display
                                // name chosen in the spinner is turned back into a username by its
                                // position here. When no one is assigned, or the list did not load
                                // and the name is not in it, the request carries "nada" in place
                                // of a username.
                                int indice = listNombreCompleto.indexOf(app.getPersonaAsignada());
                                if(indice != -1){
                                    valorUsuario = listUsername.get(indice);
                                }
                            }
                            // A new client is created for each submission. The fields come from
                            // app, not from the text views, and the user is taken from app rather
                            // than from session as in the offline path.
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = new RequestParams();
                            params.add("accion", "ingreso_ris");
                            params.add("usuario", app.getUsuario());
                            params.add("tipo", app.getTipoRis());
                            params.add("faena", app.getFaenaRis());
                            params.add("lugar_evento", app.getLugarEventoRis());
                            params.add("nombre", app.getNombreRis());
                            params.add("cargo", app.getCargoRis());
                            params.add("empresa", app.getEmpresaRis());
                            params.add("quien_reporta", app.getQuienReportaRis());
                            params.add("turno", app.getTurnoRis());
                            params.add("potencial_gravedad", app.getPotencialGravedadRis());
                            params.add("estandar_riesgos_criticos", app.getEstandarRiesgosCriticosRis());
                            params.add("observacion_conductual", app.getObservacionConductualRis());
                            params.add("clasificacion_conductas", app.getClasificacionConductasRis());
                            params.add("parte_cuerto_comprometida", app.getParteCuerpoComprometida());
                            params.add("descripcion_evento", app.getDescripcionEventoRis());
                            params.add("accion_inmediata", app.getAccionInmediataRis());
                            params.add("image", encodeImage);
                            params.add("persona_asignada", valorUsuario);
                            
                            // The response fields are kept in the handler instance and filled only
                            // when a 200 body parses as JSON.
                            client.post(url, params, new AsyncHttpResponseHandler(){
                                String respuesta = null;
                                String idUsado = null;
                                String respuestaFoto = null;

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                                    // Only a 200 is handled as a reply; any other success code
                                    // goes to the generic save error below.
                                    if(statusCode == 200){
                                        try{
                                            String serverResponse = new String(responseBody);
                                            JSONObject obj = new JSONObject(serverResponse);

                                            // getString throws JSONException when any of the three
                                            // keys is missing, and the catch below shows it as the
                                            // generic save error. Each of the three values is
                                            // needed for both the success and the error paths.
                                            respuesta = obj.getString("respuesta");
                                            idUsado = obj.getString("idUsado");
                                            respuestaFoto = obj.getString("respuestaFoto");
                                            Log.e("RESPUESTA FOTO", respuestaFoto);

                                            // Only the exact text "true" counts as saved. The
                                            // folio number idUsado is shown in the toast, and the
                                            // draft in app is set back to the fixed values below
                                            // before the screen closes.
                                            if(respuesta.equals("true")){
                                                app.setTipoRis("OC");
                                                app.setFaenaRis("");
                                                app.setLugarEventoRis("");
                                                app.setCargoRis("Administrador Adjunto");
                                                app.setEmpresaRis("");
                                                app.setQuienReportaRis("Gerente");
                                                app.setTurnoRis("Sin turno");
                                                app.setPotencialGravedadRis("Bajo");
                                                app.setEstandarRiesgosCriticosRis("");
                                                app.setObservacionConductualRis("");
                                                app.setClasificacionConductasRis("Riesgoso");
                                                app.setParteCuerpoComprometida("Seleccione...");
                                                app.setDescripcionEventoRis("");
                                                app.setAccionInmediataRis("");
                                                app.setBitmap(null);
                                                app.setPersonaAsignada("");

                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_reporte_enviado_con_folio) + " " + idUsado, Toast.LENGTH_LONG).show();
                                                prgDialog.dismiss();
                                                finish();
                                            }else{
                                                // respuestaFoto "Error" separates a failed image
                                                // save from any other failed save, and each case
                                                // gets its own message.
                                                if (respuestaFoto.equals("Error")){
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_error_guardar_reporte_con_imagen), Toast.LENGTH_SHORT).show();
                                                    prgDialog.dismiss();
                                                }else{
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_error_guardar_reporte), Toast.LENGTH_SHORT).show();
                                                    prgDialog.dismiss();
                                                }
                                            }
                                        }catch(JSONException e){
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_error_guardar_reporte), Toast.LENGTH_SHORT).show();
                                            prgDialog.dismiss();
                                        }
                                    }else{
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_error_guardar_reporte), Toast.LENGTH_SHORT).show();
                                        prgDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e){
                                    // 404 and 500 get their own short messages. Every other status
                                    // shows the long list of common causes, with the code
                                    // appended.
                                    if(statusCode == 404){
                                        Toast.makeText(getApplicationContext(), "Recurso solicitado no encontrado", Toast.LENGTH_LONG).show();
                                        prgDialog.dismiss();
                                    }else if(statusCode == 500){
                                        Toast.makeText(getApplicationContext(), "Algo salió mal en el extremo del servidor", Toast.LENGTH_LONG).show();
                                        prgDialog.dismiss();
                                    }else{
                                        // The same long toast is queued two times and they play
                                        // one after the other, keeping the message on screen for
                                        // two long durations.
                                        for(int i = 0; i < 2; i++){
                                            Toast.makeText(getApplicationContext(), "Ocurrió un error.\n Errores más comunes:\n" +
                                                    "1. Dispositivo no conectado a Internet.\n" +
                                                    "2. Servidor web no tiene conexión con la aplicación." +
                                                    "\n3. Servidor de la aplicación no se está ejecutando. \n\n\nCódigo de Status : " + statusCode, Toast.LENGTH_LONG).show();

                                        }
                                        prgDialog.dismiss();
                                    }
                                }
                            });
                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }else{
                    // Offline, both branches use the same question text. Only the image encoding
                    // differs, and it follows the same rules as the online path.
                    String mensaje;
                    if(!photoPath.equals("") && photoPath != null){
                        mensaje = getResources().getString(R.string.ris_reportes_almacenados_hasta_internet_desea_continuar);

                        try{
                            Bitmap bit = ImageLoader.init().from(photoPath).requestSize(1024, 1024).getBitmap();
                            Bitmap img = getResizedBitmap(bit, 1024, 1024);

                            encodeImage = ImageBase64.encode(img);
                        }catch (FileNotFoundException e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_error_codificar_imagen), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else{
                        mensaje = getResources().getString(R.string.ris_reportes_almacenados_hasta_internet_desea_continuar);
                        encodeImage = "";
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(IngresarRis_3.this);
                    builder.setMessage(mensaje);
                    builder.setTitle(getResources().getString(R.string.ris_dispositivo_sin_internet));
                    builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The report is built from app with the user from session. The
                            // assigned person is not part of the stored Reporte.
                            Reporte reporte = new Reporte(
                                    session.getUsuario(),
                                    app.getTipoRis(),
                                    app.getFaenaRis(),
                                    app.getLugarEventoRis(),
                                    app.getNombreRis(),
                                    app.getCargoRis(),
                                    app.getEmpresaRis(),
                                    app.getQuienReportaRis(),
                                    app.getTurnoRis(),
                                    app.getPotencialGravedadRis(),
                                    app.getEstandarRiesgosCriticosRis(),
                                    app.getObservacionConductualRis(),
                                    app.getClasificacionConductasRis(),
                                    app.getParteCuerpoComprometida(),
                                    app.getDescripcionEventoRis(),
                                    app.getAccionInmediataRis(),
                                    encodeImage);

                            // After the report is stored, every draft field in app is set to ""
                            // and the image and assignment are dropped, so the next report starts
                            // empty.
                            db.addReporte(reporte);

                            app.setTipoRis("");
                            app.setFaenaRis("");
                            app.setLugarEventoRis("");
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
                            app.setPersonaAsignada("");

                            // The screen is finished, three long toasts are queued to stay visible
                            // for three durations, and the flow restarts at IngresarRis_1.
                            finish();

                            for(int i = 0; i < 3; i++){
                                Toast.makeText(IngresarRis_3.this, getResources().getString(R.string.ris_reportes_almacenados_hasta_conecte_internet), Toast.LENGTH_LONG).show();
                            }
                            startActivity(new Intent(IngresarRis_3.this, IngresarRis_1.class));
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
    }
    /**
     * Behaves like the back button on screen: it opens IngresarRis_2 and finishes this activity,
     * keeping the draft in app.
     */
    @Override
    public void onBackPressed(){
        startActivity(new Intent(IngresarRis_3.this, IngresarRis_2.class));
        finish();
    }
    /**
     * Shows the three-option dialog, checks the runtime permissions each source needs, and either
     * launches the matching intent or requests whatever is missing.
     */
    private void selectImage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.ris_adjuntar_foto));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                if(options[which].equals(getResources().getString(R.string.ris_tomar_foto))){
                    // The camera path needs camera, read-storage and write-storage permissions all
                    // granted. If any one is missing, the camera is not opened in this pass and
                    // the option has to be chosen again once the permissions are granted.
                    if(ActivityCompat.checkSelfPermission(IngresarRis_3.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(IngresarRis_3.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(IngresarRis_3.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                        try{
                            startActivityForResult(cameraPhoto.takePhotoIntent(), CAMERA_REQUEST);
                        }catch (IOException e){
                            Log.e("EXCEPTION CAMERA ->", e.toString());
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_error_activar_camara), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Each missing permission is requested in its own call with its own
                        // request code, and only those not yet granted are asked for.
                        if (ActivityCompat.checkSelfPermission(IngresarRis_3.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(IngresarRis_3.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    MI_PERMISO_CAMARA);
                        }
                        if (ActivityCompat.checkSelfPermission(IngresarRis_3.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(IngresarRis_3.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MI_PERMISO_LEER_MEMORIA);
                        }
                        if (ActivityCompat.checkSelfPermission(IngresarRis_3.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(IngresarRis_3.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MI_PERMISO_ESCRIBIR_MEMORIA);
                        }
                    }
                }
                else if(options[which].equals(getResources().getString(R.string.ris_seleccionar_imagen_galeria))){
                    // The gallery path needs read and write storage permissions, and no camera
                    // permission.
                    if(ActivityCompat.checkSelfPermission(IngresarRis_3.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(IngresarRis_3.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                        startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                    }else{
                        if (ActivityCompat.checkSelfPermission(IngresarRis_3.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(IngresarRis_3.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MI_PERMISO_LEER_MEMORIA);
                        }
                        if (ActivityCompat.checkSelfPermission(IngresarRis_3.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(IngresarRis_3.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MI_PERMISO_ESCRIBIR_MEMORIA);
                        }
                    }
                }
                else if(options[which].equals(getResources().getString(R.string.ris_cancelar))){
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    /**
     * Handles the picture returned by the camera or gallery intent. Anything other than RESULT_OK,
     * such as the user cancelling, leaves the current attachment untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == CAMERA_REQUEST){
                // The camera helper already knows the file it asked the camera to write, so only
                // the path is needed from it, not the returned intent.
                photoPath = cameraPhoto.getPhotoPath();

                try {
                    // Loaded at a requested 512x512, only for the preview. The full file is read
                    // again at send time. The photo is added to the gallery only after it loads
                    // successfully.
                    bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                    cameraPhoto.addToGallery();
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                    btn_adjuntar.setVisibility(View.INVISIBLE);
                    btn_quitar_adjunto.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_error_tomar_foto), Toast.LENGTH_SHORT).show();
                }
            }else if(requestCode == GALLERY_REQUEST){
                // The gallery returns a content URI. The helper turns it into a file path so the
                // image can be loaded and re-read later the same way as a camera photo.
                Uri uri = data.getData();
                galleryPhoto.setPhotoUri(uri);
                photoPath = galleryPhoto.getPath();
                try {
                    bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                    btn_adjuntar.setVisibility(View.INVISIBLE);
                    btn_quitar_adjunto.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_error_seleccionar_desde_galeria), Toast.LENGTH_SHORT).show();
                }
            }
            // The path and bitmap are saved to app after either picker, so the attachment survives
            // leaving and reopening this screen, and onCreate restores it from there.
            app.setImgPath(photoPath);
            app.setBitmap(bitmap);
            Log.e("IMAGEN PATH", photoPath);
        }
    }

    /**************************************************************************
     * REDIMENSIONAR LA FOTO
     */
    private static Bitmap getResizedBitmap(Bitmap image, int maxWidth, int maxHeight){
        if(maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            // The image is fitted to the box: the longer side becomes the bound and the other one
            // follows the aspect ratio. For example, a 4000x3000 photo has ratioBitmap 1.333 and
            // becomes 1024x768, and a 3000x4000 one becomes 768x1024. Non-positive bounds return
            // the image unchanged.
            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // Comparing the two ratios picks the side that limits the fit. A taller-than-box image
            // (ratioBitmap below ratioMax) keeps the full height and narrows its width, and any
            // other image keeps the full width and shortens its height. The int casts truncate.
            if(ratioMax > ratioBitmap){
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            }else{
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            // The filter flag true gives a smoothed scaled image.
            return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
        }else{
            return image;
        }
    }

    /**
     * Requests the people who can be assigned for the draft's faena, and on a good reply fills the
     * parallel lists and the spinner. Offline, non-200 replies and failures only log, leaving the
     * spinner empty.
     */
    public void crearSpinnerAsignar() {
        if (app.verificaConexion()) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String faena = app.getFaenaRis();
            // The list in session is cleared before the request is made, whatever the result.
            session.clearArrayListadoPersonal();

            params.put("accion", "spinners_ris_2");
            params.put("faena", faena);

            client.post(url, params, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        try {
                            String serverResponse = new String(responseBody);
                            // The body must be a JSON array of arrays: index 0 holds usernames and
                            // index 1 display names. Arrays at other indexes are read but ignored.
                            JSONArray array = new JSONArray(serverResponse);

                            // La primera lista trae los usuarios y la segunda los nombres completos
                            for(int i = 0; i < array.length(); i++){
                                JSONArray lista = array.getJSONArray(i);
                                if(lista != null){
                                    for(int z = 0; z < lista.length(); z++){
                                        if(i == 0){
                                            String username = lista.get(z).toString();
                                            listUsername.add(username);
                                        }if(i == 1){
                                            String nombreCompleto = lista.get(z).toString();
                                            listNombreCompleto.add(nombreCompleto);
                                        }
                                    }
                                }
                            }

                            // The spinner shows the display names. Its positions match
                            // listNombreCompleto, which the send handler searches to find the
                            // username.
                            ArrayAdapter<String> dataAdapterPersonal = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, listNombreCompleto);
                            sp_personal.setAdapter(dataAdapterPersonal);
                            // Reselects a person stored earlier in the draft. If the name is no
                            // longer in the list, getIndex gives 0 and the first person is shown,
                            // and while the box is checked onItemSelected then stores that first
                            // name in app.
                            if(!app.getPersonaAsignada().equals("")){
                                sp_personal.setSelection(getIndex(sp_personal, app.getPersonaAsignada()));
                            }
                            Log.e("SPINNER -> ", "CONEXION (SE CREÓ SPINNER CORRECTAMENTE)");
                        } catch (JSONException e) {
                            // A body that does not parse leaves the spinner without an adapter.
                            // Any names appended before the error stay in the lists.
                            Toast.makeText(IngresarRis_3.this, "Error de Excepcion", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    Log.e("SPINNER -> ", "ERROR: " + statusCode);
                }
            });
        } else {
            Log.e("SPINNER -> ", "SIN CONEXION (NO SE CREÓ SPINNER)");
        }
    }
    /**
     * The comparison ignores case, returns the first match, and returns 0 when nothing matches,
     * which silently selects the first item. Here it looks up the assigned person's name.
     */
    private int getIndex(Spinner spinner, String value) {
        int index = 0;
        // getCount is the number of adapter items, so a spinner with no adapter or an empty list
        // returns 0.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
