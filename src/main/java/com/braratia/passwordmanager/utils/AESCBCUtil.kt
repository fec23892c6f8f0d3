package com.braratia.passwordmanager.utils

import android.app.Activity
import android.app.ProgressDialog
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The app's half of its protocol with the back end: AES/CBC/PKCS5Padding, cipher text in Base64.
 * The key is the UTF-8 bytes of the key string (a 32-character MD5 hex, so AES-256); the 16-byte
 * iv is the first 16 characters of the iv string. Also holds the one progress dialog that the
 * screens show while a request runs.
 */
object AESCBCUtil {
    private var progressDialog: ProgressDialog? = null

    private fun cipher(mode: Int, key: String, iv: String): Cipher {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // copyOf(16) pads a shorter iv with zero bytes and cuts a longer one; a key that is not
        // 16, 24 or 32 bytes makes init throw.
        cipher.init(mode, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(iv.toByteArray(Charsets.UTF_8).copyOf(16)))
        return cipher
    }

    @JvmStatic
    fun encrypt(plain: String, key: String, iv: String): String =
        Base64.getEncoder().encodeToString(
            cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.toByteArray(Charsets.UTF_8)))

    @JvmStatic
    fun decrypt(cipherText: String, key: String, iv: String): String =
        String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(cipherText.trim())),
            Charsets.UTF_8)

    @JvmStatic
    fun strdecrypt(cipherText: String, key: String, iv: String): String = decrypt(cipherText, key, iv)

    @JvmStatic
    fun showProgress(msg: String, activity: Activity?) {
        // A finishing activity can no longer show a dialog, so nothing is shown.
        if (activity == null || activity.isFinishing) return
        // Only one dialog exists at a time; any earlier one is dismissed first.
        cancelProgress()
        progressDialog = ProgressDialog(activity).apply {
            setCancelable(false)
            setMessage(msg)
            show()
        }
    }

    @JvmStatic
    fun cancelProgress() {
        progressDialog?.let { if (it.isShowing) it.dismiss() }
        progressDialog = null
    }
}
