/*
 * Shows one HSE report that arrives as JSON in the launching intent and lets the user send a
 * closing response with an optional photo. onCreate fills the read-only views from the parsed
 * report and wires three buttons. The attach button checks permissions, then opens either a camera
 * or gallery chooser or a remove dialog, depending on a state string that cambiar_estado_boton
 * flips. A chosen photo comes back through onActivityResult, where it is loaded, rotated by its
 * EXIF tag, shown, and Base64-encoded into a field. The send button requires a detail text, asks
 * for confirmation, and posts the folio, detail and encoded image to the server URL, closing the
 * screen when the reply marks both queries as successful.
 */
package braridor.sbcbackpack;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import braridor.sbcbackpack.PhotoUtil.ImageBase64;
import com.kosalgeek.android.photoutil.ImageLoader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import braridor.sbcbackpack.PhotoUtil.CameraPhotoKamal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity with no outside callers in this code besides the system. It keeps the photo state in
 * fields across the round trip to the camera or gallery activity.
 */
public class HSEQ_Responder_Reportes_2 extends AppCompatActivity {

    /**
     * Parses the "reporte" intent extra into a Reportes_HSE_Class in onCreate.
     */
    private Gson gson = new Gson();

    /**
     * Application object cast from getApplicationContext. It supplies the user name and full name
     * that are posted with the response.
     */
    private Aplicacion_Variables app;
    private Session session;
    /**
     * Created in onCreate and shown while the response POST is in flight. The success and failure
     * callbacks dismiss it.
     */
    private ProgressDialog progress_dialog;
    /**
     * Server endpoint read from a string resource. Every POST from this screen goes to this single
     * address.
     */
    private String url;
    /**
     * A single client is shared by all sends. The timeout is set on it again before each POST.
     */
    final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Replaced with a fresh instance on every send, so parameters from an earlier attempt never
     * carry over.
     */
    RequestParams requestParams = new RequestParams();

    /**
     * The request codes are kept distinct so that onRequestPermissionsResult and onActivityResult
     * can tell the flows apart. DELETE_REQUEST is not started anywhere in this class.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    public static final  int    CAMERA_REQUEST = 123;
    public static final int GALLERY_REQUEST = 456;
    public static final int DELETE_REQUEST = 789;
    private CameraPhotoKamal camera_photo;
    private GalleryPhoto gallery_photo;
    /**
     * Path of the last loaded photo. It is set in onActivityResult and reset to "" when the photo
     * is removed.
     */
    private String imagen_path_reporte_cierre = "";
    /**
     * Base64 text of the resized photo, written by image_encode_resized. It stays "" when no photo
     * is attached, and the send button always passes it, so an empty string is posted in that
     * case.
     */
    private String imagen_codificada_reporte_cierre = "";
    /**
     * Holds either "adjuntar" or "eliminar". The attach button's listener reads it to choose
     * between adding and removing a photo.
     */
    private String estado_boton_adjuntar_cierre = "adjuntar";
    private Bitmap imagen_bitmap_reporte_cierre = null;

    /**
     * Array form of listado_opciones, used as the chooser items. adjuntar_foto matches a tapped
     * item back to its action by comparing labels with the same string resources.
     */
    private CharSequence lista_opciones_adjuntar[];
    private List<String> listado_opciones = new ArrayList<>();
    private List<String> list_nombres_usuarios_faena = new ArrayList<String>();
    private List<String> list_nombres_completos_usuarios_faena = new ArrayList<String>();


    /**
     * Cards for an earlier resolution and an earlier rejection. Each is shown only when the report
     * carries a name for that step.
     */
    private CardView cv_resolucion_reporte;
    private CardView cv_rechazo_reporte;

    private LinearLayout layout_clasificacion_conducta_tipo_hallazgo;
    private LinearLayout layout_potencial_gravedad;
    private LinearLayout layout_asociados_a_los_erc;
    private LinearLayout layout_parte_cuerpo_afectada;
    private LinearLayout layout_foto_reporte;
    private LinearLayout layout_foto_resolucion;

    private TextView tv_folio_reporte;
    private TextView tv_estado_reporte;
    private TextView tv_tarjeta_stop;
    private TextView tv_tipo_reporte;
    private TextView tv_faena;
    private TextView tv_lugar_evento;
    private TextView tv_nombre_reportador;
    private TextView tv_cargo;
    private TextView tv_empresa;
    private TextView tv_quien_reporta;
    private TextView tv_turno;
    private TextView tv_clasificacion_conducta_tipo_hallazgo_1;
    private TextView tv_clasificacion_conducta_tipo_hallazgo_2;
    private TextView tv_potencial_gravedad;
    private TextView tv_clasificacion_reporte;
    private TextView tv_asociados_a_erc;
    private TextView tv_parte_cuerpo_afectada;
    private TextView tv_descripcion_evento;
    private TextView tv_accion_inmediata;

    private TextView tv_persona_a_cargo;
    private TextView tv_detalle_solucion;
    private TextView tv_persona_a_cargo_rechazo;
    private TextView tv_detalle_rechazo;

    private ImageView iv_foto_reporte;
    private ImageView iv_foto_resolucion;
    private ImageView iv_foto_cierre;
    private Button btn_adjuntar_foto_cierre;

    private EditText et_detalle_cierre_reporte;
    private Button btn_atras;
    private Button btn_enviar;

    private static final String TAG = " HSEQ_Respon_Report_2->";

    private Typeface font;
    private Reportes_HSE_Class reporte_class;

    /**
     * Runs once when the screen opens. It needs the "reporte" extra to be present, because every
     * view is filled from it before any listener is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hseq_responder_reportes_2);
        // Hides the action bar. This assumes the theme provides one, because getSupportActionBar
        // is dereferenced directly.
        getSupportActionBar().hide();
        // Resize mode shrinks the window when the keyboard opens, so the detail field near the
        // bottom stays reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        app = ((Aplicacion_Variables)getApplicationContext());
        session = new Session(this);
        url = getResources().getString(R.string.url_servidor);
        // The dialog is built once here and reused for each send.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setCancelable(false);

        cv_resolucion_reporte = (CardView)findViewById(R.id.cv_resolucion_reporte);
        cv_rechazo_reporte = (CardView)findViewById(R.id.cv_rechazo_reporte);

        layout_clasificacion_conducta_tipo_hallazgo = (LinearLayout)findViewById(R.id.layout_clasificacion_conducta_tipo_hallazgo);
        layout_potencial_gravedad = (LinearLayout)findViewById(R.id.layout_potencial_gravedad);
        layout_asociados_a_los_erc = (LinearLayout)findViewById(R.id.layout_asociados_a_los_erc);
        layout_parte_cuerpo_afectada = (LinearLayout)findViewById(R.id.layout_parte_cuerpo_afectada);
        layout_foto_reporte = (LinearLayout)findViewById(R.id.layout_foto_reporte);
        layout_foto_resolucion = (LinearLayout)findViewById(R.id.layout_foto_resolucion);


        tv_folio_reporte = (TextView)findViewById(R.id.tv_folio_reporte);
        tv_estado_reporte = (TextView)findViewById(R.id.tv_estado_reporte);
        tv_tarjeta_stop = (TextView)findViewById(R.id.tv_tarjeta_stop);
        tv_tipo_reporte = (TextView)findViewById(R.id.tv_tipo_reporte);
        tv_faena = (TextView)findViewById(R.id.tv_faena);
        tv_lugar_evento = (TextView)findViewById(R.id.tv_lugar_evento);
        tv_nombre_reportador = (TextView)findViewById(R.id.tv_nombre_reportador);
        tv_cargo = (TextView)findViewById(R.id.tv_cargo);
        tv_empresa = (TextView)findViewById(R.id.tv_empresa);
        tv_quien_reporta = (TextView)findViewById(R.id.tv_quien_reporta);
        tv_turno = (TextView)findViewById(R.id.tv_turno);
        tv_clasificacion_conducta_tipo_hallazgo_1 = (TextView)findViewById(R.id.tv_clasificacion_conducta_tipo_hallazgo_1);
        tv_clasificacion_conducta_tipo_hallazgo_2 = (TextView)findViewById(R.id.tv_clasificacion_conducta_tipo_hallazgo_2);
        tv_potencial_gravedad = (TextView)findViewById(R.id.tv_potencial_gravedad);
        tv_clasificacion_reporte = (TextView)findViewById(R.id.tv_clasificacion_reporte);
        tv_asociados_a_erc = (TextView)findViewById(R.id.tv_asociados_a_erc);
        tv_parte_cuerpo_afectada = (TextView)findViewById(R.id.tv_parte_cuerpo_afectada);
        tv_descripcion_evento = (TextView)findViewById(R.id.tv_descripcion_evento);
        tv_accion_inmediata = (TextView)findViewById(R.id.tv_accion_inmediata);

        tv_persona_a_cargo = (TextView)findViewById(R.id.tv_persona_a_cargo);
        tv_detalle_solucion = (TextView)findViewById(R.id.tv_detalle_solucion);
        tv_persona_a_cargo_rechazo = (TextView)findViewById(R.id.tv_persona_a_cargo_rechazo);
        tv_detalle_rechazo = (TextView)findViewById(R.id.tv_detalle_rechazo);

        iv_foto_reporte = (ImageView)findViewById(R.id.iv_foto_reporte);
        iv_foto_resolucion = (ImageView)findViewById(R.id.iv_foto_resolucion);
        iv_foto_cierre = (ImageView)findViewById(R.id.iv_foto_cierre);

        et_detalle_cierre_reporte = (EditText)findViewById(R.id.et_detalle_cierre_reporte);
        btn_adjuntar_foto_cierre = (Button)findViewById(R.id.btn_adjuntar_foto_cierre);
        btn_atras = (Button)findViewById(R.id.btn_atras);
        btn_enviar = (Button)findViewById(R.id.btn_enviar);

        // Camera and gallery helpers take the application context. onActivityResult later reads
        // the stored photo path and the picked URI from them.
        camera_photo = new CameraPhotoKamal(getApplicationContext());
        gallery_photo = new GalleryPhoto(getApplicationContext());

        // Above M, the VM policy is replaced with one made from a fresh builder before the camera
        // or gallery paths hand out file: URIs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // The chooser offers take photo, pick from gallery and cancel, in that order. The labels
        // come from resources, so adjuntar_foto must compare against the same resource keys.
        listado_opciones.add(getResources().getString(R.string.tomar_foto));
        listado_opciones.add(getResources().getString(R.string.seleccionar_galeria));
        listado_opciones.add(getResources().getString(R.string.cancelar));
        lista_opciones_adjuntar = listado_opciones.toArray(new CharSequence[listado_opciones.size()]);

        String reporte = getIntent().getStringExtra("reporte");
        // A local final copy is declared so the send listener's anonymous class can read the
        // folio. The listener uses this local copy, not the field of the same name.
        final Reportes_HSE_Class reporte_class = gson.fromJson(reporte,Reportes_HSE_Class.class);

        tv_folio_reporte.setText(reporte_class.getFolio());
        tv_estado_reporte.setText(reporte_class.getEstado());
        tv_tarjeta_stop.setText(reporte_class.getTarjeta_stop());
        tv_tipo_reporte.setText(reporte_class.getTipo_reporte());
        tv_faena.setText(reporte_class.getFaena());
        tv_lugar_evento.setText(reporte_class.getLugar_evento());
        tv_nombre_reportador.setText(reporte_class.getNombre_reportador());
        tv_cargo.setText(reporte_class.getCargo_reportador());
        tv_empresa.setText(reporte_class.getEmpresa());
        tv_quien_reporta.setText(reporte_class.getQuien_reporta());
        tv_turno.setText(reporte_class.getTurno());

        // Each optional section is hidden with GONE when its text is empty, so no empty label
        // takes up space.
        if(reporte_class.getClasificacion_conducta_tipo_hallazgo().isEmpty()){
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.GONE);
        }else{
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.VISIBLE);
            tv_clasificacion_conducta_tipo_hallazgo_1.setText(getResources().getString(R.string.ris_clasificacion_conducta));
            tv_clasificacion_conducta_tipo_hallazgo_2.setText(reporte_class.getClasificacion_conducta_tipo_hallazgo());
        }

        // The severity color is picked by exact string match. Each tier accepts one localized
        // resource value and one or more fixed literals, and a value that matches none of the four
        // tiers keeps the default text color.
        if(reporte_class.getPotencial_gravedad().isEmpty()){
            layout_potencial_gravedad.setVisibility(View.GONE);
        }else{
            layout_potencial_gravedad.setVisibility(View.VISIBLE);
            tv_potencial_gravedad.setText(reporte_class.getPotencial_gravedad());

            /*Color según el potencial de gravedad*/
            if(reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_bajo)) ||
                    reporte_class.getPotencial_gravedad().equals("Despreciable")){
                tv_potencial_gravedad.setTextColor(Color.rgb(87, 245, 29));
            }else{
                if(reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_medio)) ||
                        reporte_class.getPotencial_gravedad().equals("Leve")){
                    tv_potencial_gravedad.setTextColor(Color.rgb(241, 245, 29));
                }else{
                    if(reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_alto)) ||
                            reporte_class.getPotencial_gravedad().equals("Mediano")){
                        tv_potencial_gravedad.setTextColor(Color.rgb(245, 177, 29));
                    }else{
                        if(reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_inaceptable)) ||
                                reporte_class.getPotencial_gravedad().equals("Mayor") ||
                                reporte_class.getPotencial_gravedad().equals("Significativo")){
                            tv_potencial_gravedad.setTextColor(Color.rgb(232, 0, 12));
                        }
                    }
                }
            }
        }


        // The classification is set with no empty check, unlike the optional sections around it.
        tv_clasificacion_reporte.setText(reporte_class.getClasificacion_reporte());
        if(reporte_class.getAsociados_a_erc().isEmpty()){
            layout_asociados_a_los_erc.setVisibility(View.GONE);
        }else{
            layout_asociados_a_los_erc.setVisibility(View.VISIBLE);
            tv_asociados_a_erc.setText(reporte_class.getAsociados_a_erc());
        }

        if(reporte_class.getParte_cuerpo_afectada().isEmpty()){
            layout_parte_cuerpo_afectada.setVisibility(View.GONE);
        }else{
            layout_parte_cuerpo_afectada.setVisibility(View.VISIBLE);
            tv_parte_cuerpo_afectada.setText(reporte_class.getParte_cuerpo_afectada());
        }


        tv_descripcion_evento.setText(reporte_class.getDescripcion_evento());
        tv_accion_inmediata.setText(reporte_class.getAccion_inmediata());

        // The report photo section is hidden when the URL equals one fixed address. Any other URL,
        // including an empty one, goes to Picasso.
        if(reporte_class.getFoto().equals("https://intranet.example/Fotos_Reportes_HSEQ/Reportes_Incidentes/Reportados/sin_foto.jpg")){
            layout_foto_reporte.setVisibility(View.GONE);
        }else{
            layout_foto_reporte.setVisibility(View.VISIBLE);
            // The current time in milliseconds is appended as a query string, so each load
            // requests a different URL and does not reuse a cached image.
            Picasso.with(getApplicationContext()).load(reporte_class.getFoto()+ "? =" + System.currentTimeMillis()).into(iv_foto_reporte);
        }

        // A non-empty responder name marks that a resolution already exists. The resolution card
        // then shows the name and description, plus the photo only if its URL is non-empty.
        if(!reporte_class.getRespuesta_nombre_completo_usuario().isEmpty()){

            cv_resolucion_reporte.setVisibility(View.VISIBLE);
            tv_persona_a_cargo.setText(reporte_class.getRespuesta_nombre_completo_usuario());
            tv_detalle_solucion.setText(reporte_class.getRespuesta_descripcion());
            if(!reporte_class.getRespuesta_foto().isEmpty()){
                Picasso.with(getApplicationContext()).load(reporte_class.getRespuesta_foto()+ "? =" + System.currentTimeMillis()).into(iv_foto_resolucion);
                layout_foto_resolucion.setVisibility(View.VISIBLE);
            }else{
                layout_foto_resolucion.setVisibility(View.GONE);
            }

        }else{
            cv_resolucion_reporte.setVisibility(View.GONE);
        }


        // Same rule for a rejection: the card is shown only when a rejecting user's name is
        // present. This card has no photo.
        if(!reporte_class.getRechazo_nombre_completo_usuario().isEmpty()){

            cv_rechazo_reporte.setVisibility(View.VISIBLE);
            tv_persona_a_cargo_rechazo.setText(reporte_class.getRechazo_nombre_completo_usuario());
            tv_detalle_rechazo.setText(reporte_class.getRechazo_descripcion());

        }else{
            cv_rechazo_reporte.setVisibility(View.GONE);
        }

        // A tap does nothing if permissions were just requested. The user has to tap again after
        // granting them.
        btn_adjuntar_foto_cierre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkAndRequestPermissions()){
                    // Dispatches on the state string, so the same button both attaches and removes
                    // a photo.
                    if(estado_boton_adjuntar_cierre.equals("adjuntar")){
                        adjuntar_foto();
                    }else{
                        if(estado_boton_adjuntar_cierre.equals("eliminar")){
                            quitar_foto();
                        }
                    }
                }
            }
        });

        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty detail blocks sending and marks the field. A photo is optional and is
                // never checked here.
                if(et_detalle_cierre_reporte.getText().toString().isEmpty()){
                    et_detalle_cierre_reporte.setError(getResources().getString(R.string.campos_obligatorios));
                    et_detalle_cierre_reporte.requestFocus();
                    Toast.makeText(HSEQ_Responder_Reportes_2.this, "Ingrese el detalle de la respuesta al reporte", Toast.LENGTH_LONG).show();
                }else{
                    // Passes the current encoded image at tap time. Attaching or removing a photo
                    // after this tap, while the confirmation dialog is open, does not change what
                    // is sent.
                    show_dialog_confirmacion_cerrar_reporte(reporte_class.getFolio(), et_detalle_cierre_reporte.getText().toString(), imagen_codificada_reporte_cierre);
                }

            }
        });

        btn_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salir();
            }
        });

    }


    /**
     * Called by the back button. It closes the screen without sending anything.
     */
    public void salir(){
        finish();
    }

    /**
     * Confirmation step before the POST. Only the positive button triggers the network call, and
     * the negative button just cancels the dialog.
     */
    private void show_dialog_confirmacion_cerrar_reporte(final String folio_reporte, final String detalle_cierre_reporte, final String imagen_cierre_reporte){

        // The builder is wrapped in a themed context so the dialog uses the AlertDialog_New style.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialog_New));

        builder.setIcon(R.drawable.ic_enviar);
        builder.setTitle("Confirmación")
                .setMessage("¿Está seguro que desea enviar la respuesta del reporte con el folio N° "+folio_reporte+"?")
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enviar_respuesta_reporte_servidor(folio_reporte, detalle_cierre_reporte, imagen_cierre_reporte);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();

    }


    /**
     * Sends the closing response as form parameters. The server reply must be JSON with the
     * boolean keys result_query_cabecera and result_query_flujo.
     */
    private void enviar_respuesta_reporte_servidor(String folio, String detalle_cierre_reporte, String imagen_cierre_reporte) {

        progress_dialog.setMessage("Actualizando estado del reporte");
        progress_dialog.setCancelable(false);
        progress_dialog.show();

        // 30000 ms is set on the shared client each time before posting.
        client.setTimeout(30000);
        requestParams = new RequestParams();
        // "accion" and "tipo_reporte" are fixed values. The user fields come from the application
        // object, and the rest comes from the caller.
        requestParams.add("accion", "responder_reporte");
        requestParams.add("usuario", app.getUsuario());
        requestParams.add("tipo_reporte", "hse");
        requestParams.add("nombre_completo_usuario", app.getNombre_completo());
        requestParams.add("folio_reporte", folio);
        requestParams.add("detalle_cierre_reporte", detalle_cierre_reporte);
        requestParams.add("imagen_cierre_reporte", imagen_cierre_reporte);
        // The response handler methods are called back on the UI thread, which is why they can
        // show Toasts and close the activity directly.
        client.post(url,requestParams,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if(statusCode == 200){

                    try {
                        // The body bytes are turned into a String with the platform default
                        // charset before JSON parsing.
                        JSONObject respuesta_servidor = new JSONObject(new String(responseBody));

                        // getBoolean throws JSONException when a key is missing or not a boolean,
                        // and the catch below reports that as a server error.
                        Boolean result_query_cabecera = respuesta_servidor.getBoolean("result_query_cabecera");
                        Boolean result_query_flujo = respuesta_servidor.getBoolean("result_query_flujo");

                        // Success needs both flags to be true. If either is false, the user gets
                        // the retry message and the screen stays open.
                        if(result_query_cabecera.equals(true) && result_query_flujo.equals(true)){
                            Toast.makeText(HSEQ_Responder_Reportes_2.this,"Respuesta enviada correctamente.", Toast.LENGTH_LONG).show();
                            // finish is called before the dialog is dismissed below, and both run
                            // in the same callback.
                            finish();
                        }else{
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente),Toast.LENGTH_SHORT).show();
                        }
                        progress_dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente),Toast.LENGTH_SHORT).show();
                        progress_dialog.dismiss();
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Network or HTTP errors show the generic retry message. The typed detail and the
                // photo stay in place, so the user can send again.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente),Toast.LENGTH_SHORT).show();

                progress_dialog.dismiss();

            }


        });
    }




    /**
     * Both buttons share one listener, and the listener tells them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.si), okListener)
                .setNegativeButton(getResources().getString(R.string.cancelar), okListener)
                .create().show();
    }

    /**
     * Handles only REQUEST_ID_MULTIPLE_PERMISSIONS. Other request codes fall through the switch
     * with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<>();
                // Inicializar permisos para el chequeo
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // All three permissions are seeded as granted, so a permission that was not part
                // of this request counts as already granted when the map is checked.
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // An empty result array means the request was interrupted. Nothing is shown and
                // nothing is asked again in that case.
                if (grantResults.length > 0) {
                    // permissions and grantResults are parallel arrays. Each entry overwrites its
                    // seeded value in the map.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Chequear los tres permisos
                    if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // Todos los Permisos estan Correctamente otorgados
                        Log.d("PERMISOS -> ", "Permisos obtenidos, continua el flujo normal");
                    } else {
                        // Permiso denegado
                        Log.d("PERMISOS -> ", "Permisos denegados, pregunte nuevamente");

                        /**Si aún se puede volver a preguntar por alguno de los permisos:*/
                        if (ActivityCompat.shouldShowRequestPermissionRationale(HSEQ_Responder_Reportes_2.this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(HSEQ_Responder_Reportes_2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(HSEQ_Responder_Reportes_2.this, Manifest.permission.CAMERA) ) {
                            // When at least one permission can still be asked for, the dialog's
                            // positive button repeats the request through
                            // checkAndRequestPermissions.
                            showDialogOK(getResources().getString(R.string.permisos_necesarios_memoria_camara_preguntar_de_nuevo),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    //Vuelve a preguntar permisos si anterior fue denegado.
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    });
                        }else{

                            /**Se avisa al usuario y se le ofrece abrir la configuración de la App para que pueda activar los permisos*/
                            Toast.makeText(this,getResources().getString(R.string.permisos_denegados_total), Toast.LENGTH_LONG).show();
                            // When none of the three can be asked for again, the only path left is
                            // the app's system settings page. The Snackbar action opens it.
                            Snackbar.make(findViewById(android.R.id.content),getResources().getString(R.string.otorgue_permisos_en_configuracion),Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.configuracion), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The package: URI built from this app's package name tells
                                    // the settings screen which app's details to open.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }).show();

                        }
                    }
                }
            }
        }
    }


    /**
     * Handles only RESULT_OK results for CAMERA_REQUEST and GALLERY_REQUEST. Any cancelled or
     * unrelated result is passed to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (requestCode == CAMERA_REQUEST) {
                // The photo is in its file now, so the gallery can take it
                camera_photo.addToGallery();
                // The camera helper gives the path of the file it created for this capture.
                imagen_path_reporte_cierre = camera_photo.getPhotoPath();
                // The EXIF rotation is read through a file URI built from that path.
                final Uri uri = Uri.fromFile(new File(imagen_path_reporte_cierre));

                try {
                    // The photo is decoded at a requested size of 512 by 512 to limit memory
                    // before rotating.
                    imagen_bitmap_reporte_cierre = ImageLoader.init().from(imagen_path_reporte_cierre).requestSize(512,512).getBitmap();

                    // rotateImageIfRequired recycles the bitmap it receives when it rotates, so
                    // the field must be reassigned to the returned bitmap before it is used.
                    imagen_bitmap_reporte_cierre = rotateImageIfRequired(getApplicationContext(),imagen_bitmap_reporte_cierre,uri);
                    iv_foto_cierre.setImageBitmap(imagen_bitmap_reporte_cierre);
                    iv_foto_cierre.setVisibility(View.VISIBLE);

                    // Encoding runs after rotation, so the Base64 text matches the orientation
                    // shown in the preview.
                    image_encode_resized(imagen_bitmap_reporte_cierre,1024,1024);

                    /**Cambiamos estado del boton de adjuntar*/
                    cambiar_estado_boton("boton_eliminar");
                } catch (FileNotFoundException e) {
                    // A failed load leaves the button in its current state and the encoded field
                    // unchanged.
                    Toast.makeText(getApplication(), getResources().getString(R.string.error_tomar_foto), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(getApplication(), getResources().getString(R.string.error_tomar_foto), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }else if (requestCode == GALLERY_REQUEST) {
                // For the gallery, the rotation is read from the picked URI itself (below N, whose
                // EXIF needs a file path, from the resolved path), while the bitmap is loaded from
                // the resolved path.
                final Uri uri = data.getData();
                gallery_photo.setPhotoUri(uri);
                // The gallery helper resolves the picked URI to a file path, and ImageLoader needs
                // that path.
                imagen_path_reporte_cierre = gallery_photo.getPath();
                try {
                    imagen_bitmap_reporte_cierre = ImageLoader.init().from(imagen_path_reporte_cierre).requestSize(512,512).getBitmap();

                    // Above M, the EXIF data is read from the content URI through a stream. At M
                    // or below, rotateImageIfRequired reads it by path, so a file URI is built
                    // from the resolved path.
                    imagen_bitmap_reporte_cierre = rotateImageIfRequired(getApplicationContext(),imagen_bitmap_reporte_cierre,Build.VERSION.SDK_INT>Build.VERSION_CODES.M ? uri : Uri.fromFile(new File(imagen_path_reporte_cierre)));
                    iv_foto_cierre.setImageBitmap(imagen_bitmap_reporte_cierre);
                    iv_foto_cierre.setVisibility(View.VISIBLE);

                    // Same order as the camera branch: rotate, show, encode, then switch the
                    // button.
                    image_encode_resized(imagen_bitmap_reporte_cierre,1024,1024);

                    /**Cambiamos estado del boton de adjuntar*/
                    cambiar_estado_boton("boton_eliminar");
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplication(), getResources().getString(R.string.error_seleccionar_foto), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(getApplication(), getResources().getString(R.string.error_seleccionar_foto), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    // Chequear y pedir para Android 6 o superior.
    private boolean checkAndRequestPermissions() {

        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        final List<String> listPermissionsNeded = new ArrayList<>();
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeded.toArray(new String[listPermissionsNeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Scales the bitmap to fit inside an ancho by alto box while keeping its aspect ratio, then
     * stores the Base64 result in imagen_codificada_reporte_cierre. If either dimension is zero or
     * negative, no scaling happens and the bitmap is encoded as is.
     */
    private void image_encode_resized(Bitmap foto_sin_compactar, int ancho, int alto) {

        if(ancho>0 && alto >0){

            // The ratio is width divided by height. Comparing it with the box's own ratio decides
            // which side is the limit.
            float widthRatio = (float) foto_sin_compactar.getWidth() / foto_sin_compactar.getHeight();
            // The box side the bitmap reaches first is kept and the other follows the aspect
            // ratio. With the 1024x1024 call, a 384x512 bitmap (ratio 0.75) becomes 768x1024, and
            // a 512x384 one becomes 1024x768. Since the loaded bitmap was requested at 512, this
            // usually scales up.
            if((float) ancho/alto>widthRatio){
                // The cast to int truncates. For example, a 1000x3000 bitmap in a 1024 box gives
                // 1024 times 0.333, which is 341, not 342.
                ancho = (int)(alto*widthRatio);
            }else{alto = (int)(ancho/widthRatio);}
            foto_sin_compactar = Bitmap.createScaledBitmap(foto_sin_compactar, ancho, alto, true);
        }

        // The encoded text replaces any earlier value, so attaching a second photo overwrites the
        // first.
        imagen_codificada_reporte_cierre = ImageBase64.encode(foto_sin_compactar);
    }

    /**
     * Returns the bitmap turned by the EXIF orientation angle (90, 180 or 270). For any other tag,
     * or when the tag is absent (read as ORIENTATION_NORMAL), it returns the same bitmap object
     * unchanged.
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {

        // The stream is opened in both branches, so the URI must be readable by the content
        // resolver even when the EXIF data is later read by path.
        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        //Si es android N o superior
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
            // Reading EXIF from a stream needs the InputStream constructor. The stream is closed
            // right after the tags are read.
            ExifInterface ei = new ExifInterface(input);
            input.close();
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(img, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(img, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(img, 270);
                default:
                    return img;
            }
        }
        //Si la version de android es menor a N
        else{
            // This branch reads EXIF from selectedImage.getPath(), so it expects a file URI whose
            // path is a real file.
            ExifInterface ei = new ExifInterface(selectedImage.getPath());
            input.close();
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(img, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(img, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(img, 270);
                default:
                    return img;
            }
        }
    }

    /**
     * Rotates about the origin with a Matrix. createBitmap with filtering makes the new bitmap,
     * and its width and height swap for 90 and 270.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // The input bitmap is recycled, so callers must keep only the returned bitmap.
        img.recycle();
        return rotatedImg;
    }

    /**
     * Opens the three-option chooser. A picked option starts the camera or gallery activity, and
     * the result comes back in onActivityResult.
     */
    public void adjuntar_foto(){

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.adjuntar_foto))
                .setItems(lista_opciones_adjuntar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        /***Si clickeó la opcion de tomar foto*/
                        if(lista_opciones_adjuntar[item].equals(getResources().getString(R.string.tomar_foto))){

                            try {
                                // takePhotoIntent can throw IOException, which is reported as a
                                // camera error, and no activity is started.
                                startActivityForResult(camera_photo.takePhotoIntent(), CAMERA_REQUEST);
                            } catch (IOException e) {
                                Toast.makeText(HSEQ_Responder_Reportes_2.this, getResources().getString(R.string.error_activar_camara), Toast.LENGTH_SHORT).show();
                            }

                        }

                        /**Si clickeó la opcion de seleccionar de la galeria*/
                        else if(lista_opciones_adjuntar[item].equals(getResources().getString(R.string.seleccionar_galeria))) {
                            // The gallery result comes back with GALLERY_REQUEST, and
                            // onActivityResult reads the picked URI from data.getData().
                            startActivityForResult(gallery_photo.openGalleryIntent(), GALLERY_REQUEST);
                        }

                        /**Si clickeó la opcion Cancelar*/
                        else if (lista_opciones_adjuntar[item].equals(getResources().getString(R.string.cancelar))){
                            dialog.dismiss();
                        }
                    }
                })
                .create().show();
    }

    /**
     * Asks before discarding the photo. Only the positive button clears the state.
     */
    public void quitar_foto(){

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.eliminar))
                .setMessage(getResources().getString(R.string.seguro_eliminar_foto))
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears the bitmap, path and encoded text together, so a later send posts
                        // an empty image string.
                        imagen_bitmap_reporte_cierre = null;
                        imagen_path_reporte_cierre = "";
                        imagen_codificada_reporte_cierre = "";
                        iv_foto_cierre.setVisibility(View.GONE);
                        // Switches the button back so the next tap opens the chooser again.
                        cambiar_estado_boton("boton_adjuntar");
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }


    //Cambia el estado del botón, modificando su color y el texto del mismo. Dos estados posibles: Adjuntar y Quitar Foto
    private void cambiar_estado_boton(String estado){

        /****Modificando boton a Eliminar*/
        if(estado.equals("boton_eliminar")){
            Drawable img = getResources().getDrawable(R.drawable.ic_eliminar);
            // setCompoundDrawables uses the drawable's bounds as they are, so bounds of 90 by 90
            // are set first or the icon would not appear.
            img.setBounds(0,0,90,90);
            btn_adjuntar_foto_cierre.setBackgroundColor(getResources().getColor(R.color.cpb_red_dark));
            btn_adjuntar_foto_cierre.setText(getResources().getString(R.string.quitar_foto));
            // The same drawable instance is placed on both the left and right sides of the text.
            btn_adjuntar_foto_cierre.setCompoundDrawables(img,null,img,null);
            // The state string written here is what the attach button's listener reads on its next
            // tap.
            estado_boton_adjuntar_cierre="eliminar";
        }

        /***Modificando boton a default (adjuntar/añadir/subir)*/
        else if(estado.equals("boton_adjuntar")){
            Drawable img = getResources().getDrawable(R.drawable.ic_foto);
            img.setBounds(0,0,90,90);
            btn_adjuntar_foto_cierre.setBackgroundColor(getResources().getColor(R.color.grey_60));
            btn_adjuntar_foto_cierre.setText(getResources().getString(R.string.adjuntar_foto));
            btn_adjuntar_foto_cierre.setCompoundDrawables(img,null,img,null);
            // Resets the state so that the click listener calls adjuntar_foto again.
            estado_boton_adjuntar_cierre="adjuntar";
        }
    }
}
