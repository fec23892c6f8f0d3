/*
 * Shows the signed-in user's password list and runs its search, multi-select, delete and share
 * actions. Most server calls first post to get_KeyWord with the token header. For the list, the
 * MD5 of the returned tp_key becomes KeyWord, and RequestAllPassword uses it as both AES key and
 * IV to encrypt its request and to decrypt the reply into listDate and a new
 * AllPasswordListAdapter. Share and delete requests pass their parameters to consumer classes
 * subscribed to that key fetch. onResume loads only while ConfigUtils.state is set and then clears
 * it, while onHiddenChanged reloads each time the fragment is shown; with no stored token, both
 * show the login prompt instead.
 */
package com.braratia.passwordmanager.ui.fragment

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.adapter.AllPasswordListAdapter
import com.braratia.passwordmanager.application.BaseApplication
import com.braratia.passwordmanager.bean.App
import com.braratia.passwordmanager.bean.RxAllPasswordListBean
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.bean.RxMutiShareBean
import com.braratia.passwordmanager.bean.ShareMiniProgramBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.activity.AddPassWordActivity
import com.braratia.passwordmanager.ui.activity.LoginActivity
import com.braratia.passwordmanager.ui.activity.NewVipActivity
import com.braratia.passwordmanager.ui.activity.SettingActivity
import com.braratia.passwordmanager.ui.base.BaseFragment
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.OneLoginUiUtils
import com.braratia.passwordmanager.utils.ShareUtils
import com.braratia.passwordmanager.utils.getSharedPreferencesBoolean
import com.braratia.passwordmanager.utils.getSharedPreferencesString
import com.braratia.passwordmanager.utils.showToast
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.lifeOnMain
import kotlinx.android.synthetic.main.fragment_allpassword.*
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.startActivity
import rxhttp.wrapper.param.RxHttp

class AllPassWordFragment : BaseFragment() {
    /**
     * Holds the MD5 of the server's tp_key after GetKeyWord succeeds; stays empty until then.
     */
    private var KeyWord: String = ""
    lateinit var  adapter:AllPasswordListAdapter
    /**
     * Full unfiltered list from the last successful RequestAllPassword; select-all, share, delete
     * and search all walk this list.
     */
    var listDate:ArrayList<App> = ArrayList()
    /**
     * Search results rebuilt on every keystroke from listDate; holds the same App objects, not
     * copies.
     */
    private var applist:ArrayList<App> = ArrayList()
    /**
     * Parity toggle for left_text: odd means the next tap checks all, even means it unchecks all.
     */
    private var multi_code:Int = 1
    /**
     * Set from the one-key login SDK's phone-info status in onResume; decides whether login
     * buttons open one-key login or LoginActivity.
     */
    private  var yuquhao_code:Boolean=false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root is not attached here, so the fragment manager attaches the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_allpassword, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * ImmersionBar uses allpassword_view as the status bar placeholder, so the page's top area
     * lines up under the system status bar.
     */
    override fun initImmersionBar() {
        super.initImmersionBar()
        val bar = ImmersionBar.with(this)
        bar.statusBarView(allpassword_view)
        bar.init()
    }
    /**
     * Bottom share sheet. Each platform button calls GetShareData with a different last argument,
     * which reaches only the consumer and not the request body.
     */
    fun showShareDialog() {
        val builder = activity?.let { AlertDialog.Builder(it) }
        //自定义布局的view，注：可以使得对话框自定义任意想要显示的样式，而并不仅仅为文字内容，
        //例如可以显示为图片，可是完成图片选择等功能
        val view =
            LayoutInflater.from(activity)
                .inflate(R.layout.dialog_share_sdk, null)
        builder!!.setView(view)
        // AlertDialog builds its content only on show, so the findViewById calls below need the
        // dialog to be shown first; the later show() call only re-applies the window changes.
        val dialog = builder.show()
        var wechat =  dialog.findViewById<LinearLayout>(R.id.wechat)
        var wechatmoments = dialog.findViewById<LinearLayout>(R.id.wechatmoments)
        var download = dialog.findViewById<LinearLayout>(R.id.download)
        var sina = dialog.findViewById<LinearLayout>(R.id.sina)
        var QQ = dialog.findViewById<LinearLayout>(R.id.QQ)
        var QQzone = dialog.findViewById<LinearLayout>(R.id.QQzone)
        // SaveShareImageClick gets the fragment itself, so the save action can reach its members.
        download!!.onClick(block = SaveShareImageClick(this))
        // WeChat passes 2 as the map's type_id, while moments and QQ pass 1 and QQ zone and sina
        // pass 3; sort is always 1 and pass_no is empty.
        wechat!!.onClick {
            GetShareData(2,1,"",0)
            LogUtil.e("wechat","点击了")
        }
        wechatmoments!!.onClick {
            GetShareData(1,1,"",1)
        }
        QQ!!.onClick {
            GetShareData(1,1,"",2)
        }
        QQzone!!.onClick {
            GetShareData(3,1,"",3)
        }
        sina!!.onClick {
            GetShareData(3,1,"",4)
        }

        // 获取dialog的window对象以及布局对象
        val window = dialog.window!!
        // 设置对话框显示的位置
        window.setGravity(Gravity.BOTTOM)
        //dialog实例，也可以用于dialog的dismiss等操作
        dialog.show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtil.e("onAttach",this.javaClass.name+ " visible onAttach")
    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.e("onDetach",this.javaClass.name+ " visible onDetach")
    }

    /**
     * Runs when this fragment is switched with show/hide rather than being resumed, so it reloads
     * on each show whatever ConfigUtils.state holds.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtil.e("hidden",hidden.toString())
        if (!hidden) {
            LogUtil.e("hidden")
            // Checks the token saved in shared preferences, not ConfigUtils.token, to choose
            // between the login prompt and loading.
            if(getSharedPreferencesString("token").isEmpty()){
                empty_password.visibility = View.VISIBLE
                password.visibility = View.GONE
                fast_login_lay.visibility = View.VISIBLE

                LogUtil.e("onresume_empty",ConfigUtils.token)
            }else{
                // The progress shown here is cancelled inside GetKeyWord on a non-200 code, or in
                // RequestAllPassword's success handler.
                AESCBCUtil.showProgress("安全加载中",activity)
                GetKeyWord(1)
                hint.visibility = View.VISIBLE
                fast_login_lay.visibility = View.GONE
                search_lay.visibility = View.GONE
                LogUtil.e("onresume")
            }
        }
    }
    /**
     * Share dialog for the checked items. The expiry option and the checkbox state sit in IntRef
     * holders passed to the option click classes, and the share listener reads them when tapped.
     */
    private fun showShareItemDialog(selectlist:ArrayList<String>) {
        val expire_type = Ref.IntRef()
        // Default expiry type is 4 until one of the three option rows changes it.
        expire_type.element = 4
        val isMoveSave = Ref.IntRef()
        val builder = activity?.let { AlertDialog.Builder(it) }
        //自定义布局的view，注：可以使得对话框自定义任意想要显示的样式，而并不仅仅为文字内容，
        //例如可以显示为图片，可是完成图片选择等功能
        val view =
            LayoutInflater.from(activity)
                .inflate(R.layout.dialog_share, null)
        builder!!.setView(view)
        val dialog = builder.show()
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val keyword = dialog.findViewById<EditText>(R.id.ed_keyword)
        var lay_1 = dialog.findViewById<LinearLayout>(R.id.lay_1)
        var lay_2 = dialog.findViewById<LinearLayout>(R.id.lay_2)
        var lay_3 = dialog.findViewById<LinearLayout>(R.id.lay_3)
        var zhuancun = dialog.findViewById<LinearLayout>(R.id.zhuancun)
        val checked_zhuancun =  dialog.findViewById<CheckBox>(R.id.checked_zhuancun)
        var share = dialog.findViewById<TextView>(R.id.share)
        var checked_zhuancun_img = dialog.findViewById<CheckBox>(R.id.checked_zhuancun)
        var max_img =  dialog.findViewById<ImageView>(R.id.max_img)
        var min10_img =  dialog.findViewById<ImageView>(R.id.min10_img)
        var min30_img =  dialog.findViewById<ImageView>(R.id.min30_img)
        lay_1!!.onClick(block = MaxOptionClick(max_img, min10_img, min30_img, expire_type))
        lay_2!!.onClick(block = Min10OptionClick(min10_img, max_img, min30_img, expire_type))
        lay_3!!.onClick(block = Min30OptionClick(min30_img, min10_img, max_img, expire_type))
        zhuancun!!.onClick(block = ZhuancunCheckClick(checked_zhuancun_img, isMoveSave))
        // Rules checked in order: the extraction code must not be empty for anyone. Non-VIP users
        // are refused expiry types 1 and 2, and are also refused when the zhuancun box is checked.
        // Only then is shareMutiItem called.
        share?.setOnClickListener{
            if (keyword != null) {
                activity?.let { act -> hideInput(act, keyword) }
            }
            if (ConfigUtils.isVip){
                if(keyword!!.text.length >0){
                    shareMutiItem(selectlist,expire_type.element,keyword.text.toString(), dialog,isMoveSave.element)
                }else{
                    showToast("提取码不能为空")
                }
            }else{
                if(keyword!!.text.length >0){
                    // Example: a non-VIP who taps lay_1 and so changes expire_type to 1 or 2 gets
                    // the VIP toast, even with a valid code.
                    if(expire_type.element == 2||expire_type.element == 1){
                        showToast("您还不是vip")
                    }else{
                        // Reads the CheckBox directly rather than isMoveSave, so the toast follows
                        // the box's visible state.
                        if(checked_zhuancun!!.isChecked){
                            showToast("非vip用户暂时不能转存")
                        }else{
                            shareMutiItem(selectlist,expire_type.element,keyword.text.toString(), dialog,isMoveSave.element)
                        }
                    }
                }else{
                    showToast("提取码不能为空")
                }
            }
        }
        val window = dialog.window!!
        // 设置对话框显示的位置
        window.setGravity(Gravity.CENTER)
        val lp = window.attributes
        lp.y = 20 // 新位置Y坐标，这里表示是原来位置再往下20像素，如果设置为负数，则往上偏移
        window.attributes = lp
        dialog.show()
    }

    /**
     * Builds the batch share parameters and fetches the key first; ShareMutiItemConsumer gets the
     * map and the dialog so it can send them and close the dialog afterwards.
     */
    private fun shareMutiItem(selectlist:ArrayList<String>,expire_type:Int,pwd:String,dialog:AlertDialog,isMoveSave:Int){

        LogUtil.e("批量分享",selectlist.toString()+"---"+expire_type.toString()+"---"+dialog+"---"+isMoveSave)
        // pass_no_array keeps the order of listDate, because selectlist was filled by walking
        // listDate from start to end.
        val map = mapOf("pass_no_array"  to selectlist,
            "expire_type"    to expire_type,
            "view_pwd" to pwd,
            "is_move_save" to isMoveSave
            )
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe(ShareMutiItemConsumer(this, map, dialog), GetKeyWordErrorConsumer)
        }
    /**
     * Shows the share link held in datastr, which must be RxMutiShareBean JSON; it is parsed again
     * in each use rather than stored once.
     */
    public fun showConfirmDialog(keyWord: String,datastr:String) {
        LogUtil.e("链接",datastr)
        val builder = activity?.let { AlertDialog.Builder(it) }
        //自定义布局的view，注：可以使得对话框自定义任意想要显示的样式，而并不仅仅为文字内容，
        //例如可以显示为图片，可是完成图片选择等功能
        val view =
            LayoutInflater.from(activity)
                .inflate(R.layout.dialog_url, null)
        builder!!.setView(view)
        val dialog = builder.show()
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val url_text = dialog.findViewById<TextView>(R.id.url_text)
        url_text?.text= Gson().fromJson(datastr,RxMutiShareBean::class.java).url
        val copy = dialog.findViewById<TextView>(R.id.copy)
        copy?.setOnClickListener{
            // Copies the same url that url_text shows and closes the dialog.
            activity?.let { act -> CopyTextUtils.CopyText(act, Gson().fromJson(datastr,RxMutiShareBean::class.java).url) }
            showToast("复制成功")
            dialog.dismiss()
        }
        val weixin = dialog.findViewById<TextView>(R.id.weixin)
        weixin?.setOnClickListener {
            // keyWord is passed through so GetMultiShareData can encrypt its request with it and
            // decrypt the reply.
            GetMultiShareData(keyWord,Gson().fromJson(datastr,RxMutiShareBean::class.java).share_no,dialog)
        }
        val window = dialog.window!!
        // 设置对话框显示的位置
        window.setGravity(Gravity.CENTER)
        val lp = window.attributes
        lp.y = 20 // 新位置Y坐标，这里表示是原来位置再往下20像素，如果设置为负数，则往上偏移
        window.attributes = lp
        dialog.show()
    }
    /**
     * Posts straight to multiShareData without a key fetch, relying on the caller's keyWord as
     * both AES key and IV.
     */
    private fun GetMultiShareData(keyWord: String, share_no: String,dialog: AlertDialog) {
        val map = mapOf(
            "type_id" to 2,
            "sort_id" to 2,
            "share_no" to share_no
        )
        val itemdata = Gson().toJson(map)
        // Encrypts the JSON {type_id:2, sort_id:2, share_no}; the server reply is decrypted with
        // the same key and IV.
        val data = AESCBCUtil.encrypt(itemdata, keyWord, keyWord)

        RxHttp.postJson(NetWorkUtils.multiShareData)
            .addHeader("token", ConfigUtils.token)
            .add("data", data)
            .asClass(RxDateBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                // The link dialog is closed only on code 200; on any other code it stays open and
                // the server msg is shown.
                if (it.code == 200) {
                    dialog.dismiss()
                    val item_data: String = AESCBCUtil.decrypt(it.data, keyWord, keyWord)
                    val data = Gson().fromJson(item_data, ShareMiniProgramBean::class.java)
                    ShareUtils.shareMiniProgram(
                        data.title,
                        data.path,
                        data.url,
                        data.text,
                        data.img_url
                    )
                } else {
                    showToast(it.msg)
                }
            }, GetKeyWordErrorConsumer)
    }

    /**
     * Only logs; loading is driven by onResume and onHiddenChanged.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            LogUtil.e("isVisibleToUser","hidden")
        } else {
            LogUtil.e("isVisibleToUser","show")
        }
    }

    /**
     * Sets up all click handlers and the search watcher once per view; the adapter made here is
     * not attached to recycler_list until a load or a search assigns one.
     */
    private fun initView() {
        val manager = LinearLayoutManager(BaseApplication.context)

        //第一步 找到RecyclerView
        recycler_list.layoutManager = manager
        adapter = AllPasswordListAdapter(requireActivity(), R.layout.item_passwordlist, listDate)
        login_fast.onClick {
            // The same login choice appears in three handlers: one-key login when yuquhao_code is
            // true, otherwise LoginActivity with type normal.
            if(yuquhao_code){
                OneLoginUiUtils.OneKeyLogin(requireActivity())
            }else{
                startActivity<LoginActivity>("type" to "normal")
            }
        }

        add_new_password.onClick {
            // These handlers test ConfigUtils.token, while onResume tests the token in shared
            // preferences.
            if(ConfigUtils.token.isEmpty()){
                if(yuquhao_code){
                    OneLoginUiUtils.OneKeyLogin(requireActivity())
                }else{
                    startActivity<LoginActivity>("type" to "normal")
                }
            }else{
                startActivity(Intent(activity, AddPassWordActivity::class.java))
            }
        }
        more.onClick {
            if(ConfigUtils.token.isEmpty()){
                if(yuquhao_code){
                    OneLoginUiUtils.OneKeyLogin(requireActivity())
                }else{
                    startActivity<LoginActivity>("type" to "normal")
                }
            }else{
                MorePopupClick(this).invoke(it)
            }

        }
        // Leaves multi-select mode: turns off the adapter's flage, clears every checked flag and
        // restores the top bar.
        right_text.onClick {
            adapter.flage =false
            adapter.notifyDataSetChanged()
            for(i in 0 until listDate.size){
                listDate[i].checked = false
                LogUtil.e("listdata",listDate[i].toString())
            }
            right_text.visibility = View.GONE
            left_text.visibility = View.GONE
            top_layout.visibility = View.VISIBLE
            bottom_layout.visibility = View.GONE

        }
        left_text.onClick {
            // multi_code starts at 1, so the first tap checks all (1 % 2 = 1), the second unchecks
            // all (2 % 2 = 0), and so on. The counter is not reset on leaving multi-select mode.
            if(multi_code%2==0){
                for(i in 0 until listDate.size){
                    listDate[i].checked = false
                    LogUtil.e("listdata",listDate[i].toString())
                }
                adapter.notifyDataSetChanged()
            }else{
                for(i in 0 until listDate.size){
                    listDate[i].checked = true
                    LogUtil.e("listdata",listDate[i].toString())
                }
                adapter.notifyDataSetChanged()
            }
            multi_code++
        }

        // Swaps the hint for the search field, clears it and forces focus so the soft keyboard can
        // open on it.
        search.onClick {
            hint.visibility = View.GONE
            search_lay.visibility = View.VISIBLE
            LogUtil.e("点击","search")
            ed_search.setText("")
            ed_search.isEnabled =true
            ed_search.isFocusable = true
            ed_search.isFocusableInTouchMode = true
            ed_search.requestFocus()
            // activity!! throws if the fragment is detached when the click arrives.
            val inputManager: InputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(ed_search, 0)

        }
        share_pwd.onClick {
            // Collects pass_no of checked items from listDate; an empty selection gets a toast
            // instead of the dialog.
            var selectlist = arrayListOf<String>()
            for(i in 0 until listDate.size){
                if(listDate[i].checked){
                    selectlist.add(listDate[i].pass_no)
                }
            }
            LogUtil.e("选中",selectlist.toString())
            if(selectlist.isEmpty()){
                showToast("最少选中一个条目")
            }else{
                showShareItemDialog(selectlist)
            }

        }
        delete_pwd.onClick {
            var selectlist = arrayListOf<String>()
            for(i in 0 until listDate.size){
                if(listDate[i].checked){
                    selectlist.add(listDate[i].pass_no)
                }
            }
            if(selectlist.isEmpty()){
                showToast("最少选中一个条目")
            }else{
                MultiDeleteItem(selectlist)
            }

        }
        // Cancelling search reloads the full list from the server, since searching replaced the
        // adapter with one bound to applist.
        concel.onClick {

            hint.visibility = View.VISIBLE
            search_lay.visibility = View.GONE
            activity?.let { act ->
                hideInput(act, ed_search)
            }
            AESCBCUtil.showProgress("安全加载中",activity)
            GetKeyWord(1)
            LogUtil.e("点击","concel")
        }
        ed_search.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Filters listDate by app_name containing the typed text, case-sensitive: "mail" does
            // not match "Mail". An empty query matches every name, so all items come back.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                LogUtil.e("内容",s.toString()+"---"+count.toString())
                // applist is cleared first, so each keystroke filters the whole listDate again
                // rather than the previous results.
                applist.clear()
                for (i in 0 until listDate.size){
                    if(listDate[i].app_name.contains(s!!)){
                        applist.add(listDate[i])
                    }
                    adapter = AllPasswordListAdapter(activity!!, R.layout.item_passwordlist, applist)
                    recycler_list.adapter = adapter
                    adapter.notifyDataSetChanged()


                    LogUtil.e("条目",listDate[i].app_name)
                    LogUtil.e("标题",listDate[i].app_name+"---"+KeyWord+"--"+listDate[i].app_name)
                    LogUtil.e("applist",applist.size.toString())
                }

            }

        })

    }



    override fun onPause() {
        super.onPause()
        LogUtil.e("eeeeepause")
    }

    override fun onStart() {
        super.onStart()
        LogUtil.e("eeeeestart")
    }
    /**
     * Shows a fixed locked-account message; LockDialogActionListener handles its single button.
     */
    private fun showLockDialog(context: Context) {
        QMUIDialog.MessageDialogBuilder(context)
            .setMessage("您的账号已被锁定，请联系客服：000-00000000")
            .addAction("确定", LockDialogActionListener)
            .show()
    }

    fun showUnVipDialog() {
        val builder = activity?.let { AlertDialog.Builder(it) }
        //自定义布局的view，注：可以使得对话框自定义任意想要显示的样式，而并不仅仅为文字内容，
        //例如可以显示为图片，可是完成图片选择等功能
        val view =
            LayoutInflater.from(activity)
                .inflate(R.layout.dialog_unvip, null)
        builder!!.setView(view)
        val dialog = builder.show()
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val window = dialog.window!!
        // 设置对话框显示的位置
        window.setGravity(Gravity.CENTER)
        // toClick跳转vip激活界面
        val toclick = dialog.findViewById<TextView>(R.id.toClick)
        toclick?.onClick {
            startActivity<NewVipActivity>()

        }
        val close = dialog.findViewById<ImageView>(R.id.close)
        close?.onClick(block = UnVipDialogClick(dialog))
        val lp = window.attributes
        lp.y = 20 // 新位置Y坐标，这里表示是原来位置再往下20像素，如果设置为负数，则往上偏移
        //设置对话框宽度占手机宽度的百分之80
        lp.width = (window.windowManager.defaultDisplay.width * 0.8).toInt()
        window.attributes = lp
        //dialog实例，也可以用于dialog的dismiss等操作
        dialog.show()
    }

    /**
     * Asks for confirmation before deleting; only the confirm action calls DeleteArrayItem, and it
     * passes the QMUI dialog along so the consumer can dismiss it.
     */
    private fun MultiDeleteItem(selectlist:ArrayList<String>){

        QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("确认删除")
            .setMessage("确定删除当前密码？")
            .addAction("取消", MultiDeleteItemActionListener)
            .addAction(
                "确定"
            ){ dialog, i ->
                DeleteArrayItem(selectlist,dialog)
            }

            .show()
    }

    /**
     * Same key-first pattern as sharing: DeleteArrayItemKeyConsumer receives the map with
     * pass_no_array and does the rest.
     */
    private fun DeleteArrayItem(selectlist:ArrayList<String>,dialog:QMUIDialog){
        LogUtil.e("eee删除",selectlist.toString())
        val map = mapOf(
            "pass_no_array"  to selectlist
        )
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe(DeleteArrayItemKeyConsumer(this, map, dialog), DeleteArrayItemKeyErrorConsumer)
    }

    /**
     * Walks adapter.datas from the last index down, so removing item i does not shift the indexes
     * still to be visited; then drops checked items from listdata as well.
     */
    fun deleteitem(listdata: ArrayList<App>){
        for(i in adapter.datas.size - 1 downTo 0){
            if(adapter.datas[i].checked){

                adapter.datas.removeAt(i)
                adapter.notifyItemRemoved(i)
                // Rebinds the items from i to the end so their positions are updated after the
                // removal.
                adapter.notifyItemRangeChanged(i, adapter.datas.size)

            }
        }
        listdata.removeAll { it.checked }
    }

    /**
     * The map's type_id gets the first argument; the fourth argument, also named type_id, goes
     * only to GetShareDataKeyConsumer along with the first.
     */
    private fun GetShareData(type:Int,sort:Int,passno:String,type_id:Int){
        val map = mapOf(
            "type_id"  to type,
            "sort_id"    to sort,
            "pass_no" to passno
        )
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe(GetShareDataKeyConsumer(this, map, type, type_id), GetShareDataErrorConsumer)
    }

    /**
     * Asks before opening the system autofill picker for this package; the result returns under
     * request code 100 to onActivityResult.
     */
    private fun showOpenAutoFillService() {
        QMUIDialog.MessageDialogBuilder(activity)
            .setMessage("“隐小卫”请求开启自动填充服务，是否允许？")
            .addAction("取消", OpenAutoFillServiceActionListener)
            .addAction(
                "确定"
            ) { dialog, i ->
                val intent = Intent("android.settings.REQUEST_SET_AUTOFILL_SERVICE")
                // The package: URI names this app as the autofill service to select.
                intent.data = Uri.parse("package:" + requireContext().packageName)
                startActivityForResult(intent, 100)
                dialog.dismiss()

            }

            .show()
    }
    /**
     * Same intent and request code as the dialog's confirm action, but with no prompt.
     */
    private fun startEnableService(){
        val intent = Intent("android.settings.REQUEST_SET_AUTOFILL_SERVICE")
        intent.data = Uri.parse("package:" + requireContext().packageName)
        startActivityForResult(intent, 100)
    }

    /**
     * Works only while ConfigUtils.state is true. With a token it loads and clears the flag, so
     * later resumes do not reload until something sets it again. Without a token the flag stays
     * set, so each resume re-checks.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.e("onresume_sp")
        if(ConfigUtils.state){
            if(getSharedPreferencesString("token").isEmpty()){
                // The callback may arrive after this method returns, so yuquhao_code can still be
                // false when the login buttons are first tapped.
                OneKeyLoginManager.getInstance().getPhoneInfo(object:GetPhoneInfoListener{
                    override fun getPhoneInfoStatus(code: Int, msg: String?) {
                        // Only status 1022 makes the login buttons use one-key login; any other
                        // status falls back to LoginActivity.
                        yuquhao_code = code==1022
                        ConfigUtils.yuquhao = yuquhao_code
                        LogUtil.e("yuquhao",ConfigUtils.yuquhao.toString())
                    }

                })
                LogUtil.e("onresume_empty",ConfigUtils.token)
                empty_password.visibility = View.VISIBLE
                password.visibility = View.GONE
                fast_login_lay.visibility = View.VISIBLE
            }else{
                AESCBCUtil.showProgress("安全加载中",activity)
                GetKeyWord(0)
                hint.visibility = View.VISIBLE
                fast_login_lay.visibility = View.GONE
                search_lay.visibility = View.GONE
                LogUtil.e("onresume")
                ConfigUtils.state = false
            }
        }


    }
    /**
     * Promo dialog. The same top_img view takes the Glide image from discount_mobile_url and the
     * click that opens NewVipActivity.
     */
    private fun showElseDialog(discount_mobile_url:String) {
        val builder = activity?.let { AlertDialog.Builder(it) }
        //自定义布局的view，注：可以使得对话框自定义任意想要显示的样式，而并不仅仅为文字内容，
        //例如可以显示为图片，可是完成图片选择等功能
        val view =
            LayoutInflater.from(activity)
                .inflate(R.layout.dialog_else, null)
        builder!!.setView(view)
        val dialog = builder.show()
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val window = dialog.window!!
        // 设置对话框显示的位置
        window.setGravity(Gravity.CENTER)
        // toClick跳转vip激活界面
        val toclick = dialog.findViewById<ImageView>(R.id.top_img)
        toclick?.onClick {
            startActivity<NewVipActivity>()

        }
        val close = dialog.findViewById<ImageView>(R.id.close)
        close?.onClick(block = ElseDialogClickListener(dialog))
        val middle_img= dialog.findViewById<ImageView>(R.id.top_img)
        if (activity != null) {
            if (middle_img != null) {
                Glide.with(activity!!).load(discount_mobile_url).into(middle_img)
            }
        }
        val lp = window.attributes
        lp.y = 20 // 新位置Y坐标，这里表示是原来位置再往下20像素，如果设置为负数，则往上偏移
        // Unlike the other dialogs, this one spans the full window width.
        lp.width = matchParent
        window.attributes = lp
        //dialog实例，也可以用于dialog的dismiss等操作
        dialog.show()
    }


    /**
     * Fetches the per-user key. On 200 the MD5 of tp_key becomes KeyWord and the list request
     * follows. On 401 the progress is closed and LoginActivity opens. Any other code only closes
     * the progress.
     */
    private fun GetKeyWord(num:Int){
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxKeyWordBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                if (it.code == 200) {
                    KeyWord = MD5Utils.MD5Encoder(it.data.tp_key)
                    RequestAllPassword(KeyWord,num)
                }else if(it.code == 401){
                    AESCBCUtil.cancelProgress()
                    startActivity<LoginActivity>("type" to "normal")
                }else{
                    AESCBCUtil.cancelProgress()
                }

            }, GetKeyWordErrorConsumer)
    }
    /**
     * Sends the encrypted JSON {"keyword":""}, so the server is not asked to filter and searching
     * happens locally. The progress is cancelled before the code is checked.
     */
    private fun RequestAllPassword(keyWord:String,num: Int){
        val map = HashMap<String, String>()
        map["keyword"] = ""
        val itemdata = Gson().toJson(map)
        LogUtil.e("data_json", itemdata)
        RxHttp.postJson(NetWorkUtils.allPassword)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token)
            .add("data", AESCBCUtil.encrypt(itemdata, keyWord, keyWord))
            .asClass(RxDateBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                LogUtil.e("解密", it.data)
                AESCBCUtil.cancelProgress()
                when (it.code) {
                    200 -> {
                        val json =
                            AESCBCUtil.decrypt(
                                it.data,
                                keyWord, keyWord
                            )
                        // The decrypted reply must parse as RxAllPasswordListBean, which carries
                        // user, app_list and discount_pop.
                        val data = Gson().fromJson(json, RxAllPasswordListBean::class.java)
                        // isVip and the saved "vip" preference come from the same test, is_vip !=
                        // 1, so the flag in memory and the stored one agree.
                        ConfigUtils.isVip = data.user.is_vip != 1

                        //储存配置项
                        val preference = activity!!
                            .getSharedPreferences(
                                ConfigUtils.userPreferences,
                                Context.MODE_PRIVATE
                            )
                        val editor = preference.edit()
                        editor.putBoolean("vip", data.user.is_vip != 1)
                        editor.apply()
                        LogUtil.e("集合",data.app_list.toString())
                        // Replaces the list reference rather than filling the old one, so an
                        // adapter still bound to the previous listDate keeps the old items.
                        listDate = data.app_list as ArrayList<App>
                        // Autofill checks exist only from API 26. The prompt appears only when a
                        // manager exists, no service is enabled and the "notice" preference is
                        // true.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            val afm = activity!!.getSystemService(
                                AutofillManager::class.java
                            )
                            if (afm != null && !afm.hasEnabledAutofillServices()) {
                                // app's autofill service is not enabled. You should ask the user to enable
                                if(getSharedPreferencesBoolean("notice")){
                                    showOpenAutoFillService()
                                }

                            }else{
                                // The promo needs all three: is_index_pop == 2, is_vip == 1 and
                                // ConfigUtils.showElseDialog == 1. It is reached when autofill is
                                // already enabled or no manager is returned.
                                if(data.discount_pop.is_index_pop==2){
                                    if(data.user.is_vip==1){
                                        if(ConfigUtils.showElseDialog==1){
                                            showElseDialog(data.discount_pop.discount_mobile_url)
                                        }
                                    }
                                }
                            }


                        }
                        // Each successful load resets the screen out of multi-select mode.
                        right_text.visibility = View.GONE
                        left_text.visibility = View.GONE
                        top_layout.visibility = View.VISIBLE
                        bottom_layout.visibility = View.GONE
                        if (listDate.isEmpty()) {
                            empty_password.visibility = View.VISIBLE
                            password.visibility = View.GONE

                        } else {
                            LogUtil.e("调用了")
                            empty_password.visibility = View.GONE
                            password.visibility = View.VISIBLE
                            // A new adapter is built on the new listDate, so the list shown always
                            // matches the last load even after a search swapped in applist.
                            adapter = AllPasswordListAdapter(
                                activity!!,
                                R.layout.item_passwordlist, listDate
                            )
                            recycler_list.adapter = adapter
                            adapter.notifyDataSetChanged()

                            LogUtil.e("eeee")
                        }
                    }
                    else -> {
                        showToast("请求失败，请重试")
                    }

                }
            }, RequestAllPasswordErrorConsumer(keyWord, itemdata))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.e("result", resultCode.toString() + "--" + requestCode)
        // Request code 100 is the one both autofill paths use.
        if (requestCode == 100) {
            onDefaultServiceSet(resultCode)
        }
    }
    private fun onDefaultServiceSet(resultCode: Int){
        LogUtil.e("result", resultCode.toString())

        // Only RESULT_OK gets the success toast; a cancelled or failed request shows nothing.
        if(resultCode == Activity.RESULT_OK) {
            showToast("开启成功")
        }

    }
}
