package kotlin.streams.jdk8

import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

import mobileclient.talviro.com.activity.ClientTabActivity

// Static wrappers that keep calls to newer platform APIs out of their callers.
object `StreamsKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(cache: `ClassValueCtorCache$cache$1`, clazz: Class<*>): Any? = cache.get(clazz)

    /**
     * The outcome reaches the activity's onRequestPermissionsResult with request code i.
     */
    @JvmStatic
    fun m(clientTabActivity: ClientTabActivity, strArr: Array<String>, i: Int) =
        clientTabActivity.requestPermissions(strArr, i)

    /**
     * True when the user declined before but may still be asked.
     */
    @JvmStatic
    fun m(clientTabActivity: ClientTabActivity, string: String): Boolean =
        clientTabActivity.shouldShowRequestPermissionRationale(string)
}
