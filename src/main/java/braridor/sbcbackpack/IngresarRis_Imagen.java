/*
 * Shows a read-only summary of the report values held in Aplicacion_Variables, lets the user
 * attach one picture, and sends everything to the server as one form POST. Attaching runs through
 * selectImage, which starts the camera, a gallery picker or the crop activity, and
 * onActivityResult, which records the chosen file path in imgPath and in Aplicacion_Variables and
 * shows a preview bitmap. On send, a non-empty imgPath selects the image branch: an AsyncTask
 * shrinks the file with resize, turns it into JPEG and Base64, and then posts. An empty imgPath
 * posts the same fields with an empty image. The fields uri and imgPath carry state between the
 * dialog, the external activities and the result handler.
 */
package braridor.sbcbackpack;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of report entry. It shows the fields already collected in Aplicacion_Variables, lets
 * the user attach one image, and posts the whole report to url. The form state lives in
 * Aplicacion_Variables rather than here, so it survives moving back to IngresarRis_2 and returning.
 */
public class IngresarRis_Imagen extends AppCompatActivity {
    Button btn_adjuntar,btn_quitar_adjunto,btn_atras,btn_enviar;
    Typeface TF,TFB;
    Intent CamIntent,CropIntent,GalIntent;
    /**
     * RequestPermissionCode and REQUEST_EXTERNAL_STORAGE share the value 1, so the results of the
     * camera request and the storage request both arrive in the same case of
     * onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * verifyStoragePermissions requests both of these together, but it decides whether to ask by
     * checking only WRITE_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Set in selectImage for the camera (a file URI) or in onActivityResult for a gallery pick
     * (the returned content URI), and read by ImageCropFunction, so it must be set before a crop
     * is started.
     */
    Uri uri;
    /**
     * Non-cancelable, so the user cannot dismiss it. In the image branch of the send button, every
     * outcome (encoding failure, server answer, JSON error, HTTP failure) dismisses it.
     */
    ProgressDialog prgDialog;
    /**
     * Written by doInBackground and read by onPostExecute when it builds the request. AsyncTask
     * makes the background write visible to the UI thread.
     */
    String encodedString;
    /**
     * Path of the file that is actually uploaded. An empty string means no attachment, and the
     * send button uses that to choose between the two confirmation dialogs.
     */
    String imgPath = "";
    /**
     * Holds only the resized bitmap built for upload. The preview and the copy kept across visits
     * go through imageView and Aplicacion_Variables instead.
     */
    Bitmap bitmap;
    File file;
    String url = "https://reportes.example/register.php";
    ImageView imageView;
    /**
     * Array form of listItems, handed to the dialog in selectImage. That dialog identifies the
     * chosen entry by comparing its text, so the labels added in onCreate and the strings tested
     * in selectImage must match exactly.
     */
    CharSequence[] options;
    /**
     * Read once when the activity is created. It decides whether the camera option exists (above
     * 21) and which gallery request code is used (above 22).
     */
    int sdk = Build.VERSION.SDK_INT;
    List<String> listItems = new ArrayList<>();
    TextView tv_titulo_ingreso_ris,tv_titulo,tv_tipo_1,tv_tipo_2,tv_faena_1,tv_faena_2, tv_lugar_evento_1,tv_lugar_evento_2,
            tv_nombre_1,tv_nombre_2,tv_cargo_1,tv_cargo_2,tv_empresa_1,tv_empresa_2,tv_quien_reporta_1,tv_quien_reporta_2,
            tv_turno_1,tv_turno_2,tv_potencial_gravedad_1,tv_potencial_gravedad_2,tv_observacion_conductual_1,tv_observacion_conductual_2,
            tv_estandar_riesgos_criticos_1,tv_estandar_riesgos_criticos_2,tv_clasificacion_conductas_1,tv_clasificacion_conductas_2,
            tv_parte_cuerpo_comprometida_1,tv_parte_cuerpo_comprometida_2,tv_descripcion_evento_1,tv_descripcion_evento_2,tv_accion_inmediata_1,
            tv_accion_inmediata_2;

    TableLayout tabla;
    TableRow row_observacion_conductual,row_estandar_riesgos_criticos,row_clasificacion_conductas,row_parte_cuerpo_comprometida;

    /**
     * Together with maxHeight, these are the target bounds that resize uses to pick a subsampling
     * factor. They are not exact output sizes.
     */
    private int maxWidth = 1280;  //nuevo ancho por si es deseado
    private int maxHeight = 720;  //nuevo alto por si es deseado

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingresar_ris__imagen);
        // Assumes the theme provides a support action bar. getSupportActionBar returns null
        // otherwise.
        getSupportActionBar().hide();

        // TFB is applied to the label views (suffix _1) and TF to the value views (suffix _2) and
        // the buttons.
        TF = Typeface.createFromAsset(getAssets(),"font/Vinci_Sans_Regular.otf");
        TFB = Typeface.createFromAsset(getAssets(),"font/Vinci_Sans_Black.otf");
        final Aplicacion_Variables app = (Aplicacion_Variables) getApplicationContext();


        // On API 21 and lower the camera entry is never offered, so the request code 1 and crop
        // path in onActivityResult are reached only on newer systems.
        if (sdk > 21) {
            listItems.add("Tomar foto");
            listItems.add("Seleccionar imagen desde galería");
            listItems.add("Cancelar");
        }else {
            listItems.add("Seleccionar imagen desde galería");
            listItems.add("Cancelar");
        }
        // The toArray(new CharSequence[size]) form gives an array of the exact length, with one
        // entry per label.
        options = listItems.toArray(new CharSequence[listItems.size()]);

        // Both permission requests are asynchronous. onCreate continues at once and does not wait
        // for the user's answer.
        EnableRuntimePermission();
        verifyStoragePermissions(this);
        imageView = (ImageView)findViewById(R.id.imageview);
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


        // Each value view is filled from Aplicacion_Variables, where the earlier steps stored the
        // form. Nothing is read from the launching Intent.
        tv_tipo_2.setText(app.getTipoRis());
        tv_faena_2.setText(app.getFaenaRis().toString());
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
        // Makes column 1, the value column, shrinkable so long values wrap inside the screen width
        // instead of widening the table.
        tabla.setColumnShrinkable(1, true);

        row_observacion_conductual = (TableRow) findViewById(R.id.row_observacion_conductual);
        row_estandar_riesgos_criticos = (TableRow) findViewById(R.id.row_estandar_riesgos_criticos);
        row_clasificacion_conductas = (TableRow) findViewById(R.id.row_clasificacion_conductas);
        row_parte_cuerpo_comprometida = (TableRow) findViewById(R.id.row_parte_cuerpo_comprometida);


        // For type "RIS" only the critical-risk standard row is shown. For any other type the
        // three behaviour-related rows are shown and that row is hidden. All four values are still
        // sent regardless of which rows are visible.
        if (app.getTipoRis().equals("RIS")){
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


        Log.e("ENCODE IMAGEN",app.getEncodedImagen());

        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);

        // Restores an attachment kept in Aplicacion_Variables. getEncodedImagen holds the file path
        // set in selectImage or onActivityResult, not encoded data.
        if (app.getBitmap()!=null) {
            Bitmap bm = app.getBitmap();
            imageView.setImageBitmap(bm);
            imageView.setVisibility(View.VISIBLE);
            imgPath = app.getEncodedImagen();
            btn_quitar_adjunto.setVisibility(View.VISIBLE);
            btn_adjuntar.setVisibility(View.INVISIBLE);
        }

        // Only selectImage is called here. The preview and buttons are updated later, in
        // onActivityResult, once the external activity returns.
        btn_adjuntar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        btn_quitar_adjunto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the bitmap and the path in Aplicacion_Variables must be cleared, or the
                // check in onCreate restores the attachment on the next visit.
                app.setBitmap(null);
                app.setEncodedImagen("");
                imageView.setVisibility(View.GONE);
                imgPath = "";
                btn_quitar_adjunto.setVisibility(View.INVISIBLE);
                btn_adjuntar.setVisibility(View.VISIBLE);
            }
        });

        // Starts IngresarRis_2 explicitly and then finishes this screen, so going back always
        // lands on that step. The form values stay in Aplicacion_Variables.
        btn_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IngresarRis_Imagen.this,IngresarRis_2.class));
                finish();
            }
        });

        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends only on imgPath, not on whether a preview is visible. A crop
                // that returned a bitmap while imgPath stayed empty is therefore sent without an
                // image.
                if (imgPath!=null && !imgPath.isEmpty()){

                AlertDialog.Builder builder = new AlertDialog.Builder(IngresarRis_Imagen.this);
                builder.setMessage("¿Está seguro que desea enviar el RIS?");
                builder.setTitle("¿Enviar?");
                builder.setPositiveButton(IngresarRis_Imagen.this.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prgDialog.setMessage("Preparando datos para subir al servidor");
                        prgDialog.show();
                        // Decoding and Base64-encoding a large picture can take a while, so that
                        // work runs in doInBackground. onPostExecute then builds and starts the
                        // HTTP request on the UI thread.
                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected void onPreExecute() {
                            }

                            @Override
                            protected String doInBackground(Void... params) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // resize reads the file at imgPath again from disk rather than
                                // using the preview bitmap. A cropped preview therefore does not
                                // change what is uploaded.
                                bitmap  = resize(imgPath);
                                if (bitmap == null) return null;
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // JPEG at quality 100 keeps the most detail but gives the largest
                                // payload. The whole Base64 string is held in memory and sent as
                                // one form field.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                byte[] byte_arr = stream.toByteArray();
                                // Base64.DEFAULT wraps the output with newlines.
                                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                                // The empty string only signals success to onPostExecute. The
                                // result itself is carried in encodedString.
                                return "";
                            }

                            @Override
                            protected void onPostExecute(String msg) {
                                // null: the image did not decode (or did not fit in memory), nothing is sent.
                                if (msg == null) {
                                    prgDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ris_error_codificar_imagen), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The parameter set below is the same as the one in the no-image
                                // branch, except for "image". A field added to the form has to be
                                // added in both places.
                                prgDialog.setMessage("Subiendo datos al servidor");
                                AsyncHttpClient client = new AsyncHttpClient();
                                RequestParams params = new RequestParams();
                                params.add("accion","ingreso_ris");
                                params.add("usuario",app.getUsuario());
                                params.add("tipo",app.getTipoRis());
                                params.add("faena",app.getFaenaRis());
                                params.add("lugar_evento",app.getLugarEventoRis());
                                params.add("nombre",app.getNombreRis());
                                params.add("cargo",app.getCargoRis());
                                params.add("empresa",app.getEmpresaRis());
                                params.add("quien_reporta",app.getQuienReportaRis());
                                params.add("turno",app.getTurnoRis());
                                params.add("potencial_gravedad",app.getPotencialGravedadRis());
                                params.add("estandar_riesgos_criticos",app.getEstandarRiesgosCriticosRis());
                                params.add("observacion_conductual",app.getObservacionConductualRis());
                                params.add("clasificacion_conductas",app.getClasificacionConductasRis());
                                params.add("parte_cuerto_comprometida",app.getParteCuerpoComprometida());
                                params.add("descripcion_evento",app.getDescripcionEventoRis());
                                params.add("accion_inmediata",app.getAccionInmediataRis());
                                // The Base64 text of the resized JPEG. In the other branch this
                                // key is sent with an empty string.
                                params.add("image", encodedString);
                                client.post(url, params, new AsyncHttpResponseHandler() {
                                    String respuesta = null;
                                    String idUsado = null,respuestaFoto = null;
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // onSuccess is called for any 2xx response, so a 2xx
                                        // status other than 200 ends up in the generic error
                                        // toast.
                                        if (statusCode == 200) {
                                            try {
                                                // The body is decoded with the platform default
                                                // charset. A body that is not JSON, or that lacks
                                                // any of the three keys, throws JSONException, which
                                                // the catch below reports as a generic save error.
                                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                                respuesta = jsonObject.getString("respuesta");
                                                idUsado = jsonObject.getString("idUsado");
                                                respuestaFoto = jsonObject.getString("respuestaFoto");
                                                Log.e("RESPUESTA FOTO",respuestaFoto);
                                                if (respuesta.equals("true")) {
                                                    // After a confirmed save, the stored fields are set
                                                    // back to these starting values so the next report
                                                    // does not begin with this one's entries. The toast
                                                    // shows the folio number that the server returned in
                                                    // idUsado.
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
                                                    app.setParteCuerpoComprometida("Cabeza");
                                                    app.setDescripcionEventoRis("");
                                                    app.setAccionInmediataRis("");
                                                    // Only the bitmap is cleared, not the stored path.
                                                    // Because the check in onCreate looks at the bitmap, the
                                                    // next visit still starts without an attachment.
                                                    app.setBitmap(null);
                                                    Toast.makeText(getApplicationContext(),"Reporte ingresado correctamente con el Folio: "+idUsado, Toast.LENGTH_LONG).show();
                                                    prgDialog.dismiss();
                                                    finish();
                                                } else{
                                                    prgDialog.dismiss();
                                                    // The server's "respuestaFoto" value is used only to
                                                    // choose the wording of the failure message. The
                                                    // report values stay in Aplicacion_Variables, so the
                                                    // user can try again.
                                                    if (respuestaFoto.equals("Error")){
                                                        Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte respecto a la imagen", Toast.LENGTH_SHORT).show();
                                                    }else{
                                                        Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                prgDialog.dismiss();
                                                Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            prgDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        prgDialog.dismiss();
                                        // 404 and 500 get their own messages. Any other status,
                                        // including failures where no HTTP answer arrived, shows
                                        // the longer checklist with the numeric code.
                                        if (statusCode == 404) {
                                            Toast.makeText(getApplicationContext(), "Recurso solicitado no encontrado", Toast.LENGTH_LONG).show();
                                        } else if (statusCode == 500) {
                                            Toast.makeText(getApplicationContext(), "Algo salió mal en el extremo del servidor", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Ocurrió un error. \n Errores más comunes: " +
                                                    "\n1. Dispositivo no conectado a Internet.\n2. Servidor web no tiene conexión con la aplicación" +
                                                    ".\n3. Servidor de la aplicación no está ejecutando.\n Código de error : " + statusCode, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        }.execute(null, null, null);
                    }
                });
                builder.setNegativeButton(IngresarRis_Imagen.this.getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }else{
                    // This branch builds the framework android.app.AlertDialog rather than the
                    // AppCompat one used above, so the two confirmation dialogs can look different
                    // on some themes.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(IngresarRis_Imagen.this);
                    builder.setMessage("¿Está seguro que desea enviar el RIS sin adjuntar una imagen?");
                    builder.setTitle("¿Seguro?");
                    builder.setPositiveButton(IngresarRis_Imagen.this.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing needs encoding here, so the request is started directly from
                            // the dialog callback without an AsyncTask.
                            prgDialog.setMessage("Subiendo datos al servidor");
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = new RequestParams();
                            params.add("accion","ingreso_ris");
                            params.add("usuario",app.getUsuario());
                            params.add("tipo",app.getTipoRis());
                            params.add("faena",app.getFaenaRis());
                            params.add("lugar_evento",app.getLugarEventoRis());
                            params.add("nombre",app.getNombreRis());
                            params.add("cargo",app.getCargoRis());
                            params.add("empresa",app.getEmpresaRis());
                            params.add("quien_reporta",app.getQuienReportaRis());
                            params.add("turno",app.getTurnoRis());
                            params.add("potencial_gravedad",app.getPotencialGravedadRis());
                            params.add("estandar_riesgos_criticos",app.getEstandarRiesgosCriticosRis());
                            params.add("observacion_conductual",app.getObservacionConductualRis());
                            params.add("clasificacion_conductas",app.getClasificacionConductasRis());
                            params.add("parte_cuerto_comprometida",app.getParteCuerpoComprometida());
                            params.add("descripcion_evento",app.getDescripcionEventoRis());
                            params.add("accion_inmediata",app.getAccionInmediataRis());
                            // The empty "image" value is how the server is told that no picture
                            // accompanies the report.
                            params.add("image", "");
                            client.post(url, params, new AsyncHttpResponseHandler() {
                                String respuesta = null;
                                String idUsado = null;
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    if (statusCode == 200) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                                            respuesta = jsonObject.getString("respuesta");
                                            idUsado = jsonObject.getString("idUsado");
                                            // The same reset of stored values and folio toast as
                                            // in the image branch. This branch does not read
                                            // "respuestaFoto", so that key may be absent from the
                                            // response.
                                            if (respuesta.equals("true")) {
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
                                                app.setParteCuerpoComprometida("Cabeza");
                                                app.setDescripcionEventoRis("");
                                                app.setAccionInmediataRis("");
                                                app.setBitmap(null);
                                                Toast.makeText(getApplicationContext(),"Reporte ingresado correctamente con el Folio: "+idUsado, Toast.LENGTH_LONG).show();
                                                prgDialog.dismiss();
                                                finish();
                                            } else{
                                                Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // Every transport or HTTP failure here produces one generic
                                    // message. The status code is not shown, unlike in the image
                                    // branch.
                                    Toast.makeText(getApplicationContext(), "Hubo un error con la conexión al servidor", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    builder.setNegativeButton(IngresarRis_Imagen.this.getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }


    /**
     * Handles the system back key the same way as btn_atras, by opening IngresarRis_2 and closing
     * this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(IngresarRis_Imagen.this,IngresarRis_2.class));
        finish();
    }

    /**
     * Builds a list dialog from options. The action for a tap is chosen by the text of the tapped
     * entry, not by its position, because the list has two entries or three depending on the API
     * level.
     */
    private void selectImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(IngresarRis_Imagen.this);
        builder.setTitle("Adjuntar Foto");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Tomar foto")) {
                    //Funcionalidad de camara
                    final Aplicacion_Variables app = (Aplicacion_Variables) getApplicationContext();

                    CamIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String storageDir = Environment.getExternalStorageDirectory().toString();
                    // mkdir creates only the last directory. Its result is not checked, so if the
                    // folder cannot be created, the camera app is the one that fails to write the
                    // file.
                    File myDir = new File(storageDir + "/TMMFOLDER");
                    if (!myDir.exists()) {
                        myDir.mkdir();
                    }
                    // The capture always goes to the same file name, so each new photo overwrites
                    // the previous one at this path.
                    File tempFile = new File(myDir.getAbsolutePath(), "tmp.png");
                    uri = Uri.fromFile(tempFile);
                    String shortUri = uri.toString();
                    // quita el prefijo "file://"
                    imgPath = shortUri.substring( 7 );
                    Log.e("ImagePath Camera", imgPath);
                    // The path is stored before the camera returns. If the capture is cancelled,
                    // onActivityResult clears both copies.
                    app.setEncodedImagen(imgPath);
                    CamIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // With EXTRA_OUTPUT set, the photo is written to the file at uri. The result
                    // handler for code 1 does not read any data from the returned Intent.
                    CamIntent.putExtra("return-data", true);
                    startActivityForResult(CamIntent, 1);

                } else if (options[item].equals("Seleccionar imagen desde galería")) {
                    //Funcionalidad de galeria
                    verifyStoragePermissions(IngresarRis_Imagen.this);
                    // Above API 22 the picker is wrapped in a chooser and answers with code 2,
                    // whose result goes through cropping. Otherwise code 3 is used, and the picked
                    // file is decoded directly, with no crop.
                    if (sdk > 22) {
                        GalIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(Intent.createChooser(GalIntent, "Seleccione una imagen desde Galeria"), 2);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 3);
                    }
                } else if (options[item].equals("Cancelar")) {
                    // Only closes the dialog. imgPath and the stored attachment are left as they
                    // were.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Request codes: 1 is camera capture, 2 is the chooser-based gallery pick, 3 is the direct
     * gallery pick, and 0 is the crop result. Codes 1 and 2 set imgPath and then hand off to crop,
     * while code 0 supplies the preview bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Aplicacion_Variables app = (Aplicacion_Variables) getApplicationContext();

        if (requestCode == 1 && resultCode==RESULT_OK) {
            // uri still points at the temporary camera file set in selectImage. Crop is started on
            // that file, and imgPath already holds its path.
            ImageCropFunction();
        }else if (requestCode == 1) {
            // Capture cancelled: the path set in selectImage holds no new photo.
            imgPath = "";
            app.setEncodedImagen("");
        }else if (requestCode == 2) {
            if (data != null) {
                // The returned content URI is stored in uri before ImageCropFunction runs, because
                // the crop intent is built from that field.
                uri = data.getData();
                // The crop activity is only started here. Its result arrives later, with code 0,
                // while this method goes on to resolve the file path.
                ImageCropFunction();
                // Asks the media provider for the DATA column, which holds a filesystem path,
                // because resize reads the image with BitmapFactory.decodeFile and needs a path
                // rather than a URI.
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(uri, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                // If the provider returns no rows or no DATA column, this path can be null. The
                // send button then treats the report as having no image.
                imgPath= c.getString(columnIndex);
                Log.e("ImagePath Galery",imgPath);
                c.close();
                // Only the path is stored for code 2. The preview and the stored bitmap are set
                // when the crop result arrives with code 0.
                app.setEncodedImagen(imgPath);
            }
        }else if (requestCode == 3) {
            try {
                Log.e("Entro","Entro!");
                // When the pick is cancelled, data is null. The exception from this line, or from
                // a file that does not decode, is caught below, and the screen is left
                // unchanged.
                uri = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(uri, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                // Decodes the picked file at full size for the preview. For code 3 this bitmap
                // also becomes the copy that onCreate restores on a later visit.
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                Log.e("Bitmap", bitmap.toString());
                imgPath= picturePath;
                Log.e("ImgPath",imgPath);
                imageView.setImageBitmap(bitmap);
                app.setBitmap(bitmap);
                app.setEncodedImagen(imgPath);
                imageView.setVisibility(View.VISIBLE);
                btn_quitar_adjunto.setVisibility(View.VISIBLE);
                btn_adjuntar.setVisibility(View.INVISIBLE);
            }catch (RuntimeException e){
                Log.e("ERROR","ERROR");
                e.printStackTrace();
            }
        }else {
            // Shows the cropped bitmap from the "data" extra and stores it in Aplicacion_Variables.
            // imgPath is left as it was.
            if (requestCode == 0&&data!=null) {
                try {
                    // A missing extras bundle throws NullPointerException, which the catch below
                    // turns into a log entry. A bundle without "data" yields null, and the preview
                    // is then set to an empty bitmap.
                    Bitmap thePic = (Bitmap) data.getExtras().getParcelable("data");
                    imageView.setImageBitmap(thePic);
                    app.setBitmap(thePic);
                    imageView.setVisibility(View.VISIBLE);
                    btn_quitar_adjunto.setVisibility(View.VISIBLE);
                    btn_adjuntar.setVisibility(View.INVISIBLE);
                }catch (RuntimeException e){
                    Log.e("ERROR","ERROR");
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Starts an external crop activity on uri and asks for the result as a bitmap extra under
     * request code 0. If no activity handles this action, the exception is swallowed, no code 0
     * result ever arrives, and no preview appears, although imgPath may already be set.
     */
    public void ImageCropFunction() {
        try {
            CropIntent = new Intent("com.android.camera.action.CROP");
            CropIntent.setDataAndType(uri, "image/*");
            CropIntent.putExtra("return-data", true);
            startActivityForResult(CropIntent, 0);
        }catch (ActivityNotFoundException e){

        }

    }
    /**
     * shouldShowRequestPermissionRationale returns false when the permission has never been asked
     * for, when it is already granted, and when it has been permanently denied. In those cases the
     * request is made on every onCreate. After a plain earlier denial, no request is made.
     */
    public void EnableRuntimePermission(){
        if (!ActivityCompat.shouldShowRequestPermissionRationale(IngresarRis_Imagen.this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(IngresarRis_Imagen.this, new String[]{
                    Manifest.permission.CAMERA}, RequestPermissionCode);

        }
    }

    /**
     * Only the permission request code is handled. The granted value is read but leads to no
     * action, so the camera and gallery options stay available whatever the user answered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    int CameraPermission = grantResults[0];
                }
                break;
        }
    }
    /**
     * Static, so it takes the activity as a parameter. It is called from onCreate and again before
     * each gallery pick. The pick intent is started right after, without waiting for the answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Decodes the image file at path with a subsampling factor chosen so it roughly fits maxWidth
     * by maxHeight. It returns null when the estimated pixel size exceeds the heap's current free
     * memory, or when the file does not decode. The AsyncTask treats null as an encoding error.
     */
    private Bitmap resize(String path){
        int height;
        int width;
        int scale = 1;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight in options and
        // does not allocate pixels, so the size can be measured before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        height = options.outHeight;
        width = options.outWidth;

        Log.e("DIMENSIONES ORIGINAL",width+" / "+height);
        //Checamos si la resolución de la imagen es mayor a la nueva resolución requerida
        // si es así, le hacemos resize sin tener que recargar la variable en otro Bitmap
        if (width > maxWidth || height > maxHeight){

            //Se calcula la escala tanto del ancho como del alto
            scale = (int) Math.ceil((float)height/(float)maxHeight);
            int scaleWidth = (int) Math.ceil((float)width/(float)maxWidth);
            Log.e("DIMENSIONES NUEVAS",scaleWidth+" / "+scale);
            //se deja la menor de las dos escalas
            if(scale >= scaleWidth){
                scale = scaleWidth;
            }
        }

        // BitmapFactory rounds inSampleSize down to a power of two. For 3840x2160 the scale is 3,
        // the decoder samples by 2 and produces 1920x1080, while size below is computed with 3:
        // 1280*720*4 = 3,686,400 bytes.
        options.inSampleSize = scale; //seteamos la escala
        options.inJustDecodeBounds = false; //decidimos si trabajar un objeto bitmap o solo datos
        int size;
        // Four bytes per pixel matches the default ARGB_8888 bitmap config. For the 4000x3000
        // example, (4000/4)*(3000/4)*4 = 3,000,000 bytes.
        size = (width/scale) * (height/scale) * 4;  //calculo el tamaño para verificar si hay memoria disponible

        // freeMemory reports the unused part of the heap the runtime currently holds, not the
        // maximum heap size, so this check can refuse a decode that growing the heap would have
        // allowed.
        if (Runtime.getRuntime().freeMemory() > size){//verifico que haya espacio en memoria de ejecución
            return BitmapFactory.decodeFile(path, options);
        } else {
            return null;
        }
    }
}
