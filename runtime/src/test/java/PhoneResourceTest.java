/*
 * Checks what PhoneResource.setInformationDisplay records in host.opt.ui.PhoneResource.shown,
 * which requests it refuses and with which exception, and that setStandbyImage and set3DCharacter
 * throw com.ixvano.lang.UnsupportedOperationException.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.ixvano.opt.ui.PhoneResource;
import com.ixvano.ui.UIException;

/** J30: the status display gets the title, whole seconds and the pattern rows as text. */
public class PhoneResourceTest {

    @Test
    public void showsTheRequestOnTheStatusDisplay() {
        PhoneResource.setInformationDisplay(11, " News", 2999, 0, new int[][] {{1, 2}, {}, {3}});
        // The time 2999 ms becomes 2L because it is truncated, not rounded to 3. Each row is
        // printed as four spaces, its values in braces joined by commas, then a comma and a
        // newline, so the empty row becomes "    {},".
        assertArrayEquals(new Object[] {11, " News", 2L, 0, "    {1,2},\n    {},\n    {3},\n"},
                host.opt.ui.PhoneResource.shown);
        PhoneResource.setInformationDisplay(0, "\tx", -5, 1, new int[][] {{7}});
        // A negative time of -5 ms is recorded as 0 seconds instead of being refused.
        assertEquals(0L, host.opt.ui.PhoneResource.shown[2]);
    }

    @Test
    public void refusesBadRequests() {
        int[][] p = {{1}};
        // Index i pairs titles[i] with targets[i]: an empty title, a title of spaces only
        // (including an ideographic space), and the targets 12 and -1.
        String[] titles = {"", " \u3000 ", "ok", "ok"};
        int[] targets = {0, 0, 12, -1};
        for (int i = 0; i < titles.length; i++) {
            try {
                PhoneResource.setInformationDisplay(targets[i], titles[i], 1000, 0, p);
                fail(titles[i]);
            } catch (IllegalArgumentException e) {
                // blank title or target out of 0..11
            }
        }
        try {
            // A null pattern row is refused with UIException status 4, not with
            // IllegalArgumentException.
            PhoneResource.setInformationDisplay(0, "ok", 1000, 0, new int[][] {{1}, null});
            fail();
        } catch (UIException e) {
            assertEquals(4, e.getStatus());
        }
        try {
            PhoneResource.setStandbyImage(null);
            fail();
        } catch (com.ixvano.lang.UnsupportedOperationException e) {
            // not supported
        }
        try {
            PhoneResource.set3DCharacter(new byte[1]);
            fail();
        } catch (com.ixvano.lang.UnsupportedOperationException e) {
            // not supported
        }
    }
}
