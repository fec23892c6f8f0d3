/*
 * Lets the user create a new entry or edit a saved one, as either a basic account password or a
 * bank card, and can ask the server to generate a password. In create mode initView fetches only
 * the key string. When an "id" extra is present it fetches the key and then the stored entry,
 * whose decrypted fields fill the form. Parity counters and two type lists shape generator
 * requests, and BaseLineNum tracks how many of the three extra remark rows are shown and which of
 * them save reads. Generate, save and update bodies are JSON encrypted with Keyword, and the
 * detail reply is decrypted with it, so the key reply has to arrive first.
 */
package com.braratia.passwordmanager.ui.activity

import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.BankPassWordDetilBean
import com.braratia.passwordmanager.bean.PassField
import com.braratia.passwordmanager.bean.PassWordDetilBean
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxGetPasswordBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.bean.RxResponseBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.qmuiteam.qmui.kotlin.onClick
import com.rxjava.rxlife.lifeOnMain
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_add_password.*
import org.jetbrains.anko.sdk25.coroutines.__AdapterView_OnItemSelectedListener
import org.jetbrains.anko.sdk25.coroutines.onItemSelectedListener
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import rxhttp.wrapper.param.RxHttp

class AddPassWordActivity : BaseActivity() {
    /**
     * Length sent by the basic generator. The slider listener sets it to progress + 6, so 10
     * corresponds to progress 4. It keeps 10 until the slider first reports a change.
     */
    private var seek_num = 10
    /**
     * Length sent by the bank generator. The slider listener sets it to progress + 1, so 6
     * corresponds to progress 5.
     */
    private var bank_seek_num = 6
    /**
     * Empty means create mode, and save then calls SavePassWord. When the "id" extra sets it, save
     * calls UpdatePassword and also sends it as "pass_no". It is appended to the detail URL.
     */
    private var pass_no = ""
    /**
     * Entry kind read from the "type" extra. In initView and RequestpasswordDetil, 1 selects the
     * basic form and any other value, including the default -1, selects the bank form.
     */
    private var type_id = -1
    /**
     * Key string derived from the server's tp_key. It is passed as both key arguments to
     * AESCBCUtil for every encrypted body. While it is still empty, both generate buttons silently
     * do nothing. The save button does not check it.
     */
    private var Keyword = ""
    /**
     * Starts even because arrInfo starts with "upper", so the first tap on daxie unchecks it.
     */
    private var upper_code = 2
    /**
     * Starts odd because the bank list arr does not contain "upper" at first, so the first tap
     * adds it.
     */
    private var bank_upper_code = 1
    /**
     * Number of visible remark rows, kept between 0 and 3 by the add dialog and the delete
     * handlers. Save reads the first BaseLineNum rows, the add dialog fills row BaseLineNum + 1,
     * and RequestpasswordDetil sets it to the loaded list size.
     */
    private var BaseLineNum = 0
    /**
     * Parity counter for the basic number option. It starts odd, so digits are initially unchecked.
     */
    private var num_code = 1
    /**
     * Starts even because arrInfo starts with "lower", so the first tap on xiaoxie removes it.
     */
    private var small_code = 2
    /**
     * Starts odd because arr does not contain "lower" at first.
     */
    private var bank_small_code = 1
    /**
     * Starts even, matching "number" being in arr from the start.
     */
    private var bank_num_code = 2
    /**
     * Parity counter for the basic special-character option.
     */
    private var teshu_code = 1
    /**
     * Starts odd, so special characters are initially unchecked for the bank generator.
     */
    private var bank_teshu_code = 1
    /**
     * True while the basic form is shown and false for the bank form. Save uses it to decide which
     * fields to validate and which map shape to send.
     */
    var type_password = true
    /**
     * Spinner entries. Their order matters because ItemSelectedSetup treats position 0 as the
     * basic form and any other position as the bank card form.
     */
    private val dataList = arrayListOf<String>()

    /**
     * Error consumer for the generate request. A failed request only shows a retry toast and
     * leaves the password field unchanged.
     */
    object NewPasswordError : Consumer<Throwable>{
        override fun accept(t: Throwable) {
            showToast("请重试！")
        }
    }

    /**
     * Create-mode key errors are swallowed, so Keyword stays empty and the generate buttons have
     * no effect.
     */
    object GetKeyWordIgnoredError : Consumer<Throwable>{
        override fun accept(t: Throwable) {

        }
    }

    /**
     * Transport failures of the update request show an update-failed toast. Server-side refusals
     * are handled in UpdatePassword's success branch instead.
     */
    object UpdatePasswordError : Consumer<Throwable>{
        override fun accept(t: Throwable) {
            showToast("密码更新失败")
        }
    }
    /**
     * Transport failures of the save request are swallowed, so the activity stays open with the
     * form as it was.
     */
    object SavePassWordError : Consumer<Throwable>{
        override fun accept(t: Throwable) {

        }
    }

    /**
     * Edit-mode key errors are swallowed, so RequestpasswordDetil is never called and the form
     * stays unfilled.
     */
    object DetailKeyWordIgnoredError : Consumer<Throwable>{
        override fun accept(t: Throwable) {

        }
    }

    /**
     * The layout must be set before initView, because the synthetic view properties used there
     * resolve against this content view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_password)

        initView()

    }

    /**
     * Decides the mode from the intent extras, starts the key request, wires the spinner, both
     * generators, the remark rows and the save handler. It builds arrInfo and arr as locals
     * captured by the click lambdas, so their contents live as long as those listeners.
     */
    private fun initView() {
        //initBar
        ImmersionBar.with(this).titleBar(R.id.view).statusBarDarkFont(true).init()

        ConfigUtils.state = true
        // getStringExtra is asserted non-null, so an "id" extra that is not a String throws here.
        // Without the extra, pass_no stays empty and type_id stays -1.
        if (intent.hasExtra("id")) {
            pass_no = intent.getStringExtra("id")!!
            type_id = intent.getIntExtra("type", -1)
        }
        LogUtil.e("passno", pass_no)
        // Edit mode hides the type spinner and shows a fixed label, because the entry kind cannot
        // change. The progress dialog shown here is cancelled by RequestpasswordDetil when the
        // detail response or error arrives.
        if (!pass_no.equals("")) {
            type.visibility = View.GONE
            type_desc.visibility = View.VISIBLE
            showProgress("安全加载中")
            GetKeyWord(pass_no, type_id)
            save_new_password.text = "更新密码"
            title_text.text = "更新密码"
            // Only type 1 gets the basic form. Every other value, for example 2 or -1, shows the
            // bank card form and clears type_password.
            if (type_id == 1) {
                normal.visibility = View.VISIBLE
                bank_info.visibility = View.GONE
                type_password = true
                type_desc.text = "基础密码"
            } else {
                normal.visibility = View.GONE
                bank_info.visibility = View.VISIBLE
                type_password = false
                type_desc.text = "银行卡"
            }
        } else {
            // Create mode needs only the key. The spinner stays visible so the user can pick the
            // form, and type_password keeps its initial true until a selection arrives.
            GetKeyWord()
            save_new_password.text = "新建密码"
            title_text.text = "新建密码"
            type.visibility = View.VISIBLE
            type_desc.visibility = View.GONE
        }

        // Index 0 is the basic password and index 1 is the bank card, matching the position check
        // in ItemSelectedSetup.
        dataList.add("基础密码")
        dataList.add("银行卡")
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, dataList)
        adapter.setDropDownViewResource(R.layout.spinner_text_list)
        type.adapter = adapter;

        // Anko's onItemSelectedListener takes a builder function, and ItemSelectedSetup is that
        // function, so its invoke registers the onItemSelected callback.
        type.onItemSelectedListener(ItemSelectedSetup())

        // The activity finishes first and the soft keyboard is then dismissed for the basic and
        // remark fields.
        back.onClick {
            finish()
            hideInput(applicationContext, url_ed_password)
            hideInput(applicationContext, url_ed_title)
            hideInput(applicationContext, url_ed_zhanghu)
            hideInput(applicationContext, url_info_1)
            hideInput(applicationContext, url_info_2)
            hideInput(applicationContext, url_info_3)
        }

        // Basic length slider. Only onProgressChanged acts, updating seek_num and the label on
        // every change, whether from the user or from code.
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                LogUtil.e("info_change", "--$progress--$fromUser")
                // Maps slider progress to length with an offset of 6. Progress 0 gives 6 and
                // progress 10 gives 16, shown as "16位".
                seek_num = progress + 6
                num.text = seek_num.toString() + "位"
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }


        })
        // Basic generator types start as lower and upper, agreeing with the even starting values
        // of small_code and upper_code and the odd starting values of num_code and teshu_code.
        val arrInfo: ArrayList<String> = ArrayList<String>()
        arrInfo.add("lower")
        arrInfo.add("upper")

        // The parity of each counter tracks whether its option is checked
        xiaoxie.onClick {
            // An even counter means the option is currently in arrInfo, so this tap removes it.
            // For example, small_code 2 removes "lower" and becomes 3, and the next tap adds it
            // back and makes it 4. The icon is updated in the same branch, so it stays in step
            // with the list.
            if ((small_code % 2) == 0) {
                small_img.setImageResource(R.mipmap.unchecked)
                arrInfo.remove("lower")
            } else {
                small_img.setImageResource(R.mipmap.select)
                arrInfo.add("lower")
            }
            small_code++;
        }
        // num_code starts at 1, so the first tap adds "number" and shows the select icon.
        shuzi.onClick {
            if ((num_code % 2) == 0) {
                shuzi_check.setImageResource(R.mipmap.unchecked)
                arrInfo.remove("number")
            } else {
                shuzi_check.setImageResource(R.mipmap.select)
                arrInfo.add("number")
            }
            num_code++;
        }
        // upper_code starts at 2, so the first tap removes "upper" that arrInfo was created with.
        daxie.onClick {
            if ((upper_code % 2) == 0) {
                daxie_check.setImageResource(R.mipmap.unchecked)
                arrInfo.remove("upper")
            } else {
                daxie_check.setImageResource(R.mipmap.select)
                arrInfo.add("upper")
            }
            upper_code++;
        }
        // teshu_code starts at 1, so the first tap adds "special".
        teshu.onClick {
            if ((teshu_code % 2) == 0) {
                teshu_check.setImageResource(R.mipmap.unchecked)
                arrInfo.remove("special")
            } else {
                teshu_check.setImageResource(R.mipmap.select)
                arrInfo.add("special")
            }
            teshu_code++;
        }

        // The tap is ignored until the key has arrived. With no type left selected it shows a
        // toast instead of requesting, otherwise it asks for seek_num characters.
        new_password.onClick {
            if (!Keyword.equals("")) {
                if (arrInfo.isEmpty()) {
                    showToast("密码生成类型不能为空")
                } else {
                    // Index 0 tells NewPassword to write the result into the basic password field
                    // url_ed_password.
                    NewPassword(arrInfo, seek_num, Keyword, 0)
                }
            }
        }

        // Bank length slider, handled like the basic one but with a different offset.
        bank_seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                LogUtil.e("info_change", "--$progress--$fromUser")
                // Offset of 1, so progress 0 gives a 1-digit password and progress 5 gives 6.
                bank_seek_num = progress + 1
                bank_num.text = bank_seek_num.toString() + "位"
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        // Bank generator types start with only "number", agreeing with bank_num_code starting even
        // and the other bank counters starting odd.
        val arr: ArrayList<String> = ArrayList<String>()
        arr.add("number")

        // Same parity toggle as xiaoxie but on arr. bank_small_code 1 means the first tap adds
        // "lower".
        bank_xiaoxie.onClick {
            if ((bank_small_code % 2) == 0) {
                bank_small_img.setImageResource(R.mipmap.unchecked)
                arr.remove("lower")
            } else {
                bank_small_img.setImageResource(R.mipmap.select)
                arr.add("lower")
            }
            bank_small_code++;
        }
        // bank_num_code starts at 2, so the first tap removes "number" and can leave arr empty.
        bank_shuzi.onClick {
            if ((bank_num_code % 2) == 0) {
                bank_shuzi_check.setImageResource(R.mipmap.unchecked)
                arr.remove("number")
            } else {
                bank_shuzi_check.setImageResource(R.mipmap.select)
                arr.add("number")
            }
            bank_num_code++;
        }
        // bank_upper_code starts at 1, so the first tap adds "upper".
        bank_daxie.onClick {
            if ((bank_upper_code % 2) == 0) {
                bank_daxie_check.setImageResource(R.mipmap.unchecked)
                arr.remove("upper")
            } else {
                bank_daxie_check.setImageResource(R.mipmap.select)
                arr.add("upper")
            }
            bank_upper_code++;
        }
        // bank_teshu_code starts at 1, so the first tap adds "special".
        bank_teshu.onClick {
            if ((bank_teshu_code % 2) == 0) {
                bank_teshu_check.setImageResource(R.mipmap.unchecked)
                arr.remove("special")
            } else {
                bank_teshu_check.setImageResource(R.mipmap.select)
                arr.add("special")
            }
            bank_teshu_code++;
        }
        // Same guards as the basic button: nothing happens without Keyword, and an empty arr only
        // shows a toast.
        bank_new_password.onClick {

            if (!Keyword.equals("")) {
                if (arr.isEmpty()) {
                    showToast("密码生成类型不能为空")
                } else {

                    // Index 1 tells NewPassword to write the result into url_ed_bank_password.
                    NewPassword(arr, bank_seek_num, Keyword, 1)
                    LogUtil.e("")
                }
            }
        }
        // Opens the dialog that names and reveals the next remark row.
        add_beizhu.onClick {
            AddBaseLineDialog()
        }
        // Removing row 1 shifts later rows up so that the visible rows stay contiguous from row 1.
        // With BaseLineNum 3, row 1 takes row 2's title and value and row 2 takes row 3's. Row 3
        // is then hidden, its value is cleared and the count drops to 2. The decrement runs
        // whatever the current count is.
        delete_1.onClick {
            LogUtil.e("click","1111111111$BaseLineNum")
            if (BaseLineNum == 3) {
                title_1.text = title_2.text
                url_info_1.text = url_info_2.text
                title_2.text = title_3.text
                url_info_2.text = url_info_3.text
                beizhu_3.visibility = View.GONE
                url_info_3.text = Editable.Factory.getInstance().newEditable("")
            } else if (BaseLineNum == 2) {
                title_1.text = title_2.text
                url_info_1.text = url_info_2.text
                beizhu_2.visibility = View.GONE
                url_info_2.text = Editable.Factory.getInstance().newEditable("")
            } else if (BaseLineNum == 1) {
                beizhu_1.visibility = View.GONE
                url_info_1.text = Editable.Factory.getInstance().newEditable("")
            }
            BaseLineNum--;
            // The count is now below 3, so the add button, hidden when the third row was added, is
            // shown again.
            add_beizhu.visibility = View.VISIBLE

        }
        // Removing row 2 only needs row 3 shifted up. With BaseLineNum 2, row 2 itself is hidden
        // and cleared.
        delete_2.onClick {
            LogUtil.e("click","2222222$BaseLineNum")

            if (BaseLineNum == 3) {
                title_2.text = title_3.text
                url_info_2.text = url_info_3.text
                beizhu_3.visibility = View.GONE
                url_info_3.text = Editable.Factory.getInstance().newEditable("")
            } else if (BaseLineNum == 2) {
                beizhu_2.visibility = View.GONE
                url_info_2.text = Editable.Factory.getInstance().newEditable("")
            }
            BaseLineNum--;
            add_beizhu.visibility = View.VISIBLE

        }
        // Row 3 is only visible when it is the last row, so it is hidden and cleared without
        // shifting anything.
        delete_3.onClick {
            LogUtil.e("click","333333333$BaseLineNum")

            beizhu_3.visibility = View.GONE
            add_beizhu.visibility = View.VISIBLE
            url_info_3.text = Editable.Factory.getInstance().newEditable("")
            BaseLineNum--;

        }

        // Builds the remark list from the visible rows. It then checks the required fields of the
        // active form, the remark values and the length limits, in that order. The first failure
        // shows a toast and returns. On success it calls SavePassWord in create mode or
        // UpdatePassword in edit mode.
        save_new_password.onClick {

            // This local shadows the field, so new basic entries are sent with type_id 1 whatever
            // the intent carried. New bank entries use a literal 2, and updates send no type_id.
            var type_id: Int = 1

            var infoMap1 = HashMap<String, String>()
            var infoMap2 = HashMap<String, String>()
            var infoMap3 = HashMap<String, String>()

             var list : ArrayList<Map<String, String>>


            // Only the first BaseLineNum rows are read, each as a map with "title" and "value"
            // keys holding trimmed text. For example, BaseLineNum 2 gives a list of two maps, for
            // rows 1 and 2.
            if (BaseLineNum == 3) {

                infoMap1.put("title", title_1.text.toString().trim())
                infoMap1.put("value", url_info_1.text.toString().trim())

                infoMap2.put("title", title_2.text.toString().trim())
                infoMap2.put("value", url_info_2.text.toString().trim())

                infoMap3.put("title", title_3.text.toString().trim())
                infoMap3.put("value", url_info_3.text.toString().trim())

                list  = arrayListOf(infoMap1, infoMap2, infoMap3)


            } else if (BaseLineNum == 2) {
                infoMap1.put("title", title_1.text.toString().trim())
                infoMap1.put("value", url_info_1.text.toString().trim())

                infoMap2.put("title", title_2.text.toString().trim())
                infoMap2.put("value", url_info_2.text.toString().trim())
                list  = arrayListOf(infoMap1, infoMap2)

            } else if (BaseLineNum == 1) {
                infoMap1.put("title", title_1.text.toString().trim())
                infoMap1.put("value", url_info_1.text.toString().trim())

                list  = arrayListOf(infoMap1)

            } else {
                // A count of 0, or any value outside 1 to 3, sends an empty pass_field list.
                list  = arrayListOf()

            }



            // The basic form requires title, account and password to be non-empty before any
            // remark or length checks run.
            if (type_password) {
                if (!url_ed_title.text.toString().equals("")) {
                    if (!url_ed_zhanghu.text.toString().equals("")) {
                        if (!url_ed_password.text.toString().equals("")) {
                            // Every visible remark row must have a value, and they are checked
                            // from row 1 upward. The three count branches below repeat the same
                            // length checks and map building.
                            if (BaseLineNum == 3) {
                                if (url_info_1.text.toString().isNotEmpty()) {
                                    if (url_info_2.text.toString().isNotEmpty()) {
                                        if (url_info_3.text.toString().isNotEmpty()) {


                                            // An empty pass_no creates a new entry whose map
                                            // includes type_id. Otherwise the entry is updated and
                                            // the map carries pass_no.
                                            if (pass_no.equals("")) {
                                                // Limits are checked on the untrimmed text in the
                                                // order title ≤ 30, account ≤ 50, password ≤ 32. A
                                                // 31-character title fails here even if the password
                                                // is also too long.
                                                if (url_ed_title.text.toString().length <= 30) {

                                                    if (url_ed_zhanghu.text.toString().length <= 50) {
                                                        if (url_ed_password.text.toString().length <= 32) {
                                                            val map: Map<String, Any> =

                                                                mapOf(
                                                                    "type_id" to type_id,
                                                                    "app_name" to url_ed_title.text.toString().trim(),
                                                                    "app_user" to url_ed_zhanghu.text.toString().trim(),
                                                                    "app_pwd" to url_ed_password.text.toString().trim(),
                                                                    "pass_field" to list,
                                                                    "app_url" to url_ed_dizhi.text.toString().trim()

                                                                )
                                                            SavePassWord(map, Keyword)

                                                        } else {
                                                            showToast("密码长度不能超过32位")
                                                            return@onClick
                                                        }
                                                    } else {
                                                        showToast("账号长度不能超过50位")
                                                        return@onClick
                                                    }
                                                } else {
                                                    showToast("标题长度不能超过30位")
                                                    return@onClick
                                                }
                                            } else {
                                                // Edit mode applies the same three limits but builds
                                                // the update map with pass_no in place of type_id.
                                                if (url_ed_title.text.toString().length <= 30) {
                                                    if (url_ed_zhanghu.text.toString().length <= 50) {
                                                        if (url_ed_password.text.toString().length <= 32) {
                                                            val map: Map<String, Any> = mapOf(
                                                                "app_name" to url_ed_title.text.toString().trim(),
                                                                "app_user" to url_ed_zhanghu.text.toString().trim(),
                                                                "app_pwd" to url_ed_password.text.toString().trim(),
                                                                "pass_field" to list,
                                                                "app_url" to url_ed_dizhi.text.toString(),
                                                                "pass_no" to pass_no
                                                            )
                                                            UpdatePassword(map, Keyword)
                                                        } else {
                                                            showToast("密码长度不能超过32位")
                                                            return@onClick
                                                        }
                                                    } else {
                                                        showToast("账号长度不能超过50位")
                                                        return@onClick
                                                    }
                                                } else {
                                                    showToast("标题长度不能超过30位")
                                                    return@onClick
                                                }
                                            }
                                        } else {
                                            showToast("备注内容不能为空")
                                            return@onClick
                                        }
                                    } else {
                                        showToast("备注内容不能为空")
                                        return@onClick
                                    }
                                } else {
                                    showToast("备注内容不能为空")
                                    return@onClick
                                }
                            } else if (BaseLineNum == 2) {
                                if (url_info_1.text.toString().isNotEmpty()) {
                                    if (url_info_2.text.toString().isNotEmpty()) {
                                        if (pass_no.equals("")) {
                                            if (url_ed_title.text.toString().length <= 30) {
                                                if (url_ed_zhanghu.text.toString().length <= 50) {
                                                    if (url_ed_password.text.toString().length <= 32) {
                                                        val map: Map<String, Any> =
                                                            mapOf(
                                                                "type_id" to type_id,
                                                                "app_name" to url_ed_title.text.toString().trim(),
                                                                "app_user" to url_ed_zhanghu.text.toString().trim(),
                                                                "app_pwd" to url_ed_password.text.toString().trim(),
                                                                "pass_field" to list,
                                                                "app_url" to url_ed_dizhi.text.toString()
                                                            )
                                                        SavePassWord(map, Keyword)
                                                    } else {
                                                        showToast("密码长度不能超过32位")
                                                        return@onClick
                                                    }
                                                } else {
                                                    showToast("账号长度不能超过50位")
                                                    return@onClick
                                                }
                                            } else {
                                                showToast("标题长度不能超过30位")
                                                return@onClick
                                            }
                                        } else {
                                            if (url_ed_title.text.toString().length <= 30) {
                                                if (url_ed_zhanghu.text.toString().length <= 50) {
                                                    if (url_ed_password.text.toString().length <= 32) {
                                                        val map: Map<String, Any> = mapOf(
                                                            "app_name" to url_ed_title.text.toString().trim(),
                                                            "app_user" to url_ed_zhanghu.text.toString().trim(),
                                                            "app_pwd" to url_ed_password.text.toString().trim(),
                                                            "pass_field" to list,
                                                            "app_url" to url_ed_dizhi.text.toString(),
                                                            "pass_no" to pass_no
                                                        )
                                                        UpdatePassword(map, Keyword)
                                                    } else {
                                                        showToast("密码长度不能超过32位")
                                                        return@onClick
                                                    }
                                                } else {
                                                    showToast("账号长度不能超过50位")
                                                    return@onClick
                                                }
                                            } else {
                                                showToast("标题长度不能超过30位")
                                                return@onClick
                                            }
                                        }
                                    } else {
                                        showToast("备注内容不能为空")
                                        return@onClick
                                    }
                                } else {
                                    showToast("备注内容不能为空")
                                    return@onClick
                                }
                            } else if (BaseLineNum == 1) {

                                if (url_info_1.text.toString().isEmpty()) {
                                    showToast("备注内容不能为空")
                                    return@onClick
                                } else {
                                    if (pass_no.equals("")) {
                                        if (url_ed_title.text.toString().length <= 30) {
                                            if (url_ed_zhanghu.text.toString().length <= 50) {
                                                if (url_ed_password.text.toString().length <= 32) {
                                                    val map: Map<String, Any> =
                                                        mapOf(
                                                            "type_id" to type_id,
                                                            "app_name" to url_ed_title.text.toString().trim(),
                                                            "app_user" to url_ed_zhanghu.text.toString().trim(),
                                                            "app_pwd" to url_ed_password.text.toString().trim(),
                                                            "pass_field" to list,
                                                            "app_url" to url_ed_dizhi.text.toString()
                                                        )
                                                    SavePassWord(map, Keyword)
                                                } else {
                                                    showToast("密码长度不能超过32位")
                                                    return@onClick
                                                }
                                            } else {
                                                showToast("账号长度不能超过50位")
                                                return@onClick
                                            }
                                        } else {
                                            showToast("标题长度不能超过30位")
                                            return@onClick
                                        }
                                    } else {
                                        if (url_ed_title.text.toString().length <= 30) {
                                            if (url_ed_zhanghu.text.toString().length <= 50) {
                                                if (url_ed_password.text.toString().length <= 32) {
                                                    val map: Map<String, Any> =
                                                        mapOf(
                                                            "app_name" to url_ed_title.text.toString().trim(),
                                                            "app_user" to url_ed_zhanghu.text.toString().trim(),
                                                            "app_pwd" to url_ed_password.text.toString().trim(),
                                                            "pass_field" to list,
                                                            "app_url" to url_ed_dizhi.text.toString(),
                                                            "pass_no" to pass_no
                                                        )
                                                    UpdatePassword(map, Keyword)
                                                } else {
                                                    showToast("密码长度不能超过32位")
                                                    return@onClick
                                                }
                                            } else {
                                                showToast("账号长度不能超过50位")
                                                return@onClick
                                            }

                                        } else {
                                            showToast("标题长度不能超过30位")
                                            return@onClick
                                        }
                                    }
                                }
                            } else {
                                if (pass_no.equals("")) {
                                    if (url_ed_title.text.toString().length <= 30) {
                                        if (url_ed_zhanghu.text.toString().length <= 50) {
                                            if (url_ed_password.text.toString().length <= 32) {
                                                val map: Map<String, Any> =
                                                    mapOf(
                                                        "type_id" to type_id,
                                                        "app_name" to url_ed_title.text.toString().trim(),
                                                        "app_user" to url_ed_zhanghu.text.toString().trim(),
                                                        "app_pwd" to url_ed_password.text.toString().trim(),
                                                        "pass_field" to list,
                                                        "app_url" to url_ed_dizhi.text.toString()
                                                    )
                                                SavePassWord(map, Keyword)
                                            } else {
                                                showToast("密码长度不能超过32位")
                                                return@onClick
                                            }
                                        } else {
                                            showToast("账号长度不能超过50位")
                                            return@onClick
                                        }
                                    } else {
                                        showToast("标题长度不能超过30位")
                                        return@onClick
                                    }

                                } else {
                                    if (url_ed_title.text.toString().length <= 30) {
                                        if (url_ed_zhanghu.text.toString().length <= 50) {
                                            if (url_ed_password.text.toString().length <= 32) {
                                                val map: Map<String, Any> = mapOf(
                                                    "app_name" to url_ed_title.text.toString().trim(),
                                                    "app_user" to url_ed_zhanghu.text.toString().trim(),
                                                    "app_pwd" to url_ed_password.text.toString().trim(),
                                                    "pass_field" to list,
                                                    "app_url" to url_ed_dizhi.text.toString(),
                                                    "pass_no" to pass_no
                                                )
                                                UpdatePassword(map, Keyword)
                                            } else {
                                                showToast("密码长度不能超过32位")
                                                return@onClick
                                            }
                                        } else {
                                            showToast("账号长度不能超过50位")
                                            return@onClick
                                        }
                                    } else {
                                        showToast("标题长度不能超过30位")
                                        return@onClick
                                    }
                                }

                            }

                        } else {
                            showToast("密码不能为空")
                            return@onClick
                        }
                    } else {
                        showToast("账户不能为空")
                        return@onClick
                    }
                } else {
                    showToast("标题不能为空")
                    return@onClick
                }
            }

            else {
                // The bank form requires card number, bank name and card password to be non-empty.
                // Phone, safe code, expiry and opening bank are optional and have no length limit.
                if (!url_ed_bank_no.text.toString().equals("")) {
                    if (!url_ed_bank_name.text.toString().equals("")) {
                        if (!url_ed_bank_password.text.toString().equals("")) {
                            // Remark checks follow the same pattern as the basic form. The limits
                            // differ: card number ≤ 30, bank name ≤ 50 and password ≤ 32.
                            if (BaseLineNum == 3) {
                                if (url_info_1.text.toString().isNotEmpty()) {
                                    if (url_info_2.text.toString().isNotEmpty()) {
                                        if (url_info_3.text.toString().isNotEmpty()) {


                                            if (pass_no.equals("")) {
                                                if (url_ed_bank_no.text.toString().length <= 30) {

                                                    if (url_ed_bank_name.text.toString().length <= 50) {
                                                        if (url_ed_bank_password.text.toString().length <= 32) {
                                                            // A new bank entry sends every bank field trimmed,
                                                            // with pass_field carrying the remark list built
                                                            // above.
                                                            val map: Map<String, Any> =

                                                                mapOf(
                                                                    "card_no" to url_ed_bank_no.text.toString()
                                                                        .trim(),
                                                                    "app_name" to url_ed_bank_name.text.toString()
                                                                        .trim(),
                                                                    "app_pwd" to url_ed_bank_password.text.toString()
                                                                        .trim(),
                                                                    "pass_field" to list,
                                                                    "type_id" to 2,
                                                                    "phone_no" to url_ed_bank_phone.text.toString()
                                                                        .trim(),
                                                                    "safe_code" to url_ed_bank_safe_no.text.toString()
                                                                        .trim(),
                                                                    "card_expire_time" to url_ed_bank_day.text.toString()
                                                                        .trim(),
                                                                    "opening_bank" to url_ed_bank_adress.text.toString()
                                                                        .trim()


                                                                )
                                                            SavePassWord(map, Keyword)

                                                        } else {
                                                            showToast("密码长度不能超过32位")
                                                            return@onClick
                                                        }
                                                    } else {
                                                        showToast("银行名称不能超过50位")
                                                        return@onClick
                                                    }
                                                } else {
                                                    showToast("银行卡号不能超过30位")
                                                    return@onClick
                                                }
                                            } else {
                                                // A bank update sends pass_no and the same fields as
                                                // creation, without type_id.
                                                if (url_ed_bank_no.text.toString().length <= 30) {
                                                    if (url_ed_bank_name.text.toString().length <= 50) {
                                                        if (url_ed_bank_password.text.toString().length <= 32) {
                                                            val map: Map<String, Any> = mapOf(
                                                                "pass_no" to pass_no,
                                                                "card_no" to url_ed_bank_no.text.toString()
                                                                    .trim(),

                                                                "app_pwd" to url_ed_bank_password.text.toString()
                                                                    .trim(),
                                                                "app_name" to url_ed_bank_name.text.toString()
                                                                    .trim(),

                                                                "phone_no" to url_ed_bank_phone.text.toString()
                                                                    .trim(),
                                                                "safe_code" to url_ed_bank_safe_no.text.toString()
                                                                    .trim(),
                                                                "card_expire_time" to url_ed_bank_day.text.toString()
                                                                    .trim(),
                                                                "opening_bank" to url_ed_bank_adress.text.toString()
                                                                    .trim(),
                                                                "pass_field" to list

                                                            )



                                                            UpdatePassword(map, Keyword)
                                                        } else {
                                                            showToast("密码长度不能超过32位")
                                                            return@onClick
                                                        }
                                                    } else {
                                                        showToast("银行名称不能超过50位")
                                                        return@onClick
                                                    }
                                                } else {
                                                    showToast("银行卡号不能超过30位")
                                                    return@onClick
                                                }
                                            }
                                        } else {
                                            showToast("备注内容不能为空")
                                            return@onClick
                                        }
                                    } else {
                                        showToast("备注内容不能为空")
                                        return@onClick
                                    }
                                } else {
                                    showToast("备注内容不能为空")
                                    return@onClick
                                }
                            } else if (BaseLineNum == 2) {
                                if (url_info_1.text.toString().isNotEmpty()) {
                                    if (url_info_2.text.toString().isNotEmpty()) {
                                        if (pass_no.equals("")) {
                                            if (url_ed_bank_no.text.toString().length <= 30) {
                                                if (url_ed_bank_name.text.toString().length <= 50) {
                                                    if (url_ed_bank_password.text.toString().length <= 32) {
                                                        // A new bank entry is sent with type_id 2.
                                                        val map: Map<String, Any> =
                                                            mapOf(
                                                                "card_no" to url_ed_bank_no.text.toString().trim(),
                                                                "app_name" to url_ed_bank_name.text.toString()
                                                                    .trim(),
                                                                "app_pwd" to url_ed_bank_password.text.toString()
                                                                    .trim(),
                                                                "pass_field" to list,
                                                                "type_id" to 2,
                                                                "phone_no" to url_ed_bank_phone.text.toString()
                                                                    .trim(),
                                                                "safe_code" to url_ed_bank_safe_no.text.toString()
                                                                    .trim(),
                                                                "card_expire_time" to url_ed_bank_day.text.toString()
                                                                    .trim(),
                                                                "opening_bank" to url_ed_bank_adress.text.toString()
                                                                    .trim()

                                                            )
                                                        SavePassWord(map, Keyword)
                                                    } else {
                                                        showToast("密码长度不能超过32位")
                                                        return@onClick
                                                    }
                                                } else {
                                                    showToast("银行名称不能超过50位")
                                                    return@onClick
                                                }
                                            } else {
                                                showToast("银行卡号不能超过30位")
                                                return@onClick
                                            }
                                        } else {
                                            if (url_ed_bank_no.text.toString().length <= 30) {
                                                if (url_ed_bank_name.text.toString().length <= 50) {
                                                    if (url_ed_bank_password.text.toString().length <= 32) {
                                                        val map: Map<String, Any> = mapOf(
                                                            "pass_no" to pass_no,
                                                            "card_no" to url_ed_bank_no.text.toString()
                                                                .trim(),
                                                            "app_pwd" to url_ed_bank_password.text.toString()
                                                                .trim(),
                                                            "app_name" to url_ed_bank_name.text.toString()
                                                                .trim(),
                                                            "phone_no" to url_ed_bank_phone.text.toString()
                                                                .trim(),
                                                            "safe_code" to url_ed_bank_safe_no.text.toString()
                                                                .trim(),
                                                            "card_expire_time" to url_ed_bank_day.text.toString()
                                                                .trim(),
                                                            "opening_bank" to url_ed_bank_adress.text.toString()
                                                                .trim(),
                                                            "pass_field" to list
                                                        )
                                                        UpdatePassword(map, Keyword)
                                                    } else {
                                                        showToast("密码长度不能超过32位")
                                                        return@onClick
                                                    }
                                                } else {
                                                    showToast("银行名称不能超过50位")
                                                    return@onClick
                                                }
                                            } else {
                                                showToast("银行卡号不能超过30位")
                                                return@onClick
                                            }
                                        }
                                    } else {
                                        showToast("备注内容不能为空")
                                        return@onClick
                                    }
                                } else {
                                    showToast("备注内容不能为空")
                                    return@onClick
                                }
                            } else if (BaseLineNum == 1) {

                                if (url_info_1.text.toString().isEmpty()) {
                                    showToast("备注内容不能为空")
                                    return@onClick
                                } else {
                                    if (pass_no.equals("")) {
                                        if (url_ed_bank_no.text.toString().length <= 30) {
                                            if (url_ed_bank_name.text.toString().length <= 50) {
                                                if (url_ed_bank_password.text.toString().length <= 32) {
                                                    val map: Map<String, Any> =
                                                        mapOf(
                                                            "card_no" to url_ed_bank_no.text.toString().trim(),
                                                            "app_name" to url_ed_bank_name.text.toString().trim(),
                                                            "app_pwd" to url_ed_bank_password.text.toString()
                                                                .trim(),
                                                            "pass_field" to list,
                                                            "type_id" to 2,
                                                            "phone_no" to url_ed_bank_phone.text.toString().trim(),
                                                            "safe_code" to url_ed_bank_safe_no.text.toString()
                                                                .trim(),
                                                            "card_expire_time" to url_ed_bank_day.text.toString()
                                                                .trim(),
                                                            "opening_bank" to url_ed_bank_adress.text.toString()
                                                                .trim()
                                                        )
                                                    SavePassWord(map, Keyword)

                                                } else {
                                                    showToast("密码长度不能超过32位")
                                                    return@onClick
                                                }
                                            } else {
                                                showToast("银行名称不能超过50位")
                                                return@onClick
                                            }
                                        } else {
                                            showToast("银行卡号不能超过30位")
                                            return@onClick
                                        }
                                    } else {
                                        if (url_ed_bank_no.text.toString().length <= 30) {
                                            if (url_ed_bank_name.text.toString().length <= 50) {
                                                if (url_ed_bank_password.text.toString().length <= 32) {
                                                    val map: Map<String, Any> =
                                                        mapOf(
                                                            "pass_no" to pass_no,
                                                            "card_no" to url_ed_bank_no.text.toString().trim(),
                                                            "app_pwd" to url_ed_bank_password.text.toString()
                                                                .trim(),
                                                            "app_name" to url_ed_bank_name.text.toString().trim(),
                                                            "phone_no" to url_ed_bank_phone.text.toString().trim(),
                                                            "safe_code" to url_ed_bank_safe_no.text.toString()
                                                                .trim(),
                                                            "card_expire_time" to url_ed_bank_day.text.toString()
                                                                .trim(),
                                                            "opening_bank" to url_ed_bank_adress.text.toString()
                                                                .trim(),
                                                            "pass_field" to list
                                                        )
                                                    UpdatePassword(map, Keyword)

                                                } else {
                                                    showToast("密码长度不能超过32位")
                                                    return@onClick
                                                }
                                            } else {
                                                showToast("银行名称不能超过50位")
                                                return@onClick
                                            }

                                        } else {
                                            showToast("银行卡号不能超过30位")
                                            return@onClick
                                        }
                                    }
                                }
                            } else {
                                if (pass_no.equals("")) {
                                    if (url_ed_bank_no.text.toString().length <= 30) {
                                        if (url_ed_bank_name.text.toString().length <= 50) {
                                            if (url_ed_bank_password.text.toString().length <= 32) {
                                                val map: Map<String, Any> =
                                                    mapOf(



                                                        "card_no" to url_ed_bank_no.text.toString().trim(),

                                                        "app_name" to url_ed_bank_name.text.toString().trim(),
                                                        "app_pwd" to url_ed_bank_password.text.toString().trim(),
                                                        "pass_field" to list,
                                                        "type_id" to 2,


                                                        "phone_no" to url_ed_bank_phone.text.toString().trim(),
                                                        "safe_code" to url_ed_bank_safe_no.text.toString().trim(),
                                                        "card_expire_time" to url_ed_bank_day.text.toString()
                                                            .trim(),
                                                        "opening_bank" to url_ed_bank_adress.text.toString()
                                                            .trim()


                                                    )
                                                SavePassWord(map, Keyword)

                                            } else {
                                                showToast("密码长度不能超过32位")
                                                return@onClick
                                            }
                                        } else {
                                            showToast("银行名称不能超过50位")
                                            return@onClick
                                        }
                                    } else {
                                        showToast("银行卡号不能超过30位")
                                        return@onClick
                                    }

                                } else {
                                    if (url_ed_bank_no.text.toString().length <= 30) {
                                        if (url_ed_bank_name.text.toString().length <= 50) {
                                            if (url_ed_bank_password.text.toString().length <= 32) {
                                                val map: Map<String, Any> = mapOf(
                                                    "pass_no" to pass_no,

                                                    "card_no" to url_ed_bank_no.text.toString().trim(),

                                                    "app_pwd" to url_ed_bank_password.text.toString().trim(),
                                                    "app_name" to url_ed_bank_name.text.toString().trim(),

                                                    "phone_no" to url_ed_bank_phone.text.toString().trim(),
                                                    "safe_code" to url_ed_bank_safe_no.text.toString().trim(),
                                                    "card_expire_time" to url_ed_bank_day.text.toString()
                                                        .trim(),
                                                    "opening_bank" to url_ed_bank_adress.text.toString()
                                                        .trim(),
                                                    "pass_field" to list
                                                )
                                                UpdatePassword(map, Keyword)

                                            } else {
                                                showToast("密码长度不能超过32位")
                                                return@onClick
                                            }
                                        } else {
                                            showToast("银行名称不能超过50位")
                                            return@onClick
                                        }
                                    } else {
                                        showToast("银行卡号不能超过30位")
                                        return@onClick
                                    }
                                }

                            }

                        } else {
                            showToast("银行卡密码不能为空")
                            return@onClick
                        }
                    } else {
                        showToast("银行名称不能为空")
                        return@onClick
                    }
                } else {
                    showToast("银行卡号不能为空")
                    return@onClick
                }
            }

        }

    }

    // Switches between the password form and the bank card form
    inner class ItemSelectedSetup :
        (__AdapterView_OnItemSelectedListener) -> Unit {
        /**
         * Registers the selection callback. It only switches which form is visible and sets
         * type_password. It leaves the generator lists, remark rows and typed text untouched, so
         * values entered in the hidden form are kept but not sent.
         */
        override fun invoke(listener: __AdapterView_OnItemSelectedListener) {
            listener.apply {
                onItemSelected { parent, view, position, id ->
                    (view as TextView?)?.textColor =
                        ContextCompat.getColor(this@AddPassWordActivity, R.color.color_000000)
                    // Position 0 is "基础密码" in dataList, so any other position shows the bank card
                    // form. The selected view is cast with a nullable type because the spinner may
                    // pass no view, and the text colour is only set when one exists.
                    if (position == 0) {
                        type_password = true
                        normal.visibility = View.VISIBLE
                        bank_info.visibility = View.GONE
                    } else {
                        normal.visibility = View.GONE
                        bank_info.visibility = View.VISIBLE
                        type_password = false
                    }
                }
            }
        }

    }

    /**
     * Close-icon handler that only dismisses the dialog it was built with, so the row count and
     * rows stay unchanged.
     */
    class AddBaseLineDialogClick(private val dialog: AlertDialog) : (View) -> Unit{
        override fun invoke(view: View) {
            dialog.dismiss()
        }

    }

    /**
     * Shows a dialog asking for a remark name. On confirm it puts the name into the next free
     * title, reveals rows up to that one and increments BaseLineNum. Confirming the third row
     * hides add_beizhu, which is how the count is held at 3.
     */
    private fun AddBaseLineDialog() {
        val builder = AlertDialog.Builder(this)
        val v = LayoutInflater.from(this).inflate(R.layout.dialog_add_baseline, null)// 得到加载view
// 加载自定义的布局文件
        builder.setView(v)
        // builder.show() both creates and displays the dialog, so the inflated views can be looked
        // up through the dialog right after this line.
        val dialog: AlertDialog = builder.show()
        val dialogWindow: Window? = dialog.window
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialogWindow!!.setBackgroundDrawableResource(android.R.color.transparent)

        val baseline_edittext = dialog.findViewById<EditText>(R.id.edittext)
        val baseline_add = dialog.findViewById<TextView>(R.id.qd_add)
        val baseline_close = dialog.findViewById<ImageView>(R.id.close)
        baseline_add!!.onClick {
            // Only zero length is rejected, so a name made of spaces is accepted.
            if (baseline_edittext!!.text.length == 0) {
                "请输入备注名称！".showToast()
            } else {
                // The slot follows the current count: 0 fills title_1, 1 fills title_2, and any
                // other value fills title_3. Only the title is set, and the value field keeps
                // whatever text it holds, which the delete handlers clear.
                if (BaseLineNum == 0) {
                    val title_1 = findViewById<TextView>(R.id.title_1)
                    title_1.text = baseline_edittext.text

                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                    BaseLineNum += 1
                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                } else if (BaseLineNum == 1) {
                    val title_2 = findViewById<TextView>(R.id.title_2)
                    title_2.text = baseline_edittext.text
                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                    BaseLineNum += 1
                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                } else {
                    // This branch fills the last slot, so after incrementing to 3 the add button
                    // is hidden.
                    val title_3 = findViewById<TextView>(R.id.title_3)
                    title_3.text = baseline_edittext.text
                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.VISIBLE
                    BaseLineNum += 1
                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.GONE
                }
                // The keyboard is hidden while the edit text is still attached, and then the
                // dialog is dismissed.
                hideInput(this, baseline_edittext)
                dialog.dismiss()
            }
        }
        // The close icon goes through AddBaseLineDialogClick, so closing changes nothing but the
        // dialog.
        baseline_close!!.onClick(block = AddBaseLineDialogClick(dialog))
        LogUtil.e("click", "添加@$BaseLineNum")
        val window = dialog.window
        // window and dialogWindow both come from dialog.window, so the attributes read here are
        // written back to the same window.
        window!!.setGravity(Gravity.CENTER)
        val lp = window.attributes
        // With centre gravity, y offsets the dialog 20 pixels from the centred position.
        lp.y = 20

        dialogWindow.attributes = lp
        // The dialog is already showing from builder.show(), so this call re-applies the window
        // changes on a visible dialog.
        dialog.show()
    }

    // 生成密码
    private fun NewPassword(arrInfo: ArrayList<String>, seekNum: Int, getKeyWord: String, index: Int) {
        // Sends the length and selected types, receives an encrypted generated password and puts
        // it into the password field of the form named by index (0 basic, anything else bank).
        // Callers guarantee a non-empty arrInfo and Keyword.
        LogUtil.e("arr_size", arrInfo.toString())
        LogUtil.e("seek", "$seekNum")


        // For example, length 10 with lower and upper serialises to
        // {"pwd_length":10,"pwd_type":["lower","upper"]}.
        val map = mapOf("pwd_length" to seekNum, "pwd_type" to arrInfo)


        //接口序列化值
        val str = Gson().toJson(map)

        LogUtil.e("json", str)


        // The JSON is encrypted with getKeyWord passed as both key arguments and sent as the
        // single "data" field, with the token in a header. setAssemblyEnabled(false) keeps
        // RxHttp's shared parameter assembly out of this request. lifeOnMain runs the callbacks on
        // the main thread and ties the subscription to this activity's lifecycle.
        RxHttp.postJson(NetWorkUtils.new_Password)
            .addHeader(
                "token", ConfigUtils.token
            ) // 设置请求头参数
            .add(
                "data",
                AESCBCUtil.encrypt(str, getKeyWord, getKeyWord)
            ) // 设置请求体参数
            .setAssemblyEnabled(false)
            .asClass(RxDateBean::class.java)
            .lifeOnMain(this)
            .subscribe({


                // 成功回调
                if (it.code == 200) {
                    // The response data is decrypted with the same key string used for the
                    // request, then parsed as RxGetPasswordBean to read new_pwd.
                    val decrypted = AESCBCUtil.decrypt(it.data, getKeyWord, getKeyWord)

                    // 获得账号信息
                    val generated: RxGetPasswordBean = Gson().fromJson(
                        decrypted,
                        RxGetPasswordBean::class.java
                    )


                    // Index 0 writes into the basic field and any other index into the bank field.
                    // In both cases the field is focused and the caret is moved to the end of the
                    // generated text.
                    if (index == 0){

                        url_ed_password.setText(
                            Editable.Factory.getInstance()
                                .newEditable(generated.new_pwd)
                        )
                        // Focus is requested so that the user can edit the generated password
                        // straight away.
                        findViewById<EditText>(R.id.url_ed_password).isFocusable = true
                        findViewById<EditText>(R.id.url_ed_password).isFocusableInTouchMode = true
                        findViewById<EditText>(R.id.url_ed_password).requestFocus()
                        findViewById<EditText>(R.id.url_ed_password).setSelection(
                            Editable.Factory.getInstance()
                                .newEditable(generated.new_pwd).length
                        )}else{

                        url_ed_bank_password.setText(
                            Editable.Factory.getInstance()
                                .newEditable(generated.new_pwd)
                        )
                        findViewById<EditText>(R.id.url_ed_bank_password).isFocusable = true
                        findViewById<EditText>(R.id.url_ed_bank_password).isFocusableInTouchMode = true
                        findViewById<EditText>(R.id.url_ed_bank_password).requestFocus()
                        findViewById<EditText>(R.id.url_ed_bank_password).setSelection(
                            Editable.Factory.getInstance()
                                .newEditable(generated.new_pwd).length
                        )

                    }





                } else if (it.code == 401) {
                    // A 401 opens LoginActivity with type "normal" and does not finish this
                    // activity.
                    startActivity<LoginActivity>("type" to "normal")

                } else {
                    "请重试！".showToast()
                }


            }, NewPasswordError)


    }

    // 获取秘钥
    private fun GetKeyWord() {

        // Create-mode key request with only the token header. A 200 stores the key, a 401 opens
        // login, and other codes are ignored, so Keyword stays empty.
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader(
                "token", ConfigUtils.token
            ) // 设置请求头参数
            .asClass(RxKeyWordBean::class.java).lifeOnMain(this)
            .subscribe({

                // 请求成功
                if (it.code == 200) {
                    // Keyword is not tp_key itself but the result of MD5Utils.MD5Encoder applied
                    // to it. That derived string is what every later encrypt and decrypt call
                    // uses.
                    Keyword = MD5Utils.MD5Encoder(it.data.tp_key)


                } else if (it.code == 401) {
                    startActivity<LoginActivity>("type" to "normal")

                }
            }, GetKeyWordIgnoredError)


    }

    //获取秘钥
    private fun GetKeyWord(passNo:String, type: Int) {
        // Edit-mode key request that, on success, chains the detail request. This ordering is
        // needed because the detail reply can only be decrypted once Keyword is set.
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader(
                "token", ConfigUtils.token
            ) // 设置请求头参数
            .asClass(RxKeyWordBean::class.java).lifeOnMain(this)
            .subscribe({

                // 请求成功
                if (it.code == 200) {
                    // The detail request passes the field type_id rather than the type parameter.
                    // initView calls this with type_id, so the two are equal.
                    Keyword = MD5Utils.MD5Encoder(it.data.tp_key)
                    // 发起查询密码请求
                     RequestpasswordDetil(passNo, Keyword, type_id)


                } else if (it.code == 401) {
                    startActivity<LoginActivity>("type" to "normal")

                }
            }, DetailKeyWordIgnoredError)


    }

    /**
     * 将修改后的密码数据加密后提交到服务器更新，成功后收起输入法并关闭页面
     */
    private fun UpdatePassword(hashMap: Map<String, Any>, keyWord: String) {
        val json = Gson().toJson(hashMap)
        // Sends the update map as encrypted JSON in "data" with the token header.
        RxHttp.postJson(NetWorkUtils.update_Password)
            .addHeader("token", ConfigUtils.token)
            .add("data", AESCBCUtil.encrypt(json, keyWord, keyWord))
            .asClass(RxResponseBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                // 201 means the update succeeded. The keyboard is then hidden for the basic and
                // remark fields and the activity finishes.
                if (it.code == 201) {
                    showToast("密码更新完成")
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_ed_password))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_ed_title))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_ed_zhanghu))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_info_1))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_info_2))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_info_3))
                    finish()
                } else {
                    // Any other code, 401 included, only shows the server's msg, so no login
                    // redirect happens here.
                    showToast(it.msg)
                }
            }, UpdatePasswordError)
    }

    /**
     *  存储密码到服务器，用于在编辑了全新的密码以后将数据打包加密保存到服务器
     */
    private fun SavePassWord(hashMap: Map<String, Any>, keyWord: String) {
        // The map is serialised with Gson, so pass_field goes out as a JSON array of title/value
        // objects.
        val json = Gson().toJson(hashMap)
        // The payload is encrypted once for this log line and again for the request body.
        LogUtil.e("save_data", AESCBCUtil.encrypt(json, keyWord, keyWord))
        RxHttp.postJson(NetWorkUtils.save_PassWord)
            .addHeader("token", ConfigUtils.token)
            .add("data", AESCBCUtil.encrypt(json, keyWord, keyWord))
            .setAssemblyEnabled(false)
            .asClass(RxResponseBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                // 201 means the entry was stored, and the activity closes. Other codes show the
                // server's msg and keep the form open.
                if (it.code == 201) {
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_ed_password))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_ed_title))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_ed_zhanghu))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_info_1))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_info_2))
                    this.hideInput(this.applicationContext, findViewById<EditText>(R.id.url_info_3))
                    finish()
                } else {
                    showToast(it.msg)
                }
            }, SavePassWordError
            )
    }

    // Fetches a saved entry from the server, decrypts it with the key word and fills
    // the form and the extra remark rows for either a password (typeid 1) or a bank card record.
    private fun RequestpasswordDetil(passNo: String, getKeyWord: String, typeid: Int) {
        // The entry id is appended directly to the detail path and the request carries only the
        // token header.
        val observable = RxHttp.get(NetWorkUtils.password_Detil + passNo).addHeader("token", ConfigUtils.token)
            .asClass(RxDateBean::class.java)
        observable.lifeOnMain(this)
            .subscribe(
                {
                    // The progress dialog from initView is cancelled first, whatever the response
                    // code.
                    cancelProgress()
                    if (it.code == 200) {
                        var relData = AESCBCUtil.decrypt(
                            it.data,
                            getKeyWord,
                            getKeyWord
                        )
                        // typeid 1 parses the basic shape into the basic fields. Any other value
                        // parses BankPassWordDetilBean and fills the bank fields.
                        if (typeid == 1) {
                            val mPassWordDetilBean = Gson().fromJson(relData, PassWordDetilBean::class.java)
                            findViewById<EditText>(R.id.url_ed_title).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mPassWordDetilBean.app_name
                                )
                            )
                            // Places the caret after the loaded title.
                            findViewById<EditText>(R.id.url_ed_title).setSelection(
                                Editable.Factory.getInstance().newEditable(
                                    mPassWordDetilBean.app_name
                                ).length
                            )
                            findViewById<EditText>(R.id.url_ed_zhanghu).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mPassWordDetilBean.app_user
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_password).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mPassWordDetilBean.app_pwd
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_password).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mPassWordDetilBean.app_pwd
                                )
                            )

                            findViewById<EditText>(R.id.url_ed_dizhi).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mPassWordDetilBean.app_url
                                )
                            )
                            var extension_aray: List<PassField> = mPassWordDetilBean.pass_field

                            // BaseLineNum takes the loaded count so that save and the delete and
                            // add handlers work with the restored rows. For example, two loaded
                            // fields give BaseLineNum 2, and the next added remark goes to row 3.
                            BaseLineNum = extension_aray.size

                            when {
                                // Three fields fill every row and hide the add button, matching
                                // the state the add dialog leaves after its third row.
                                extension_aray.size == 3 -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.GONE
                                    var title1 = extension_aray[0].title
                                    var title2 = extension_aray[1].title
                                    var title3 = extension_aray[2].title
                                    var info1 = extension_aray[0].value
                                    var info2 = extension_aray[1].value
                                    var info3 = extension_aray[2].value
                                    findViewById<TextView>(R.id.title_1).text = title1
                                    findViewById<TextView>(R.id.title_2).text = title2
                                    findViewById<TextView>(R.id.title_3).text = title3
                                    findViewById<EditText>(R.id.url_info_1).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info1
                                        )
                                    )
                                    findViewById<EditText>(R.id.url_info_2).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info2
                                        )
                                    )
                                    findViewById<EditText>(R.id.url_info_3).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info3
                                        )
                                    )
                                }
                                // Two fields show rows 1 and 2 and keep add_beizhu visible for a
                                // third.
                                extension_aray.size == 2 -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                                    var title1 = extension_aray[0].title
                                    var title2 = extension_aray[1].title
                                    var info1 = extension_aray[0].value
                                    var info2 = extension_aray[1].value
                                    findViewById<TextView>(R.id.title_1).text = title1
                                    findViewById<TextView>(R.id.title_2).text = title2
                                    findViewById<EditText>(R.id.url_info_1).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info1
                                        )
                                    )
                                    findViewById<EditText>(R.id.url_info_2).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info2
                                        )
                                    )
                                }
                                // One field shows row 1 only.
                                extension_aray.size == 1 -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                                    var title1 = extension_aray[0].title
                                    var info1 = extension_aray[0].value
                                    findViewById<TextView>(R.id.title_1).text = title1
                                    findViewById<EditText>(R.id.url_info_1).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info1
                                        )
                                    )
                                }
                                else -> {
                                    // An empty list hides every remark row and leaves the add
                                    // button visible.
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                                }
                            }

                        } else {
                            // The bank reply also carries card number, phone, safe code, expiry
                            // and opening bank, each copied into its own field.
                            val mBankPassWordDetilBean =
                                Gson().fromJson(relData, BankPassWordDetilBean::class.java)
                            findViewById<EditText>(R.id.url_ed_bank_name).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.app_name
                                )
                            )
                            // Places the caret after the loaded bank name.
                            findViewById<EditText>(R.id.url_ed_bank_name).setSelection(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.app_name
                                ).length
                            )
                            findViewById<EditText>(R.id.url_ed_bank_no).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.card_no
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_bank_password).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.app_pwd
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_bank_phone).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.phone_no
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_bank_safe_no).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.safe_code
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_bank_day).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.card_expire_time
                                )
                            )
                            findViewById<EditText>(R.id.url_ed_bank_adress).setText(
                                Editable.Factory.getInstance().newEditable(
                                    mBankPassWordDetilBean.opening_bank
                                )
                            )

                            var extension_aray: List<PassField> = mBankPassWordDetilBean.pass_field

                            // Restores the remark row count for the bank form the same way as for
                            // the basic form.
                            BaseLineNum = extension_aray.size

                            when {
                                extension_aray.size == 3 -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.GONE
                                    var title1 = extension_aray[0].title
                                    var title2 = extension_aray[1].title
                                    var title3 = extension_aray[2].title
                                    var info1 = extension_aray[0].value
                                    var info2 = extension_aray[1].value
                                    var info3 = extension_aray[2].value
                                    findViewById<TextView>(R.id.title_1).text = title1
                                    findViewById<TextView>(R.id.title_2).text = title2
                                    findViewById<TextView>(R.id.title_3).text = title3
                                    findViewById<EditText>(R.id.url_info_1).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info1
                                        )
                                    )
                                    findViewById<EditText>(R.id.url_info_2).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info2
                                        )
                                    )
                                    findViewById<EditText>(R.id.url_info_3).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info3
                                        )
                                    )
                                }
                                extension_aray.size == 2 -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                                    var title1 = extension_aray[0].title
                                    var title2 = extension_aray[1].title
                                    var info1 = extension_aray[0].value
                                    var info2 = extension_aray[1].value
                                    findViewById<TextView>(R.id.title_1).text = title1
                                    findViewById<TextView>(R.id.title_2).text = title2
                                    findViewById<EditText>(R.id.url_info_1).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info1
                                        )
                                    )
                                    findViewById<EditText>(R.id.url_info_2).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info2
                                        )
                                    )
                                }
                                extension_aray.size == 1 -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                                    var title1 = extension_aray[0].title
                                    var info1 = extension_aray[0].value
                                    findViewById<TextView>(R.id.title_1).text = title1
                                    findViewById<EditText>(R.id.url_info_1).setText(
                                        Editable.Factory.getInstance().newEditable(
                                            info1
                                        )
                                    )
                                }
                                else -> {
                                    findViewById<LinearLayout>(R.id.beizhu_1).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.beizhu_2).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.beizhu_3).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.add_beizhu).visibility = View.VISIBLE
                                }
                            }

                        }
                    } else if (it.code == 401) {
                        // A 401 opens login. The progress dialog was already cancelled at the top
                        // of the callback.
                        startActivity<LoginActivity>("type" to "normal")
                    } else {

                        cancelProgress()
                        showToast("请求失败，请重试")
                    }
                },
                {
                    // A transport or parsing failure, including a decrypt or Gson error thrown in
                    // the success callback, ends up here, cancels the progress dialog and shows a
                    // retry toast.
                    cancelProgress()
                    showToast("请求失败，请重试")
                }
            )
    }

}
