/*
 * Moves bitmaps between memory and storage. It saves one as a JPEG into the shared gallery through
 * MediaStore, decodes one from a content Uri, and writes one as a JPEG file in the cache
 * directory. The gallery save reports its outcome by toast. The other two return null on any
 * exception instead of throwing.
 */
package com.braratia.passwordmanager.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object BitmapUtil {

    // stores the image in the device's picture gallery
    @JvmStatic
    fun saveToGallery(context: Context, bitmap: Bitmap) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "share_${System.currentTimeMillis()}.jpg")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // insert gives null when the media store refuses the row, and openOutputStream can give
        // null too; either case ends in the failure toast below.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val out = uri?.let { context.contentResolver.openOutputStream(it) }
        if (out == null) {
            showToast("保存失败")
            return
        }
        // use closes the stream once compress returns or throws; quality 100 is JPEG's highest.
        out.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        showToast("已保存到相册")
    }

    @JvmStatic
    fun getBitmapFromUri(context: Context, uri: Uri): Bitmap? = try {
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    }

    // writes the image to a file of the app's cache, for upload
    @JvmStatic
    fun getImageGalleryFile(context: Context, bitmap: Bitmap): File? = try {
        val file = File(context.cacheDir, "img_${System.nanoTime()}.jpg")
        // The cache copy uses quality 90, a smaller file than the gallery copy's 100; nanoTime in
        // the name keeps two quick calls from sharing a file.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        file
    } catch (e: Exception) {
        null
    }
}
