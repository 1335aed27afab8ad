/*
 * Serializable holder for one form field's settings and value, all kept as nullable strings;
 * ParentItem groups these under a named heading.
 */
package android.deliveryboy.com.pojos

import java.io.Serializable

class ChildItem : Serializable {

    var addField: String? = null
    var isActive: String? = null
    var isMandatory: String? = null

    var fieldId: String? = null
    var subField: String? = null
    var fieldType: String? = null
    var fieldValue: String? = null
    var fieldTagId: String? = null
}
