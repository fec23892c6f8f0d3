/*
 * Binds the list of saved password entries to rows and drives the per-row actions: open details,
 * toggle selection, delete and share. The `flage` field switches every row between browse mode and
 * multi-select mode, and `item.checked` holds the selection on the data objects themselves.
 * Sharing is a chain of server calls: the share dialog collects options, `GetKeyWord` fetches a
 * key, `UpLoadKeyword` sends the encrypted options, and `showConfirmDialog` shows the returned
 * link. From there, `GetShareData` can request mini-program share data under the same key.
 * Deleting goes through a confirmation dialog to `DeleteThisItem`, which removes the row only when
 * the server answers 204.
 */
package com.braratia.passwordmanager.adapter

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.App
import com.braratia.passwordmanager.bean.RxDateBean
import com.braratia.passwordmanager.bean.RxKeyWordBean
import com.braratia.passwordmanager.bean.RxResponseBean
import com.braratia.passwordmanager.bean.RxShareBean
import com.braratia.passwordmanager.bean.ShareMiniProgramBean
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.activity.PassWordDetilActivity
import com.braratia.passwordmanager.utils.AESCBCUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.CopyTextUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.MD5Utils
import com.braratia.passwordmanager.utils.ShareUtils
import com.braratia.passwordmanager.utils.showToast
import com.google.gson.Gson
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import rxhttp.wrapper.param.RxHttp

/**
 * Adapter over a caller-supplied mutable list, which it mutates in place when an entry is deleted.
 * Rows are rebound through `convert`, and the click listeners set there capture that row's `item`
 * and `position`.
 */
class AllPasswordListAdapter(context: Context, layoutId: Int, dataBean: MutableList<App>) :
    CommonAdapter<App>(context, layoutId, dataBean) {

    /**
     * Selection-mode switch read on every bind. When it changes, the owner must refresh the
     * adapter for rows to swap between the checkbox and the arrow.
     */
    var flage = false
    /**
     * Holds the MD5-derived share key from the latest `GetKeyWord` success. Each new share
     * overwrites it.
     */
    private var KeyWord = ""
    override fun convert(holder: ViewHolder, item: App, position: Int) {
        MD5Utils.MD5Encoder(item.pass_no)
        LogUtil.e("chuandi", datas.toString())
        holder.setText(R.id.tv_title, item.app_name)
        // In selection mode the checkbox replaces the right-hand arrow, and the row tap toggles
        // selection instead of navigating.
        if (flage) {
            holder.setVisible(R.id.checked, true)
            holder.setVisible(R.id.right, false)
        } else {
            holder.setVisible(R.id.checked, false)
            holder.setVisible(R.id.right, true)
        }
        LogUtil.e("标题111", item.app_name + "--" + item.checked)
        holder.setOnClickListener(R.id.top) {
            if (!flage) {
                val intent = Intent()
                intent.setClass(mContext, PassWordDetilActivity::class.java)
                // NEW_TASK is added because `mContext` is a plain `Context`, which may not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("id", item.pass_no)
                intent.putExtra("type", item.type_id)
                mContext.startActivity(intent)
            } else {
                if (item.checked) {
                    item.checked = false
                    LogUtil.e("ddd")
                    notifyDataSetChanged()
                } else {
                    item.checked = true
                    LogUtil.e("eee")
                    notifyDataSetChanged()
                }
                LogUtil.e("点击量")
            }
        }
        // The checkbox is driven only from `item.checked`, so its state survives view recycling.
        holder.setChecked(R.id.checked, item.checked)
        holder.setOnClickListener(R.id.delete) {
            showDeleteDialog(item.pass_no, position, datas)
        }
        holder.setOnClickListener(R.id.share) {
            showShareDialog(item.pass_no)
        }
    }

    private fun showShareDialog(passNo: String) {
        // Both locals are captured by the option click handlers below and read when Share is
        // tapped. The request therefore uses the last choice made, or the defaults: permanent
        // link, no transfer.
        var type = 4// 链接默认永久，1=10分钟，2=半小时，4=永久
        var zhuancunId = 0//是否转存
        val builder = AlertDialog.Builder(
            mContext
        )
        builder.setView(
            LayoutInflater.from(mContext).inflate(
                com.braratia.passwordmanager.R.layout.dialog_share,
                null
            )
        )
        // Views are looked up only after `show()`, since the dialog's content view is installed
        // when it is first shown.
        val dialog = builder.show()
        val window = dialog.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val ed_keyword = dialog.findViewById<EditText>(com.braratia.passwordmanager.R.id.ed_keyword)//验证密码

        val lay_1 = dialog.findViewById<LinearLayout>(com.braratia.passwordmanager.R.id.lay_1)//永久
        val lay_2 = dialog.findViewById<LinearLayout>(com.braratia.passwordmanager.R.id.lay_2)//10分钟
        val lay_3 = dialog.findViewById<LinearLayout>(com.braratia.passwordmanager.R.id.lay_3)//半小时
        val zhuancun = dialog.findViewById<LinearLayout>(com.braratia.passwordmanager.R.id.zhuancun)//转存
        val checked_zhuancun =
            dialog.findViewById<CheckBox>(com.braratia.passwordmanager.R.id.checked_zhuancun)//转存

        val ic_max = dialog.findViewById<ImageView>(com.braratia.passwordmanager.R.id.max_img)
        val ic_10min = dialog.findViewById<ImageView>(com.braratia.passwordmanager.R.id.min10_img)
        val ic_30min = dialog.findViewById<ImageView>(com.braratia.passwordmanager.R.id.min30_img)

        val close = dialog.findViewById<ImageView>(com.braratia.passwordmanager.R.id.close)//关闭
        close!!.onClick {
            dialog.dismiss()
        }
        // The three duration rows behave as radio buttons: the tapped row gets the selected icon,
        // the other two are reset, and `type` takes the matching code.
        lay_1!!.onClick {
            ic_max!!.setImageResource(com.braratia.passwordmanager.R.mipmap.select_dialog)
            ic_10min!!.setImageResource(com.braratia.passwordmanager.R.mipmap.singlechoice)
            ic_30min!!.setImageResource(com.braratia.passwordmanager.R.mipmap.singlechoice)
            type = 4
        }

        lay_2!!.onClick {
            ic_10min!!.setImageResource(com.braratia.passwordmanager.R.mipmap.select_dialog)
            ic_max!!.setImageResource(com.braratia.passwordmanager.R.mipmap.singlechoice)
            ic_30min!!.setImageResource(com.braratia.passwordmanager.R.mipmap.singlechoice)
            type = 1
        }
        lay_3!!.onClick {
            ic_30min!!.setImageResource(com.braratia.passwordmanager.R.mipmap.select_dialog)
            ic_10min!!.setImageResource(com.braratia.passwordmanager.R.mipmap.singlechoice)
            ic_max!!.setImageResource(com.braratia.passwordmanager.R.mipmap.singlechoice)
            type = 2
        }
        // Tapping the whole row toggles the checkbox and keeps `zhuancunId` in step with it, 1
        // when checked and 0 when not.
        zhuancun!!.onClick {
            if (checked_zhuancun!!.isChecked) {
                checked_zhuancun.isChecked = false
                zhuancunId = 0
            } else {
                checked_zhuancun.isChecked = true
                zhuancunId = 1
            }
        }
        val register = dialog.findViewById<TextView>(com.braratia.passwordmanager.R.id.share)
        register?.setOnClickListener {
            // Hides the soft keyboard before any request or toast.
            ed_keyword?.let { hideInput(mContext, it) }

            // VIP users only need a non-empty code. Non-VIP users must also keep the permanent
            // duration (`type` 4) and leave transfer unchecked. For example, a non-VIP user with
            // `type` 1 gets the "not VIP" toast and no request is sent.
            if (ConfigUtils.isVip) {
                if (ed_keyword!!.text.isNotEmpty()) {

                    GetKeyWord(passNo, type, ed_keyword.text.toString(), dialog, zhuancunId)

                } else {
                    "提取码不能为空".showToast()
                }
            } else {
                LogUtil.e("eee", type.toString())
                if (ed_keyword!!.text.isNotEmpty()) {
                    if (type == 2 || type == 1) {
                        "您还不是vip".showToast()
                    } else {
                        if (checked_zhuancun!!.isChecked) {
                            "非vip用户暂时不能转存".showToast()
                        } else {
                            GetKeyWord(passNo, type, ed_keyword.text.toString(), dialog, zhuancunId)
                        }
                    }
                } else {
                    "提取码不能为空".showToast()
                }
            }
        }
        // Centers the dialog and then shifts it by `y` = 20, applied relative to the centered
        // position.
        window.setGravity(Gravity.CENTER)
        val lp = window.attributes
        lp.y = 20
        window.attributes = lp
        dialog.show()
    }

    /**
     * First step of sharing: fetches a key with an empty JSON body. On code 200 its `tp_key` is
     * MD5-hashed and stored in `KeyWord`, then passed on to the upload. Any other code shows the
     * server message, and a failed request shows a retry toast.
     */
    private fun GetKeyWord(passNo: String, type: Int, viewPwd: String, dialog: AlertDialog, zhuancunId: Int) {
        RxHttp.postJson(NetWorkUtils.get_KeyWord)
            .setAssemblyEnabled(false)
            .addHeader("token", ConfigUtils.token).asClass(RxKeyWordBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rxKeyWordBean: RxKeyWordBean ->
                if (rxKeyWordBean.code == 200) {
                    KeyWord = MD5Utils.MD5Encoder(rxKeyWordBean.data.tp_key)
                    UpLoadKeyword(passNo, type, viewPwd, KeyWord, dialog, zhuancunId)

                } else {
                    rxKeyWordBean.msg.showToast()
                }
            }) { throwable: Throwable? -> "请求失败，请重试".showToast() }
    }

    /**
     * Serializes the share options to JSON and encrypts it with `key_word` as both key and IV. It
     * sends the result as the `data` field.
     */
    private fun UpLoadKeyword(
            passNo: String,
            type: Int,
            viewPwd: String,
            key_word: String,
            dialog: AlertDialog,
            zhuancunId: Int,
    ) {

        val map = mapOf(
                "pass_no" to passNo,
                "expire_type" to type,
                "view_pwd" to viewPwd,
                "is_move_save" to zhuancunId
        )
        val json = Gson().toJson(map)
        RxHttp.postJson(NetWorkUtils.share_Password)
            .addHeader("token", ConfigUtils.token)
            .add("data", AESCBCUtil.encrypt(json, key_word, key_word))
            .asClass(RxDateBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uploadDataBean: RxDateBean ->
                if (uploadDataBean.code == 201) {
                    dialog.dismiss()
                    LogUtil.e(
                        "分享数据",
                        AESCBCUtil.decrypt(uploadDataBean.data, key_word, key_word)
                    )
                    showConfirmDialog(
                        AESCBCUtil.decrypt(uploadDataBean.data, key_word, key_word),
                        key_word, passNo
                    )
                } else {
                    uploadDataBean.msg.showToast()
                }
            }) { throwable: Throwable? -> "请求失败，请重试".showToast() }
    }

    /**
     * Only the confirm action sends the delete. Cancel just closes the dialog.
     */
    private fun showDeleteDialog(passNo: String, position: Int, datas: MutableList<App>) {
        QMUIDialog.MessageDialogBuilder(mContext)
            .setTitle("确认删除")
            .setMessage("确定删除当前密码？")
            .addAction("取消") { dialog: QMUIDialog, index: Int ->
                dialog.dismiss()
            }
            .addAction("确定") { dialog: QMUIDialog, index: Int ->
                DeleteThisItem(passNo, dialog, position)
            }
            .show()
    }

    /**
     * `decrypt` is the decrypted JSON from the share upload. It is parsed into `RxShareBean` once
     * for display and again when copying. `keyWord` and `passNo` are kept for a later
     * `GetShareData` call.
     */
    private fun showConfirmDialog(
            decrypt: String,
            keyWord: String,
            passNo: String,
    ) {
        LogUtil.e("链接", decrypt)
        val builder = AlertDialog.Builder(
            mContext
        )
        builder.setView(
            LayoutInflater.from(mContext).inflate(
                com.braratia.passwordmanager.R.layout.dialog_url, null
            )
        )
        val dialog = builder.show()
        val window = dialog.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val url = dialog.findViewById<TextView>(com.braratia.passwordmanager.R.id.url_text)//链接
        url?.text = Gson().fromJson(decrypt, RxShareBean::class.java).url

        val copy = dialog.findViewById<TextView>(com.braratia.passwordmanager.R.id.copy)//复制
        copy?.setOnClickListener {
            CopyTextUtils.CopyText(mContext, Gson().fromJson(decrypt, RxShareBean::class.java).url)
            "复制成功".showToast()
            dialog.dismiss()
        }
        val weixin = dialog.findViewById<TextView>(com.braratia.passwordmanager.R.id.weixin)//分享
        weixin?.setOnClickListener {
            // Does not dismiss this dialog, so the user can still copy the link afterwards.
            GetShareData(keyWord, passNo)
        }
        val close = dialog.findViewById<ImageView>(com.braratia.passwordmanager.R.id.close)//关闭
        close!!.onClick {
            dialog.dismiss()
        }
        window.setGravity(Gravity.CENTER)
        val lp = window.attributes
        lp.y = 20
        window.attributes = lp
        dialog.show()
    }

    /**
     * Requests mini-program share content for `passNo` with fixed `type_id` 2 and `sort_id` 2. It
     * encrypts and decrypts with the key used for the share upload. On code 200 the decrypted JSON
     * fills `ShareMiniProgramBean`, whose fields go straight to `ShareUtils.shareMiniProgram`.
     */
    private fun GetShareData(
            key_word: String, passNo: String,
    ) {
        val map = mapOf(
                "type_id" to 2,
                "sort_id" to 2,
                "pass_no" to passNo,
        )
        val json = Gson().toJson(map)
        val encrypt = AESCBCUtil.encrypt(json, key_word, key_word)
        RxHttp.postJson(NetWorkUtils.shareData)
            .addHeader("token", ConfigUtils.token)
            .add("data", encrypt)
            .asClass(RxDateBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rxDateBean ->
                if (rxDateBean.code == 200) {
                    val decrypt = AESCBCUtil.decrypt(rxDateBean.data, key_word, key_word)
                    val shareMiniProgramBean = Gson().fromJson(
                        decrypt,
                        ShareMiniProgramBean::class.java
                    )
                    ShareUtils.shareMiniProgram(
                        shareMiniProgramBean.title,
                        shareMiniProgramBean.path,
                        shareMiniProgramBean.url,
                        shareMiniProgramBean.text,
                        shareMiniProgramBean.img_url
                    )
                } else {
                    rxDateBean.msg.showToast()
                }
            }) { throwable: Throwable? -> "请求失败，请重试".showToast() }
    }

    /**
     * Hides the soft keyboard for whichever window currently holds `view`.
     */
    fun hideInput(context: Context, view: View) {
        val imm = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)//从控件所在的窗口中隐藏
    }

    /**
     * Sends a GET with `passNo` appended to the delete endpoint. The confirmation dialog is
     * dismissed on success, on a non-204 code, and on a network error alike.
     */
    private fun DeleteThisItem(passNo: String, qmuidialog: QMUIDialog, position: Int) {
        RxHttp.get(NetWorkUtils.delete_Password + passNo)
            .addHeader("token", ConfigUtils.token)
            .asClass(RxResponseBean::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deleteDataBean: RxResponseBean ->
                LogUtil.e("delete", "${deleteDataBean.code}+${deleteDataBean.msg}")
                qmuidialog.dismiss()
                if (deleteDataBean.code == 204) {
                    LogUtil.e("delete", "删除+" + position.toString() + "+${datas.size}")
                    // Removes by the position captured at bind time, so the list must not have
                    // shifted since that row was last bound.
                    datas.removeAt(position)
                    notifyItemRemoved(position)
                    // Rebinds every row from the removed index on so that their captured positions
                    // move down by one. For example, deleting index 1 from 5 entries leaves 4
                    // entries, and rows 1 to 3 are rebound with indices 1 to 3.
                    notifyItemRangeChanged(position, itemCount)
                    LogUtil.e("delete", "删除+" + position.toString() + "+${datas.size}")
                } else {
                    deleteDataBean.msg.showToast()
                }
            }) { throwable: Throwable? ->
                qmuidialog.dismiss()
                "删除失败，请稍后再试！".showToast()
            }
    }

}
