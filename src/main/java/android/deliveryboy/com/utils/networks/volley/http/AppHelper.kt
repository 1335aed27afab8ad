/*
 * Encodes a bitmap-backed drawable into an in-memory byte array, either looked up by resource id
 * and written as PNG, or passed in directly and written as JPEG at quality 80.
 */
package android.deliveryboy.com.utils.networks.volley.http

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import java.io.ByteArrayOutputStream

object AppHelper {

    fun getFileDataFromDrawable(context: Context?, id: Int): ByteArray {
        // With a null context no drawable is loaded, so no bitmap is written and the method
        // returns an empty array.
        val drawable = if (context != null) ContextCompat.getDrawable(context, id) as BitmapDrawable? else null
        val bitmap = drawable?.bitmap
        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 0 has no effect here.
        bitmap?.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    fun getFileDataFromDrawable(context: Context?, drawable: Drawable): ByteArray {
        val bitmap = (drawable as BitmapDrawable).bitmap
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

}
