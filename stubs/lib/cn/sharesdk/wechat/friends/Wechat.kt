// Part of a stand-in for the ShareSDK sign-in and share service (cn.sharesdk): the name of the
// Wechat platform, for ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends

class Wechat {
    companion object {
        const val NAME = "Wechat"
    }
}
