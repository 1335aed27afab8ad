/*
 * Serializable named group that holds a nullable list of ChildItem fields.
 */
package android.deliveryboy.com.pojos

import java.io.Serializable

class ParentItem : Serializable {

    var parentName: String? = null

    var childItems: ArrayList<ChildItem>? = null
}
