/*
 * Decrypts and encrypts strings with AES, using a key derived by hashing a fixed string and a
 * cipher transformation decoded from Base64 once, when the class loads. Ciphertext travels as
 * Base64 text: decrypt decodes it before the cipher runs, and encrypt encodes the cipher output.
 * Both methods log failures and return an empty string instead of throwing.
 */
package com.velmera.adx.hotfix;

import com.velmera.adx.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
    public static final String cipherTransformation;
    static{
        String encoded = AdConstants.encodedCipherTransformation;
        String transformation;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                Base64Codec.decode(encoded, stream);
            } catch (IOException e) {
                // A decode error becomes a RuntimeException, which the outer catch turns into a
                // null transformation.
                throw new RuntimeException();
            }
            byte[] decoded = stream.toByteArray();
            try {
                stream.close();
            } catch (IOException e) {
                System.err.println("Error while decoding BASE64: " + e.toString());
            }
            transformation = new String(decoded);
        } catch (Exception e) {
            e.printStackTrace();
            transformation = null;
        }
        cipherTransformation = transformation;
    }

    /**
     * 解密
     *
     * @return 解密后的字符串，失败时返回空串
     */
    public static String decrypt(String strToDecrypt) {
        try{
            // create key
            SecretKeySpec secretKey = null;
            try {
                // The key is the SHA-256 hash of the string's UTF-8 bytes, cut from 32 bytes to
                // the first 16, which gives a 128-bit AES key.
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                String encodedKey = "YOUR_AES_KEY";
                byte[] key;
                key = (encodedKey.getBytes(StandardCharsets.UTF_8));
                key = sha.digest(key);
                key = Arrays.copyOf(key, 16);
                secretKey = new SecretKeySpec(key, "AES");
            } catch (Exception e) {
                AdLogger.logError("createSecretKey error", "e : " + e);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                // The input must be Base64 text; a decode failure is rethrown here and caught by
                // the outer block, so the method returns "".
                Base64Codec.decode(strToDecrypt, stream);
            } catch (IOException e) {
                throw new RuntimeException();
            }
            byte[] decoded = stream.toByteArray();
            try {
                stream.close();
            } catch (IOException e) {
                System.err.println("Error while decoding BASE64: " + e.toString());
            }
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            // If key creation failed above, secretKey is still null here, init throws, and the
            // method ends in the empty-string return.
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(decoded),"utf-8");
        } catch (Exception e) {
            AdLogger.logError("decrypt error", "e : " + e);
        }
        return "";
    }

    /**
     * 加密
     *
     * @return 加密后的字符串
     */
    public static String encrypt(String source) {
        // An empty source returns "" without building a key or a cipher.
        if (StringUtils.isEmpty(source) || StringUtils.isEmpty("YOUR_AES_KEY")) {
            return "";
        }

        try {
            // 生成密钥
            SecretKeySpec secretKey = null;
            try {
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                String encodedKey = "YOUR_AES_KEY";
                byte[] key = (encodedKey.getBytes(StandardCharsets.UTF_8));
                key = sha.digest(key);
                key = Arrays.copyOf(key, 16);
                secretKey = new SecretKeySpec(key, "AES");
            } catch (Exception ex) {
                AdLogger.logError("createSecretKey error", "e : " + ex);
            }

            // 进行加密
            Cipher cipher = Cipher.getInstance(cipherTransformation,"BC");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // The encrypted bytes come back as Base64 text, the form decrypt takes as input.
            return Base64Codec.encode(cipher.doFinal(source.getBytes()));
        } catch (Exception e) {
            AdLogger.logError("encrypt error", "e : " + e);
        }
        return "";
    }

}
