// Part of a stand-in for the ShareSDK sign-in and share service (cn.sharesdk): the name of the
// SinaWeibo platform, for ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo

class SinaWeibo {
    companion object {
        const val NAME = "SinaWeibo"
    }
}
