/*
 * xstring wraps a plain value in an encapsulated XString through UiPrivateXString. One test checks
 * that such a string measures like its plain text and marks the Graphics that draws it. The other
 * runs Shown in a separate JVM with the host agent. It expects that reading a pixel after the draw
 * ends the VM with exit code 1 and writes security.log.
 */
package com.ixvano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvano.lang.XString;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** J24: encapsulated strings are drawn and measured; reading pixels that show one ends the VM. */
public class XStringTest {

    /**
     * The XString is created empty and its value saved afterwards through UiPrivateXString.
     */
    static XString xstring(String value) {
        XString x = UiPrivateXString.createXString();
        UiPrivateXString.saveXStringValue(x, value);
        return x;
    }

    /** Draws an encapsulated string on its canvas, then reads a pixel there. */
    public static class Shown extends IApplication {
        public void start() {
            Canvas c = new LifeApp.Recorder();
            Display.setCurrent(c);
            Graphics g = c.getGraphics();
            g.drawString(xstring("090-0000-0000"), 0, 20);
            // This read follows the draw of the encapsulated string on the same Graphics. That is
            // what the child VM must be terminated for.
            g.getPixel(0, 0);
        }
    }

    @Test
    public void drawnAndMeasured() throws Throwable {
        LifeApp.start("0");
        XString x = xstring("a\u3042 b");
        // Four chars: 'a', U+3042, a space and 'b'.
        assertEquals(4, x.length());
        Font f = Font.getDefaultFont();
        assertEquals(f.stringWidth("a\u3042 b"), f.stringWidth(x));
        Canvas c = new LifeApp.Recorder();
        Display.setCurrent(c);
        Graphics g = c.getGraphics();
        // The flag is false before the draw and set by drawing the XString.
        assertFalse(UiPrivateXString.isCapsuledGraphics(g));
        g.drawString(x, 10, 30);
        assertTrue(UiPrivateXString.isCapsuledGraphics(g));
    }

    @Test
    public void readingPixelsEndsTheApplication() throws Exception {
        File dir = Files.createTempDirectory(new File("target").toPath(), "xs").toFile();
        // host.stdin=false keeps the child from reading commands. host.dir points it at the temp
        // directory where security.log is checked. Merged stderr lets "terminated by force" be
        // found in one stream.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-javaagent:../stubs/target/host-agent.jar",
                "-Dhost.stdin=false", "-Dhost.dir=" + dir, "-cp",
                System.getProperty("java.class.path"), "com.ixvano.ui.Launcher",
                Shown.class.getName()).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so a full pipe cannot stall the child.
        String out = new String(readAll(p.getInputStream()), "UTF-8");
        assertEquals(out, 1, p.waitFor());
        assertTrue(out, out.contains("terminated by force"));
        String log = new String(Files.readAllBytes(new File(dir, "security.log").toPath()), "UTF-8");
        // Only the log's opening text is compared.
        assertTrue(log.startsWith("\u5b8c\u5168\u30ab\u30d7\u30bb\u30eb"));
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }
}
