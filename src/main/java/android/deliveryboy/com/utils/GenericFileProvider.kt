/*
 * FileProvider subclass that adds no behavior of its own.
 */
package android.deliveryboy.com.utils

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
