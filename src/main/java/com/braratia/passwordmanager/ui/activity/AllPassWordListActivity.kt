/*
 * Lets the user pick one saved login and hands it back to the Android autofill framework as the
 * result of an authentication activity. initView reads the AssistStructure of the screen being
 * filled, collects its EditText nodes in tree order and chooses the username and password nodes by
 * how many were found. onResume starts the load chain: GetKeyWord fetches a key, then
 * RequestAllPassword sends an encrypted request and decrypts the response into listDate. The
 * search box filters listDate into applist. Tapping an entry in either list writes its user and
 * password into a Dataset for the chosen nodes, sets it as the result and finishes.
 */
package com.braratia.passwordmanager.ui.activity

import android.app.Activity
import android.app.PendingIntent
import android.app.assist.AssistStructure
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.service.autofill.Dataset
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.autofill.AutofillId
import android.view.autofill.AutofillManager
import android.view.autofill.AutofillValue
import android.view.inputmethod.InputMethodManager
import android.widget.RemoteViews

import androidx.annotation.RequiresApi

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.adapter.AutoFillListAdapter
import com.braratia.passwordmanager.bean.App
import com.braratia.passwordmanager.bean.RxAllPasswordListBean
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.getSharedPreferencesBoolean
import com.braratia.passwordmanager.utils.getSharedPreferencesString
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.qmuiteam.qmui.kotlin.onClick
import com.rxjava.rxlife.lifeOnMain

import kotlinx.android.synthetic.main.activity_allpassword.*

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

/**
 *    desc   :所有列表页面
 */
@Suppress("DEPRECATION")
class AllPassWordListActivity : BaseActivity() {

    /**
     * Extra keys that newIntentSender uses for the Intent it wraps in a PendingIntent.
     */
    private val EXTRA_DATASET = "dataset"
    private val EXTRA_HINTS = "hints"
    private val EXTRA_IDS = "ids"
    private val EXTRA_AUTH_DATASETS = "auth_datasets"
    /**
     * Username and password nodes chosen in initView; their autofillIds are the targets of every
     * Dataset this activity returns.
     */
    var user: AssistStructure.ViewNode? = null
    var pass: AssistStructure.ViewNode? = null
    /**
     * MD5 of the server key, set by GetKeyWord and passed to AESCBCUtil as both key and IV.
     */
    private var KeyWord:String =""
    /**
     * Full decrypted list, replaced on each successful RequestAllPassword; search results are
     * taken from it.
     */
    var listDate =ArrayList<App>()
    /**
     * Filtered subset of listDate, cleared and refilled on every text change in ed_search.
     */
    var applist =ArrayList<App>()
    private var datasetName: String = ""
    /**
     * Placeholder that initView replaces with the structure from the "data" extra.
     */
    private var data: AssistStructure = AssistStructure()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allpassword)
        initView()
    }

    /**
     * Counter behind the request codes in newIntentSender; each call increments it before use.
     */
    private var sPendingIntentId = 0

    /**
     * Called after setContentView because the synthetic view properties look up views in the
     * inflated layout.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun initView() {
        datasetName = intent.getStringExtra("token")
        // The cast assumes the caller put an AssistStructure under "data".
        data = intent.getParcelableExtra<Parcelable>("data") as AssistStructure

        initImmersionBar()
        back.onClick {
            finish()
        }
        // Nodes come back in window order, then depth-first order inside each window, so the
        // indexes below depend on the screen's layout order.
        val emailFields = ArrayList<AssistStructure.ViewNode>()
        traverseStructure(data, emailFields)
        LogUtil.e("size", "" + emailFields.size)
        // Example: with three fields such as search, login and password, index 0 is skipped and
        // indexes 1 and 2 become user and pass; with two, both are used; any other count takes
        // indexes 2 and 3.
        if (emailFields.size == 2) {
            user = emailFields[0]
            pass = emailFields[1]
        } else if (emailFields.size == 3) {
            user = emailFields[1]
            pass = emailFields[2]
        } else {
            user = emailFields[2]
            pass = emailFields[3]
        }

        title_text.text = "所有密码"

        // Shows the search bar and clears it. Clearing fires onTextChanged with an empty string,
        // which every name contains, so applist starts as the full list.
        search.onClick {
            hint.visibility=View.GONE
            search_lay.visibility=View.VISIBLE
            LogUtil.e("点击", "search")
            ed_search.text= Editable.Factory.getInstance().newEditable("")
            ed_search.isEnabled=true
            ed_search.isFocusable=true
            ed_search.isFocusableInTouchMode=true
            ed_search.requestFocus()
            val inputMethodManager: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(ed_search, 0)
        }

        // Hides the search bar and keyboard, then reloads through GetKeyWord, which replaces the
        // filtered adapter with one over the full list.
        concel.onClick {
            hint.visibility=View.VISIBLE
            search_lay.visibility=View.GONE
            hideInput(this@AllPassWordListActivity,ed_search)
            GetKeyWord()
            LogUtil.e("点击", "concel")
        }

        // The "token" preference decides between login and adding an entry; onResume runs again on
        // return, so the list reloads.
        add_new_password.onClick {
            // 如果没登陆则跳到登陆页
            if (getSharedPreferencesString("token").isEmpty()) {
                startActivity(
                        Intent(this, LoginActivity::class.java).putExtra("type", "auto")
                )
            } else {
                // 直接跳到添加密码页
                startActivity(Intent(this, AddPassWordActivity::class.java))
            }
        }
        ed_search.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Rebuilds applist from listDate on every change, so results always come from the last
            // loaded list and never from an earlier filter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                LogUtil.e("内容", s.toString()+"---"+count)
                applist.clear()
                for (p in listDate.indices) {
                    // Case-sensitive match anywhere in the name: with "Mail" and "Maps", "Ma"
                    // keeps both and "Mail" keeps one.
                    if (listDate[p].app_name.contains(s!!)){
                        applist.add(listDate[p])
                    }
                    val adapter = AutoFillListAdapter(applicationContext, R.layout.item_auto_pass, applist)
                    recycler_list.adapter = adapter
                    adapter.notifyDataSetChanged()
                    // Positions here are indexes into applist, so the entry picked is the filtered
                    // one, not the one at that place in listDate.
                    recycler_list.setOnItemClickListener { parent, view, position, id ->
                        val app_user=applist[position].app_user
                        val app_pwd=applist[position].app_pwd
                        val app_name = applist[position].app_name

                        var views =
                            RemoteViews(this@AllPassWordListActivity.packageName, R.layout.item_remote_list)
                        views.setTextViewText(R.id.app_name, app_name)

                        views =
                            RemoteViews(this@AllPassWordListActivity.packageName, R.layout.item_remote_list)
                        views.setTextViewText(R.id.app_name, app_name)
                        LogUtil.e("xinx",app_user)
                        // Dataset that fills both username and password.
                        val dataset: Dataset = Dataset.Builder()
                            .setValue(
                                user!!.autofillId!!, AutofillValue.forText(app_user)
                            )
                            .setValue(pass!!.autofillId!!, AutofillValue.forText(app_pwd))
                            .build()

                        // Return the dataset to autofill framework inside a result.
                        val intent = Intent()
                        // With RESULT_OK the autofill framework takes the Dataset from this extra
                        // and fills both target fields.
                        intent.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, dataset)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    /**
     * Runs on every resume. Without a token only the empty view shows; with a token but no "vip"
     * flag the unvip view shows; only a token plus "vip" loads the list.
     */
    override fun onResume() {
        super.onResume()
        if (getSharedPreferencesString("token").isEmpty()) {
            empty_password.visibility = View.VISIBLE
            password.visibility = View.GONE
            unvip.visibility = View.GONE
        } else {
            if (getSharedPreferencesBoolean("vip")) {
                showProgress("安全加载中")
                GetKeyWord()
                empty_password.visibility = View.GONE
                password.visibility = View.VISIBLE
                unvip.visibility = View.GONE
            } else {
                empty_password.visibility = View.GONE
                password.visibility = View.GONE
                unvip.visibility = View.VISIBLE
            }
        }
    }


    /**
     * First step of the load chain: the password list is requested only after code 200 returns a
     * key, and code 401 opens the login screen instead.
     */
    private fun GetKeyWord(){
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
                .setAssemblyEnabled(false)
                .addHeader("token", getSharedPreferencesString("token"))
                .asClass(RxKeyWordBean::class.java)
                .lifeOnMain(this)
                .subscribe({ bean ->
                    LogUtil.e("秘钥", "code=" + bean.code)
                    if (bean.code == 200) {
                        // The MD5 hash of tp_key, not tp_key itself, becomes the AES key and IV
                        // for both the request and the response.
                        KeyWord = MD5Utils.MD5Encoder(bean.data.tp_key)
                        RequestAllPassword(KeyWord)
                    } else if (bean.code == 401) {
                        //重新登陆
                        startActivity<LoginActivity>("type" to "normal")
                    } else {
                        cancelProgress()
                        showToast("请求失败，请重试")
                    }

                }, {
                    cancelProgress()
                    showToast("请求失败，请重试")
                })
    }
    //所有密码接口
    private fun RequestAllPassword(KeyWord:String) {
        // The request body is the JSON of this map, an empty keyword and type_id 1, AES-encrypted
        // and sent as the "data" field with the token header.
        var map =HashMap<String,Any>()
        map.put("keyword","")
        map.put("type_id",1)
        var data_json = Gson().toJson(map)
        LogUtil.e("data_json", data_json)
        RxHttp.postJson(NetWorkUtils.allPassword)
                .setAssemblyEnabled(false)
                .addHeader("token", getSharedPreferencesString("token"))
                .add("data", AESCBCUtil.encrypt(data_json, KeyWord, KeyWord))
                .asClass(RxDateBean::class.java)
                .lifeOnMain(this)
                .subscribe({ bean ->
                    LogUtil.e("解密", bean.data)
                    cancelProgress()
                    if (bean.code == 200) {
                        cancelProgress()
                        // The response's data string is decrypted with the same KeyWord and parsed
                        // as JSON into RxAllPasswordListBean.
                        var decrypt = AESCBCUtil.decrypt(bean.data, KeyWord, KeyWord)
                        var list = Gson().fromJson(decrypt, RxAllPasswordListBean::class.java)
                        listDate = list.app_list as ArrayList<App>
                        // An empty list switches to the empty view, but the adapter below is still
                        // set.
                        if (listDate.isEmpty()) {
                            empty_password.visibility = View.VISIBLE
                            password.visibility = View.GONE
                        }
                        LogUtil.e("集合",""+listDate.size)
                        LogUtil.e("调用了")


                        val adapter = AutoFillListAdapter(this@AllPassWordListActivity, R.layout.item_auto_pass, listDate)
                        recycler_list.adapter = adapter
                        adapter.notifyDataSetChanged()
                        // Positions here index listDate directly, because this adapter shows the
                        // unfiltered list.
                        recycler_list.setOnItemClickListener { parent, view, position, id ->
                            val app_user=listDate[position].app_user
                            val app_pwd=listDate[position].app_pwd
                            val app_name = listDate[position].app_name
                            LogUtil.e("xinx",app_user)
                            // Dataset that fills both username and password.
                            val dataset: Dataset = Dataset.Builder()
                                    .setValue(
                                            user!!.autofillId!!, AutofillValue.forText(app_user)
                                    )
                                    .setValue(pass!!.autofillId!!, AutofillValue.forText(app_pwd))
                                    .build()

                            // Return the dataset to autofill framework inside a result.
                            val intent = Intent()
                            intent.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, dataset)
                            setResult(Activity.RESULT_OK, intent)

                            finish()

                        }

                        LogUtil.e("eeee")

                    } else {
                        cancelProgress()
                        showToast("请求失败，请重试")
                    }
                }, {
                    cancelProgress()
                    showToast("请求失败，请重试")
                    LogUtil.e("liebiao_error",it.message)
                })
    }




    /**
     * Walks every window's root view through traverseNode, adding matches to the caller's list in
     * place.
     */
    private fun traverseStructure(
        structure: AssistStructure,
        emailFields: MutableList<AssistStructure.ViewNode>
    ) {
        val windowNodes = structure.windowNodeCount
        for (i in 0 until windowNodes) {
            val windowNode: AssistStructure.WindowNode = structure.getWindowNodeAt(i)
            val viewNode: AssistStructure.ViewNode? = windowNode.rootViewNode
            traverseNode(viewNode, emailFields)
        }
    }

    private fun traverseNode(
        viewNode: AssistStructure.ViewNode?,
        emailFields: MutableList<AssistStructure.ViewNode>
    ) {
        if (viewNode != null) {
            if (viewNode.className != null) {
                // A node whose class name contains "EditText" is collected and its children are
                // not visited; any other node is searched child by child. A node with a null
                // className is skipped together with its whole subtree.
                if (viewNode.className.contains("EditText")) {
                    //这里我们提取view的id信息，
                    val id = viewNode.idEntry
                    val hint = viewNode.hint
                    LogUtil.e("edittext_id", id + "---" + viewNode.className + "--" + viewNode.childCount)

                    emailFields.add(viewNode)
                    LogUtil.e(
                        "edittext_id", id
                                + "---" + viewNode.className + "--" + viewNode.childCount+viewNode.autofillHints
                    )
                    LogUtil.e("emailFields",emailFields.size.toString()+"")
                } else {
                    val childrenSize = viewNode.childCount
                    for (i in 0 until childrenSize) {
                        traverseNode(viewNode.getChildAt(i), emailFields)
                    }
                }
            }
        }
    }
    /**
     * Builds an IntentSender that carries a single Dataset.
     */
    fun newIntentSenderForDataset(context: Context, dataset: Dataset): IntentSender {
        return newIntentSender(context, dataset, null, null,false)
    }

    /**
     * Builds an IntentSender that carries hints, ids and the authentication flag instead of a
     * Dataset.
     */
    fun newIntentSenderForResponse(
        context: Context, hints: Array<String?>,
        ids: Array<AutofillId?>,
        authenticateDatasets: Boolean
    ): IntentSender {
        return newIntentSender(context, null, hints, ids, authenticateDatasets)
    }

    /**
     * Wraps an Intent for this activity in a PendingIntent and returns its IntentSender. A
     * non-null dataset is the only extra; otherwise hints, ids and authenticateDatasets are
     * stored.
     */
    private fun newIntentSender(
        context: Context, dataset: Dataset?, hints: Array<String?>?, ids: Array<AutofillId?>?,
        authenticateDatasets: Boolean
    ): IntentSender {

        val intent = Intent(context, AllPassWordListActivity::class.java)
        if (dataset != null) {
            intent.putExtra(EXTRA_DATASET, dataset)
        } else {
            intent.putExtra(EXTRA_HINTS, hints)
            intent.putExtra(EXTRA_IDS, ids)
            intent.putExtra(EXTRA_AUTH_DATASETS, authenticateDatasets)
        }

        // Use a different request code for every call to avoid cancelling a previous auth activity
        val requestCode: Int = ++sPendingIntentId

        // The first call uses request code 1 and the next uses 2. FLAG_CANCEL_CURRENT cancels only
        // a matching PendingIntent with the same code, so earlier senders stay valid.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context, requestCode, intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        return pendingIntent.intentSender
    }

}
