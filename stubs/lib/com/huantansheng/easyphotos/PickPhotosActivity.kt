// Part of the small replacement of the EasyPhotos library: an activity without a layout that
// opens the system's image picker and finishes with the picked images as Photos.
package com.huantansheng.easyphotos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.huantansheng.easyphotos.models.album.entity.Photo

class PickPhotosActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_PICK)
            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count() > 1)
            startActivityForResult(pick, PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uris = ArrayList<Uri>()
        val clip = data?.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
        } else {
            data?.data?.let { uris.add(it) }
        }
        if (resultCode != RESULT_OK || uris.isEmpty()) {
            setResult(RESULT_CANCELED)
        } else {
            // Picks past count are dropped; EasyPhotos stops the selection at count.
            val photos = ArrayList(uris.take(count()).map { Photo(it, pathOf(it)) })
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos))
        }
        finish()
    }

    private fun count() = intent.getIntExtra(EXTRA_COUNT, 1)

    // The file path where the media store knows it, else the uri itself.
    private fun pathOf(uri: Uri): String = try {
        contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    } ?: uri.toString()

    companion object {
        const val EXTRA_COUNT = "count"
        private const val PICK = 1
    }
}
