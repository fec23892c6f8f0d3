// Part of a stand-in for the ShareSDK sign-in and share service (cn.sharesdk): the name of the
// QQ platform, for ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq

class QQ {
    companion object {
        const val NAME = "QQ"
    }
}
