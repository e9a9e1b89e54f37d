/*
 * Starts a resident application (-t 3) through Launcher.main, called by reflection, and shows that
 * a stereo request succeeds while the host reports active and is ignored, without an exception,
 * once host.Host.active is false.
 */
package com.ixvano.opt.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.MApplication;

/** J27 for a resident application (-t 3): stereo is refused while it is deactivated. */
public class StereoScreenTest {

    public static class App extends MApplication {
        public void start() {
            Display.setCurrent(new Canvas() {
                public void paint(Graphics g) {
                }
            });
        }
    }

    @Test
    public void residentStereoOnlyWhileActive() throws Exception {
        Method main = Class.forName("com.ixvano.ui.Launcher").getMethod("main", String[].class);
        main.setAccessible(true);
        // The cast to Object passes the String array as the single argument instead of spreading
        // it as varargs.
        main.invoke(null, (Object) new String[] {"-t", "3", App.class.getName()});
        StereoScreen.setStereoMode(true);
        assertTrue(StereoScreen.isStereoMode());
        host.Host.active = false;
        // The request made while inactive leaves stereo mode false.
        StereoScreen.setStereoMode(true);
        assertFalse(StereoScreen.isStereoMode());
        // Restores the shared static flag so later code in the same JVM sees an active host.
        host.Host.active = true;
    }
}
