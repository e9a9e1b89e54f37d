/*
 * Stores a FeliCa card description and a permission list as host settings, then starts this class
 * through the launcher's main method. Every FeliCa test class launches it this way, so all of them
 * see the same card. start does nothing; the tests call the FeliCa classes themselves once launch
 * returns.
 */
package com.ixvano.device.felica;

import java.lang.reflect.Method;

import com.ixvano.ui.IApplication;

import host.Host;

/** The FeliCa tests' application, started through Launcher.main with a card of its own. */
public class FelicaApp extends IApplication {

    /**
     * Holds the same eight bytes as the felica.idm setting below; tests compare the card's IDm
     * with it.
     */
    static final byte[] IDM = {0x01, 0x2E, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};

    public void start() {
    }

    static void launch(String permissions) throws Exception {
        // Flat key/value pairs: each even index is a setting name and the next index is its value,
        // so the array must keep an even length.
        String[] card = {"permissions", permissions, "felica.env", "0", "felica.idm", "012E456789ABCDEF",
            "felica.pmm", "0120220427674EFF", "felica.systems", "FE00,804A",
            "felica.0.services", "1009,104B,108D,10D3,1209,1229,12A9",
            "felica.0.1009", "48656C6C6F,0", "felica.0.104B", "0,0", "felica.0.108D", "03,02,01",
            "felica.0.10D3", "E8030000 00000000 000000000000 0001", "felica.0.10D3.keyversion", "0100",
            "felica.0.1209", "5345435245", "felica.0.1229.pin", "1234",
            "felica.0.12A9.pin", "1", "felica.0.12A9.pinfixed", "true",
            "felica.1.services", "1009,1109,1129", "felica.1.1009", "00112233445566778899AABBCCDDEEFF",
            "felica.1.1109", "0,0,0,0", "felica.1.1129.pin", "100000",
            "felica.adf.cpid", "00112233445566778899AABBCCDDEEFF", "felica.adf.pin", "4321",
            "felica.reader", "08 012E456789ABCDEF 01 0910 01 8000 47617465 00000000 00000000 00000000"};
        for (int i = 0; i < card.length; i += 2) {
            Host.set(card[i], card[i + 1]);
        }
        Method main = Class.forName("com.ixvano.ui.Launcher").getMethod("main", String[].class);
        // setAccessible turns off the access check for this reflective call.
        main.setAccessible(true);
        // The array is cast to Object so that invoke passes it as main's single String[] argument
        // instead of spreading it as varargs.
        main.invoke(null, (Object) new String[] {FelicaApp.class.getName()});
    }
}
