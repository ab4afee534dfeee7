/*
 * Encrypts a UTF-8 string with a fixed X.509 public key using RSA with PKCS#1 v1.5 padding and
 * returns single-line Base64; the key is decoded again on every call.
 */
package com.zenmevel.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密工具类，手机号等敏感数据用服务器公钥加密后再上传
 */
public class RsaUtil {

    // 服务器公钥（X.509，Base64）
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQChGNHRv90pFjsqdvzNsFJxGdM3Dnnz9HSB3qkpdsFeRJRpbWaFw23rYpeBWnSiOkwN3mIFv2TMb3U3dPi4/yevUgi1Xjn2eIZDYBM/a7VGwmzvqLX1ZLxS9cpUpMlLDLBeVM6eOOjFF3Z4A6oYhWzVZ6ewuueD4g7uCkBFzwHWgQIDAQAB";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RsaUtil() {
    }

    /**
     * 公钥加密，返回Base64（不换行）
     */
    public static String encryptByPublicKey(String data) throws Exception {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding is random, so the same input gives different output on each call,
        // and input longer than the key size minus 11 bytes makes doFinal throw.
        byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
