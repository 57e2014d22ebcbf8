package braridor.sbcbackpack.PhotoUtil;

/**
 * Adds nothing, so it behaves exactly like ImageLoader.
 */
public class PhotoLoader extends ImageLoader {


}
