/*
 * DES text encryption: enCrypto turns UTF-8 text into hex cipher text and deCrypto reverses it.
 * Both go through cipher, which builds a fresh ECB cipher with PKCS5 padding for each call.
 */
package com.evtevel.extend;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES under the first eight bytes of the key; the cipher text is kept as hex text. */
public class Des {

    public static String enCrypto(String text, String key) throws InvalidKeyException, InvalidKeySpecException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return ByteConverter.byteArrToHexString(out);
    }

    public static String deCrypto(String hex, String key) throws InvalidKeyException, InvalidKeySpecException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        // The hex must come from enCrypto under the same key. A length that is not whole 8-byte
        // blocks fails with IllegalBlockSizeException, and a wrong key usually fails with
        // BadPaddingException.
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(ByteConverter.hexStringToByte(hex));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws InvalidKeyException, InvalidKeySpecException,
            NoSuchPaddingException {
        try {
            // A key of fewer than eight UTF-8 bytes throws InvalidKeyException.
            DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            // Padding adds a whole block when the text fills one: 5 bytes encrypt to 8 (16 hex
            // chars), and 8 bytes encrypt to 16 (32 hex chars).
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
            return cipher;
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has DES
            throw new IllegalStateException(e);
        }
    }
}
