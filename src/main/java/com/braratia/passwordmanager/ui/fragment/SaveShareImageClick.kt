/*
 * Click handler that asks, through PermissionX, for read and write external storage before a share
 * image is saved. ShareExplainReasonCallback explains any denial, and ShareRequestCallback
 * receives the result.
 */
package com.braratia.passwordmanager.ui.fragment

import android.Manifest
import android.view.View
import com.permissionx.guolindev.PermissionX

class SaveShareImageClick(val fragment: AllPassWordFragment) : (View) -> Unit {

    override fun invoke(view: View) {

        // The callback gets this click object so that it can reach the fragment's activity later.
        PermissionX.init(fragment.requireActivity()).permissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).onExplainRequestReason(
            ShareExplainReasonCallback
        ).request(ShareRequestCallback(this))
    }

}
