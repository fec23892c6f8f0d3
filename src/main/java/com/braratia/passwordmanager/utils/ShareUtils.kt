/*
 * Sends content to one social platform per call through ShareSDK: each function looks the platform
 * up by its NAME, fills a new ShareParams, attaches a listener and calls share. Results come back
 * only through the listener, which turns completion, cancellation and errors into toasts, and on
 * errors also logs the throwable, action and platform with LogUtil.e. No state is kept between
 * calls, and nothing is returned to the caller.
 */
package com.braratia.passwordmanager.utils

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

class ShareUtils {
    /**
     * All functions sit in the companion object, so they are called on ShareUtils itself without
     * creating an instance.
     */
    companion object {
        /**
         * 分享微信小程序
         * @param title      标题
         * @param path       分享到微信子路径
         * @param url         网页url链接
         * @param text        文本内容
         * @param photo       分享图片
         */
        fun shareMiniProgram(title: String, path: String, url: String, text: String, photo: String) {
            // The platform is fetched again on every call, and the listener set below replaces any
            // listener set earlier on the returned Platform object.
            val wechat = ShareSDK.getPlatform(Wechat.NAME)
            val sp = Platform.ShareParams()
            sp.title = title
            sp.wxPath = path
            sp.url = url
            // Here wxMiniProgramType and shareType are raw numbers rather than Platform constants;
            // they go to ShareSDK as given, so changing them changes how the share is sent.
            sp.wxMiniProgramType = 0
            sp.text = text
            sp.imageUrl = photo
            sp.shareType = 11
            // The listener must be set before share is called so that this share's callbacks are
            // handled; onComplete ignores the res map and only shows a toast.
            wechat.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform, action: Int, res: HashMap<String, Any>) {
                    "分享成功".showToast()
                }

                override fun onCancel(platform: Platform, action: Int) {
                    "分享取消".showToast()
                }

                override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                    "分享失败".showToast()
                    // The log joins throwable, action code and platform with "--", which keeps the
                    // cause after the toast has gone.
                    LogUtil.e("分享失败", "onError==>" + throwable + "--" + action + "--" + platform)
                }
            }
            wechat.share(sp)
        }

        /**
         * 分享朋友圈
         * @param title      标题
         * @param photo       截图
         * @param url         网页url链接
         */
        fun shareWechatMonents(title: String, photo: String, url: String) {
            // Sends title, link and image as a webpage; unlike shareMiniProgram, no text or path
            // is set.
            val wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME)
            val sp = Platform.ShareParams()
            sp.title = title
            sp.url = url
            sp.wxMiniProgramType = 0
            sp.imageUrl = photo
            sp.shareType = Platform.SHARE_WEBPAGE
            wechatMoments.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform, action: Int, res: HashMap<String, Any>) {
                    "分享成功".showToast()
                }

                override fun onCancel(platform: Platform, action: Int) {
                    "取消分享".showToast()
                }

                override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                    LogUtil.e("分享失败", "onError==>" + throwable + "--" + action + "--" + platform)
                    "分享失败".showToast()
                }
            }
            wechatMoments.share(sp) // 执行分享
        }

        /**
         * QQ好友
         */
        fun shareQQ(title: String, text: String, url: String, photo: String) {
            val qq = ShareSDK.getPlatform(QQ.NAME)
            val sp = Platform.ShareParams()
            sp.text = text
            sp.title = title
            // This platform takes the link in titleUrl, not url, and the share is sent as
            // SHARE_WEBPAGE.
            sp.titleUrl = url
            sp.imageUrl = photo
            sp.shareType = Platform.SHARE_WEBPAGE
            qq.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform, action: Int, res: HashMap<String, Any>) {
                    "分享成功".showToast()
                }

                override fun onCancel(platform: Platform, action: Int) {
                    "取消分享".showToast()
                }

                override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                    LogUtil.e("分享失败", "onError==>" + throwable + "--" + action + "--" + platform)
                    "分享失败".showToast()
                }
            } // 设置分享事件回调
            qq.share(sp)
        }

        /**
         * QQ空间
         */
        fun QQZoneshare(title: String, url: String, text: String, photo: String,  site: String, siteurl: String) {
            val qzone = ShareSDK.getPlatform(QZone.NAME)
            val sp = Platform.ShareParams()
            sp.setSite(site)  //site 是分享者的昵称
            sp.setSiteUrl(siteurl) //siteUrl 是分享者的网址
            sp.title = title//分享标题
            sp.text = text
            sp.titleUrl = url //分享的网址
            sp.imageUrl = photo
            // The share goes out as SHARE_IMAGE, with the site details, title, text and titleUrl
            // attached alongside the image.
            sp.shareType = Platform.SHARE_IMAGE
            qzone.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform, action: Int, res: HashMap<String, Any>) {
                    "分享成功".showToast()
                }

                override fun onCancel(platform: Platform, action: Int) {
                    "取消分享".showToast()
                }

                override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                    LogUtil.e("分享失败", "onError==>" + throwable + "--" + action + "--" + platform)
                    "分享失败".showToast()
                }
            } // 设置分享事件回调
            qzone.share(sp)
        }

        /**
         * 微博
         */
        fun SinaShare(text: String, photo: String) {
            // Takes only text and an image, sent as SHARE_IMAGE; this function sets no title or
            // link.
            val sina = ShareSDK.getPlatform(SinaWeibo.NAME)
            val sp = Platform.ShareParams()
            sp.text = text
            sp.imageUrl = photo
            sp.shareType = Platform.SHARE_IMAGE
            sina.platformActionListener = object : PlatformActionListener {
                override fun onComplete(platform: Platform, action: Int, res: HashMap<String, Any>) {
                    "分享成功".showToast()
                }

                override fun onCancel(platform: Platform, action: Int) {
                    "取消分享".showToast()
                }

                override fun onError(platform: Platform, action: Int, throwable: Throwable) {
                    LogUtil.e("分享失败", "onError==>" + throwable + "--" + action + "--" + platform)
                    "分享失败".showToast()
                }
            }
            sina.share(sp)
        }


    }


}
