package braridor.sbcbackpack.PhotoUtil;

import android.content.Context;

import com.kosalgeek.android.photoutil.CameraPhoto;

/**
 * Same as CameraPhoto: takePhotoIntent() makes the file the camera writes to, getPhotoPath() gives
 * its path and addToGallery() has it scanned.
 */
public class CameraPhotoKamal extends CameraPhoto {

    public CameraPhotoKamal(Context context) {
        super(context);
    }
}
