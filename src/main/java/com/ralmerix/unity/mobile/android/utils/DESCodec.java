package com.ralmerix.unity.mobile.android.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts strings with DES into Base64 text and back. The key is built from the UTF-8 bytes of
 * strSecretKey.
 */
public class DESCodec {
    private Cipher cipher;
    private SecretKey key;
    private static final String TAG = DESCodec.class.getSimpleName();
    /**
     * You can make this unique to your company
     */
    private String strSecretKey = "CHANGEME";

    private static final String DES_ENCRYPTION_SCHEME = "DES";
    private static final String UNICODE_FORMAT = "UTF-8";

    /**
     * Initialise DES Cipher
     */
    public DESCodec() {
        initiateDes();
    }

    /**
     * This is DES encryption method to be used for encrypting the data
     * 
     * @param message
     *            , input String
     * @return Encrypted String
     */
    public String desEncrypt(String message) {
        byte[] plainText;
        String encryptedString = null;
        try {
            // The cipher is re-initialised on each call, so one instance can switch between
            // encrypting and decrypting. Callers on different threads still share this one Cipher.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            plainText = message.getBytes(UNICODE_FORMAT);
            byte[] encryptedText = cipher.doFinal(plainText);
            // NO_WRAP keeps the output on one line; desDecrypt decodes with the same flag.
            encryptedString = Base64.encodeToString(encryptedText,Base64.NO_WRAP);
        } catch (Exception e) {
        	AppLogger.d(TAG, "Exception during DES encryption"+e);
            // Any failure, a null message included, returns null.
            encryptedString = null;
        }
        return encryptedString;
    }

    /**
     * This is DES decryption method to be used decrypting data
     * 
     * @param message
     *            , input String
     * @return Decrypted String
     */
    public String desDecrypt(String message) {
        String decryptedString = null;
        byte[] encryptedText;
        byte[] plainText;

        try {
            cipher.init(Cipher.DECRYPT_MODE, key);
            encryptedText = Base64.decode(message, Base64.NO_WRAP);
            plainText = cipher.doFinal(encryptedText);
            decryptedString = bytes2String(plainText);
        } catch (Exception e) {
        	AppLogger.d(TAG, "Exception during DES Decryption"+e);
        	// On failure the input is returned unchanged, so text that was never encrypted comes
        	// back as is.
        	decryptedString = message;
        }
        return decryptedString;
    }

    /**
     * DES Initialisation. Algorithm will generate a key for future usages
     */
    private void initiateDes() {
        try {
            // DESKeySpec uses the first 8 bytes and throws if fewer are given. Errors here are
            // only logged, which leaves cipher and key null, so later calls fall into their catch
            // blocks.
            byte[] arrayBytes = strSecretKey.getBytes(UNICODE_FORMAT);
            DESKeySpec ks = new DESKeySpec(arrayBytes);
            SecretKeyFactory skf;

            skf = SecretKeyFactory.getInstance(DES_ENCRYPTION_SCHEME);
            cipher = Cipher.getInstance(DES_ENCRYPTION_SCHEME);
            key = skf.generateSecret(ks);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception during initiateDes()"+e);
        }
    }

    /**
     * Byte Array to String
     * 
     * @param bytes
     *            , input byte[]
     * @return String representation for provided byte[]
     */

    private String bytes2String(byte[] bytes) {
        try {
            return new String(bytes, UNICODE_FORMAT);
        } catch (UnsupportedEncodingException e) {
            AppLogger.d(TAG, "Error while decoding incoming message"+e);
            StringBuilder stringBuffer = new StringBuilder();
            for (byte aByte : bytes) {
                stringBuffer.append((char) aByte);
            }
            return stringBuffer.toString();
        }
    }
}
