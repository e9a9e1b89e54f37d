/*
 * Each test starts apps.StartApp through Phone.run with a script of host input lines and launcher
 * arguments. It then checks the exit code, the trace of native calls and the application's printed
 * output. The script lines are the host's commands: press and release post event types 0 and 1,
 * and key posts both.
 */
package com.ixvano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1-J3, J8, J9, J11, J13: an application started through Launcher, as a user starts it. */
public class StartTest {

    @Test
    public void startsAndDrawsAndTakesKeys() throws Exception {
        Phone p = Phone.run("press 5\nrelease 5\nkey 1\nquit\n", "apps.StartApp");
        assertEquals(p.trace, 0, p.exit);
        // Group 1 captures the graphics handle passed to setColor0. The drawLine0 on the next line
        // and the later drawString0 must use that same handle. (?s) lets .* run across the trace's
        // line breaks.
        assertTrue(p.trace, p.trace.matches("(?s).*setColor0\\((\\d+), 16711680\\)\n"
                + "native ui.Graphics.drawLine0\\(\\1, 1, 2, 30, 40\\)\n.*"
                + "drawString0\\(\\1, \"start\", 0, 5, 10, 20, false\\).*"));
        assertTrue(p.trace.contains("native ui.Display.setSoftButtonLabels(\"Menu\", null)"));
        // The script's "press 5" and "release 5" arrive as event types 0 and 1 for key 5.
        assertTrue(p.out, p.out.contains("event 0 5 state=20\n"));
        assertTrue(p.out.contains("event 1 5 state=0\n"));
        assertTrue(p.out.contains("current second=true"));
        assertTrue(p.trace.contains("\"second\", 0, 6, 0, 20, false)"));
    }

    @Test
    public void readsLaunchInformationAndMeasuresText() throws Exception {
        // The -Dhost.set options set the launch arguments, a parameter and a font before start,
        // and "-t 4" picks the launch type.
        Phone p = Phone.run("quit\n", "-Dhost.set.app.args=a b",
                "-Dhost.set.app.param.Color=red", "-Dhost.set.font.2=6,10,2", "-t", "4",
                "apps.StartApp");
        assertTrue(p.out, p.out.contains(
                "args=[a, b] param=red url=http://localhost/app.jam type=4 current=true"));
        // The height is the sum of the configured ascent and descent: 10 + 2 = 12.
        assertTrue(p.out.contains("font ascent=10 descent=2 height=12 width=18 break=4"));
    }

    @Test
    public void resumesOnEvent4AndTerminates() throws Exception {
        // The script ends with a wait and no quit, so exit code 0 has to come from the application
        // ending itself within those 5000 ms.
        Phone p = Phone.run("event 4 0 0\nkey 0\nwait 5000\n", "apps.StartApp");
        assertTrue(p.out, p.out.contains("event 4 0 state=0\nresumed\n"));
        assertEquals(0, p.exit);
    }

    @Test
    public void refusesWhatItCannotStart() throws Exception {
        // Launch type 15 is refused with exit code 255. The other two runs check the class-kind
        // messages for a plain Object and for type 3.
        Phone p = Phone.run("", "-t", "15", "apps.StartApp");
        assertEquals(255, p.exit);
        assertTrue(p.trace, p.trace.contains("unknown launch type"));
        assertTrue(Phone.run("", "java.lang.Object").trace.contains("must be IApplication class"));
        assertTrue(Phone.run("", "-t", "3", "apps.StartApp").trace.contains("must be MApplication"));
    }
}
