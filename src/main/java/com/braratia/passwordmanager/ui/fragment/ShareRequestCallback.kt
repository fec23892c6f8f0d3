/*
 * Receives the PermissionX result for the storage request made by SaveShareImageClick. If every
 * permission is granted, it loads the image at NetWorkUtils.downloadImg and saves the bitmap to
 * the gallery. If any permission is denied, it shows a save-failed toast instead.
 */
package com.braratia.passwordmanager.ui.fragment

import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.utils.BitmapUtil
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.load
import com.braratia.passwordmanager.utils.showToast
import com.permissionx.guolindev.callback.RequestCallback

class ShareRequestCallback(private val click: SaveShareImageClick) : RequestCallback {
    override fun onResult(
        allGranted: Boolean,
        grantedList: MutableList<String>,
        deniedList: MutableList<String>
    ) {

        if (allGranted) {
            load(NetWorkUtils.downloadImg) {
                LogUtil.e("bitmap", "" + it?.toString())
                // activity is null once the fragment is detached, and then the loaded bitmap is
                // not saved.
                click.fragment.activity?.let { act ->
                    BitmapUtil.saveToGallery(
                        act,
                        it
                    )
                }
            }
        } else {
            showToast("保存失败")
        }
    }

}
