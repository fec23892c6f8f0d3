// Part of a stand-in for the ShareSDK sign-in and share service (cn.sharesdk): how a platform
// reports the end of a sign-in or a share.
package cn.sharesdk.framework

interface PlatformActionListener {
    fun onComplete(platform: Platform, action: Int, res: HashMap<String, Any>)

    fun onError(platform: Platform, action: Int, throwable: Throwable)

    fun onCancel(platform: Platform, action: Int)
}
