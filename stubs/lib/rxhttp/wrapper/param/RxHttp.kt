// A small replacement of the RxHttp library (rxhttp.wrapper.param.RxHttp): builds a GET, JSON or
// form request, sends it with OkHttp off the main thread and parses the answer body with Gson.
package rxhttp.wrapper.param

import com.braratia.passwordmanager.network.NetWorkUtils
import com.google.gson.Gson
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.IOException
import java.net.URLConnection

/**
 * Collects fields, headers and files through chained calls. asClass sends the request only when
 * subscribed, on the io scheduler: GET fields go in the query, JSON posts them as one object, and
 * form posts become multipart once files exist.
 */
class RxHttp private constructor(private val method: String, private val path: String) {
    private val fields = LinkedHashMap<String, Any?>()
    private val files = ArrayList<Pair<String, File>>()
    private val headers = Headers.Builder()

    fun add(key: String, value: Any?): RxHttp {
        fields[key] = value
        return this
    }

    fun addHeader(key: String, value: String): RxHttp {
        headers.add(key, value)
        return this
    }

    fun addFile(key: String, fileList: List<File>): RxHttp {
        fileList.forEach { files.add(key to it) }
        return this
    }

    // Turns the common parameters on or off; none are configured, so nothing changes.
    fun setAssemblyEnabled(enabled: Boolean): RxHttp = this

    fun <T : Any> asClass(type: Class<T>): Observable<T> =
        Observable.fromCallable { execute(type) }.subscribeOn(Schedulers.io())

    private fun <T> execute(type: Class<T>): T {
        client.newCall(buildRequest()).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // The body is parsed whatever the status code, unlike RxHttp, which throws
            // HttpStatusCodeException on an unsuccessful response; here only a null parse fails,
            // as from an empty body.
            return gson.fromJson(body, type)
                ?: throw IOException("HTTP ${response.code}: empty answer from ${response.request.url}")
        }
    }

    private fun buildRequest(): Request {
        // Relative paths follow the default domain as it is at request time.
        val url = if (path.startsWith("http://") || path.startsWith("https://")) path else NetWorkUtils.Rx_IP + path
        val builder = Request.Builder().headers(headers.build())
        when (method) {
            GET -> {
                val httpUrl = url.toHttpUrl().newBuilder()
                fields.forEach { (key, value) -> httpUrl.addQueryParameter(key, value?.toString()) }
                builder.url(httpUrl.build()).get()
            }
            JSON -> builder.url(url).post(gson.toJson(fields).toRequestBody("application/json; charset=utf-8".toMediaType()))
            else -> builder.url(url).post(formBody())
        }
        return builder.build()
    }

    private fun formBody(): RequestBody {
        if (files.isEmpty()) {
            val form = FormBody.Builder()
            fields.forEach { (key, value) -> form.add(key, value?.toString().orEmpty()) }
            return form.build()
        }
        val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
        fields.forEach { (key, value) -> multipart.addFormDataPart(key, value?.toString().orEmpty()) }
        files.forEach { (key, file) ->
            val type = (URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream").toMediaType()
            multipart.addFormDataPart(key, file.name, file.asRequestBody(type))
        }
        return multipart.build()
    }

    companion object {
        private const val GET = "GET"
        private const val JSON = "JSON"
        private const val FORM = "FORM"
        private val client = OkHttpClient()
        private val gson = Gson()

        @JvmStatic
        fun get(url: String) = RxHttp(GET, url)

        @JvmStatic
        fun postJson(url: String) = RxHttp(JSON, url)

        @JvmStatic
        fun postForm(url: String) = RxHttp(FORM, url)
    }
}
