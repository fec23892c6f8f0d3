// Part of a stand-in for the ShareSDK sign-in and share service (cn.sharesdk): hands out the
// stand-in platform of a name.
package cn.sharesdk.framework

object ShareSDK {
    @JvmStatic
    fun getPlatform(name: String) = Platform(name)
}
