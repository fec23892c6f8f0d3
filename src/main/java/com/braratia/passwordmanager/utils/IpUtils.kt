/*
 * Finds the device's public IP address by asking several lookup services in turn over blocking
 * HTTP GETs. getIpAddress returns an empty string when there is no context or no active
 * connection, and otherwise starts at index 0. getOutNetIP queries one service and parses the
 * reply according to its index. On a non-200 code or any exception it recurses to the next index.
 */
package com.braratia.passwordmanager.utils

import android.content.Context
import android.net.ConnectivityManager

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

object IpUtils {

    /**
     * Order matters: the index into this array selects the parser in getOutNetIP. Entries 0 and 1
     * expect a script wrapping an object with a cip field, and entry 2 expects a plain JSON object
     * with an ip field.
     */
    private val platforms = arrayOf(
        "http://pv.sohu.com/cityjson",
        "http://pv.sohu.com/cityjson?ie=utf-8",
        "http://ip.chinaz.com/getip.aspx"
    )

    fun getIpAddress(context: Context?): String {
        if (context == null) {
            return ""
        }
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            val info = manager.activeNetworkInfo
            if (info != null && info.isConnected) {
                return getOutNetIP(context, 0)
            }
        } catch (e: Exception) {
        }
        return ""
    }

    fun getOutNetIP(context: Context,index: Int):String{
        if (index < platforms.size) {
            var httpConn: HttpURLConnection? = null
            try {
                val url = URL(platforms[index])
                httpConn = url.openConnection() as HttpURLConnection
                httpConn.requestMethod = "GET"
                httpConn.readTimeout = 5000
                httpConn.connectTimeout = 5000
                httpConn.doInput = true
                httpConn.useCaches = false
                // A non-200 code falls through to the next service after the finally block
                // disconnects.
                if (httpConn.responseCode == 200) {
                    val reader = BufferedReader(InputStreamReader(httpConn.inputStream, "UTF-8"))
                    val sb = StringBuilder()
                    var line: String? = null
                    while (reader.readLine().also { line = it } != null) {
                        sb.append(line)
                    }
                    reader.close()
                    LogUtil.e("ipdebug", sb.toString())
                    return when (index) {
                        0, 1 -> {
                            // Responses are JS wrapping a JSON object; extract the object part
                            val json = sb.substring(sb.indexOf("{"), sb.indexOf("}") + 1)
                            JSONObject(json).getString("cip")
                        }
                        2 -> {
                            JSONObject(sb.toString()).getString("ip")
                        }
                        else -> {
                            ""
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                httpConn?.disconnect()
            }
            // Reached after a failure; for example, a failure at index 2 gives index 3, which
            // equals platforms.size and returns an empty string.
            return getOutNetIP(context, index + 1)
        } else {
            return ""
        }
    }

}
