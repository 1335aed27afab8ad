package android.deliveryboy.com.utils

//api callback listener
interface ApiCallback<in T> {
    /**
     * Failure is reported with the same type T as success, not with a separate error type.
     */
    fun success(response: T?)

    fun failure(errorMessage: T?)
}
