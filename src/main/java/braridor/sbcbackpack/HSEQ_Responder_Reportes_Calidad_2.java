/*
 * Shows one quality report passed as JSON in the launching Intent, lets the user attach up to
 * three closing photos and a required closing detail, and posts that answer to the server.
 * onCreate fills the read-only views from the report, hides the severity, photo, earlier-answer
 * and rejection sections that carry no data, and wires the buttons. Each photo slot keeps its own
 * path, bitmap, Base64 text and button mode. The shared boton_foto_trabajando tells
 * onActivityResult, image_encode_resized and cambiar_estado_boton which slot a camera, gallery or
 * delete action belongs to, so it must be set before the picker or dialog opens. Sending goes
 * through a confirmation dialog and then one POST, whose JSON reply either closes the screen or
 * shows a retry message.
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

import androidx.annotation.NonNull;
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
 * Activity started with a string extra named reporte that holds the report as JSON. It finishes
 * itself after a successful send or when the back button is tapped.
 */
public class HSEQ_Responder_Reportes_Calidad_2 extends AppCompatActivity {

    private static final String TAG = " Respon_Report_Cal_2->";

    //Clases
    private Reportes_HSE_Class reporte_class;

    //Variables para las peticiones GET y POST
    private Aplicacion_Variables app;
    private Session session;
    private String url;
    private Gson gson = new Gson();
    /**
     * A single client is reused for every send, and its timeout is set again just before each
     * post.
     */
    final AsyncHttpClient client = new AsyncHttpClient();
    RequestParams requestParams = new RequestParams();

    //Imagen
    private CameraPhotoKamal camera_photo;
    private GalleryPhoto gallery_photo;
    private CharSequence[] lista_opciones_adjuntar;
    private List<String> listado_opciones = new ArrayList<>();
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell a camera
     * result from a gallery result.
     */
    public final static int CAMERA_REQUEST = 123;
    public final static int GALLERY_REQUEST = 456;
    public final static int DELETE_REQUEST = 789;
    /**
     * Request code for the runtime permission prompt, matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Per-slot state: the file path of the chosen photo, its Base64 text sent to the server (an
     * empty string means no photo), and the button mode, "adjuntar" to pick a photo or "eliminar"
     * to remove it. Slots 2 and 3 below follow the same rules.
     */
    private String imagen_path_reporte_1 = "";
    private String imagen_codificada_reporte_1 = "";
    private String estado_boton_adjuntar_1 = "adjuntar";
    private String imagen_path_reporte_2 = "";
    private String imagen_codificada_reporte_2 = "";
    private String estado_boton_adjuntar_2 = "adjuntar";
    private String imagen_path_reporte_3 = "";
    private String imagen_codificada_reporte_3 = "";
    private String estado_boton_adjuntar_3 = "adjuntar";
    /**
     * Bitmaps shown in the three closing image views. quitar_foto sets them back to null, and
     * onActivityResult replaces them with the rotated copy.
     */
    private Bitmap imagen_bitmap_reporte_1 = null;
    private Bitmap imagen_bitmap_reporte_2 = null;
    private Bitmap imagen_bitmap_reporte_3 = null;
    /**
     * Slot (1, 2 or 3) that the current camera, gallery or delete flow works on. It is 0 until a
     * button is tapped, and any value other than 1 to 3 makes every slot branch below do nothing.
     */
    private int boton_foto_trabajando = 0;

    //Views de layout
    private ProgressDialog progress_dialog;
    private Typeface font;

    /**
     * Cards for an earlier answer and an earlier rejection. Each is shown only when the report
     * carries the matching user name.
     */
    private CardView cv_resolucion_reporte;
    private CardView cv_rechazo_reporte;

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
    private LinearLayout layout_foto_reporte_1;
    private LinearLayout layout_foto_reporte_2;
    private LinearLayout layout_foto_reporte_3;
    private LinearLayout layout_foto_resolucion_1;
    private LinearLayout layout_foto_resolucion_2;
    private LinearLayout layout_foto_resolucion_3;
    private LinearLayout layout_potencial_gravedad;
    private TextView tv_turno;
    private TextView tv_tipo_hallazgo;
    private TextView tv_potencial_gravedad;
    private TextView tv_categoria_hallazgo;
    private TextView tv_area;
    private TextView tv_documento_afectado_1;
    private TextView tv_documento_afectado_2;
    private TextView tv_descripcion_evento;
    private TextView tv_accion_inmediata;
    private TextView tv_comentarios_foto_1;
    private TextView tv_comentarios_foto_2;
    private TextView tv_comentarios_foto_3;
    private TextView tv_persona_a_cargo;
    private TextView tv_detalle_solucion;
    private TextView tv_persona_a_cargo_rechazo;
    private TextView tv_detalle_rechazo;

    /**
     * Views for the reporter's photos, the earlier answer's photos, and the three closing photos
     * this screen adds.
     */
    private ImageView iv_foto_reporte_1;
    private ImageView iv_foto_reporte_2;
    private ImageView iv_foto_reporte_3;
    private ImageView iv_foto_resolucion_1;
    private ImageView iv_foto_resolucion_2;
    private ImageView iv_foto_resolucion_3;
    private ImageView iv_foto_cierre_1;
    private ImageView iv_foto_cierre_2;
    private ImageView iv_foto_cierre_3;
    /**
     * Closing detail text. The send button refuses to continue while it is empty.
     */
    private EditText et_detalle_cierre_reporte;
    private Button btn_adjuntar_foto_cierre_1;
    private Button btn_adjuntar_foto_cierre_2;
    private Button btn_adjuntar_foto_cierre_3;
    private Button btn_atras;
    private Button btn_enviar;

    //Variables
    private String usuario_persona_asignada_reporte = "";
    private String nombre_persona_asignada_reporte = "";

    //--------------------------------------------------------------------------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hseq_responder_reportes_calidad_2);
        // The action bar is hidden. This call assumes getSupportActionBar() is non-null, so the
        // activity's theme must provide one.
        getSupportActionBar().hide();
        // The window is resized when the keyboard opens, so the detail field and the buttons below
        // it stay reachable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The application object supplies the user name and full name that are sent with the
        // answer.
        app = (Aplicacion_Variables) getApplicationContext();
        session = new Session(HSEQ_Responder_Reportes_Calidad_2.this);
        // Every POST from this screen goes to this single server address taken from resources.
        url = getResources().getString(R.string.url_servidor);

        // The camera and gallery helpers are built once and kept for the activity's life.
        // onActivityResult reads the photo path back from these same instances.
        camera_photo = new CameraPhotoKamal(getApplicationContext());
        gallery_photo = new GalleryPhoto(getApplicationContext());
        // One progress dialog is reused for every send, and the user cannot dismiss it while a
        // request runs.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setCancelable(false);

        cv_resolucion_reporte =  findViewById(R.id.cv_resolucion_reporte);
        cv_rechazo_reporte =  findViewById(R.id.cv_rechazo_reporte);

        layout_potencial_gravedad = findViewById(R.id.layout_potencial_gravedad);
        layout_foto_reporte_1 =  findViewById(R.id.layout_foto_reporte_1);
        layout_foto_reporte_2 =  findViewById(R.id.layout_foto_reporte_2);
        layout_foto_reporte_3 =  findViewById(R.id.layout_foto_reporte_3);
        layout_foto_resolucion_1 =  findViewById(R.id.layout_foto_resolucion_1);
        layout_foto_resolucion_2 =  findViewById(R.id.layout_foto_resolucion_2);
        layout_foto_resolucion_3 =  findViewById(R.id.layout_foto_resolucion_3);

        tv_folio_reporte =  findViewById(R.id.tv_folio_reporte);
        tv_estado_reporte =  findViewById(R.id.tv_estado_reporte);
        tv_tarjeta_stop =  findViewById(R.id.tv_tarjeta_stop);
        tv_tipo_reporte =  findViewById(R.id.tv_tipo_reporte);
        tv_faena =  findViewById(R.id.tv_faena);
        tv_lugar_evento =  findViewById(R.id.tv_lugar_evento);
        tv_nombre_reportador =  findViewById(R.id.tv_nombre_reportador);
        tv_cargo =  findViewById(R.id.tv_cargo);
        tv_empresa =  findViewById(R.id.tv_empresa);
        tv_quien_reporta =  findViewById(R.id.tv_quien_reporta);
        tv_turno =  findViewById(R.id.tv_turno);
        tv_tipo_hallazgo =  findViewById(R.id.tv_tipo_hallazgo);
        tv_potencial_gravedad =  findViewById(R.id.tv_potencial_gravedad);
        tv_categoria_hallazgo =  findViewById(R.id.tv_categoria_hallazgo);
        tv_area =  findViewById(R.id.tv_area);
        tv_documento_afectado_1 =  findViewById(R.id.tv_documento_afectado_1);
        tv_documento_afectado_2 =  findViewById(R.id.tv_documento_afectado_2);
        tv_descripcion_evento =  findViewById(R.id.tv_descripcion_evento);
        tv_accion_inmediata =  findViewById(R.id.tv_accion_inmediata);
        tv_comentarios_foto_1 =  findViewById(R.id.tv_comentarios_foto_1);
        tv_comentarios_foto_2 =  findViewById(R.id.tv_comentarios_foto_2);
        tv_comentarios_foto_3 =  findViewById(R.id.tv_comentarios_foto_3);
        tv_persona_a_cargo =  findViewById(R.id.tv_persona_a_cargo);
        tv_detalle_solucion =  findViewById(R.id.tv_detalle_solucion);
        tv_persona_a_cargo_rechazo =  findViewById(R.id.tv_persona_a_cargo_rechazo);
        tv_detalle_rechazo =  findViewById(R.id.tv_detalle_rechazo);

        iv_foto_reporte_1 =  findViewById(R.id.iv_foto_reporte_1);
        iv_foto_reporte_2 =  findViewById(R.id.iv_foto_reporte_2);
        iv_foto_reporte_3 =  findViewById(R.id.iv_foto_reporte_3);
        iv_foto_resolucion_1 =  findViewById(R.id.iv_foto_resolucion_1);
        iv_foto_resolucion_2 =  findViewById(R.id.iv_foto_resolucion_2);
        iv_foto_resolucion_3 =  findViewById(R.id.iv_foto_resolucion_3);
        iv_foto_cierre_1 =  findViewById(R.id.iv_foto_cierre_1);
        iv_foto_cierre_2 =  findViewById(R.id.iv_foto_cierre_2);
        iv_foto_cierre_3 =  findViewById(R.id.iv_foto_cierre_3);
        et_detalle_cierre_reporte =  findViewById(R.id.et_detalle_cierre_reporte);
        btn_adjuntar_foto_cierre_1 =  findViewById(R.id.btn_adjuntar_foto_cierre_1);
        btn_adjuntar_foto_cierre_2 =  findViewById(R.id.btn_adjuntar_foto_cierre_2);
        btn_adjuntar_foto_cierre_3 =  findViewById(R.id.btn_adjuntar_foto_cierre_3);
        btn_atras =  findViewById(R.id.btn_atras);
        btn_enviar =  findViewById(R.id.btn_enviar);

        //Ignora el protocolo PROTOCOL_FILE_URI_EXPOSURE, necesario para que el flujo de adjuntar fotos
        //funcione sin problemas.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
            // Runs only above API 23 (M), that is, on N and later. Installing a VmPolicy built
            // without detections replaces the default policy, so the file Uris the attach flow
            // builds with Uri.fromFile are not reported.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // The order of options in the attach dialog. adjuntar_foto matches the chosen option by
        // its text, not by this index.
        listado_opciones.add(getResources().getString(R.string.tomar_foto)); //0
        listado_opciones.add(getResources().getString(R.string.seleccionar_galeria)); //1
        listado_opciones.add(getResources().getString(R.string.cancelar)); //2

        //Se convierte el ArrayList a un CharSequence para poder usarlo en la ventana de opciones (Cámara, galería, cancelar)
        lista_opciones_adjuntar = listado_opciones.toArray(new CharSequence[listado_opciones.size()]);

        //Extraigo el objeto del reportador
        String reporte_json = getIntent().getStringExtra("reporte");
        // Declared final because the send button's anonymous listener reads it. It hides the field
        // of the same name, so only this local holds the loaded report.
        final Reportes_Calidad_Class reporte_class = gson.fromJson(reporte_json, Reportes_Calidad_Class.class);
        //Cargo los datos del reporte en las views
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
        tv_tipo_hallazgo.setText(reporte_class.getTipo_hallazgo());

        //Dependiendo del tipo de hallazgo, se muestra el nivel de potencial de gravedad en un color
        if (reporte_class.getPotencial_gravedad().isEmpty()){
            // An empty severity hides the whole severity row.
            layout_potencial_gravedad.setVisibility(View.GONE);
        }else{
            layout_potencial_gravedad.setVisibility(View.VISIBLE);
            tv_potencial_gravedad.setText(reporte_class.getPotencial_gravedad());
            // Known severities are coloured from green through yellow and orange to red, compared
            // against the localised resource strings. Any other text keeps the view's default
            // colour.
            if (reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_bajo))){
                tv_potencial_gravedad.setTextColor(Color.rgb(87,245,29));
            }else if(reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_medio))){
                tv_potencial_gravedad.setTextColor(Color.rgb(241,245,29));
            }else if(reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_alto))){
                tv_potencial_gravedad.setTextColor(Color.rgb(245, 177,29));
            }else if(reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_inaceptable))){
                tv_potencial_gravedad.setTextColor(Color.rgb(232,0,12));
            }
        }

        tv_categoria_hallazgo.setText(reporte_class.getCategoria_hallazgo());
        tv_area.setText(reporte_class.getArea());
        tv_documento_afectado_1.setText(reporte_class.getDocumento_afectado_1());
        tv_documento_afectado_2.setText(reporte_class.getDocumento_afectado_2());
        tv_descripcion_evento.setText(reporte_class.getDescripcion_evento());
        tv_accion_inmediata.setText(reporte_class.getAccion_inmediata());

        //Se verifica que el reporte tenga fotos, de lo contrario se esconde del layout.
        //Foto 1
        if (reporte_class.getFoto_1().equals("https://intranet.example/Fotos_Reportes_HSEQ/Reportes_Hallazgo_Calidad/Reportados/sin_foto.jpg")){
            // A photo whose address equals the server's fixed no-photo image hides that slot
            // together with its comment. Any other address is loaded and its comment shown.
            layout_foto_reporte_1.setVisibility(View.GONE);
        }else{
            layout_foto_reporte_1.setVisibility(View.VISIBLE);
            // Appending a query with the current time in milliseconds makes each load's address
            // new, so Picasso does not serve a copy cached from an earlier visit. The same suffix
            // is used for the other report and answer photos.
            Picasso.with(getApplicationContext()).load(reporte_class.getFoto_1() + "? =" + System.currentTimeMillis()).into(iv_foto_reporte_1);
            tv_comentarios_foto_1.setText(reporte_class.getComentarios_foto_1());
        }
        //Foto 2
        if (reporte_class.getFoto_2().equals("https://intranet.example/Fotos_Reportes_HSEQ/Reportes_Hallazgo_Calidad/Reportados/sin_foto.jpg")){
            layout_foto_reporte_2.setVisibility(View.GONE);
        }else{
            layout_foto_reporte_2.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext()).load(reporte_class.getFoto_2() + "? =" + System.currentTimeMillis()).into(iv_foto_reporte_2);
            tv_comentarios_foto_2.setText(reporte_class.getComentarios_foto_2());
        }
        //Foto 3
        if (reporte_class.getFoto_3().equals("https://intranet.example/Fotos_Reportes_HSEQ/Reportes_Hallazgo_Calidad/Reportados/sin_foto.jpg")){
            layout_foto_reporte_3.setVisibility(View.GONE);
        }else{
            layout_foto_reporte_3.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext()).load(reporte_class.getFoto_3() + "? =" + System.currentTimeMillis()).into(iv_foto_reporte_3);
            tv_comentarios_foto_3.setText(reporte_class.getComentarios_foto_3());
        }

        //Se mira si el reporte tiene una resolución ya realizada o si fue rechazado para su
        //posterior solución.
        if (!reporte_class.getRespuesta_nombre_completo_usuario().isEmpty()){
            // A non-empty responder name means the report was answered before. Its text is shown
            // along with up to three answer photos, and each photo appears only when its address
            // is non-empty.
            cv_resolucion_reporte.setVisibility(View.VISIBLE);
            tv_persona_a_cargo.setText(reporte_class.getRespuesta_nombre_completo_usuario());
            tv_detalle_solucion.setText(reporte_class.getRespuesta_descripcion());

            if (!reporte_class.getRespuesta_foto_1().isEmpty()){
                Picasso.with(getApplicationContext()).load(reporte_class.getRespuesta_foto_1() + "? =" + System.currentTimeMillis()).into(iv_foto_resolucion_1);
                layout_foto_resolucion_1.setVisibility(View.VISIBLE);
            }else{
                layout_foto_resolucion_1.setVisibility(View.GONE);
            }

            if (!reporte_class.getRespuesta_foto_2().isEmpty()){
                Picasso.with(getApplicationContext()).load(reporte_class.getRespuesta_foto_2() + "? =" + System.currentTimeMillis()).into(iv_foto_resolucion_2);
                layout_foto_resolucion_2.setVisibility(View.VISIBLE);
            }else{
                layout_foto_resolucion_2.setVisibility(View.GONE);
            }

            if (!reporte_class.getRespuesta_foto_3().isEmpty()){
                Picasso.with(getApplicationContext()).load(reporte_class.getRespuesta_foto_3() + "? =" + System.currentTimeMillis()).into(iv_foto_resolucion_3);
                layout_foto_resolucion_3.setVisibility(View.VISIBLE);
            }else{
                layout_foto_resolucion_3.setVisibility(View.GONE);
            }
        }else{
            // With no earlier answer, the card and all its photo slots stay hidden.
            cv_resolucion_reporte.setVisibility(View.GONE);
        }

        // The same rule applies to a rejection: its card shows only when a rejecting user's name
        // is present.
        if (!reporte_class.getRechazo_nombre_completo_usuario().isEmpty()){
            cv_rechazo_reporte.setVisibility(View.VISIBLE);
            tv_persona_a_cargo_rechazo.setText(reporte_class.getRechazo_nombre_completo_usuario());
            tv_detalle_rechazo.setText(reporte_class.getRechazo_descripcion());
        }else{
            cv_rechazo_reporte.setVisibility(View.GONE);
        }

        //Botones para adjuntar fotos
        btn_adjuntar_foto_cierre_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permissions are checked on every tap. When any is missing, the system prompt
                // opens and this tap does nothing more, so the user taps again after granting.
                if (checkAndRequestPermissions()){
                    // The slot's mode decides the action: pick a photo while it is "adjuntar", or
                    // confirm removal while it is "eliminar". cambiar_estado_boton flips the mode
                    // after a load or a removal.
                    if (estado_boton_adjuntar_1.equals("adjuntar")){
                        adjuntar_foto(1);
                    }else if (estado_boton_adjuntar_1.equals("eliminar")){
                        quitar_foto(1);
                    }
                }
            }
        });

        btn_adjuntar_foto_cierre_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as slot 1, applied to slot 2.
                if (checkAndRequestPermissions()){
                    if (estado_boton_adjuntar_2.equals("adjuntar")){
                        adjuntar_foto(2);
                    }else if (estado_boton_adjuntar_2.equals("eliminar")){
                        quitar_foto(2);
                    }
                }
            }
        });

        btn_adjuntar_foto_cierre_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as slot 1, applied to slot 3.
                if (checkAndRequestPermissions()){
                    if (estado_boton_adjuntar_3.equals("adjuntar")){
                        adjuntar_foto(3);
                    }else if (estado_boton_adjuntar_3.equals("eliminar")){
                        quitar_foto(3);
                    }
                }
            }
        });

        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty closing detail blocks sending, marks the field with an error and
                // focuses it. Photos are optional, and each missing one goes to the server as an
                // empty string.
                if (et_detalle_cierre_reporte.getText().toString().isEmpty()){
                    et_detalle_cierre_reporte.setError(getResources().getString(R.string.campos_obligatorios));
                    et_detalle_cierre_reporte.requestFocus();
                    Toast.makeText(HSEQ_Responder_Reportes_Calidad_2.this, "Ingrese el detalle de la respuesta al reporte", Toast.LENGTH_LONG).show();
                }
                else{
                    //Envío el ID del reporte para responderlo con el servidor
                    show_dialog_confirmacion_cerrar_reporte(
                            reporte_class.getFolio(),
                            et_detalle_cierre_reporte.getText().toString(),
                            imagen_codificada_reporte_1,
                            imagen_codificada_reporte_2,
                            imagen_codificada_reporte_3);
                }
            }
        });

        btn_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the screen without sending, and any attached closing photos are
                // dropped with the activity.
                salir();
            }
        });
    }

    //--------------------------------------------------------------------------------------------//

    public void salir(){
        this.finish();
    }

    //--------------------------------------------------------------------------------------------//

    private void show_dialog_confirmacion_cerrar_reporte(
            final String folio_reporte,
            final String detalle_cierre_reporte,
            final String imagen_codificada_reporte_1,
            final String imagen_codificada_reporte_2,
            final String imagen_codificada_reporte_3) {

        //Se previene ocupar color por defecto de las ventanas de alerta
        Context context = new ContextThemeWrapper(this, R.style.AlertDialog_New);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setIcon(R.drawable.ic_enviar);
        dialog.setTitle("Confirmación")
                .setMessage("¿Está seguro que desea enviar la respuesta del reporte con el folio N° " + folio_reporte + "?")
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the Yes button sends. It uses the values captured when Enviar was
                        // tapped, so a photo attached or removed while this dialog is open is not
                        // included.
                        enviar_respuesta_reporte_servidor(
                                folio_reporte,
                                detalle_cierre_reporte,
                                imagen_codificada_reporte_1,
                                imagen_codificada_reporte_2,
                                imagen_codificada_reporte_3);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    //--------------------------------------------------------------------------------------------//

    private void enviar_respuesta_reporte_servidor(
            String folio_reporte,
            String detalle_cierre_reporte,
            String imagen_codificada_reporte_1,
            String imagen_codificada_reporte_2,
            String imagen_codificada_reporte_3) {

        // Blocks the screen while the post runs. The reply handlers below dismiss it.
        progress_dialog.setMessage("Actualizando estado del reporte");
        progress_dialog.setCancelable(false);
        progress_dialog.show();
        // 30 * 1000 = 30000 milliseconds. A reply slower than that ends in onFailure.
        client.setTimeout(30 * 1000); //Definir segundos para timeout

        // Each send starts the field requestParams anew, so a retry carries only its own values.
        requestParams = new RequestParams();
        // Form fields the server reads: the action name, the answering user and full name, the
        // report type fixed to calidad, the folio, the closing text, and the three Base64 photos,
        // each empty when its slot has no photo.
        requestParams.add("accion","responder_reporte");
        requestParams.add("usuario",app.getUsuario());
        requestParams.add("tipo_reporte","calidad");
        requestParams.add("nombre_completo_usuario",app.getNombre_completo());
        requestParams.add("folio_reporte",folio_reporte);
        requestParams.add("detalle_cierre_reporte",detalle_cierre_reporte);
        requestParams.add("imagen_codificada_reporte_1",imagen_codificada_reporte_1);
        requestParams.add("imagen_codificada_reporte_2",imagen_codificada_reporte_2);
        requestParams.add("imagen_codificada_reporte_3",imagen_codificada_reporte_3);

        // The handler's callbacks are delivered back on the thread that started the post, here the
        // main thread, so they may touch views, toasts and the dialog.
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            //ÉXITO
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //Si la respuesta del servidor es correcta
                if (statusCode == 200) {
                    try {
                        //Obtengo el JSON con la respuestas del servidor
                        JSONObject jsonObject = new JSONObject(new String(responseBody));

                        //Query ejecutado sin errores
                        Boolean result_query_cabecera = jsonObject.getBoolean("result_query_cabecera");
                        //Query ejecutado sin errores
                        Boolean result_query_flujo = jsonObject.getBoolean("result_query_flujo");

                        // Both flags must be true. A reply such as
                        // {"result_query_cabecera":true,"result_query_flujo":false} keeps the
                        // screen open with a retry message. A missing flag makes getBoolean throw,
                        // which is handled below.
                        if(result_query_cabecera.equals(true) && result_query_flujo.equals(true)){
                            Toast.makeText(HSEQ_Responder_Reportes_Calidad_2.this, "Respuesta enviada correctamente.", Toast.LENGTH_LONG).show();
                            // finish() only schedules the close, so the dismiss that follows still
                            // runs on this activity's dialog.
                            finish();
                        }else{
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        }

                        //Cierro el diálogo del progress dialog
                        progress_dialog.dismiss();

                    } catch (JSONException e) {
                        // An unparsable body or a missing flag shows the same retry message. The
                        // dialog is closed so the user can send again with the same data still on
                        // screen.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        //Cierro el diálogo del progress dialog
                        progress_dialog.dismiss();
                    }
                }
            }

            //FALLÓ
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors, timeouts and non-2xx statuses land here. The entered text and
                // photos stay in place for another try.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                //Cierro el diálogo del progress dialog y habilito la ventana
                progress_dialog.dismiss();
            }
        });
    }

    //--------------------------------------------------------------------------------------------//

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // Both buttons share one listener, which tells them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.si), okListener)
                .setNegativeButton(getResources().getString(R.string.cancelar),  okListener)
                .create()
                .show();
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Every permission starts out as granted, so ones not in this request, because
                // they were granted earlier, pass the check below. Only the results actually
                // returned overwrite them. Example: if only CAMERA was asked for and denied, the
                // map holds READ and WRITE as granted and CAMERA as denied, so the denied branch
                // runs.
                Map<String, Integer> perms = new HashMap<>();
                // Inicializar los permisos
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Rellenar el mapa de permisos con los resultados reales que se hayan otorgado
                if (grantResults.length > 0) {
                    // permissions and grantResults are parallel arrays, so index i of one matches
                    // index i of the other.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Se verifica que todos los permisos fueron otorgados
                    if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // Todos los permisos fueron otorgados
                        Log.d("PERMISOS -> ", "Permisos obtenidos, continua el flujo normal");
                    } else {
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        Log.d("PERMISOS -> ", "Permisos denegados, pregunte nuevamente");
                        //se le muestra al usuario en algún dialogo una explicación del uso de los permisos
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            // Shown while the system would still display its own prompt. Yes asks
                            // again through checkAndRequestPermissions, and Cancel leaves the
                            // permissions denied.
                            showDialogOK(getResources().getString(R.string.permisos_necesarios_memoria_camara_preguntar_de_nuevo),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            //permission is denied (and never ask again is  checked)
                            //shouldShowRequestPermissionRationale will return false
                            Toast.makeText(this, getResources().getString(R.string.permisos_denegados_total), Toast.LENGTH_LONG).show();
                            //explicamos texto redirigiendo a la configuración de app
                            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.otorgue_permisos_en_configuracion),
                                    Snackbar.LENGTH_LONG)
                                    .setAction(getResources().getString(R.string.configuracion), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens this app's details page in system settings,
                                            // addressed by a package Uri built from the package
                                            // name, where the user can grant the permissions by
                                            // hand.
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                    }
                }
            }
            // An empty grantResults, which the platform delivers when the request is interrupted,
            // changes nothing here.
            break;
        }
    }

    //--------------------------------------------------------------------------------------------//

    /**
     * Esta función traspasa el resultado final con las imágenes de la cámara o galería al variable
     * local respectiva
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed camera or gallery result falls through to super. The slot keeps
        // its previous state and its button stays in attach mode.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // The photo is in its file now, so the gallery can take it
                camera_photo.addToGallery();

                // Stays null when no slot is set, and in that case the branches below also do
                // nothing.
                Uri uri = null;

                // The camera helper holds the file path of the last photo it was asked to take. It
                // is copied into the slot chosen before the camera opened, and a file Uri is built
                // for the EXIF read.
                if (boton_foto_trabajando == 1){
                    imagen_path_reporte_1 = camera_photo.getPhotoPath();
                    uri = Uri.fromFile(new File(imagen_path_reporte_1));
                }else if (boton_foto_trabajando == 2){
                    imagen_path_reporte_2 = camera_photo.getPhotoPath();
                    uri = Uri.fromFile(new File(imagen_path_reporte_2));
                }else if (boton_foto_trabajando == 3){
                    imagen_path_reporte_3 = camera_photo.getPhotoPath();
                    uri = Uri.fromFile(new File(imagen_path_reporte_3));
                }

                try {
                    if (boton_foto_trabajando == 1){
                        // Each slot runs the same pipeline: decode the file at a requested 512x512
                        // size, straighten it by its EXIF tag, show it, then scale it to fit
                        // 1024x1024 and store its Base64 text. The rotated bitmap replaces the
                        // decoded one, because rotateImage recycles its input.
                        imagen_bitmap_reporte_1 = ImageLoader.init().from(imagen_path_reporte_1).requestSize(512, 512).getBitmap();
                        imagen_bitmap_reporte_1 = rotateImageIfRequired(getApplicationContext(), imagen_bitmap_reporte_1, uri);
                        iv_foto_cierre_1.setImageBitmap(imagen_bitmap_reporte_1);
                        iv_foto_cierre_1.setVisibility(View.VISIBLE);
                        image_encode_resized(imagen_bitmap_reporte_1, 1024, 1024);
                    }else if (boton_foto_trabajando == 2){
                        imagen_bitmap_reporte_2 = ImageLoader.init().from(imagen_path_reporte_2).requestSize(512, 512).getBitmap();
                        imagen_bitmap_reporte_2 = rotateImageIfRequired(getApplicationContext(), imagen_bitmap_reporte_2, uri);
                        iv_foto_cierre_2.setImageBitmap(imagen_bitmap_reporte_2);
                        iv_foto_cierre_2.setVisibility(View.VISIBLE);
                        image_encode_resized(imagen_bitmap_reporte_2, 1024, 1024);
                    }else if (boton_foto_trabajando == 3){
                        imagen_bitmap_reporte_3 = ImageLoader.init().from(imagen_path_reporte_3).requestSize(512, 512).getBitmap();
                        imagen_bitmap_reporte_3 = rotateImageIfRequired(getApplicationContext(), imagen_bitmap_reporte_3, uri);
                        iv_foto_cierre_3.setImageBitmap(imagen_bitmap_reporte_3);
                        iv_foto_cierre_3.setVisibility(View.VISIBLE);
                        image_encode_resized(imagen_bitmap_reporte_3, 1024, 1024);
                    }
                    // The slot's button switches to remove mode only after a successful load. An
                    // exception skips this, so the button stays in attach mode.
                    cambiar_estado_boton("boton_eliminar");
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplication(), getResources().getString(R.string.error_tomar_foto), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(getApplication(), getResources().getString(R.string.error_tomar_foto), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (requestCode == GALLERY_REQUEST) {
                // The gallery returns the picked image's Uri in the result data. The helper
                // resolves it to a file path that is used for decoding.
                Uri uri = data.getData();
                gallery_photo.setPhotoUri(uri);
                // Below N, EXIF is read from a path, which a content Uri does not give
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) uri = Uri.fromFile(new File(gallery_photo.getPath()));

                // Only the working slot's path is replaced, and the other slots keep their photos.
                if (boton_foto_trabajando == 1){imagen_path_reporte_1 = gallery_photo.getPath();
                }else if (boton_foto_trabajando == 2){imagen_path_reporte_2 = gallery_photo.getPath();
                }else if (boton_foto_trabajando == 3){imagen_path_reporte_3 = gallery_photo.getPath();
                }

                try {
                    if (boton_foto_trabajando == 1){
                        // Same pipeline as the camera branch, using the gallery Uri, or its file
                        // Uri on older versions, for the EXIF read.
                        imagen_bitmap_reporte_1 = ImageLoader.init().from(imagen_path_reporte_1).requestSize(512, 512).getBitmap();
                        imagen_bitmap_reporte_1 = rotateImageIfRequired(getApplicationContext(), imagen_bitmap_reporte_1, uri);
                        iv_foto_cierre_1.setImageBitmap(imagen_bitmap_reporte_1);
                        iv_foto_cierre_1.setVisibility(View.VISIBLE);
                        image_encode_resized(imagen_bitmap_reporte_1, 1024, 1024);
                    }else if (boton_foto_trabajando == 2){
                        imagen_bitmap_reporte_2 = ImageLoader.init().from(imagen_path_reporte_2).requestSize(512, 512).getBitmap();
                        imagen_bitmap_reporte_2 = rotateImageIfRequired(getApplicationContext(), imagen_bitmap_reporte_2, uri);
                        iv_foto_cierre_2.setImageBitmap(imagen_bitmap_reporte_2);
                        iv_foto_cierre_2.setVisibility(View.VISIBLE);
                        image_encode_resized(imagen_bitmap_reporte_2, 1024, 1024);
                    }else if (boton_foto_trabajando == 3){
                        imagen_bitmap_reporte_3  = ImageLoader.init().from(imagen_path_reporte_3).requestSize(512, 512).getBitmap();
                        imagen_bitmap_reporte_3 = rotateImageIfRequired(getApplicationContext(), imagen_bitmap_reporte_3, uri);
                        iv_foto_cierre_3.setImageBitmap(imagen_bitmap_reporte_3);
                        iv_foto_cierre_3.setVisibility(View.VISIBLE);
                        image_encode_resized(imagen_bitmap_reporte_3, 1024, 1024);
                    }
                    cambiar_estado_boton("boton_eliminar");
                } catch (FileNotFoundException e) {
                    // Gallery failures show their own message, and the button stays in attach
                    // mode.
                    Toast.makeText(getApplication(), getResources().getString(R.string.error_seleccionar_foto), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(getApplication(), getResources().getString(R.string.error_seleccionar_foto), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                // Any other request code is left to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //--------------------------------------------------------------------------------------------//

    /**
     * Se verifican los permisos necesarios para que la aplicación pueda abrir la cámara o la galería
     */
    private boolean checkAndRequestPermissions() {
        // Returns true only when read storage, write storage and camera are all granted. Otherwise
        // it asks only for the missing ones and returns false, and the user's answer arrives later
        // in onRequestPermissionsResult.
        int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int accesoCamara = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (accesoCamara != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        // Example: with storage granted and camera denied, only CAMERA goes into the request and
        // the caller gets false.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    //--------------------------------------------------------------------------------------------//

    /**
     * Esta función redimensiona la imagen adjuntada de la cámara o galería manteniendo su
     * proporción, y la codifica en Base64 para enviarla al servidor.
     */
    private void image_encode_resized(Bitmap bm, int newWidth, int newHeight) {

        // The target side the bitmap reaches first is kept and the other follows the ratio. With
        // equal targets, as in every call here (1024, 1024), a 512x384 bitmap (ratio 1.333) gives
        // newHeight = 1024 / 1.333 = 768, so 1024x768, and a 384x512 one gives 768x1024. A zero or
        // negative target skips scaling and encodes the bitmap as it came in.
        if(newWidth > 0 && newHeight > 0) {
            // Float division keeps the fraction. With integer division, a 512x384 bitmap would
            // give a ratio of 1 instead of 1.333.
            float ratio = (float) bm.getWidth() / bm.getHeight();
            float width = newWidth, height = newHeight;
            if(width / height > ratio) {
                newWidth = (int)(height * ratio);
            } else {
                newHeight = (int)(width / ratio);
            }

            // With filter set to true, the bitmap is smoothed when it is enlarged, as happens when
            // a photo decoded near 512 pixels is scaled toward 1024.
            bm = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        }

        // The Base64 text goes into the slot named by boton_foto_trabajando, so this must run
        // while that field still names the slot whose photo was just loaded.
        if (boton_foto_trabajando == 1){
            imagen_codificada_reporte_1 = ImageBase64.encode(bm);
        }else if (boton_foto_trabajando == 2){
            imagen_codificada_reporte_2 = ImageBase64.encode(bm);
        }else if (boton_foto_trabajando == 3){
            imagen_codificada_reporte_3 = ImageBase64.encode(bm);
        }
    }

    //--------------------------------------------------------------------------------------------//

    /**
     * Esta función se encarga de leer los metadatos de la imagen original entregada, para
     * enderezar la imagen en caso de que haya sido tomada con la máquina inclinada.
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap bitmap, Uri photoUri) throws IOException {
        // The stream is opened on every version. On API 24 and later it feeds ExifInterface, whose
        // InputStream constructor exists from that level. On earlier versions the file Uri's path
        // is read instead, which is why onActivityResult turns gallery Uris into file Uris there.
        // A missing file throws FileNotFoundException to the caller.
        InputStream input = context.getContentResolver().openInputStream(photoUri);
        ExifInterface ei;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            ei = new ExifInterface(input);
        else
            ei = new ExifInterface(photoUri.getPath());
        // Closing the stream here is possible because ExifInterface reads the tags while it is
        // being built.
        input.close();
        // An image with no orientation tag counts as ORIENTATION_NORMAL.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotations are corrected. Normal, mirrored and transposed
        // orientations return the bitmap untouched. Example: a 512x384 bitmap tagged ROTATE_90
        // comes back as 384x512.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(bitmap, 270);
            default:
                return bitmap;
        }
    }

    //--------------------------------------------------------------------------------------------//

    /**
     * Esta función de ser llamada necesita el bitmap original de la imagen e indicador de los
     * grados de rotación del dispositivo.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        // postRotate turns the image clockwise by the given degrees. createBitmap shifts the
        // rotated result back to start at 0,0, so width and height swap for 90 and 270.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // The source bitmap is recycled, so callers must replace every reference to it with the
        // returned one, as onActivityResult does.
        img.recycle();
        return rotatedImg;
    }

    //--------------------------------------------------------------------------------------------//

    /**
     * Esta función permite mostrarle un menú de opciones al usuario para poder tomar una foto o
     * seleccionarla de la galería.
     */
    public void adjuntar_foto(int boton_tocado) {

        //Se selecciona el botón que fue presionado
        boton_foto_trabajando = boton_tocado;

        // The slot is recorded before the dialog opens so that the later onActivityResult knows
        // where the photo goes. Choosing Cancel or dismissing the dialog leaves that slot number
        // set and changes nothing else.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.adjuntar_foto))
                .setItems(lista_opciones_adjuntar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //Se ejecuta la acción de la opción seleccionada
                        if(lista_opciones_adjuntar[which].equals(getResources().getString(R.string.tomar_foto))){
                            // The chosen option is identified by comparing its text to the
                            // resource strings, so the list built in onCreate and these
                            // comparisons must use the same strings.
                            try {
                                //--------------------------------------------------------------------- TOMAR FOTO

                                //AL PRESIONAR BOTÓN "TOMAR FOTO"
                                Intent intent = camera_photo.takePhotoIntent();
                                // The camera helper decides where the photo file goes, and
                                // onActivityResult reads that path back with getPhotoPath.
                                startActivityForResult(intent, CAMERA_REQUEST);

                            } catch (IOException e) {
                                // An IOException while preparing the camera intent only shows a
                                // toast, and the slot stays in attach mode.
                                Toast.makeText(HSEQ_Responder_Reportes_Calidad_2.this, getResources().getString(R.string.error_activar_camara), Toast.LENGTH_SHORT).show();
                            }
                        }else if (lista_opciones_adjuntar[which].equals(getResources().getString(R.string.seleccionar_galeria))){
                            //-------------------------------------------------------------------- GALERÍA

                            //AL PRESIONAR BOTÓN "SELECCIONAR DE LA GALERÍA"
                            Intent intent = gallery_photo.openGalleryIntent();
                            // The picked image comes back as the result data's Uri under
                            // GALLERY_REQUEST.
                            startActivityForResult(intent,GALLERY_REQUEST);

                        }else if (lista_opciones_adjuntar[which].equals(getResources().getString(R.string.cancelar))){
                            //--------------------------------------------------------------------- CANCELAR

                            //AL PRESIONAR BOTÓN "CANCELAR"
                            dialog.dismiss();

                        }
                    }
                })
                .create().show();
    }

    //--------------------------------------------------------------------------------------------//

    /**
     * Esta función permite mostrar la ventana emergente de confirmación para poder quitar la imagen
     * previamente adjuntada, y en caso de que el usuario lo confirme, se resetean todas las variables
     * relacionadas.
     */
    public void quitar_foto(final int boton_foto_trabajando_aux) {

        //Se selecciona el botón que fue presionado
        boton_foto_trabajando = boton_foto_trabajando_aux;

        // The final parameter, not the shared field, decides which slot is cleared.
        // cambiar_estado_boton still reads the shared field set just above, so both name the same
        // slot.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.eliminar))
                .setMessage(getResources().getString(R.string.seguro_eliminar_foto))
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Clearing the Base64 text is what drops the photo from the next send. The
                        // path and bitmap are reset too, and the view is hidden.
                        if (boton_foto_trabajando_aux == 1){
                            imagen_bitmap_reporte_1 = null;
                            imagen_path_reporte_1 = "";
                            imagen_codificada_reporte_1 = "";
                            iv_foto_cierre_1.setVisibility(View.GONE);
                            cambiar_estado_boton("boton_adjuntar");
                        }else if (boton_foto_trabajando_aux == 2) {
                            imagen_bitmap_reporte_2 = null;
                            imagen_path_reporte_2 = "";
                            imagen_codificada_reporte_2 = "";
                            iv_foto_cierre_2.setVisibility(View.GONE);
                            cambiar_estado_boton("boton_adjuntar");
                        }else if (boton_foto_trabajando_aux == 3) {
                            imagen_bitmap_reporte_3 = null;
                            imagen_path_reporte_3 = "";
                            imagen_codificada_reporte_3 = "";
                            iv_foto_cierre_3.setVisibility(View.GONE);
                            cambiar_estado_boton("boton_adjuntar");
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    //--------------------------------------------------------------------------------------------//

    /**
     * Se cambia el estado del botón para adjuntar o quitar la imagen, se hace uno u otro en virtud
     * de los códigos de retorno de la cámara o galería
     */
    private void cambiar_estado_boton(String estado) {
        // Applies the requested mode to the working slot. "boton_eliminar" turns the button red
        // with the remove label and sets its state to "eliminar". "boton_adjuntar" turns it grey
        // with the attach label and sets "adjuntar". Any other string, or a slot outside 1 to 3,
        // changes nothing.
        if (estado.equals("boton_eliminar")){
            Drawable img = getResources().getDrawable(R.drawable.ic_eliminar);
            // setCompoundDrawables draws a drawable within its own bounds, so they are set to
            // 90x90 here. Without them the icon would have empty bounds and not appear. The same
            // icon is placed at the left and right of the label.
            img.setBounds(0, 0, 90, 90);
            if (boton_foto_trabajando == 1){
                btn_adjuntar_foto_cierre_1.setBackgroundColor(getResources().getColor(R.color.cpb_red_dark));
                btn_adjuntar_foto_cierre_1.setText(getResources().getString(R.string.quitar_foto));
                btn_adjuntar_foto_cierre_1.setCompoundDrawables(img,null,img,null);
                estado_boton_adjuntar_1 = "eliminar";
            }else if (boton_foto_trabajando == 2){
                btn_adjuntar_foto_cierre_2.setBackgroundColor(getResources().getColor(R.color.cpb_red_dark));
                btn_adjuntar_foto_cierre_2.setText(getResources().getString(R.string.quitar_foto));
                btn_adjuntar_foto_cierre_2.setCompoundDrawables(img,null,img,null);
                estado_boton_adjuntar_2 = "eliminar";
            }else if (boton_foto_trabajando == 3){
                btn_adjuntar_foto_cierre_3.setBackgroundColor(getResources().getColor(R.color.cpb_red_dark));
                btn_adjuntar_foto_cierre_3.setText(getResources().getString(R.string.quitar_foto));
                btn_adjuntar_foto_cierre_3.setCompoundDrawables(img,null,img,null);
                estado_boton_adjuntar_3 = "eliminar";
            }
        }else if (estado.equals("boton_adjuntar")){
            Drawable img = getResources().getDrawable(R.drawable.ic_foto);
            img.setBounds(0, 0, 90, 90);

            if (boton_foto_trabajando == 1){
                btn_adjuntar_foto_cierre_1.setBackgroundColor(getResources().getColor(R.color.grey_60));
                btn_adjuntar_foto_cierre_1.setText(getResources().getString(R.string.adjuntar_foto));
                btn_adjuntar_foto_cierre_1.setCompoundDrawables(img,null,img,null);
                estado_boton_adjuntar_1 = "adjuntar";
            }else if (boton_foto_trabajando == 2){
                btn_adjuntar_foto_cierre_2.setBackgroundColor(getResources().getColor(R.color.grey_60));
                btn_adjuntar_foto_cierre_2.setText(getResources().getString(R.string.adjuntar_foto));
                btn_adjuntar_foto_cierre_2.setCompoundDrawables(img,null,img,null);
                estado_boton_adjuntar_2 = "adjuntar";
            }else if (boton_foto_trabajando == 3){
                btn_adjuntar_foto_cierre_3.setBackgroundColor(getResources().getColor(R.color.grey_60));
                btn_adjuntar_foto_cierre_3.setText(getResources().getString(R.string.adjuntar_foto));
                btn_adjuntar_foto_cierre_3.setCompoundDrawables(img,null,img,null);
                estado_boton_adjuntar_3 = "adjuntar";
            }
        }
    }
}
