/*
 * Keeps the app's server endpoint strings in one companion object: a base address in Rx_IP,
 * relative API paths, and a few full page and image URLs. Every value is set in the init block.
 * The private paths are then exposed in two ways, as @JvmField copies made right after init and as
 * getX functions. The public @JvmField vars can be read or reassigned directly. Nothing here
 * builds a request or joins a path to the base.
 */
package com.braratia.passwordmanager.network

class NetWorkUtils {
    companion object {
        /**
         * Public and mutable, so any caller can replace the base address at runtime; the relative
         * paths below start with "/" and carry no host of their own.
         */
        @JvmField
        var Rx_IP: String
        /**
         * These private vars have no initializer, so each one must be assigned in the init block
         * or the class will not compile; adding a path means adding an assignment there too.
         */
        private var Get_SmsCode: String
        private var Login: String
        private var AllPassword: String
        private var Get_KeyWord: String
        private var UnLock: String
        private var New_Password: String
        private var Save_New_Password: String
        private var Password_Detil: String
        private var Delete_Password: String
        private var Update_Password: String
        private var Share_Password: String
        private var Get_Personalinformation: String
        private var PostResetName: String
        @JvmField var uploade_feedback: String
        private var WXPay: String
        private var ShareData: String
        @JvmField var agreement_service: String
        @JvmField var agreement_privacy: String
        @JvmField var vip_url: String
        @JvmField var downloadImg: String
        @JvmField var initPrice: String
        @JvmField var checkUpdataVersion: String
        private var isLogin: String
        @JvmField var wx_Sucess: String
        @JvmField var save_PassWord: String
        @JvmField var muti_share: String
        @JvmField var multiShareData: String
        @JvmField var multiDelete: String
        private var youhuima: String
        private var Alipay: String
        private var Spalsh_Img: String
        private var Cdk_Key:String
        private var WxSign:String
        private var YinSi: String
        private var OneKeyLogin : String
        private var ElseLogin : String
        private var BindPhone : String

        /**
         * Runs once when the companion is first loaded. The paths mix v1, v2 and v3 segments, so
         * the version is part of each string rather than a shared prefix.
         */
        init {
            Rx_IP = "https://www.vault-app.example/api"
            //-----------------------登录------------------------
            Get_SmsCode = "/front/v1/login/phone_sms"

            Login = "/front/v1/login/reg_login"
            //-----------------------密码管理------------------------
            AllPassword = "/front/v2/index/index"
            Get_KeyWord = "/front/v1/crypt_key"
            UnLock = "/front/v1/crypt_de"
            //------------------------手动添加-----------------------
            New_Password = "/front/v1/main/pwd_auto"
            Save_New_Password = "/front/v1/main/pwd_save"
            // The only two paths that end in "/"; any text appended to them becomes a further path
            // segment, for example "/front/v1/main/pwd_delete/" plus "42".
            Password_Detil = "/front/v2/main/pwd_edit/"
            Delete_Password = "/front/v1/main/pwd_delete/"
            Update_Password = "/front/v2/main/pwd_update"
            Share_Password = "/front/v2/share/set"
            //------------------------个人中心-----------------------
            Get_Personalinformation = "/front/v2/main/profile"
            PostResetName = "/front/v1/main/profile_update"
            uploade_feedback = "/front/v1/main/feedback_add"
            //------------------------VIP-----------------------
            WXPay = "/front/v2/pay/pay_save_app"
            //-----------------------直接分享------------------------
            ShareData = "/front/v1/share/share_data"
            // Unlike the rest, these four are complete https URLs, so changing Rx_IP does not move
            // them; downloadImg even repeats the Rx_IP text inline.
            agreement_service = "https://www.vault-app.example/agreement/service"
            agreement_privacy = "https://www.vault-app.example/agreement/privacy"
            vip_url = "https://www.vault-app.example/vip/mobile"
            downloadImg = "https://www.vault-app.example/api/static/img/share/pic3.jpg"
            initPrice = "/front/v2/pay/init_pay"
            checkUpdataVersion = "/front/version"
            isLogin = "/front/v1/login/is_login"
            wx_Sucess = "/front/v1/pay/pay_result"
            // Differs from Save_New_Password only in the version segment: v2 here, v1 there.
            save_PassWord = "/front/v2/main/pwd_save"
            muti_share = "/front/v2/share/batch_share_set"
            multiShareData = "/front/v2/share/batch_share_data"
            multiDelete = "/front/v2/index/batch_del"
            // Holds the same string as Cdk_Key, "/front/v2/pay/use_promo_code", so both names
            // reach one endpoint.
            youhuima =  "/front/v2/pay/use_promo_code"
            Alipay = "/front/v2/pay/ali_pay_save_app"
            Spalsh_Img ="/front/v2/login/boot"
            Cdk_Key="/front/v2/pay/use_promo_code"
            // Shares its last segment with WXPay but sits under sign_pay instead of pay.
            WxSign = "/front/v2/sign_pay/pay_save_app"
            YinSi = "/front/v2/agreement/init"
            OneKeyLogin = "/front/v3/login/phone_login"
            ElseLogin="/front/v3/login/client_openid_url"
            BindPhone = "/front/v3/login/client_bind_phone"
        }

        // The spellings that Kotlin callers read; the getters below serve the Java callers.
        @JvmField val get_SmsCode = Get_SmsCode
        /**
         * Property initializers and init blocks run top to bottom, so these copies must stay below
         * init, where their sources get their values. Each copy is taken once; login and
         * getLogin() both give "/front/v1/login/reg_login".
         */
        @JvmField val login = Login
        @JvmField val allPassword = AllPassword
        @JvmField val get_KeyWord = Get_KeyWord
        @JvmField val new_Password = New_Password
        @JvmField val password_Detil = Password_Detil
        @JvmField val delete_Password = Delete_Password
        @JvmField val update_Password = Update_Password
        @JvmField val share_Password = Share_Password
        @JvmField val get_Personalinformation = Get_Personalinformation
        @JvmField val postResetName = PostResetName
        @JvmField val wXPay = WXPay
        @JvmField val shareData = ShareData
        @JvmField val alipay = Alipay
        @JvmField val spalsh_Img = Spalsh_Img
        @JvmField val cdk_Key = Cdk_Key
        @JvmField val wxSign = WxSign
        @JvmField val yinSi = YinSi
        @JvmField val oneKeyLogin = OneKeyLogin
        @JvmField val elseLogin = ElseLogin

        fun getGet_SmsCode(): String {
            return Get_SmsCode
        }

        fun getLogin(): String {
            return Login
        }

        fun getAllPassword(): String {
            return AllPassword
        }

        fun getGet_KeyWord(): String {
            return Get_KeyWord
        }


        fun getUnLock(): String {
            return UnLock
        }

        fun getNew_Password(): String {
            return New_Password
        }

        fun getSave_New_Password(): String {
            return Save_New_Password
        }

        fun getPassword_Detil(): String {
            return Password_Detil
        }

        fun getDelete_Password(): String {
            return Delete_Password
        }

        fun getUpdate_Password(): String {
            return Update_Password
        }

        fun getShare_Password(): String {
            return Share_Password
        }

        fun getGet_Personalinformation(): String {
            return Get_Personalinformation
        }

        fun getPostResetName(): String {
            return PostResetName
        }

        /**
         * Reads a public var, so this reflects any reassignment of uploade_feedback; the copies
         * above keep the value from class load.
         */
        fun getUploade_feedback(): String {
            return uploade_feedback
        }

        fun getWXPay(): String {
            return WXPay
        }

        fun getShareData(): String {
            return ShareData
        }

        fun getAgreement_service(): String {
            return agreement_service
        }

        fun getAgreement_privacy(): String {
            return agreement_privacy
        }

        fun getVip_url(): String {
            return vip_url
        }

        fun getDownloadImg(): String {
            return downloadImg
        }

        fun getInitPrice(): String {
            return initPrice
        }

        fun getCheckUpdataVersion(): String {
            return checkUpdataVersion
        }

        /**
         * Has no get prefix and shares its name with the private property; Kotlin permits this,
         * and a private property with default accessors gets no JVM getter that could clash.
         */
        fun isLogin(): String {
            return isLogin
        }

        fun getWx_Sucess(): String {
            return wx_Sucess
        }

        fun getSave_PassWord(): String {
            return save_PassWord
        }

        fun getMuti_share(): String {
            return muti_share
        }

        fun getMultiShareData(): String {
            return multiShareData
        }

        fun getMultiDelete(): String {
            return multiDelete
        }

        fun getYouhuima(): String {
            return youhuima
        }

        fun getAlipay(): String {
            return Alipay
        }


        fun getSpalsh_Img(): String {
            return Spalsh_Img
        }
        fun getCdk_Key(): String {
            return Cdk_Key
        }
        fun getWxSign(): String {
            return WxSign
        }
        fun getYinSi(): String {
            return YinSi
        }
        fun getOneKeyLogin(): String {
            return OneKeyLogin
        }
        fun getElseLogin(): String {
            return ElseLogin
        }
        fun getBindPhone(): String {
            return BindPhone
        }
    }
}
