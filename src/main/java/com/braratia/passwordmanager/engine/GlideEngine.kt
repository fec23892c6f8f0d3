/*
 * Adapts Glide to the EasyPhotos ImageEngine interface, so that library's image loading runs
 * through Glide. One shared instance is handed out by getInstance. Three methods start a Glide
 * request bound to the given context and write the result into the target view. getCacheBitmap
 * instead waits for the decoded bitmap and returns it.
 */
package com.braratia.passwordmanager.engine

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.huantansheng.easyphotos.engine.ImageEngine

class GlideEngine private constructor() : ImageEngine {
    companion object {
        /**
         * Null until the first getInstance call; after that it holds the one shared engine.
         */
        private var instance: GlideEngine? = null

        // Lazily created singleton, double-checked under the class lock
        fun getInstance(): GlideEngine {
            if (instance == null) {
                synchronized(GlideEngine::class.java) {
                    if (instance == null) {
                        instance = GlideEngine()
                    }
                }
            }
            // Kotlin cannot smart-cast a mutable property, so the elvis turns the nullable field
            // into a non-null return; the block above has already set it by this point.
            return instance ?: throw NullPointerException()
        }
    }

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context)
            .load(uri)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    /**
     * asBitmap decodes a still bitmap, so an animated GIF shows as a single static frame instead
     * of playing.
     */
    override fun loadGifAsBitmap(context: Context, gifUri: Uri, imageView: ImageView) {
        Glide.with(context)
            .asBitmap()
            .load(gifUri)
            .into(imageView)
    }

    override fun loadGif(context: Context, gifUri: Uri, imageView: ImageView) {
        Glide.with(context)
            .asGif()
            .load(gifUri)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    @Throws(Exception::class)
    override fun getCacheBitmap(context: Context, uri: Uri, width: Int, height: Int): Bitmap {
        // submit with an explicit width and height returns a future; get blocks the calling thread
        // until the bitmap is ready and rethrows load failures, which is why the method is marked
        // @Throws.
        return Glide.with(context).asBitmap().load(uri).submit(width, height).get()
    }
}
