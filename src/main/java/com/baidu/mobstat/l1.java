/*
 * Encrypts a byte array under a fresh random AES-128 key and a random 16-byte IV in CBC mode with
 * PKCS5 padding, after first passing the data through s1.a. The result is one string of three
 * fields joined by "|": p1.b of the ciphertext, then w1.a of the key, then w1.a of the IV. Any
 * exception on the way yields the empty string instead of a partial result.
 */
package com.baidu.mobstat;

import android.annotation.SuppressLint;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class l1 {
    /**
     * A new key and IV are made on every call, so two calls on the same input give different
     * output.
     */
    public static String a(final byte[] data) {
        try {
            final byte[] sessionKey = a();

            final byte[] iv = b();
            final String encrypted = b(sessionKey, iv, data);
            return encrypted;
        } catch (final Exception e) {
        }
        return "";
    }

    public static byte[] a() throws NoSuchAlgorithmException {
        final KeyGenerator kg = KeyGenerator.getInstance("AES");
        // A 128-bit key, so getEncoded gives 16 raw bytes.
        kg.init(128, new SecureRandom());
        final SecretKey sk = kg.generateKey();
        return sk.getEncoded();
    }

    @SuppressLint("TrulyRandom")
    public static byte[] a(final byte[] sessionKey, final byte[] iv, final byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final SecretKeySpec skeySpec = new SecretKeySpec(sessionKey, "AES");
        final IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // PKCS5 padding pads the input up to the next multiple of 16 bytes: 20 input bytes encrypt
        // to 32, and exactly 16 encrypt to 32 as well.
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

        return cipher.doFinal(text);
    }

    public static String b(final byte[] sessionKey, final byte[] iv, final byte[] data) {
        try {
            final byte[] raw = a(sessionKey, iv, s1.a(data));
            // The caller needs all three fields: the second and third fields are derived from the
            // same key and IV that produced the ciphertext.
            return p1.b(raw) + "|" + w1.a(sessionKey) + "|" + w1.a(iv);
        } catch (final Exception ignored) {

        }
        return "";
    }

    public static byte[] b() {
        final SecureRandom rng = new SecureRandom();
        // CBC requires the IV to be exactly one AES block, which is 16 bytes.
        final byte[] iv = new byte[16];
        rng.nextBytes(iv);
        return iv;
    }
}
