// Part of a stand-in for the ShareSDK sign-in and share service (cn.sharesdk): the name of the
// WechatMoments platform, for ShareSDK.getPlatform.
package cn.sharesdk.wechat.moments

class WechatMoments {
    companion object {
        const val NAME = "WechatMoments"
    }
}
