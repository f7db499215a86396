/*
 * Checks that decryptString returns exactly what encryptString produced and that the ciphertext
 * differs from the input. It also checks that decryptString gives null for text that is not Base64
 * and for valid Base64 of text never encrypted.
 */
package com.talvovio.row.calls.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionAESTest {

    @Test
    public void decryptReadsWhatEncryptWroteAndRefusesOtherText() {
        String settings = "{\"status\":\"true\",\"domain\":\"sip.example.test\"}";
        String encrypted = EncryptionAES.encryptString(settings);
        assertNotEquals(settings, encrypted);
        assertEquals(settings, EncryptionAES.decryptString(encrypted));

        assertNull(EncryptionAES.decryptString("this is not base64 %%%"));
        // Flag 0 is Base64.DEFAULT.
        assertNull(EncryptionAES.decryptString(android.util.Base64.encodeToString("plain".getBytes(), 0)));
    }
}
