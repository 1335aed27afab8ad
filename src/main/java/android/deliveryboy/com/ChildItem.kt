/*
 * Holds one optional name as a Java-serializable child entry.
 */
package android.deliveryboy.com

import java.io.Serializable

class ChildItem : Serializable {
    var childName: String? = null
}
