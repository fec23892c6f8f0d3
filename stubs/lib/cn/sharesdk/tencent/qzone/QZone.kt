// Part of a stand-in for the ShareSDK sign-in and share service (cn.sharesdk): the name of the
// QZone platform, for ShareSDK.getPlatform.
package cn.sharesdk.tencent.qzone

class QZone {
    companion object {
        const val NAME = "QZone"
    }
}
