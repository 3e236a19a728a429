/*
 * Encrypts text with AES in CBC mode with PKCS5 padding under a fixed key and IV, and can render
 * the resulting bytes as lowercase hex. Both specs are built once per instance, and each encrypt
 * call uses them with a new cipher.
 */
package com.valnorex.rakuten.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * API に送るパスワードの暗号化 (AES-128/CBC/PKCS5Padding、UTF-8)
 * 鍵と IV はサーバーと共有する設定値。同じ入力は常に同じ暗号文になる。
 */
public class ApiCrypter {
    public static final String SECRET_KEY = "n6nVHTU2YPseis8d";
    public static final String IV = "Vzz0WUfGTaKxEfJa";

    private final IvParameterSpec ivSpec;
    private final SecretKeySpec keySpec;

    public ApiCrypter() {
        ivSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
        // Key and IV are the UTF-8 bytes of the constants, so changing either string changes every
        // ciphertext the server must accept.
        keySpec = new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public byte[] encrypt(String text) throws Exception {
        // A new Cipher is made on each call, so no cipher state carries over from one call to the
        // next.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 小文字の16進文字列
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // b & 0xff maps the signed byte to 0..255, so -1 prints as ff rather than a
            // sign-extended value, and each byte gives exactly two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
