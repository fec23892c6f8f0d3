package com.braratia.passwordmanager.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.showToast
import com.gyf.immersionbar.ImmersionBar
import com.qmuiteam.qmui.kotlin.onClick
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_add_passwork.*
import org.jetbrains.anko.textColor
import org.jetbrains.anko.sdk25.coroutines.__AdapterView_OnItemSelectedListener
import org.jetbrains.anko.sdk25.coroutines.onItemSelected

class AddPassWordActivity : BaseActivity() {

    /**
     * Starts true to match the password form, which is spinner position 0.
     */
    private var type_password = true

    object NewPasswordError : Consumer<Throwable>{
        override fun accept(t: Throwable) {
            showToast("请重试！")
        }
    }

    /**
     * Ignores the error on purpose, so a failed keyword lookup leaves the screen as it is with no
     * toast.
     */
    object GetKeyWordIgnoredError : Consumer<Throwable>{
        override fun accept(t: Throwable) {

        }
    }

    object UpdatePasswordError : Consumer<Throwable>{
        override fun accept(t: Throwable) {
            showToast("密码更新失败")
        }
    }
    object SavePassWordError : Consumer<Throwable>{
        override fun accept(t: Throwable) {

        }
    }

    object GetKeyWordIgnoredErrorSecond : Consumer<Throwable>{
        override fun accept(t: Throwable) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_passwork)
        initView()
    }

    private fun initView() {
        //initBar
        ImmersionBar.with(this).titleBar(R.id.addtitle).statusBarDarkFont(true).init()

        //click
        addBackview.onClick {
            finish()
        }

        // The listener is built inside the activity because it flips the forms and type_password
        // on the activity itself.
        Spinenr.onItemSelected(ItemSelectedSetup())

    }

    // Switches between the password form and the bank card form
    inner class ItemSelectedSetup :
        (__AdapterView_OnItemSelectedListener) -> Unit {
        override fun invoke(p1: __AdapterView_OnItemSelectedListener) {
            p1.apply {
                onItemSelected { parent, view, position, id ->
                    (view as TextView).textColor =
                        ContextCompat.getColor(this@AddPassWordActivity, R.color.color_000000)
                    // Position 0 shows the password form and sets type_password; every other
                    // position shows the bank card form, so any entry added to the spinner behaves
                    // as a bank card.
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
     * Closes the dialog it was built with and nothing else, whichever view is clicked.
     */
    class AddBaseLineDialogClick(private val dialog: AlertDialog) : (View) -> Unit{
        override fun invoke(p1: View) {
            dialog.dismiss()
        }

    }


}
