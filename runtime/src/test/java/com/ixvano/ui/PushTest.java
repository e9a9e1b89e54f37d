/*
 * Starts LifeApp with argument "0" once for the class and checks its PushManager. An application
 * granted RemoteControl gets parameter pushes on event 16, reported with the parameter and time
 * taken from the host settings. Without that permission, getPushManager throws SecurityException.
 * Each test sets the permissions itself.
 */
package com.ixvano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import host.Events;
import host.Host;

import org.junit.BeforeClass;
import org.junit.Test;

/** J7: parameter pushes reach the listener on event 16, for an application granted them. */
public class PushTest {
    private static LifeApp app;

    @BeforeClass
    public static void startApp() throws Throwable {
        app = LifeApp.start("0");
    }

    @Test
    public void pushReachesListener() throws Exception {
        Host.set("permissions", "RemoteControl");
        PushManager pm = app.getPushManager();
        assertNull(pm.getParameter()); // push.time 0: nothing pushed yet
        pm.setParameterPushListener(new ParameterPushListener() {
            public void parameterPushed(PushManager m) {
                LifeApp.seen.add("pushed " + m.getParameter() + " " + m.getParameterPushedTime());
            }
        });
        // The time and parameter are set before the event, so the listener reads these values.
        Host.set("push.time", "1234");
        Host.set("push.parameter", "news");
        Events.post(16, 0, 0); // dropped while the application is active
        Events.post(16, 1, 0);
        // Exactly one push is expected: one entry within 2000 ms, then nothing in the next 200 ms.
        assertEquals("pushed news 1234", LifeApp.next(2000));
        assertNull(LifeApp.next(200));
    }

    @Test
    public void refusedWithoutRemoteControl() {
        // With no permissions, asking for the push manager must throw.
        Host.set("permissions", "");
        try {
            app.getPushManager();
            fail();
        } catch (SecurityException e) {
            // expected
        }
    }
}
