/*
 * Host stand-in (stubs/): the native of com.ixvano.util.UtilPrivateXString. Not part of the
 * program.
 */
package host.util;

/** Reads an XString's value as host.ui.UiPrivateXString does. */
public class UtilPrivateXString {

    static String loadXStringValue0(Object str) {
        return host.ui.UiPrivateXString.loadXStringValue0(str);
    }
}
