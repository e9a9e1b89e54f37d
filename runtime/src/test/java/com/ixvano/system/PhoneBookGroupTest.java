/*
 * Starts a minimal application once for the class through the launcher's main method, with the
 * host directory set to a temporary folder, and then exercises phone-book groups. The first test
 * adds a group and reads it back by id. It files an entry under that group's name, checks the
 * group id and name the entry reports, and then drives the group choice through the host setting.
 * The second test checks the not-found status for an unknown id and the interrupted exception for
 * a cancelled choice.
 */
package com.ixvano.system;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixvano.ui.IApplication;

import host.Host;

/** J39: phone-book groups, added and read by a running application. */
public class PhoneBookGroupTest {

    public static class App extends IApplication {
        public void start() {
        }
    }

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void startApplication() throws Exception {
        // This is set before the launch so the application and both tests use one folder; as a
        // class rule, the folder lasts for the whole class.
        System.setProperty("host.dir", dir.getRoot().getPath());
        // Launcher.main is reached by reflection, and the cast to Object passes the array as
        // main's single argument rather than spreading it as varargs.
        Method main = Class.forName("com.ixvano.ui.Launcher").getMethod("main", String[].class);
        main.setAccessible(true);
        main.invoke(null, (Object) new String[] {App.class.getName()});
    }

    @Test
    public void addedGroupReadsBackAndIsChosen() throws Exception {
        int id = PhoneBookGroup.addEntry("Friends");
        PhoneBookGroup g = PhoneBookGroup.getEntry(id);
        assertEquals(id, g.getId());
        assertEquals("Friends", SystemPrivateXString.loadXStringValue(g.getName()));

        int entry = PhoneBook.addEntry("Taro", null, null, null, "Friends")[0];
        PhoneBook e = PhoneBook.getEntry(entry);
        assertEquals(id, e.getGroupId());
        assertEquals("Friends", SystemPrivateXString.loadXStringValue(e.getGroupName()));

        Host.set("phonebook.group.select", String.valueOf(id));
        assertEquals(id, PhoneBookGroup.selectEntry().getId());
        // An empty setting means nothing was chosen, so selectEntry returns null instead of
        // throwing.
        Host.set("phonebook.group.select", "");
        assertNull(PhoneBookGroup.selectEntry());
    }

    @Test
    public void missingGroupAndCancelledChoiceFail() throws Exception {
        try {
            // This relies on no group with id 100 existing in this folder.
            PhoneBookGroup.getEntry(100);
            fail();
        } catch (StoreException e) {
            assertEquals(StoreException.NOT_FOUND, e.getStatus());
        }
        Host.set("phonebook.group.select", "cancel");
        try {
            PhoneBookGroup.selectEntry();
            fail();
        } catch (InterruptedOperationException expected) {
        }
    }
}
