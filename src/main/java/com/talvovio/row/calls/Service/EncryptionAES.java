package com.talvovio.row.calls.Service;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The {@code EncryptionAES} class implements AES encrypt and decrypt functionalities.
 */


public class EncryptionAES {
    // Encryption details
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static String AES_KEY = "AES_KEY_PLACEHOLDER";
    private static String AES_IV = "AES_IV_PLACEHOLDER";
    // All-zero IV used when no IV seed is given
    private static final IvParameterSpec DEFAULT_IV = new IvParameterSpec(new byte[16]);


    private Key key;
    private Cipher cipher;
    private IvParameterSpec iv = DEFAULT_IV;

    public EncryptionAES(String seed) {
        this(seed, 128);
    }

    public EncryptionAES(String seed, int keyLength) {
        this(seed, keyLength, null);
    }

    /**
     * @param seed
     * @param keyLength Should be either 128 or 256. Otherwise 128 will be taken as default.
     * @param ivBytes   seed hashed with MD5 to form the IV; if null, an all-zero IV is used
     */

    public EncryptionAES(String seed, int keyLength, String ivBytes) {
        if (keyLength == 256) {
            this.key = new SecretKeySpec(getHash("SHA-256", seed), ALGORITHM);
        } else {
            this.key = new SecretKeySpec(getHash("MD5", seed), ALGORITHM);
        }

        if (ivBytes != null) {
            this.iv = new IvParameterSpec(getHash("MD5", ivBytes));
        } else {
            this.iv = DEFAULT_IV;
        }
        init();
    }

    /**
     * Generates a hash of the given type from the UTF-8 bytes of the input string
     *
     * @param type
     * @param text
     * @return
     */

    private static byte[] getHash(String type, String text) {
        try {
            return getHash(type, text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] getHash(String type, byte[] text) {
        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            digest.update(text);
            return digest.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Initializes the cipher with AES transformation
     */
    private void init() {
        try {
            this.cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Encrypt the given string
     *
     * @param text
     * @return
     */
    public String encrypt(String text) {
        try {
            return encrypt(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(byte[] bytes) {
        try {
            this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
            byte[] encrypted = this.cipher.doFinal(bytes);
            return new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(String text) {
        try {
            return decrypt(Base64.decode(text, Base64.DEFAULT));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(byte[] bytes) {
        try {
            this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
            byte[] decrypted = this.cipher.doFinal(bytes);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static String encryptString(String input) {
        EncryptionAES crypto = new EncryptionAES(AES_KEY, 128, AES_IV);
        return crypto.encrypt(input);
    }

    public static String decryptString(String input) {
        String result = null;
        try {
            EncryptionAES crypto = new EncryptionAES(AES_KEY, 128, AES_IV);
            result = crypto.decrypt(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
