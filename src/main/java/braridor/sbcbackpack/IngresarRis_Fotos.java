/*
 * Final step of entering a RIS report: optionally attach a photo, then post every report field
 * held on the Aplicacion_Variables application object, plus the photo as Base64 text, to a server
 * form endpoint. The photo path reaches imgPath in one of two ways: from a bitmap already stored
 * on the application object, which onCreate saves to the media store to get a file path, or from
 * the gallery picker through selectImage and onActivityResult. The send button branches on
 * imgPath. With a photo, an AsyncTask encodes the file off the main thread and its onPostExecute
 * starts the HTTP post; without one, the post goes out at once with an empty image. A success
 * reply resets the shared report fields and closes the screen.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.kosalgeek.android.photoutil.GalleryPhoto;
import braridor.sbcbackpack.PhotoUtil.PhotoLoader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected photo path and the encoded image are kept as fields because the send dialog, the
 * background encoder and the HTTP callbacks all need them.
 */
public class IngresarRis_Fotos extends Activity {

    private static final int CAMERA_REQUEST = 1888;
    /**
     * Request code sent with the gallery intent so onActivityResult can recognise the returning
     * pick.
     */
    final int GALLERY_REQUEST = 1200;
    /**
     * encodedString is written by doInBackground and read by onPostExecute. The AsyncTask runs
     * these in that order, so the string is set before the post is built.
     */
    String encodedString, fileName;
    RequestParams params = new RequestParams();
    Bitmap bitmap;
    GalleryPhoto galleryPhoto;
    /**
     * File-system path of the photo to send; null or empty means the send button takes the
     * no-image branch.
     */
    String imgPath;
    String FILE_UPLOAD_URL = "https://intranet.empresa.example/upload.php";
    /**
     * Endpoint that both send branches post the report to.
     */
    String url = "https://intranet.empresa.example/register.php";
    /**
     * Shared progress dialog. It is not cancelable, so the user cannot dismiss it during an
     * upload, and each HTTP callback below hides it.
     */
    ProgressDialog prgDialog;
    Button btn_enviar, btn_atras, btn_sacar_foto;
    ImageView imageViewRis, ivGallery, ivUpload;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingresar_ris__fotos);

        // Application-wide object that carries the report fields and an optional bitmap; this
        // screen reads it at send time and resets it after a successful send.
        final Aplicacion_Variables app = (Aplicacion_Variables) getApplicationContext();
        btn_enviar = (Button) findViewById(R.id.btn_enviar);
        btn_atras = (Button) findViewById(R.id.btn_atras);
        btn_sacar_foto = (Button) findViewById(R.id.btn_sacar_foto);
        imageViewRis = (ImageView) findViewById(R.id.imageViewRis);

        btn_sacar_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        galleryPhoto = new GalleryPhoto(getApplicationContext());

        // A bitmap left on the application object has no file path, but the upload decodes from a
        // path. The bitmap is therefore written to the media store, and the DATA column of the new
        // entry is read back as imgPath.
        if (app.getBitmap() != null) {
            Bitmap bitmap = app.getBitmap();
            Uri tempUri = getImageUri(getApplicationContext(), bitmap);
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(tempUri, filePath, null, null, null);
            // Positions the cursor on the row of the inserted image before the path column is
            // read.
            c.moveToFirst();
            imgPath = c.getString(c.getColumnIndex(filePath[0]));
            c.close();
            imageViewRis.setImageBitmap(bitmap);
        }

        btn_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IngresarRis_Fotos.this, IngresarRis_2.class));
                finish();
            }
        });

        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on imgPath alone: a picked or stored photo leads to the
                // encoding flow, otherwise the user is asked to confirm sending without an image.
                if (imgPath != null && !imgPath.isEmpty())
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IngresarRis_Fotos.this);
                    alertDialogBuilder.setMessage("¿Está seguro que desea enviar el RIS?");
                    alertDialogBuilder.setTitle("¿Enviar?");
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            prgDialog.setMessage("Preparando datos para subir al servidor");
                            // The dialog is shown before the task starts so it covers both the
                            // encoding and the upload; only its message changes between the two
                            // stages.
                            prgDialog.show();

                            // doInBackground runs the decode and encode on a worker thread.
                            // onPostExecute runs back on the main thread, where the dialog is
                            // updated and the asynchronous post is started.
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                protected void onPreExecute() {

                                }

                                @Override
                                protected String doInBackground(Void... params) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // The decoder rounds a sample size of 3 down to 2, so a
                                    // 4000x3000 photo decodes to about 2000x1500, a quarter of the
                                    // pixels.
                                    options.inSampleSize = 3;
                                    bitmap = BitmapFactory.decodeFile(imgPath, options);
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality value of 50 does not shrink
                                    // the output; the byte size depends on the decoded dimensions
                                    // and content.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                                    byte[] byte_arr = stream.toByteArray();

                                    // Base64 turns every 3 bytes into 4 characters, so a
                                    // 300,000-byte PNG becomes about 400,000 characters. The
                                    // DEFAULT flag also inserts line breaks into the text.
                                    encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                                    return "";
                                }

                                @Override
                                protected void onPostExecute(String msg) {
                                    // Only the message changes here; the dialog opened in the
                                    // confirm handler stays visible until a callback hides it.
                                    prgDialog.setMessage("Subiendo datos al servidor");

                                    AsyncHttpClient client = new AsyncHttpClient();

                                    // Http Request Params Object
                                    RequestParams params = new RequestParams();

                                    // Insert Data
                                    params.add("accion", "ingreso_ris");
                                    // Each value is read from the application object when the post
                                    // is built, so the request carries whatever was last stored
                                    // there.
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
                                    params.add("descripcion_evento", app.getDescripcionEventoRis());
                                    params.add("accion_inmediata", app.getAccionInmediataRis());
                                    // The whole image travels as one form field in the same
                                    // request as the report data.
                                    params.add("image", encodedString);

                                    // Make RESTful webservice call using AsyncHttpClient object
                                    client.post(url, params, new AsyncHttpResponseHandler() {
                                        // Fields of this handler instance, filled from the JSON
                                        // reply inside onSuccess.
                                        String respuesta = null, idUsado = null, respuestaFoto = null;

                                        // When the response returned by REST has Http
                                        // response code '200'
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                            prgDialog.hide();
                                            // Any status other than exactly 200 that reaches
                                            // onSuccess is reported with the generic error Toast.
                                            if (statusCode == 200) {
                                                try {
                                                    // The reply must be a JSON object holding all three
                                                    // keys. getString throws JSONException for a missing
                                                    // key, which lands in the catch below and shows the
                                                    // generic error.
                                                    JSONObject json = new JSONObject(new String(response));
                                                    respuesta = json.getString("respuesta");
                                                    idUsado = json.getString("idUsado");
                                                    respuestaFoto = json.getString("respuestaFoto");
                                                    Log.e("RESPUESTA FOTO", respuestaFoto);
                                                    // The report counts as saved only when respuesta is
                                                    // the string "true"; any other value falls through
                                                    // to the photo-specific or generic error.
                                                    if (respuesta.equals("true")) {
                                                        // Sets the shared report fields back to fixed
                                                        // defaults such as OC and Riesgoso or to empty
                                                        // strings, ready for the next report; the nombre
                                                        // field is not touched here.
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
                                                        app.setDescripcionEventoRis("");
                                                        app.setAccionInmediataRis("");
                                                        // Clearing the bitmap keeps a later visit to this
                                                        // screen from loading the same photo again in
                                                        // onCreate.
                                                        app.setBitmap(null);
                                                        // The folio shown to the user is the idUsado value
                                                        // taken from the reply.
                                                        Toast.makeText(getApplicationContext(), "Reporte ingresado correctamente con el Folio: " + idUsado, Toast.LENGTH_LONG).show();
                                                        prgDialog.dismiss();
                                                        finish();
                                                    }
                                                    else if (respuestaFoto.equals("Error")){
                                                        Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte respecto a la imagen", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else {
                                                        Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (JSONException e) {
                                                    Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        // When the response returned by REST has Http
                                        // response code other than '200' such as '404',
                                        // '500' or '403' etc
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                            // The status code picks the Toast: 404 and 500 get
                                            // their own texts, and any other code gets a general
                                            // list of causes with the code appended.
                                            prgDialog.hide();

                                            // When Http response code is '404'
                                            if (statusCode == 404) {
                                                Toast.makeText(getApplicationContext(), "Requested resource not found",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                            // When Http response code is '500'
                                            else if (statusCode == 500) {
                                                Toast.makeText(getApplicationContext(), "Something went wrong at server end",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                            // When Http response code other than 404, 500
                                            else {
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        "Error Occured \n Most Common Error: \n1. Device not connected to Internet\n2. Web App is not deployed in App server\n3. App server is not running\n HTTP Status code : "
                                                                + statusCode, Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        }
                                    });
                                }
                            }.execute(null, null, null);
                        }
                    });
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    // Same confirm flow without the encoding step: with no image work to move off
                    // the main thread, the post starts directly from the positive button.
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(IngresarRis_Fotos.this);
                    alertDialogBuilder.setMessage("¿Está seguro que desea enviar el RIS sin adjuntar una imagen?");
                    alertDialogBuilder.setTitle("¿Seguro?");
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            prgDialog.setMessage("Subiendo datos al servidor");
                            prgDialog.show();

                            AsyncHttpClient client = new AsyncHttpClient();

                            // Http Request Params Object
                            RequestParams params = new RequestParams();

                            // Insert Data
                            params.add("accion", "ingreso_ris");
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
                            params.add("descripcion_evento", app.getDescripcionEventoRis());
                            params.add("accion_inmediata", app.getAccionInmediataRis());
                            // The image field is still sent, as an empty string, so the server
                            // receives the same set of keys in both branches.
                            params.add("image", "");

                            client.post(url, params, new AsyncHttpResponseHandler() {
                                // respuestaFoto is not read in this branch, since no image was
                                // sent.
                                String respuesta = null, idUsado = null;

                                // When the response returned by REST has Http
                                // response code '200'
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    // Hide Progress Dialog
                                    prgDialog.hide();
                                    if (statusCode == 200) {
                                        try {
                                            JSONObject json = new JSONObject(new String(response));
                                            respuesta = json.getString("respuesta");
                                            idUsado = json.getString("idUsado");
                                            // Same success rule as the photo branch: only
                                            // respuesta "true" resets the shared fields and closes
                                            // the screen; any other value shows the generic error.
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
                                                app.setDescripcionEventoRis("");
                                                app.setAccionInmediataRis("");
                                                app.setBitmap(null);
                                                Toast.makeText(getApplicationContext(), "Reporte ingresado correctamente con el Folio: " + idUsado, Toast.LENGTH_LONG).show();
                                                prgDialog.dismiss();
                                                finish();
                                            }
                                            else {
                                                Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                        }

                                    } else {

                                        Toast.makeText(getApplicationContext(), "Hubo un error al guardar reporte", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // When the response returned by REST has Http
                                // response code other than '200' such as '404',
                                // '500' or '403' etc
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                                    // Hide Progress Dialog
                                    prgDialog.hide();
                                    // Unlike the photo branch, every failure status gets the same
                                    // connection-error Toast.
                                    Toast.makeText(getApplicationContext(), "Hubo un error con la conexión al servidor", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }

        });
    }

    // Trigger gallery selection for a photo
    private void selectImage() {
        // The chosen label is matched by its text in onClick, so these strings and the comparisons
        // below must stay identical.
        final CharSequence[] options = {"Seleccionar imagen desde galería", "Cancelar"};


        AlertDialog.Builder builder = new AlertDialog.Builder(IngresarRis_Fotos.this);
        builder.setTitle("Adjuntar Foto");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Tomar foto")) {
                } else if (options[item].equals("Seleccionar imagen desde galería")) {
                    // The gallery result returns to onActivityResult under GALLERY_REQUEST, where
                    // this same galleryPhoto instance turns the returned URI into a file path.
                    galleryPhoto = new GalleryPhoto(getApplicationContext());
                    Intent i = galleryPhoto.openGalleryIntent();
                    startActivityForResult(i, GALLERY_REQUEST);
                } else if (options[item].equals("Cancelar")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    // When Image is selected from Gallery
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Aplicacion_Variables app = (Aplicacion_Variables) getApplicationContext();
        // A pick that does not return RESULT_OK leaves imgPath and the preview unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
            } else if (requestCode == GALLERY_REQUEST) {
                // The URI is handed to galleryPhoto to resolve into a file path, because the
                // upload decodes from a path rather than from the URI.
                Uri uri = data.getData();
                galleryPhoto.setPhotoUri(uri);
                String photoPath = galleryPhoto.getPath();
                try {
                    // The preview bitmap is requested at 512 by 512 to keep the displayed image
                    // small; the file is decoded again from imgPath at send time.
                    Bitmap bitmap = PhotoLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                    // imgPath is set only after the preview loads. A FileNotFoundException
                    // therefore keeps the previous path, and what gets sent matches the preview
                    // that is still shown.
                    imgPath = photoPath;
                    imageViewRis.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageViewRis.setAdjustViewBounds(true);
                    imageViewRis.setImageBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Error while loading image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Saves the bitmap as a new media store image titled "Title" and returns its content URI,
     * which onCreate then queries for the file path.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage returns the new entry's URI as a string, which is parsed back into a Uri for
        // the cursor query.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public void onBackPressed() {
        // The progress dialog is dismissed before leaving so it is not left attached to the
        // finishing activity; back then returns to IngresarRis_2, the same as the on-screen back
        // button.
        prgDialog.dismiss();
        startActivity(new Intent(IngresarRis_Fotos.this, IngresarRis_2.class));
        finish();
    }
}
