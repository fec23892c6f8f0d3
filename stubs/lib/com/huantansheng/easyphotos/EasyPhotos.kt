// A small replacement of the EasyPhotos library (com.huantansheng.easyphotos): the album builder
// starts PickPhotosActivity, which lets the user pick images in the system's picker and answers
// the caller's onActivityResult with the picked Photos under RESULT_PHOTOS.
package com.huantansheng.easyphotos

import android.app.Activity
import android.content.Intent
import com.huantansheng.easyphotos.engine.ImageEngine

object EasyPhotos {
    const val RESULT_PHOTOS = "keyOfEasyPhotosResult"

    /**
     * isShowCamera and imageEngine are ignored; the system picker replaces the EasyPhotos album.
     */
    @JvmStatic
    fun createAlbum(activity: Activity, isShowCamera: Boolean, imageEngine: ImageEngine) = AlbumBuilder(activity)

    class AlbumBuilder(private val activity: Activity) {
        private var count = 1

        // Only camera shots need the FileProvider; the picker here has no camera.
        fun setFileProviderAuthority(authority: String) = this

        fun setCount(selectorMaxCount: Int): AlbumBuilder {
            count = selectorMaxCount
            return this
        }

        // The system picker offers no puzzle or clean menus.
        fun setPuzzleMenu(shouldShow: Boolean) = this

        fun setCleanMenu(shouldShow: Boolean) = this

        fun start(requestCode: Int) {
            val intent = Intent(activity, PickPhotosActivity::class.java)
            intent.putExtra(PickPhotosActivity.EXTRA_COUNT, count)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
