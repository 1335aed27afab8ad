/*
 * Groups an optional name with an optional list of children.
 */
package android.deliveryboy.com

import java.io.Serializable

class ParentItem : Serializable {
    var parentName: String? = null
    /**
     * Null until set; its ChildItem elements are also Serializable.
     */
    var childItems: ArrayList<ChildItem>? = null
}
