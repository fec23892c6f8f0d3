/*
 * Collects feedback text, an optional phone number and up to three gallery photos, then posts them
 * as one multipart form. Tapping an empty image slot opens the EasyPhotos picker with request code
 * 101, and onActivityResult appends the picked photos to selectedPhotoList before showContent
 * redraws the three slots and their delete badges. Delete badges remove an entry and shift later
 * photos left, so list index 0, 1, 2 always lines up with img_1, img_2, img_3. Submit turns each
 * photo into a File, checks the inputs and hands everything to AdvaceBack, whose response code
 * decides whether to finish, go to login or show a toast.
 */
package com.braratia.passwordmanager.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText

import com.bumptech.glide.Glide
import com.braratia.passwordmanager.R
import com.braratia.passwordmanager.bean.ResponseBean
import com.braratia.passwordmanager.engine.GlideEngine
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.base.BaseActivity
import com.braratia.passwordmanager.utils.BitmapUtil
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.passwordmanager.utils.LogUtil
import com.braratia.passwordmanager.utils.showToast
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.qmuiteam.qmui.kotlin.onClick
import com.rxjava.rxlife.lifeOnMain

import java.io.File

import kotlinx.android.synthetic.main.activity_feedback.*

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

/**
 * Every slot, badge and the submit button share this activity as their listener, so all clicks are
 * routed by view id in onClick.
 */
class FeedBackActivity:BaseActivity() ,View.OnClickListener {

    /**
     * Picked photos in display order; its size tells which slot is the add target, e.g. size 1
     * means img_2 opens the picker.
     */
    private val selectedPhotoList = ArrayList<Photo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initView()
    }

    private fun initView(){

        initImmersionBar()
        back.onClick {  finish() }
        title_text.text = "意见反馈"
        // Using only the multi-line flag, then turning off single-line mode and horizontal
        // scrolling, makes long feedback wrap instead of scrolling sideways.
        url_report_edit.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
        url_report_edit.setSingleLine(false)
        url_report_edit.setHorizontallyScrolling(false)
        // Only the slots and submit get listeners here; the delete badges img1_1 to img3_3 get
        // theirs in showContent once photos exist.
        img_1.setOnClickListener(this)
        img_2.setOnClickListener(this)
        img_3.setOnClickListener(this)
        submit.setOnClickListener (this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.img_1 -> {
                // With no photos, img_1 is the add target and may pick up to 3; otherwise it
                // previews the first photo.
                if (selectedPhotoList.size==0){
                    // Request code 101 is the one onActivityResult matches to read the picked
                    // photos.
                    EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.braratia.passwordmanager.fileprovider")
                        .setCount(3)
                        .setPuzzleMenu(false)
                        .setCleanMenu(false)
                        .start(101)
                }else{
                    // PreviewActivity receives the URI path string under the key photo, not the
                    // Uri itself.
                    startActivity<PreviewActivity>("photo" to selectedPhotoList[0].uri.path)
                    val photo_uri = selectedPhotoList.get(0).uri
                    LogUtil.e("uri_photo", photo_uri.path)
                    LogUtil.e("photo", selectedPhotoList.get(0).path)
                    LogUtil.e("photo", selectedPhotoList.get(0).toString())

                }
            }
            // Removing index 0 shifts the rest left: with 3 photos, old photos 2 and 3 become
            // indices 0 and 1, are reloaded into img_1 and img_2, and img_3 turns back into the
            // add image.
            R.id.img1_1-> {//删除图片1
                if (selectedPhotoList.size == 3) { //3张时候
                    selectedPhotoList.removeAt(0)
                    Glide.with(applicationContext).load(selectedPhotoList[0].uri)
                        .into(img_1)
                    Glide.with(applicationContext).load(selectedPhotoList[1].uri)
                        .into(img_2)
                    img3_3.visibility = View.GONE
                    img_3.setImageResource(R.mipmap.tianjiatupian)
                    img_3.setOnClickListener(this)

                } else if (selectedPhotoList.size == 2) { //2张时候
                    selectedPhotoList.removeAt(0)
                    Glide.with(applicationContext).load(selectedPhotoList[0].uri)
                        .into(img_1)

                    img2_2.visibility = View.GONE
                    img3_3.visibility = View.GONE
                    img_2.setImageResource(R.mipmap.tianjiatupian)
                    // With one photo left, slot 3 is blanked white so only slot 2 offers adding.
                    img_3.setImageResource(R.color.color_FFFFFF)
                    img_2.setOnClickListener(this)
                } else if (selectedPhotoList.size == 1) { //1张时候
                    selectedPhotoList.removeAt(0)
                    img_1.setImageResource(R.mipmap.tianjiatupian)
                    img_2.setImageResource(R.color.color_FFFFFF)
                    img_3.setImageResource(R.color.color_FFFFFF)
                    img_1.setOnClickListener(this)
                    img1_1.visibility = View.GONE
                    img2_2.visibility = View.GONE
                    img3_3.visibility = View.GONE

                } else if (selectedPhotoList.size == 0) {//0张时候
                    img_1.setOnClickListener(this)
                    img_1.setImageResource(R.mipmap.tianjiatupian)
                    img_2.setImageResource(R.color.color_FFFFFF)
                    img_3.setImageResource(R.color.color_FFFFFF)
                    img1_1.visibility = View.GONE
                    img2_2.visibility = View.GONE
                    img3_3.visibility = View.GONE

                }
            }
            R.id.img_2 -> {
                // With one photo held the picker is capped at 2 so the total stays at most 3; with
                // 2 or 3 photos it previews the second, and with none the tap does nothing.
                if (selectedPhotoList.size==1) {
                    EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.braratia.passwordmanager.fileprovider")
                        .setCount(2)
                        .setPuzzleMenu(false)
                        .setCleanMenu(false)
                        .start(101)
                    LogUtil.e("获取了")
                }else if (selectedPhotoList.size > 1){
                    startActivity<PreviewActivity>("photo" to selectedPhotoList[1].uri.path)
                    LogUtil.e("点击了")
                }
            }
            // With 3 photos, removing index 1 moves photo 3 into slot 2; with 2 photos only photo
            // 1 remains. Other sizes are ignored.
            R.id.img2_2-> {
                if (selectedPhotoList.size == 3) { //3张时候
                    selectedPhotoList.removeAt(1)
                    Glide.with(applicationContext).load(selectedPhotoList[0].uri)
                        .into(img_1)
                    Glide.with(applicationContext).load(selectedPhotoList[1].uri)
                        .into(img_2)
                    img_3.setOnClickListener(this)
                    img3_3.visibility = View.GONE
                    img_3.setImageResource(R.mipmap.tianjiatupian)

                } else if (selectedPhotoList.size == 2) { //2张时候
                    selectedPhotoList.removeAt(1)
                    Glide.with(applicationContext).load(selectedPhotoList[0].uri)
                        .into(img_1)

                    img2_2.visibility = View.GONE
                    img3_3.visibility = View.GONE
                    img_2.setOnClickListener(this)
                    img_2.setImageResource(R.mipmap.tianjiatupian)
                    img_3.setImageResource(R.color.color_FFFFFF)
                }
            }
            R.id.img_3-> {
                // Two filled slots leave room for exactly one more pick; with 3 photos the tap
                // previews the third, and with fewer than 2 it does nothing.
                if (selectedPhotoList.size==2) {
                    EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.braratia.passwordmanager.fileprovider")
                        .setCount(1)
                        .setPuzzleMenu(false)
                        .setCleanMenu(false)
                        .start(101)
                }else{
                    if (selectedPhotoList.size==3){
                    startActivity<PreviewActivity>("photo" to selectedPhotoList[2].uri.path)
                    }
                }
            }
            // showContent makes this badge visible only when 3 photos are held, and every delete
            // branch hides it again, so index 2 exists whenever it can be tapped.
            R.id.img3_3-> {
                selectedPhotoList.removeAt(2)
                Glide.with(applicationContext).load(selectedPhotoList[0].uri)
                    .into(img_1)
                Glide.with(applicationContext).load(selectedPhotoList[1].uri)
                    .into(img_2)
                img3_3.visibility = View.GONE
                img_3.setImageResource(R.mipmap.tianjiatupian)
                img_3.setOnClickListener(this)
            }
            R.id.submit -> {
                // Each photo is decoded to a Bitmap and written out as a File; a photo where
                // either step returns null is skipped, so files can hold fewer entries than the
                // list.
                var files = ArrayList<File>()
                files.clear()
                for (i in 0 until selectedPhotoList.size) {
                    var bitmap: Bitmap? =
                        BitmapUtil.getBitmapFromUri(applicationContext, selectedPhotoList.get(i).uri)
                    if (bitmap != null) {
                        val f = BitmapUtil.getImageGalleryFile(
                            applicationContext,
                            bitmap
                        )
                        if (f != null) {

                            files.add(f)
                        }
                    }

                }
                // Feedback text is required; an empty field stops here with a toast and no
                // request.
                if (url_report_edit.text.toString().length == 0) {
                    showToast("请输入反馈内容")
                    return
                }
                // An empty phone field is allowed and is sent as an empty contact value.
                if (url_phone_num.text.toString().length== 0){

                    showProgress("正在上传...")
                    AdvaceBack(url_report_edit.text.toString(), "", files)
                }else{
                    // Accepts 11 digits starting with 1 and a second digit from 3 to 9:
                    // 13812345678 passes, 12812345678 fails on the second digit, and a 10-digit
                    // number fails on length.
                    var phone_num_pat =
                        Regex(pattern = "^1[3456789][0-9]{9}$")
                    var phone = findViewById<EditText>(R.id.url_phone_num).text.toString()
                    if (phone_num_pat.matches(phone)){
                        showProgress("正在上传...")
                        AdvaceBack(url_report_edit.text.toString(), url_phone_num.text.toString(), files)
                    }else{
                        showToast("请输入正确的手机号码！")
                    }
                }
            }
        }
    }

    /**
     * Posts a form with the token header, content, contact and every file under the photos field,
     * and parses the reply into ResponseBean. lifeOnMain delivers the result on the main thread
     * and ties the subscription to this activity's lifecycle.
     */
    private fun AdvaceBack(contant:String ,phone :String , pics:  ArrayList<File>){
        var params:HashMap<String,String> = HashMap()

        params["content"]= contant
        params["contact"] = phone


        RxHttp.postForm(NetWorkUtils.uploade_feedback)
            .addHeader("token",ConfigUtils.token)
            .add("content",contant)
            .add("contact",phone)
            .addFile("photos",pics)
            .asClass(ResponseBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                // 201 counts as success and closes the screen; 401 opens LoginActivity with type
                // normal while this screen stays open; any other code shows the server's msg.
                if (it.code==201){

                    finish()
                }else if (it.code==401){

                    startActivity<LoginActivity>("type" to "normal")
                }else{
                    showToast(it.msg)
                }
                // The progress shown before the call is dismissed on every outcome, success here
                // and failure in the error callback.
                cancelProgress()
            }, {
                // Network and parsing errors end here with a generic retry toast.
                cancelProgress()
                showToast("请求失败，请重试")
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks and other request codes fall through to super.
        if (RESULT_OK == resultCode) when (requestCode) {
            // Picked photos are appended to the ones already held; the setCount caps of 3, 2 and 1
            // passed per slot match the free slots.
            101 -> {
                val resultPhotos =
                    data!!.getParcelableArrayListExtra<Photo>("keyOfEasyPhotosResult")
                selectedPhotoList.addAll(resultPhotos!!)
                // Returning here skips super for a result this activity has already handled.
                showContent()
                return
            }
            else -> {
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Redraws the slots from the list size: filled slots load their URIs with Glide and show their
     * delete badge, the next slot shows the add image, and any later slot is blanked white. An
     * empty list leaves the views as they are.
     */
    private fun showContent(){
        if (selectedPhotoList.isEmpty()) return
        if (selectedPhotoList.size == 3) { //3张时候
            img1_1.visibility = View.VISIBLE
            img2_2.visibility = View.VISIBLE
            img3_3.visibility = View.VISIBLE
            img1_1.setOnClickListener(this)
            img2_2.setOnClickListener(this)
            img3_3.setOnClickListener(this)
            Glide.with(applicationContext).load(selectedPhotoList[0].uri)
                .into(img_1)
            Glide.with(applicationContext).load(selectedPhotoList[1].uri)
                .into(img_2)
            Glide.with(applicationContext).load(selectedPhotoList[2].uri)
                .into(img_3)
        } else if (selectedPhotoList.size == 2) { //2张时候
            img1_1.visibility = View.VISIBLE
            img2_2.visibility = View.VISIBLE
            img3_3.visibility = View.GONE
            img1_1.setOnClickListener(this)
            img2_2.setOnClickListener(this)
            Glide.with(applicationContext).load(selectedPhotoList[0].uri)
                .into(img_1)
            Glide.with(applicationContext).load(selectedPhotoList[1].uri)
                .into(img_2)
            // With two photos, slot 3 becomes the add target; its click listener has been in place
            // since initView.
            img_3.setImageDrawable(resources.getDrawable(R.mipmap.tianjiatupian))
        } else if (selectedPhotoList.size == 1) { //1张时候
            Glide.with(applicationContext).load(selectedPhotoList[0].uri)
                .into(img_1)
            img_2.setImageDrawable(resources.getDrawable(R.mipmap.tianjiatupian))
            img1_1.visibility = View.VISIBLE
            img2_2.visibility = View.GONE
            img3_3.visibility = View.GONE
            img_2.setOnClickListener(this)
            img1_1.setOnClickListener(this)
            // With one photo, slot 3 is blanked so only slot 2 looks tappable for adding.
            img_3.setImageDrawable(resources.getDrawable(R.color.color_FFFFFF))
        }

    }




}
