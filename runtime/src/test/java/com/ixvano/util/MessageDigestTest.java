/*
 * hex renders a digest as lowercase hex. The tests feed "abc" through reset, single-byte update,
 * ranged update and offset digest, and compare against known digests. They also check that only
 * the exact names "MD5" and "SHA-1" are accepted, and that an output range shorter than the digest
 * is refused.
 */
package com.ixvano.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** MD5 and SHA-1 digests, checked against the published test vectors for "abc". */
public class MessageDigestTest {

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            // For a negative byte, %02x prints its unsigned value, so -1 becomes "ff".
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    @Test
    public void digestsOfAbc() {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update("junk".getBytes());
        // reset drops "junk", so only "abc" is hashed.
        md5.reset();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(md5.digest("abc".getBytes())));
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update((byte) 'a');
        // Bytes 1 and 2 of "xbcx" are "bc", so the input becomes "abc".
        sha.update("xbcx".getBytes(), 1, 2);
        byte[] d = new byte[22];
        assertEquals(20, sha.digest(d, 2, 20));
        // The digest fills d[2..21], leaving the first two bytes zero, which print as "0000".
        assertEquals("0000a9993e364706816aba3e25717850c26c9cd0d89d", hex(d));
        // Taking a digest resets the state, so this is the SHA-1 of no input.
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", hex(sha.digest()));
        assertTrue(MessageDigest.isEqual(md5.digest("abc".getBytes()),
                MessageDigest.getInstance("MD5").digest("abc".getBytes())));
        assertFalse(MessageDigest.isEqual(md5.digest("abc".getBytes()), md5.digest("abd".getBytes())));
    }

    @Test
    public void onlyExactAlgorithmNames() {
        // Lower case, a missing hyphen, an unsupported algorithm and the empty name are all
        // refused.
        String[] names = {"md5", "SHA1", "SHA-256", ""};
        for (String name : names) {
            try {
                MessageDigest.getInstance(name);
                fail(name);
            } catch (IllegalArgumentException e) {
                assertEquals("Unsupported algorithm", e.getMessage());
            }
        }
        assertEquals(20, MessageDigest.getInstance("SHA-1").getDigestLength());
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void digestNeedsRoomForIt() {
        // Offset 5 plus length 15 fits the 20-byte array. The exception comes from 15 being under
        // MD5's 16-byte length.
        MessageDigest.getInstance("MD5").digest(new byte[20], 5, 15);
    }
}
