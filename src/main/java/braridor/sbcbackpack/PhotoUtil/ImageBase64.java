/*
 * Converts bitmaps to Base64 text and back. encode compresses to JPEG at quality 100 and recycles
 * the source; decode drops any prefix through the first comma.
 */
package braridor.sbcbackpack.PhotoUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageBase64 {

    final String TAG = getClass().getSimpleName();

    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Recycles the caller's bitmap, so it cannot be used after encoding.
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public static Bitmap decode(String image){
        // Without a comma, -1 + 1 = 0 keeps the whole string; "data:image/png;base64,AAAA" starts
        // at 22.
        int posDeLaComa = image.indexOf(",")+1;//para quitar la parte del antes .. "data:image/png;base64,"
        // Decoded with the standard alphabet that encode uses.
        byte[] decodedString = Base64.decode(image.substring(posDeLaComa), Base64.DEFAULT);
        // Null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

}
