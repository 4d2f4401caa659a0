package dradavex.whistlephonefinder.extensions.android.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * A short toast with the text of [resId]; the caller shows it.
 */
fun Context.toast(@StringRes resId: Int): Toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT)

/**
 * A short toast with [text]; the caller shows it.
 */
fun Context.toast(text: CharSequence): Toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)

/**
 * Starts the activity [T], with [action] when given.
 */
inline fun <reified T : Activity> Activity.navigate(action: String? = null) =
    startActivity(Intent(this, T::class.java).setAction(action))

/**
 * Starts the activity [T] with the intent that [block] fills in.
 */
inline fun <reified T : Activity> Activity.navigate(block: Intent.() -> Unit) =
    startActivity(Intent(this, T::class.java).apply(block))
