// A small replacement of Anko's internals (org.jetbrains.anko.internals): builds the Intent with
// its extras and starts the activity.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

object AnkoInternals {

    /**
     * Non-Serializable values throw here; Anko also takes Parcelables.
     */
    private fun createIntent(ctx: Context, clazz: Class<out Any>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        // the app passes strings and numbers: all Serializable, and read back by their own type
        for ((key, value) in params) intent.putExtra(key, value as Serializable?)
        return intent
    }

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }
}
