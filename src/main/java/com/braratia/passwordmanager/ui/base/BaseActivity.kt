/*
 * Gives screens a shared base that sets up the immersive status bar and offers keyboard, progress
 * and dialog helpers. The bar is initialised in onCreate, again on each resume on EMUI 3.x, and
 * again on every configuration change. initImmersionBar also binds the bar to the R.id.view view,
 * so it only works once a layout containing that view is set.
 */
package com.braratia.passwordmanager.ui.base

import android.app.ProgressDialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.braratia.passwordmanager.R
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.OSUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

open class BaseActivity : AppCompatActivity() {
    /**
     * Created lazily by showProgress and then reused, so each activity holds at most one progress
     * dialog.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).init();
    }

    override fun onResume() {
        super.onResume()
        //EMUI 3.x 上每次恢复时重新初始化状态栏
        if (OSUtils.isEMUI3_x()) {
            ImmersionBar.with(this).init();
        }
    }

    fun initImmersionBar() {
        val mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarView(R.id.view);
        mImmersionBar.init();
    }

    fun hideInput(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden for the window that the given view is attached to.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ImmersionBar.with(this).init()
    }




    fun showProgress(message: String) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.setCancelable(false)
        }
        // The message is replaced on every call, so a second call while the dialog is showing
        // changes its text without showing it again.
        progressDialog!!.setMessage(message)
        if (!progressDialog!!.isShowing()) {
            progressDialog!!.show()
        }
    }

    fun cancelProgress() {
        // Does nothing if showProgress was never called or the dialog is already hidden.
        if (progressDialog != null && progressDialog!!.isShowing()) {
            progressDialog!!.cancel()
        }
    }

    fun showLockDialog(){
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("您的账号已被锁定，请联系客服：010-00000000")
            .addAction("确定",  QMUIDialogAction.ActionListener { dialog, index ->
                dialog.dismiss()
            }).show()
    }

}
