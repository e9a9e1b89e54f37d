/*
 * Host stand-in (stubs/): the native of com.ixvano.ui.EncodedImage, the bytes the phone's
 * encoder made. Not part of the program.
 */
package host.ui;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** The bytes of each EncodedImage, held while the object lives. */
public class EncodedImage {

    private static final Map<Object, byte[]> data =
            Collections.synchronizedMap(new WeakHashMap<Object, byte[]>());

    static void hold(Object image, byte[] bytes) {
        data.put(image, bytes);
    }

    static byte[] getImageData(Object image) {
        return data.get(image);
    }
}
