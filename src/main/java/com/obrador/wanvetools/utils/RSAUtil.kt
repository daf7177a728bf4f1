/*
 * RSA helpers that exchange Base64 text: decrypt uses a PKCS8 private key and encrypt uses an
 * X.509 public key built by getPublicKey, both with PKCS#1 v1.5 padding. Neither throws; any
 * failure ends in an empty string, so callers cannot tell a failure from an empty result.
 */
package com.obrador.wanvetools.utils

import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import kotlin.jvm.JvmStatic

object RSAUtil {
    private const val RSA_ALGORITHM = "RSA"

    /**
     * RSA 解密
     * @param encryptedText 加密Base64编码内容
     * @param privateKey PKCS8格式Base64编码私钥
     * @return 返回解密后的UTF-8内容，失败时返回空串
     */
    @JvmStatic
    fun decrypt(encryptedText: String, privateKey: String): String {
        var decryptStr = ""
        // Errors from bad Base64, a wrong key or mismatched ciphertext are swallowed, leaving
        // decryptStr empty.
        try {
            val encryptBytes = encryptedText.toByteArray(charset("UTF-8"))
            val decodeEncryptBytes = Base64.decode(encryptBytes, Base64.NO_WRAP)
            val privateKeyBytes = privateKey.toByteArray(charset("UTF-8"))
            val decodePrivateKeyBytes = Base64.decode(privateKeyBytes, Base64.NO_WRAP)
            val rsaPrivateKey = KeyFactory.getInstance(RSA_ALGORITHM).generatePrivate(
                PKCS8EncodedKeySpec(decodePrivateKeyBytes)
            ) as RSAPrivateKey
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey)
            // String(ByteArray) decodes the plaintext as UTF-8, matching the bytes encrypt feeds
            // in.
            decryptStr = String(cipher.doFinal(decodeEncryptBytes))
        } catch (e: Exception) {
        }
        return decryptStr
    }

    //RSA加密
    @JvmStatic
    fun encrypt(str: String, publicKey: String): String {
        var outStr = ""
        try {
            val key: PublicKey = getPublicKey(publicKey)
            Log.d("TAG", "Login test: Rsa_password 1111111111")
            // With PKCS#1 v1.5 padding the plaintext may be at most the key size in bytes minus
            // 11; a 2048-bit key takes 256 − 11 = 245 UTF-8 bytes, and longer input fails into the
            // empty result.
            val cipher: Cipher = Cipher.getInstance("RSA/None/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            //数据要求utf-8的格式，所以需要getBytes，转一下
            val pByte: ByteArray = cipher.doFinal(str.toByteArray(charset("utf-8")))
            //base64编码的字符串
            outStr = Base64.encodeToString(pByte, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Encoded with NO_WRAP, so the result is one line with no newlines.
        return outStr
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun getPublicKey(publicKeyStr: String): RSAPublicKey {
        //base64解码公钥
        val decodePublicKey: ByteArray = Base64.decode(publicKeyStr, Base64.NO_WRAP)
        val x509KeySpec = X509EncodedKeySpec(decodePublicKey)
        val factory = KeyFactory.getInstance(RSA_ALGORITHM)
        return factory.generatePublic(x509KeySpec) as RSAPublicKey
    }
}
