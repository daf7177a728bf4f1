/*
 * Encrypts and decrypts UTF-8 text with DES in CBC mode and PKCS5 padding, taking the key and IV
 * from caller-supplied strings. Ciphertext is Base64 text. The URL variants wrap the plain pair
 * and swap the Base64 characters '+' and '/' for '_' and '@' on the way out, then swap them back
 * on the way in. Empty input, and any failure after the password check, both return an empty
 * string.
 */
package com.obrador.wanvetools.utils

import android.util.Base64
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncodeUtils
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import kotlin.jvm.JvmStatic

object DESUtil
{
    private const val CHARSET = "utf-8"

    private const val ALGORITHM = "DES"

    private const val CIPHER_ALGORITHM = "DES/CBC/PKCS5Padding"

    /**
     * 通过指定的密码生成key
     *
     * @param password      密码(取前8个字节作为密钥)
     * @return  返回DES key
     */
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class
    )
    // DESKeySpec reads only the first 8 bytes of the UTF-8 password and throws InvalidKeyException
    // if there are fewer, so "abcdefgh1234" and "abcdefgh" give the same key.
    private fun generateKey(password: String): Key
    {
        return SecretKeyFactory.getInstance(ALGORITHM)
            .generateSecret(
                DESKeySpec(password.toByteArray(charset(CHARSET)))
            )
    }

    /**
     * 加密
     *
     * @param password      密钥（8位的字节）
     * @param iv            偏移量
     * @param clearText     要加密的数据（utf-8格式的字符串）
     *
     * @return  加密结果（base-64编码的字符串）
     */
    @JvmStatic
    fun encryptDES(password:String,iv:String,clearText:String):String
    {
        // This check sits outside the try, so a short password throws to the caller rather than
        // returning an empty string. It counts characters, while the key uses bytes.
        if(password.length<8)
        {
            throw RuntimeException("加密失败，key不能小于8位")
        }
        // Stays empty on empty input or on any caught exception, so callers cannot tell the two
        // apart.
        var encryptedData = ""

        if (clearText.isNotEmpty())
        {
            try
            {
                val key: Key = generateKey(password)
                val cipher: Cipher = Cipher.getInstance(CIPHER_ALGORITHM)

                // CBC mode with DES needs an 8-byte IV. Any other length makes init throw, which
                // is caught and gives an empty result.
                val iv = IvParameterSpec(iv.toByteArray(charset(CHARSET)))

                // 用密匙初始化Cipher对象,设置为加密模式
                cipher.init(Cipher.ENCRYPT_MODE, key, iv)
                // 执行加密操作
                val encryptedBytes: ByteArray =
                    cipher.doFinal(clearText.toByteArray(charset(CHARSET)))
                // 通过Base64转码返回
                encryptedData = EncodeUtils.base64Encode2String(encryptedBytes)
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }
        }
        return encryptedData
    }

    /**
     * 加密
     *
     * @param password      密钥（8位的字节）
     * @param iv            偏移量
     * @param clearText     要加密的数据（utf-8格式的字符串）
     *
     * @return  加密结果（URL）
     */
    @JvmStatic
    fun encryptDESForURL(password:String,iv:String,clearText:String):String
    {
        val result = encryptDES(password,iv,clearText)

        // Only '+' and '/' are changed and any '=' padding is kept, so "ab+/cd==" becomes
        // "ab_@cd==".
        return if(result.isNotEmpty())"$result".replace("\\+".toRegex(), "_").replace("\\/".toRegex(), "@") else ""
    }

    /**
     * 解密
     *
     * @param password      密钥（8个字节）
     * @param iv            偏移量
     * @param encryptedText 加密后的文本（base-64编码的文本）
     *
     * @return  解密后的文本（utf-8格式的文本）
     */
    @JvmStatic
    fun decryptDES(password:String,iv:String,encryptedText:String):String
    {
        // As in encryptDES, this check is outside the try, so a short password throws rather than
        // returning an empty string.
        if(password.length<8)
        {
            throw RuntimeException("加密失败，key不能小于8位")
        }
         var decryptedText = ""

        if(encryptedText.isNotEmpty())
        {
            try
            {
            // Key and IV must match those used to encrypt. A wrong key, wrong IV or bad Base64
            // usually fails here or at padding removal, and the caught exception leaves an empty
            // string.
            val key = generateKey(password)
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM)

            val iv = IvParameterSpec(iv.toByteArray(charset(CHARSET)))
            // 用密匙初始化Cipher对象,设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, key, iv)

            // 执行解密操作
            decryptedText = ConvertUtils.bytes2String(
                cipher.doFinal(Base64.decode(encryptedText,Base64.NO_WRAP)))
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }
        }
        return decryptedText
    }

    /**
     * 解密
     *
     * @param password      密钥（8个字节）
     * @param iv            偏移量
     * @param encryptedText 加密后的文本（URL）
     *
     * @return  解密后的文本（utf-8格式的文本）
     */
    @JvmStatic
    fun decryptDESForURL(password:String,iv:String,encryptedText:String):String
    {
        // This reverses the mapping in encryptDESForURL, turning '_' back into '+' and '@' back
        // into '/' before normal decryption.
        return if(encryptedText.isNotEmpty()) decryptDES(password,iv,"$encryptedText".replace("\\_".toRegex(), "+")
            .replace("\\@".toRegex(),"/")) else ""
    }
}
