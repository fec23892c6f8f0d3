/*
 * Loads an image URL as a Bitmap through Glide, bound to the application context rather than any
 * screen, and delivers it to a callback.
 */
package com.braratia.passwordmanager.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.braratia.passwordmanager.application.BaseApplication

fun load(url:String,success:(Bitmap)->Unit){
    Glide.with(BaseApplication.context)
        .asBitmap()
        .load(url).into(object:CustomTarget<Bitmap>(){
            override fun onLoadCleared(placeholder: Drawable?) {

            }
            // Glide invokes this on the main thread once the bitmap is decoded.
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                success(resource)
            }
        })
}
