// Small stand-in for the kosalgeek PhotoUtil library, which is not served; written from its callers.
package com.kosalgeek.android.photoutil;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class GalleryPhoto {

    private final Context context;
    private Uri photoUri;

    public GalleryPhoto(Context context) {
        this.context = context;
    }

    public Intent openGalleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /** File path of the picked image (MediaStore DATA column), or null when unknown. */
    public String getPath() {
        if ("file".equals(photoUri.getScheme())) return photoUri.getPath();
        Uri uri = photoUri;
        String seleccion = null;
        String[] argumentos = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            seleccion = MediaStore.Images.Media._ID + "=?";
            argumentos = new String[]{id.substring(id.indexOf(':') + 1)};
        }
        String ruta = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, seleccion, argumentos, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) ruta = cursor.getString(0);
            cursor.close();
        }
        return ruta;
    }
}
