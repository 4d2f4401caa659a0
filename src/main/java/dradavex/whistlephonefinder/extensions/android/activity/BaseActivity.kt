/*
 * A base activity that inflates the layout given to its constructor and then hands set-up to
 * afterCreate. It offers lazy view lookups and sends every runtime permission request under one
 * request code. A callback for each permission is kept in a map until its result arrives or the
 * activity is destroyed.
 */
package dradavex.whistlephonefinder.extensions.android.activity

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import kotlin.LazyThreadSafetyMode
import kotlin.Lazy

abstract class BaseActivity(@LayoutRes contentLayoutId: Int) : AppCompatActivity(contentLayoutId) {


    companion object {
        /**
         * Results carrying any other code are passed to the superclass untouched.
         */
        const val REQUEST_PERMISSION_CODE = 303
    }

    fun <T : View> bind(resourceId: Int): Lazy<T> {
        // The lookup runs on first access and is then cached, so it must not be read before the
        // layout is set, and it must not be shared across threads.
        return lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(resourceId) }
    }

    fun <T : View?> bindNullable(id: Int): Lazy<T?> {
        return lazy(LazyThreadSafetyMode.NONE) {
            try {
                // Any exception from the lookup gives null instead of propagating.
                findViewById<T>(id)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // afterCreate runs after super.onCreate, once the constructor's layout is in place, so
        // bound views can be read inside it.
        afterCreate()
    }

    /**
     * Keyed by permission, so a second request for a permission that is still pending replaces the
     * earlier callback, and only the latest callback fires.
     */
    private val permissionCallbacks = mutableMapOf<String, (Boolean) -> Unit>()

    fun requestPermission(permission: String, grantedCallback: (Boolean) -> Unit) {
        if (ContextCompat.checkSelfPermission(
                this as Context,
                permission
            ) == PermissionChecker.PERMISSION_GRANTED
        ) {
            grantedCallback.invoke(true)
            // An already granted permission also drops any callback still waiting from an earlier
            // request for it.
            permissionCallbacks.remove(permission)
        } else {
            permissionCallbacks[permission] = grantedCallback
            ActivityCompat.requestPermissions(
                this as Activity,
                arrayOf(permission),
                REQUEST_PERMISSION_CODE
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending callbacks are dropped, so a result that arrives after destruction invokes
        // nothing.
        permissionCallbacks.clear()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode != REQUEST_PERMISSION_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // An empty grantResults, as when the request is interrupted, counts as denied for every
        // permission; with permissions empty too, every waiting permission is denied.
        (permissions.takeIf { it.isNotEmpty() } ?: permissionCallbacks.keys.toTypedArray()).forEachIndexed { index, permission ->
            permissionCallbacks[permission]?.invoke(
                grantResults.isNotEmpty() && grantResults[index] == PackageManager.PERMISSION_GRANTED
            )
            // Removing each entry after use means a callback fires at most once; for example,
            // ["CAMERA"] with [GRANTED] calls it once with true.
            permissionCallbacks.remove(permission)
        }
    }

    /**
     * Called once for each onCreate, after the content view exists.
     */
    abstract fun afterCreate()
}
