// Small stand-in for the kosalgeek PhotoUtil library, which is not served; written from its callers.
package com.kosalgeek.android.photoutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageLoader {

    private String ruta;
    private int ancho_pedido, alto_pedido;

    protected ImageLoader() {
    }

    public static ImageLoader init() {
        return new ImageLoader();
    }

    public ImageLoader from(String ruta) {
        this.ruta = ruta;
        return this;
    }

    public ImageLoader requestSize(int ancho, int alto) {
        ancho_pedido = ancho;
        alto_pedido = alto;
        return this;
    }

    /** Decodes the file subsampled by powers of 2 while it still covers the requested size. */
    public Bitmap getBitmap() throws FileNotFoundException {
        if (ruta == null || !new File(ruta).isFile()) throw new FileNotFoundException(ruta);
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        opciones.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ruta, opciones);
        int muestra = 1;
        while (opciones.outWidth / (muestra * 2) >= ancho_pedido && opciones.outHeight / (muestra * 2) >= alto_pedido) muestra *= 2;
        opciones.inJustDecodeBounds = false;
        opciones.inSampleSize = muestra;
        Bitmap bitmap = BitmapFactory.decodeFile(ruta, opciones);
        if (bitmap == null) throw new FileNotFoundException("No es una imagen: " + ruta);
        return bitmap;
    }
}
