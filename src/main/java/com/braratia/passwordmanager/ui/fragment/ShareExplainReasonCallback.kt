/*
 * Explain-reason callback that PermissionX uses when storage permissions are denied.
 */
package com.braratia.passwordmanager.ui.fragment

import com.permissionx.guolindev.callback.ExplainReasonCallback
import com.permissionx.guolindev.request.ExplainScope

object ShareExplainReasonCallback : ExplainReasonCallback {
    override fun onExplainReason(scope: ExplainScope, deniedList: MutableList<String>) {
        // Shows the permission rationale dialog for the denied permissions, with a message about
        // saving images and confirm and cancel labels.
        scope.showRequestReasonDialog(deniedList, "隐小卫需要您同意以下权限才能正常保存图片", "确定", "取消")
    }

}
