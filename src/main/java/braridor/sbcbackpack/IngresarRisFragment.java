/*
 * Fragment showing the Ris entry form; it forces portrait orientation, and its send button closes
 * the host activity. Gallery results that arrive in onActivityResult under GALLERY_REQUEST have
 * their file path stored in imageList and a thumbnail appended to linearMain. isOnlineNet checks
 * connectivity by running a single ping and reading its exit code.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.kosalgeek.android.photoutil.GalleryPhoto;
import braridor.sbcbackpack.PhotoUtil.PhotoLoader;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class IngresarRisFragment extends Fragment {

    //-----------Galeria
    private ProgressDialog pd;
    /**
     * Request code matched in onActivityResult; whatever starts the gallery picker must use this
     * same value for the result to be handled.
     */
    final int GALLERY_REQUEST = 1200;
    GalleryPhoto galleryPhoto;
    final String TAG = getClass().getSimpleName();

    LinearLayout  linearMain;

    ImageView ivGallery, ivUpload;
    Button btn_adjuntarImagen, btn_subirImagen, btn_enviar;

    int cantidadFotos = 0;
    /**
     * File paths of picked images, kept in the order they were chosen.
     */
    ArrayList<String> imageList = new ArrayList<String>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

         /** Bloqueamos la rotación del celular. */
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final View view = inflater.inflate(R.layout.activity_ingresar_ris_2, container, false);

        btn_enviar = (Button) view.findViewById(R.id.btn_enviar);
        linearMain = (LinearLayout) view.findViewById(R.id.linearMain);//Este linear guarda las miniaturas

        // GalleryPhoto turns the content Uri returned by the picker into a file path in
        // onActivityResult.
        galleryPhoto = new GalleryPhoto(getActivity().getApplicationContext());
        new MyCommand<>(getActivity().getApplicationContext());

        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host activity also removes this fragment with it.
                getActivity().finish();
            }
        });

        return view;
    }


    //-----------Galeria
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results and other request codes are ignored. A successful gallery pick is
        // expected to carry a non-null data Intent with a Uri.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GALLERY_REQUEST:
                    Uri uri = data.getData();
                    galleryPhoto.setPhotoUri(uri);
                    String photoPath = galleryPhoto.getPath();
                    // The path is stored before decoding, so it stays in imageList even when
                    // loading the bitmap below fails.
                    imageList.add(photoPath);//Guardo en una array list la ruta y nombre de las imagenes.
                    Log.d(TAG, photoPath);
                    try {
                        // Requests a 512 by 512 bitmap from PhotoLoader. Each successful pick
                        // appends one more full-width, aspect-preserving ImageView to linearMain,
                        // in pick order.
                        Bitmap bitmap = PhotoLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                        ImageView image = new ImageView(getActivity().getApplicationContext());
                        image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        image.setPadding(0, 0, 0, 10);
                        image.setAdjustViewBounds(true);

                        image.setImageBitmap(bitmap);
                        linearMain.addView(image);
                    } catch (FileNotFoundException e) {
                        // A file that cannot be opened only shows a short toast; no thumbnail is
                        // added for it.
                        Toast.makeText(getActivity().getApplicationContext(), "Error while loading image", Toast.LENGTH_SHORT).show();
                    }

                    break;

            }
        }
    }

    /**
     * Runs one ping to an external host and returns true only when the command exits with status
     * 0. waitFor blocks the calling thread until ping ends, and any exception, such as the ping
     * command being unavailable, yields false.
     */
    public Boolean isOnlineNet() {

        try {
            Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.es");

            int val = p.waitFor();
            p.destroy();
            return (val == 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
