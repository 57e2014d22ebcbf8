// Small stand-in for the kosalgeek PhotoUtil library, which is not served; written from its callers.
package com.kosalgeek.android.photoutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraPhoto {

    private final Context context;
    private String photoPath;

    public CameraPhoto(Context context) {
        this.context = context;
    }

    /** Creates an empty JPEG in Pictures and asks the camera to write the photo into it. */
    public Intent takePhotoIntent() throws IOException {
        File carpeta = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!carpeta.isDirectory() && !carpeta.mkdirs()) throw new IOException("No se pudo crear " + carpeta);
        String marca = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File foto = File.createTempFile("JPEG_" + marca + "_", ".jpg", carpeta);
        photoPath = foto.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(foto));
        return intent;
    }

    public void addToGallery() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(photoPath)));
        context.sendBroadcast(intent);
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
