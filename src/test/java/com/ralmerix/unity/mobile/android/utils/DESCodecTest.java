package com.ralmerix.unity.mobile.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The licence requests and the IM relay's bearer header and messages are DES text made by DESCodec. */
@RunWith(RobolectricTestRunner.class)
public class DESCodecTest {

    @Test
    public void encryptedTextDecryptsBackToTheSameText() {
        String json = "{\"request\":\"KEEPALIVE\",\"loginid\":\"alice@example.com\",\"text\":\"Grüße\"}";
        String encrypted = new DESCodec().desEncrypt(json);
        assertNotEquals(json, encrypted);
        assertEquals(json, new DESCodec().desDecrypt(encrypted));
    }

    @Test
    public void textItCannotDecryptComesBackUnchanged() {
        assertEquals("plain words, not DES", new DESCodec().desDecrypt("plain words, not DES"));
    }
}
