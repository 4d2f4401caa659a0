/*
 * A DialogFragment base that inflates an optional layout and gives subclasses view lookups through
 * map-backed property delegates. Each onCreateView clears the shared map, settles the root view
 * and then calls afterCreateView, so delegates made by bind or bindNullable resolve against the
 * new root on their next read. show keeps the dialog from being added twice under one tag.
 */
package dradavex.whistlephonefinder.extensions.android.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import kotlin.reflect.KProperty

abstract class BaseDialogFragment(
  private val contentLayoutId: Int? = null
) : DialogFragment() {

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Drops every cached entry, rootView included, so views from an earlier layout are not handed
    // out again.
    map.clear()
    (rootView?.parent as? ViewManager)?.removeView(rootView)
    // After the clear, reading rootView falls back to the fragment's current view; only when that
    // is null is the layout inflated, and with no layout id rootView stays null.
    if (rootView == null)
      rootView = contentLayoutId?.let { inflater.inflate(it, container, false) }
    afterCreateView()
    return rootView
  }

  fun <T : View> findViewById(@IdRes id: Int): T = rootView?.findViewById(id) as T

  fun <T : View> bind(@IdRes id: Int): GetRes<T> = GetRes(map) {
    findViewById<T>(id)
  }

  fun <T : View> bindNullable(@IdRes id: Int): GetRes<T?> = GetRes(map) {
    try {
      findViewById<T>(id)
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  /**
   * Acts only when no fragment under this tag is added; pending transactions run first so isAdded
   * reflects them.
   */
  override fun show(manager: FragmentManager, tag: String?) {
    val fragment = manager.findFragmentByTag(tag)
    if (fragment == null || !fragment.isAdded) {
      manager.executePendingTransactions()
      if (isAdded) {
        // Already added and hidden: a show transaction makes it visible again.
        if (!isVisible) manager.beginTransaction().show(this).commit()
      } else super.show(manager, tag)
    }
  }

  open fun afterCreateView() = Unit

  // Lazily caches the initializer's result in the shared map under the property name.
  class GetRes<T>(
      private val map: MutableMap<String, Any?>,
      private val initializer: () -> T
  ) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      var res = map[property.name]
      if (res == null) {
        map[property.name] = initializer()
        res = map[property.name]
      }
      return res as T
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
      map[property.name] = value
    }

  }

  /**
   * Declared before rootView because that delegate captures map when it is built.
   */
  protected val map = mutableMapOf<String, Any?>()

  private var rootView by GetRes(map) { view }

}
