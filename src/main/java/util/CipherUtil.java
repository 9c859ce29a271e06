/*
 * encrypt builds a fresh cipher on each call through cipher(), so no cipher state is shared
 * between calls, and only encryption is offered.
 */
package util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the first 16 UTF-8 bytes of the server's key as both key and IV;
 * the cipher text travels as Base64 without line breaks.
 */
public final class CipherUtil {

    public static String encrypt(String plain, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // PKCS5 padding rounds the output up to the next 16-byte block before Base64; for example,
        // 5 bytes of text give 16 bytes, and 16 bytes give 32.
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static Cipher cipher(int mode, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        // Arrays.copyOf keeps the first 16 bytes of a longer key and pads a shorter one with zero
        // bytes, so the key is always 128 bits.
        byte[] k = Arrays.copyOf(key.getBytes("UTF-8"), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return c;
    }
}
