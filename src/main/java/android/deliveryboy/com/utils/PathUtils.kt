/*
 * Maps a picked picture's Uri to a file path, or to null when it cannot. Document uris are
 * resolved by their provider authority, and other uris by their scheme.
 */
package android.deliveryboy.com.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/** A picked picture's Uri as a file path. */
object PathUtils {

    /** Document uris (external storage, media), content uris (their _data column), file uris. */
    @JvmStatic
    fun getPath(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null) return null
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:rest. For example, primary:DCIM/a.jpg becomes the
            // external storage directory plus /DCIM/a.jpg, and any volume other than primary gives
            // null.
            val split = DocumentsContract.getDocumentId(uri).split(":")
            return when (uri.authority) {
                "com.android.externalstorage.documents" ->
                    if (split[0].equals("primary", true)) Environment.getExternalStorageDirectory().toString() + "/" + split[1] else null
                "com.android.providers.media.documents" ->
                    Global.dataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", arrayOf(split[1]))
                else -> null
            }
        }
        // Non-document uris: content uris are looked up through Global.dataColumn with no
        // selection, and file uris already carry the path.
        return when {
            "content".equals(uri.scheme, true) -> Global.dataColumn(context, uri, null, null)
            "file".equals(uri.scheme, true) -> uri.path
            else -> null
        }
    }
}
