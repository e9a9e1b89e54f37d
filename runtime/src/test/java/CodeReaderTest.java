/*
 * Checks both code reader APIs against the code the host puts in front of the camera, given by the
 * codereader settings. The first API reads only the code kind chosen with setCode, and it clears
 * its result when a read fails. The second API reads whatever code is present, reports its kind,
 * and validates its arguments.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.ixvano.device.CodeReader;
import com.ixvano.device.DeviceException;

import host.Host;

/** J48: a read takes the code in front of the camera, or fails and leaves no result. */
public class CodeReaderTest {

    @Test
    public void readsTheCodeAskedFor() throws Exception {
        Host.set("codereader.code", "3");
        Host.set("codereader.type", "3");
        Host.set("codereader.data", "ticket 42");
        CodeReader r = CodeReader.getCodeReader(0);
        // Asking for QR matches the host's code, so the result carries QR as its kind, string as
        // its type, and the host's data.
        r.setCode(CodeReader.CODE_QR);
        r.read();
        assertEquals(CodeReader.CODE_QR, r.getResultCode());
        assertEquals(CodeReader.TYPE_STRING, r.getResultType());
        assertEquals("ticket 42", r.getString());
        // Asking for JAN13 while another code is present fails with UNDEFINED and leaves both
        // result getters null.
        r.setCode(CodeReader.CODE_JAN13);
        try {
            r.read();
            fail();
        } catch (DeviceException e) {
            assertEquals(DeviceException.UNDEFINED, e.getStatus());
            assertNull(r.getBytes());
            assertNull(r.getString());
        }
    }

    @Test
    public void secondApiReadsAnyCodeAndChecksTheKind() throws Exception {
        Host.set("codereader.code", "2");
        Host.set("codereader.type", "1");
        Host.set("codereader.data", "4901234567894");
        com.ixvano.opt.device.CodeReader r = com.ixvano.opt.device.CodeReader.getCodeReader(0);
        assertEquals(5, r.getAvailableCodes().length);
        // No setCode comes before this read; the reader takes the code in front of it and reports
        // it as JAN13 with its raw bytes.
        r.read();
        assertEquals(com.ixvano.opt.device.CodeReader.CODE_JAN13, r.getResultCode());
        assertEquals("4901234567894", new String(r.getBytes()));
        try {
            // Code 5 is refused with the message "Invalid code".
            r.setCode(5);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid code", e.getMessage());
        }
        try {
            com.ixvano.opt.device.CodeReader.getCodeReader(1);
            fail();
        } catch (IllegalArgumentException e) {
            // one reader
        }
    }
}
