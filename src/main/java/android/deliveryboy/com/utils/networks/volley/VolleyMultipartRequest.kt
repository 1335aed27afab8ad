package android.deliveryboy.com.utils.networks.volley

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * A multipart/form-data POST of getParams() (text fields) and getByteData() (files); subclasses
 * override both. Text is written a byte per char, so callers pass UTF-8 bytes as ISO-8859-1 chars.
 */
open class VolleyMultipartRequest(
    method: Int, url: String?,
    private val listener: Response.Listener<NetworkResponse>,
    errorListener: Response.ErrorListener?
) : Request<NetworkResponse>(method, url, errorListener) {

    /**
     * The boundary must not occur inside any part's bytes. It is fixed once per request.
     */
    private val boundary = "apiclient-" + System.currentTimeMillis()

    /** The file parts by field name. */
    protected open fun getByteData(): Map<String, DataPart>? = null

    override fun getBodyContentType() = "multipart/form-data;boundary=$boundary"

    override fun getBody(): ByteArray {
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        // writeBytes keeps only the low byte of each char, which is why text must come as
        // ISO-8859-1 chars.
        params?.forEach { (name, value) ->
            out.writeBytes("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n")
        }
        getByteData()?.forEach { (name, part) ->
            out.writeBytes("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"${part.fileName}\"\r\n")
            out.writeBytes("Content-Type: ${part.type}\r\n\r\n")
            // A null content still sends the part, empty.
            part.content?.let { out.write(it) }
            out.writeBytes("\r\n")
        }
        // The closing boundary with its trailing "--" ends the body, so it must follow every part.
        out.writeBytes("--$boundary--\r\n")
        return bytes.toByteArray()
    }

    /**
     * The raw NetworkResponse goes to the listener unchanged, cached as its headers allow.
     */
    override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> =
        Response.success(response, HttpHeaderParser.parseCacheHeaders(response))

    override fun deliverResponse(response: NetworkResponse) = listener.onResponse(response)

    /** One file part: its file name, bytes and content type. */
    class DataPart(val fileName: String?, val content: ByteArray?, val type: String?)
}
