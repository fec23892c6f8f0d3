// Part of a stand-in for the ShareSDK sign-in and share service (cn.sharesdk): a platform signs in
// as a stand-in identity of its own (a random id made once per install and kept in
// SharedPreferences) and shares by handing the ShareParams to the system as an ACTION_SEND intent.
package cn.sharesdk.framework

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.braratia.passwordmanager.application.BaseApplication
import com.google.gson.Gson
import java.util.UUID

class Platform(val name: String) {
    var platformActionListener: PlatformActionListener? = null
    val db = PlatformDb(this)

    fun isAuthValid() = prefs().getBoolean("$name.auth", false)

    /**
     * Unlike ShareSDK, which clears the stored account, this keeps the id, so signing in again
     * gives the same user.
     */
    fun removeAccount(removeCookie: Boolean) {
        prefs().edit().putBoolean("$name.auth", false).apply()
    }

    // The stand-in has no client app to hand over to, so SSO makes no difference.
    fun SSOSetting(disable: Boolean) {
    }

    fun showUser(account: String?) {
        val prefs = prefs()
        if (prefs.getString("$name.id", null) == null) {
            prefs.edit().putString("$name.id", UUID.randomUUID().toString().replace("-", "")).apply()
        }
        prefs.edit().putBoolean("$name.auth", true).apply()
        platformActionListener?.onComplete(this, ACTION_USER_INFOR, HashMap(db.user()))
    }

    fun share(params: ShareParams) {
        val url = params.url ?: params.titleUrl
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, params.title)
        intent.putExtra(Intent.EXTRA_TEXT, listOfNotNull(params.text, url).joinToString(" "))
        intent.putExtra("platform", name)
        intent.putExtra("title", params.title)
        intent.putExtra("text", params.text)
        intent.putExtra("url", url)
        intent.putExtra("imageUrl", params.imageUrl)
        intent.putExtra("wxPath", params.wxPath)
        intent.putExtra("shareType", params.shareType)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            BaseApplication.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            platformActionListener?.onError(this, ACTION_SHARE, e)
            return
        }
        // This is reported once the intent starts, not when the share is done.
        platformActionListener?.onComplete(this, ACTION_SHARE, HashMap())
    }

    internal fun prefs() = BaseApplication.context.getSharedPreferences("sharesdk_standin", Context.MODE_PRIVATE)

    class ShareParams {
        var title: String? = null
        var text: String? = null
        var url: String? = null
        var titleUrl: String? = null
        var imageUrl: String? = null
        var wxPath: String? = null
        var wxMiniProgramType = 0
        var shareType = 0
        private var site: String? = null
        private var siteUrl: String? = null

        fun setSite(site: String) {
            this.site = site
        }

        fun setSiteUrl(siteUrl: String) {
            this.siteUrl = siteUrl
        }
    }

    companion object {
        const val SHARE_TEXT = 1
        const val SHARE_IMAGE = 2
        const val SHARE_WEBPAGE = 4
        const val ACTION_USER_INFOR = 8
        const val ACTION_SHARE = 9
    }
}

// The signed-in identity of a platform; exportData gives it as JSON.
class PlatformDb(private val platform: Platform) {

    internal fun user(): Map<String, Any> {
        val id = platform.prefs().getString("${platform.name}.id", null) ?: return emptyMap()
        return mapOf(
            "userID" to id, "openid" to id, "unionid" to id, "token" to "token-$id",
            "nickname" to "${platform.name}用户${id.take(6)}", "icon" to "", "gender" to "",
            "expiresIn" to 0, "expiresTime" to 0L
        )
    }

    fun exportData(): String = Gson().toJson(user())
}
