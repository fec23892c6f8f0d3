/*
 * Runs the app once, outside Android Studio, and leaves a screenshot of where it settles. main
 * sets two system properties before starting AppDriver through JUnitCore, and AppDriver reads
 * them, so that order matters. AppDriver points NetWorkUtils at the back end and launches
 * SplashActivity. It keeps building whichever activity the app starts next until no new one
 * appears. Last, it draws that screen, plus any showing dialog, into a PNG file under target.
 */
package com.braratia.passwordmanager.start

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.braratia.passwordmanager.network.NetWorkUtils
import com.braratia.passwordmanager.ui.activity.SplashActivity
import com.braratia.passwordmanager.utils.ConfigUtils
import com.braratia.server.StandInServer
import java.io.File
import java.net.Socket
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import kotlin.system.exitProcess

/**
 * Starts the app the way Android does, with Robolectric as its host: the application class, then
 * the launcher activity, following the app to the screen it lands on. Argument: "first" (nothing
 * stored yet) or "later" (the first-open flag already written). It uses the stand-in back end on
 * 127.0.0.1:8080 when one runs there, else starts one itself.
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val port = 8080
        val running = runCatching { Socket("127.0.0.1", port).close() }.isSuccess
        if (!running) StandInServer.start(port)
        System.setProperty("app.backend", "http://127.0.0.1:$port")
        System.setProperty("app.start", args.firstOrNull() ?: "first")
        // Running through JUnitCore lets RobolectricTestRunner build its sandbox. The system
        // properties set above reach it because it runs in the same JVM.
        val result = JUnitCore.runClasses(AppDriver::class.java)
        result.failures.forEach { println(it.trace) }
        // Robolectric leaves threads behind: end the process explicitly
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppDriver {
    @Test
    fun start() {
        val backend = System.getProperty("app.backend")
        // These fields are set before any activity is built, so every request and link the app
        // makes goes to the chosen back end.
        NetWorkUtils.Rx_IP = backend
        NetWorkUtils.agreement_service = "$backend/agreement/service"
        NetWorkUtils.agreement_privacy = "$backend/agreement/privacy"
        NetWorkUtils.vip_url = "$backend/vip/mobile"
        NetWorkUtils.downloadImg = "$backend/api/static/img/share/pic3.jpg"
        val app = ApplicationProvider.getApplicationContext<Context>()
        // the device has no outward network: the app's IP look-up stays on this machine
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val later = System.getProperty("app.start") == "later"
        if (later) {
            // commit() writes synchronously, so the flag is stored before SplashActivity reads it.
            app.getSharedPreferences(ConfigUtils.userPreferences, Context.MODE_PRIVATE).edit()
                .putBoolean(ConfigUtils.isFirstOpen(), false).commit()
        }
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 15_000
        var quiet = 0
        // The loop stops after 15 s of real time, or after 25 quiet rounds in a row. Each round
        // advances the main looper by 100 ms of simulated time and sleeps 40 ms, so settling takes
        // at least 2.5 s simulated and 1 s real. A newly started activity resets the count.
        while (System.currentTimeMillis() < end && quiet < 25) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            // Reading nextStartedActivity removes it from the queue, so each started intent is
            // built once.
            val next = shadowOf(screen.application).nextStartedActivity
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
                quiet = 0
            } else {
                quiet++
            }
            Thread.sleep(40)
        }
        // A dialog counts only while it is still showing.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("Screen shown: ${screen.javaClass.simpleName}" + (dialog?.let { " with a dialog" } ?: ""))
        val root = screen.window.decorView
        // Android's createBitmap rejects a zero width or height, so a view that has not been laid
        // out still gets a 1×1 bitmap.
        val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shot)
        root.draw(canvas)
        // A dialog has its own window and is not part of the activity's decor view, so it is drawn
        // separately, on top.
        dialog?.window?.decorView?.let { drawCentered(canvas, it, root) }
        // The name is, for example, target/start-first-SplashActivity.png, relative to the working
        // directory.
        val file = File("target/start-${if (later) "later" else "first"}-${screen.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun drawCentered(canvas: Canvas, view: View, root: View) {
        canvas.save()
        // For example, a root 1080 wide and a dialog 800 wide shift the drawing by 140. The
        // save/restore pair keeps that shift off any later drawing.
        canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
        view.draw(canvas)
        canvas.restore()
    }
}
