/*
 * Keeps package-name constants for third-party apps and checks whether a package is installed by
 * asking the PackageManager for its info. The constants are plain vals on a singleton object;
 * isAppInstalled does not read them, so a caller passes one of them, or any other name, as
 * packageName.
 */
package com.braratia.passwordmanager.utils

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {
    val INSTAGRAM = "com.instagram.android"
    val FACE_BOOK = "com.facebook.katana"
    val MESSENGER = "com.facebook.orca"
    val WHATS_APP = "com.whatsapp"

    val GMAIL = "com.google.android.gm"

    val GOOGLE_MAP = "com.google.android.apps.maps"

    val ALLO = "com.google.android.apps.fireball"

    val MEITUAN_WAIMAI = "com.sankuai.meituan.takeoutnew"

    val E_LE_ME = "me.ele"


    val MO_BAI = "com.mobike.mobikeapp"

    val OFO = "so.ofo.labofo"


    val JIN_RI_TOU_TIAO = "com.ss.android.article.news"

    val SINA_WEI_BO = "com.sina.weibo"

    val WANG_YI_XIN_WEN = "com.netease.newsreader.activity"

    val KUAI_SHOU = "com.smile.gifmaker"


    val ZHI_HU = "com.zhihu.android"


    val HU_YA_ZHI_BO = "com.duowan.kiwi"

    val YING_KE_ZHI_BO = "com.meelive.ingkee"

    val MIAO_PAI = "com.yixia.videoeditor"

    val MEI_TU_XIU_XIU = "com.mt.mtxx.mtxx"

    val MEI_YAN_XIANG_JI = "com.meitu.meiyancamera"

    val XIE_CHENG = "ctrip.android.view"

    val MO_MO = "com.immomo.momo"

    val YOU_KU = "com.youku.phone"

    val AI_QI_YI = "com.qiyi.video"

    val DI_DI = "com.sdu.didi.psnger"

    val ZHI_FU_BAO = "com.eg.android.AlipayGphone"

    val TAO_BAO = "com.taobao.taobao"

    val JING_DONG = "com.jingdong.app.mall"

    val DA_ZONG_DIAN_PING = "com.dianping.v1"

    val JIAN_SHU = "com.jianshu.haruki"

    val BAI_DU_DI_TU = "com.baidu.BaiduMap"

    val GAO_DE_DI_TU = "com.autonavi.minimap"


    val WEI_XIN = "com.tencent.mm"

    val QQ = "com.tencent.mobileqq"

    /**
     * Gets its answer from whether getPackageInfo succeeds: a NameNotFoundException gives false,
     * while any other exception is not caught and reaches the caller. The returned info is
     * discarded, so the GET_ACTIVITIES flag does not change the result.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        val pm = context
                .packageManager
        var installed: Boolean
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            installed = false
        }

        return installed
    }
}
