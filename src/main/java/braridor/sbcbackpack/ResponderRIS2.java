/*
 * Shows one incident report, looked up by the FOLIO extra of the launching intent, and lets the
 * user post a written response with an optional photo. onCreate binds and styles the views, wires
 * the buttons and, when app reports a connection, posts a "rescatar_ris" request whose JSON reply
 * fills the table and decides which rows show. Attaching goes from selectImage to the camera or
 * gallery activity and back to onActivityResult, which stores the file path in photoPath and shows
 * a preview. Sending reads photoPath again, encodes a resized copy as Base64, asks for
 * confirmation and posts "ingreso_respuesta_ris". The screen closes only when the reply's
 * respuesta is "true".
 */
package braridor.sbcbackpack;

import android.Manifest;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.kosalgeek.android.photoutil.CameraPhoto;
import com.kosalgeek.android.photoutil.GalleryPhoto;
import braridor.sbcbackpack.PhotoUtil.ImageBase64;
import com.kosalgeek.android.photoutil.ImageLoader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both network calls in this class post to the single url field, and the server tells them apart
 * only by the accion parameter.
 */
public class ResponderRIS2 extends AppCompatActivity {
    /**
     * onCreate sets each view ending in _1 to the bold face and each ending in _2 to the regular
     * face; the _2 views are the ones that receive values from the lookup reply.
     */
    TextView tv_titulo_ingreso_ris, tv_titulo, tv_titulo_2, tv_titulo_3, tv_folio_1, tv_folio_2, tv_fecha_1, tv_fecha_2, tv_hora_1, tv_hora_2, tv_tipo_1, tv_tipo_2, tv_faena_1,
            tv_faena_2, tv_lugar_evento_1, tv_lugar_evento_2, tv_nombre_1, tv_nombre_2, tv_cargo_1, tv_cargo_2, tv_empresa_1, tv_empresa_2,
            tv_quien_reporta_1, tv_quien_reporta_2, tv_turno_1, tv_turno_2, tv_potencial_gravedad_1, tv_potencial_gravedad_2, tv_observacion_conductual_1,
            tv_observacion_conductual_2, tv_estandar_riesgos_criticos_1, tv_estandar_riesgos_criticos_2, tv_clasificacion_conductas_1, tv_clasificacion_conductas_2, tv_parte_cuerpo_comprometida_1, tv_parte_cuerpo_comprometida_2,
            tv_descripcion_evento_1, tv_descripcion_evento_2, tv_accion_inmediata_1, tv_accion_inmediata_2, tv_foto_1, tv_foto_2, tv_motivo_rechazo;
    /**
     * Both faces are loaded once in onCreate from font assets. TF goes on buttons, the input and
     * the values, and TFB goes on titles and labels.
     */
    Typeface TF, TFB;
    Button btn_atras, btn_enviar, btn_adjuntar, btn_quitar_adjunto;
    Aplicacion_Variables app;
    /**
     * Not cancelable. It is shown when the user confirms sending and is dismissed in each branch
     * of the send response handlers.
     */
    ProgressDialog prgDialog;
    TableLayout tabla;
    /**
     * The visibility of these rows is decided by the tipo and foto values of the lookup reply, not
     * by user input.
     */
    TableRow row_observacion_conductual, row_estandar_riesgos_criticos, row_clasificacion_conductas, row_parte_cuerpo_comprometida, row_foto;
    /**
     * imageView shows the photo already stored with the report; imageview_adjunta shows the
     * preview of the photo the user is attaching.
     */
    ImageView imageView, imageview_adjunta;
    CameraPhoto cameraPhoto;
    GalleryPhoto galleryPhoto;
    /**
     * These two codes only need to differ from each other, because onActivityResult uses them to
     * tell a camera result from a gallery result.
     */
    final int CAMERA_REQUEST = 13323;
    final int GALLERY_REQUEST = 12312;
    /**
     * photoPath is the attachment state shared by the handlers: "" means no attachment,
     * onActivityResult sets it, the remove button clears it and the send button reads it.
     * encodeImage is rebuilt on every send press.
     */
    String photoPath = "", encodeImage="", estadoRIS;
    EditText et_respuesta_ris;
    /**
     * Holds the last 512-sized preview put into imageview_adjunta.
     */
    Bitmap bitmap = null;
    int sdk = Build.VERSION.SDK_INT;
    /**
     * One request code per permission, so each of the separate permission requests in selectImage
     * can be told apart.
     */
    private static final int MI_PERMISO_CAMARA=1;
    private static final int MI_PERMISO_LEER_MEMORIA=2;
    private static final int MI_PERMISO_ESCRIBIR_MEMORIA=3;
    /**
     * Built from listItems in onCreate. selectImage matches the chosen entry by its text against
     * the same literals, so a label changed in one place and not the other makes that option do
     * nothing.
     */
    CharSequence[] options;
    List<String> listItems = new ArrayList<>();
    /**
     * view_linea1 is shown together with the rejection title and reason when the report's estado
     * is "Rechazado".
     */
    View view_linea1, view_linea2;

    //WEBSERVICE
    String url = "https://intranet.example/register.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_ris2);
        getSupportActionBar().hide();

        // The cast only works when the application class is Aplicacion_Variables; otherwise it
        // throws ClassCastException here. app supplies the user name sent with the response and
        // the connection check that gates the lookup.
        app = (Aplicacion_Variables) getApplicationContext();
        // Created once and kept for the whole activity, so the cameraPhoto that builds the capture
        // intent in selectImage is the same instance whose getPhotoPath is read in
        // onActivityResult.
        cameraPhoto = new CameraPhoto(getApplicationContext());
        galleryPhoto = new GalleryPhoto(getApplicationContext());

        // Only on API levels above 23 does this install a VM policy built from a fresh builder,
        // replacing the process's current StrictMode VM policy.
        if (sdk > 23) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // The order here fixes the item index each label has in the chooser dialog.
        listItems.add("Tomar foto");
        listItems.add("Seleccionar imagen desde galería");
        listItems.add("Cancelar");
        options = listItems.toArray(new CharSequence[listItems.size()]);

        // createFromAsset throws if the asset path does not exist, so these font files must ship
        // in the assets folder.
        TF = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Regular.otf");
        TFB = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Black.otf");
        btn_atras = findViewById(R.id.btn_atras);
        btn_enviar = findViewById(R.id.btn_enviar);
        btn_adjuntar = findViewById(R.id.btn_adjuntar);
        btn_quitar_adjunto = findViewById(R.id.btn_quitar_adjunto);

        btn_atras.setTypeface(TF);
        btn_enviar.setTypeface(TF);
        btn_adjuntar.setTypeface(TF);
        btn_quitar_adjunto.setTypeface(TF);

        tv_titulo_ingreso_ris = findViewById(R.id.tv_titulo_ingreso_ris);
        tv_titulo = findViewById(R.id.tv_titulo);
        tv_titulo_2= findViewById(R.id.tv_titulo_2);
        tv_titulo_3= findViewById(R.id.tv_titulo_3);
        tv_folio_1 = findViewById(R.id.tv_folio_1);
        tv_folio_2 = findViewById(R.id.tv_folio_2);
        tv_fecha_1 = findViewById(R.id.tv_fecha_1);
        tv_fecha_2 = findViewById(R.id.tv_fecha_2);
        tv_hora_1 = findViewById(R.id.tv_hora_1);
        tv_hora_2 = findViewById(R.id.tv_hora_2);
        tv_tipo_1 = findViewById(R.id.tv_tipo_1);
        tv_tipo_2 = findViewById(R.id.tv_tipo_2);
        tv_faena_1 = findViewById(R.id.tv_faena_1);
        tv_faena_2 = findViewById(R.id.tv_faena_2);
        tv_lugar_evento_1 = findViewById(R.id.tv_lugar_evento_1);
        tv_lugar_evento_2 = findViewById(R.id.tv_lugar_evento_2);
        tv_nombre_1 = findViewById(R.id.tv_nombre_1);
        tv_nombre_2 = findViewById(R.id.tv_nombre_2);
        tv_cargo_1 = findViewById(R.id.tv_cargo_1);
        tv_cargo_2 = findViewById(R.id.tv_cargo_2);
        tv_empresa_1 = findViewById(R.id.tv_empresa_1);
        tv_empresa_2 = findViewById(R.id.tv_empresa_2);
        tv_quien_reporta_1 = findViewById(R.id.tv_quien_reporta_1);
        tv_quien_reporta_2 = findViewById(R.id.tv_quien_reporta_2);
        tv_turno_1 = findViewById(R.id.tv_turno_1);
        tv_turno_2 = findViewById(R.id.tv_turno_2);
        tv_potencial_gravedad_1 = findViewById(R.id.tv_potencial_gravedad_1);
        tv_potencial_gravedad_2 = findViewById(R.id.tv_potencial_gravedad_2);
        tv_observacion_conductual_1 = findViewById(R.id.tv_observacion_conductual_1);
        tv_observacion_conductual_2 = findViewById(R.id.tv_observacion_conductual_2);
        tv_estandar_riesgos_criticos_1 = findViewById(R.id.tv_estandar_riesgos_criticos_1);
        tv_estandar_riesgos_criticos_2 = findViewById(R.id.tv_estandar_riesgos_criticos_2);
        tv_clasificacion_conductas_1 = findViewById(R.id.tv_clasificacion_conductas_1);
        tv_clasificacion_conductas_2 = findViewById(R.id.tv_clasificacion_conductas_2);
        tv_parte_cuerpo_comprometida_1 = findViewById(R.id.tv_parte_cuerpo_comprometida_1);
        tv_parte_cuerpo_comprometida_2 = findViewById(R.id.tv_parte_cuerpo_comprometida_2);
        tv_descripcion_evento_1 = findViewById(R.id.tv_descripcion_evento_1);
        tv_descripcion_evento_2 = findViewById(R.id.tv_descripcion_evento_2);
        tv_accion_inmediata_1 = findViewById(R.id.tv_accion_inmediata_1);
        tv_accion_inmediata_2 = findViewById(R.id.tv_accion_inmediata_2);
        tv_foto_1 = findViewById(R.id.tv_foto_1);
        tv_foto_2 = findViewById(R.id.tv_foto_2);
        tv_motivo_rechazo = findViewById(R.id.tv_motivo_rechazo);

        tv_titulo_ingreso_ris.setTypeface(TF);
        tv_titulo.setTypeface(TFB);
        tv_titulo_2.setTypeface(TFB);
        tv_titulo_3.setTypeface(TFB);
        tv_folio_1.setTypeface(TFB);
        tv_folio_2.setTypeface(TF);
        tv_fecha_1.setTypeface(TFB);
        tv_fecha_2.setTypeface(TF);
        tv_hora_1.setTypeface(TFB);
        tv_hora_2.setTypeface(TF);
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
        tv_foto_1.setTypeface(TFB);
        tv_foto_2.setTypeface(TF);
        tv_motivo_rechazo.setTypeface(TF);

        tabla = findViewById(R.id.tabla);
        // Column 1 holds the values; letting it shrink makes long values wrap instead of pushing
        // the table wider than the screen.
        tabla.setColumnShrinkable(1, true);

        row_observacion_conductual = findViewById(R.id.row_observacion_conductual);
        row_estandar_riesgos_criticos = findViewById(R.id.row_estandar_riesgos_criticos);
        row_clasificacion_conductas = findViewById(R.id.row_clasificacion_conductas);
        row_foto = findViewById(R.id.row_foto);
        row_parte_cuerpo_comprometida = findViewById(R.id.row_parte_cuerpo_comprometida);

        imageView = findViewById(R.id.imageview);
        imageview_adjunta=findViewById(R.id.imageview_adjunta);

        et_respuesta_ris = findViewById(R.id.et_respuesta_ris);
        et_respuesta_ris.setTypeface(TF);

        view_linea1= findViewById(R.id.view_linea1);
        view_linea2 = findViewById(R.id.view_linea2);

        // The launching intent must carry extras with a FOLIO string. folio is final so the click
        // handler and both response handlers can capture it.
        Bundle bundle = this.getIntent().getExtras();
        final String folio = bundle.getString("FOLIO");

        prgDialog = new ProgressDialog(this);
        // With cancel disabled, back cannot hide the progress dialog while the upload is running.
        prgDialog.setCancelable(false);

        btn_adjuntar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        btn_quitar_adjunto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing photoPath is what makes the next send go out without an image; the old
                // preview bitmap stays in memory but is no longer used.
                imageview_adjunta.setVisibility(View.GONE);
                photoPath = "";
                btn_quitar_adjunto.setVisibility(View.INVISIBLE);
                btn_adjuntar.setVisibility(View.VISIBLE);
            }
        });

        btn_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is captured when the send button is pressed, so edits made while the
                // confirmation dialog is open are not sent.
                final String descripcion = et_respuesta_ris.getText().toString();
                final String mensaje;

                // With no attachment encodeImage is reset, so an image encoded by an earlier press
                // is not resent after the attachment was removed.
                if (photoPath.equals("") || photoPath == null) {
                    mensaje = "¿Está seguro que desea responder el RIS sin imagen adjunta?";
                    encodeImage="";
                } else {
                    mensaje = "¿Está seguro que desea responder el RIS?";
                    try {
                        // The file is read again from photoPath at send time, so the picked or
                        // captured file must still exist. The 512 preview bitmap is not what gets
                        // uploaded. On FileNotFoundException a toast is shown and the confirmation
                        // dialog does not open.
                        Bitmap resize = ImageLoader.init().from(photoPath).requestSize(1024, 1024).getBitmap();
                        // The box is fitted while keeping the aspect ratio, and smaller images are
                        // scaled up: an 800x600 bitmap becomes 1024x768 and a 1500x1000 one
                        // becomes 1024x682.
                        Bitmap resized = getResizedBitmap(resize, 1024, 1024);
                        // The encoded string is what is posted as the image parameter once the
                        // user confirms.
                        encodeImage = ImageBase64.encode(resized);

                    } catch (FileNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Hubo un error al codificar la imagen", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Log.e("ENCODE IMAGE", encodeImage);
                Log.e("ENCODE MENSAJE", mensaje);

                Log.e("DESCRIPCION RESPUESTA", descripcion);

                // CONSTRUYE MENSAJE DE CONFIRMACION
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ResponderRIS2.this);

                // set mensaje de dialogo
                alertDialogBuilder.setMessage(mensaje);
                // Nothing is sent until the user picks the positive button; a negative choice
                // leaves all state as it is.
                alertDialogBuilder.setTitle("¿Enviar?");

                // set positive boton
                alertDialogBuilder.setPositiveButton(ResponderRIS2.this.getResources().getString(R.string.si),
                        new DialogInterface.OnClickListener() {
                            // Runs on the UI thread when the user confirms; it shows the progress
                            // dialog and starts the asynchronous post, and the result arrives in
                            // the handler below.
                            public void onClick(DialogInterface dialog, int id) {
                                prgDialog.setMessage("Preparando datos para subir al servidor");
                                prgDialog.show();

                                prgDialog.setMessage("Subiendo datos al servidor");
                                // A new client is built per send, and the response handler is
                                // attached only to this request.
                                AsyncHttpClient cliente = new AsyncHttpClient();
                                RequestParams params = new RequestParams();
                                // accion selects the server action; usuario comes from the
                                // application object and folio from the launching intent.
                                params.add("accion", "ingreso_respuesta_ris");
                                params.add("usuario", app.getUsuario());
                                params.add("folio", folio);
                                params.add("descripcion", descripcion);
                                // When nothing is attached this is the empty string set in the
                                // send button handler, so the parameter is still present.
                                params.add("image", encodeImage);
                                cliente.post(url, params, new AsyncHttpResponseHandler() {
                                    String respuesta = null;
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // Only status 200 is parsed; any other status that reaches
                                        // onSuccess goes to the default branch and is reported as
                                        // a save error.
                                        switch (statusCode) {
                                            case 200:
                                                try {
                                                    JSONObject obj = new JSONObject(new String(responseBody));
                                                    // A reply without a respuesta key throws
                                                    // JSONException and ends in the catch below, with
                                                    // the same message as a refused save.
                                                    respuesta = obj.getString("respuesta");

                                                    // The match is exact and case-sensitive, so any
                                                    // other value, including "True", counts as a failed
                                                    // save and keeps the screen open for another try.
                                                    if (respuesta.equals("true")) {
                                                        Toast.makeText(getApplicationContext(), "Respuesta al RIS con folio " + folio + " ingresada correctamente.", Toast.LENGTH_LONG).show();
                                                        prgDialog.dismiss();
                                                        // The toast uses the application context, so it
                                                        // stays on screen after the activity finishes.
                                                        finish();
                                                    } else {
                                                        prgDialog.dismiss();
                                                        Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (org.json.JSONException e) {
                                                    prgDialog.dismiss();
                                                    Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                                }

                                                break;
                                            default:
                                                prgDialog.dismiss();
                                                Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // Dismissed before the status is checked, so every failure
                                        // path closes the progress dialog.
                                        prgDialog.dismiss();
                                        // When Http response code is '404'
                                        if (statusCode == 404) {
                                            // Each failure status only shows a message; the typed
                                            // response and the attachment stay in place so the
                                            // user can send again.
                                            Toast.makeText(getApplicationContext(), "Recurso solicitado no encontrado", Toast.LENGTH_LONG).show();
                                        } else if (statusCode == 500) {
                                            // When Http response code is '500'
                                            Toast.makeText(getApplicationContext(), "Algo salió mal en el extremo del servidor", Toast.LENGTH_LONG).show();
                                        } else {
                                            // When Http response code other than 404, 500
                                            Toast.makeText(getApplicationContext(), "Ocurrió un error. \n Errores más comunes: \n1. Dispositivo no conectado a Internet.\n2. Servidor web no tiene conexión con la aplicación.\n3. Servidor de la aplicación no está ejecutando.\n Código de error : " + statusCode, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });

                // Cancelling leaves the computed encodeImage in place, but the next press of send
                // rebuilds it from photoPath.
                alertDialogBuilder.setNegativeButton(ResponderRIS2.this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        // Without a connection no lookup is made and the table keeps whatever the layout defines,
        // but the buttons stay active.
        if(app.verificaConexion()){

            // The folio is shown in the type field until a successful reply overwrites it with
            // tipo.
            tv_tipo_2.setText(folio);

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // The lookup posts only the action and the folio; no user name is sent.
            params.add("accion", "rescatar_ris");
            params.add("folio", folio);
            client.post(url, params, new AsyncHttpResponseHandler() {
                // These fields belong to this handler instance and hold one reply's values; the
                // key "parte_cuerto_comprometida" is read with that exact spelling.
                String id, tipo,fecha,hora,faena,lugar_evento,nombre,cargo,empresa,quien_reporta,turno,potencial_gravedad,estandar_riesgos_criticos,observacion_conductual,clasificacion_conductas,parte_cuerto_comprometida,descripcion_evento,accion_inmediata,foto;
                String motivo_rechazo=null;

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    switch (statusCode) {
                        case 200:
                            try {
                                JSONObject obj = new JSONObject(new String(responseBody));

                                // Every key must be present, because getString throws on a missing
                                // key. All views are updated only after all reads succeed, so one
                                // missing key leaves the whole screen unfilled and shows the JSON
                                // error toast.
                                id = obj.getString("id");
                                tipo = obj.getString("tipo");
                                fecha = obj.getString("fecha");
                                hora = obj.getString("hora");
                                faena = obj.getString("faena");
                                lugar_evento = obj.getString("lugar_evento");
                                nombre= obj.getString("nombre");
                                cargo = obj.getString("cargo");
                                empresa = obj.getString("empresa");
                                quien_reporta = obj.getString("quien_reporta");
                                turno = obj.getString("turno");
                                potencial_gravedad = obj.getString("potencial_gravedad");
                                estandar_riesgos_criticos = obj.getString("estandar_riesgos_criticos");
                                observacion_conductual = obj.getString("observacion_conductual");
                                clasificacion_conductas = obj.getString("clasificacion_conductas");
                                parte_cuerto_comprometida = obj.getString("parte_cuerto_comprometida");
                                descripcion_evento = obj.getString("descripcion_evento");
                                accion_inmediata = obj.getString("accion_inmediata");
                                foto = obj.getString("foto");
                                motivo_rechazo=obj.getString("motivo_rechazo");
                                estadoRIS=obj.getString("estado");

                                // Only the exact value "Rechazado" reveals the rejection section;
                                // for any other estado these views keep the visibility given in
                                // the layout.
                                if(estadoRIS.equals("Rechazado")){
                                    view_linea1.setVisibility(View.VISIBLE);
                                    tv_titulo_3.setVisibility(View.VISIBLE);
                                    tv_motivo_rechazo.setVisibility(View.VISIBLE);
                                }

                                // An exact, case-sensitive "RIS" shows only the
                                // critical-risk-standard row; any other tipo shows the three
                                // behaviour rows and hides that one.
                                if(tipo.equals("RIS")){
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

                                // The condition holds whenever foto is non-empty; for an empty
                                // foto the photo row and imageView keep their layout visibility.
                                if(!foto.equals("") || !foto.isEmpty()){
                                    imageView.setVisibility(View.VISIBLE);
                                    row_foto.setVisibility(View.VISIBLE);
                                }

                                // The folio field shows the id from the reply, not the FOLIO extra
                                // used to ask for it.
                                tv_folio_2.setText(id);
                                tv_tipo_2.setText(tipo);
                                tv_fecha_2.setText(fecha);
                                tv_hora_2.setText(hora);
                                tv_faena_2.setText(faena);
                                tv_lugar_evento_2.setText(lugar_evento);
                                tv_cargo_2.setText(cargo);
                                tv_nombre_2.setText(nombre);
                                tv_empresa_2.setText(empresa);
                                tv_quien_reporta_2.setText(quien_reporta);
                                tv_turno_2.setText(turno);
                                tv_potencial_gravedad_2.setText(potencial_gravedad);
                                tv_estandar_riesgos_criticos_2.setText(estandar_riesgos_criticos);
                                tv_observacion_conductual_2.setText(observacion_conductual);
                                tv_clasificacion_conductas_2.setText(clasificacion_conductas);
                                tv_parte_cuerpo_comprometida_2.setText(parte_cuerto_comprometida);
                                tv_descripcion_evento_2.setText(descripcion_evento);
                                tv_accion_inmediata_2.setText(accion_inmediata);
                                // The rejection reason is set for every state but is visible only
                                // when estado was "Rechazado". The stored photo is then loaded
                                // into imageView from the server's image folder by the foto file
                                // name.
                                tv_motivo_rechazo.setText(motivo_rechazo);

                                //PICASSO
                                Picasso.with(getApplicationContext()).load("https://intranet.example/imagenesAndroid/RIS/Reportados/" + foto)
                                        .into(imageView);

                            } catch (org.json.JSONException e) {
                                // Either the body was not JSON or a key was missing; no view has
                                // been changed in that case.
                                Toast.makeText(getApplicationContext(), "Hubo un error al ver el RIS (JSON)", Toast.LENGTH_SHORT).show();
                            }

                            break;
                        default:
                            // Reached for any success status other than 200; the reply body is not
                            // read.
                            Toast.makeText(getApplicationContext(), "Hubo un error al ver el RIS", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Every failure status gets the same connection message here, unlike the send
                    // handler, which tells 404 and 500 apart.
                    Toast.makeText(getApplicationContext(), "Hubo un error con la conexión al servidor", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_internet),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Back closes the screen at once, the same as btn_atras, without asking about an unsent
     * response.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shows the three options from the options array. Camera and gallery start an activity for a
     * result only when their permissions are already granted; otherwise this only requests the
     * missing ones and starts nothing, so the user must choose the option again after granting.
     */
    private void selectImage() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Adjuntar Foto");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Tomar foto")) {
                    // Taking a photo needs camera, read storage and write storage permission all
                    // granted.
                    if(ActivityCompat.checkSelfPermission(ResponderRIS2.this, Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ResponderRIS2.this, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ResponderRIS2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                        try {
                            // IOException comes from building the capture intent, before any
                            // activity starts; the user sees a toast and nothing else changes.
                            startActivityForResult(cameraPhoto.takePhotoIntent(), CAMERA_REQUEST);
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), "Hubo un error al activar la cámara", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Each missing permission is requested with its own call and its own
                        // request code.
                        if(ActivityCompat.checkSelfPermission(ResponderRIS2.this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(ResponderRIS2.this, new String[]{Manifest.permission.CAMERA},MI_PERMISO_CAMARA);
                        }
                        if(ActivityCompat.checkSelfPermission(ResponderRIS2.this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(ResponderRIS2.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},MI_PERMISO_LEER_MEMORIA);
                        }
                        if(ActivityCompat.checkSelfPermission(ResponderRIS2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(ResponderRIS2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MI_PERMISO_ESCRIBIR_MEMORIA);
                        }
                    }
                } else if (options[item].equals("Seleccionar imagen desde galería")) {
                    // The gallery needs read and write storage permission; the camera permission
                    // is not checked on this path.
                    if(ActivityCompat.checkSelfPermission(ResponderRIS2.this, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ResponderRIS2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                    }else{
                        if(ActivityCompat.checkSelfPermission(ResponderRIS2.this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(ResponderRIS2.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},MI_PERMISO_LEER_MEMORIA);
                        }
                        if(ActivityCompat.checkSelfPermission(ResponderRIS2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(ResponderRIS2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MI_PERMISO_ESCRIBIR_MEMORIA);
                        }
                    }
                } else if (options[item].equals("Cancelar")) {
                    // Cancel only closes the chooser; the current attachment is not touched.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored, so any earlier attachment and its preview stay
        // as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // photoPath is assigned before the file is loaded, so if loading fails the path
                // stays set with no preview shown, and the send step tries to read it again.
                photoPath = cameraPhoto.getPhotoPath();
                try {
                    bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                    // The photo is added to the gallery only after it loaded, so a capture that
                    // failed to load is not added.
                    cameraPhoto.addToGallery();
                    imageview_adjunta.setImageBitmap(bitmap);
                    imageview_adjunta.setVisibility(View.VISIBLE);
                    btn_adjuntar.setVisibility(View.INVISIBLE);
                    btn_quitar_adjunto.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Hubo un error al tomar la foto", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == GALLERY_REQUEST) {
                // The selected image arrives as a Uri in the result intent; galleryPhoto turns it
                // into the file path that the send step reads.
                Uri uri = data.getData();
                galleryPhoto.setPhotoUri(uri);
                photoPath = galleryPhoto.getPath();
                try {
                    bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                    imageview_adjunta.setImageBitmap(bitmap);
                    imageview_adjunta.setVisibility(View.VISIBLE);
                    btn_adjuntar.setVisibility(View.INVISIBLE);
                    btn_quitar_adjunto.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Hubo un error al seleccionar foto de galería", Toast.LENGTH_SHORT).show();
                }
            }
            // Logged for both request codes, after photoPath may have changed.
            Log.e("IMAGEN PATH", photoPath);
        }
    }

    /**
     * Keeps the aspect ratio and fits the image in the target box, one side at its target. The other
     * side is derived from the aspect ratio. Non-positive targets return the bitmap unchanged. With
     * the 1024 by 1024 target used here a 4000x3000 photo (aspect 1.333) becomes 1024x768, and a
     * 3000x4000 photo (aspect 0.75) becomes 768x1024.
     */
    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

        // Both targets must be positive for any scaling; a zero or negative target returns bm
        // itself.
        if(newWidth>0 && newHeight>0) {
            // bm must be non-null; the caller passes the bitmap loaded from photoPath.
            int width = bm.getWidth();
            int height = bm.getHeight();
            // Width over height: 4000x3000 gives 1.333, and a square gives 1.0, which fails the
            // test below and keeps both sides at 1024.
            float aspectRatio = (float) width / (float) height;

            // Only an image narrower than the box takes this branch. Height then stays fixed and
            // width is scaled, e.g. 800x400 on a 4000x3000 image gives 533x400.
            if ((float) newWidth / (float) newHeight > aspectRatio) {
                // The cast truncates: a target height of 1000 with aspect 0.75 gives a width of
                // 750, and with aspect 0.7 a width of 700.
                newWidth = (int) ((float) newHeight * aspectRatio);

            } else {
                // Truncation applies here too: 1024 divided by 1.5 is 682.67, which becomes 682.
                newHeight = (int) ((float) newWidth / aspectRatio);
            }
            // The third argument turns on filtering while scaling; the returned bitmap is what the
            // caller encodes.
            return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

        }else{
            // No scaling is done for this input.
            return bm;
        }
    }
}
