/*
 * Subclasses the library's ImageLoader without adding or overriding any member.
 */
package braridor.sbcbackpack.PhotoUtil;

import com.kosalgeek.android.photoutil.ImageLoader;

public class PhotoLoader extends ImageLoader {


}
