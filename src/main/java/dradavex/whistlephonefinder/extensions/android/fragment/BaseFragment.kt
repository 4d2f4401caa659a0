/*
 * A Fragment base whose root view comes from the layout passed to the Fragment constructor, with
 * the same map-backed view delegates as the dialog base. Each onCreateView clears the cache,
 * inflates through the superclass and then calls the abstract afterCreateView, where subclasses
 * can read their bound views.
 */
package dradavex.whistlephonefinder.extensions.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

import kotlin.reflect.KProperty

abstract class BaseFragment(
  contentLayoutId: Int
) : Fragment(contentLayoutId) {

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    map.clear()
    // Passing the layout to the Fragment constructor makes the superclass inflate here; the null
    // check below repeats the call only if this returned null.
    rootView = super.onCreateView(inflater, container, savedInstanceState)
    (rootView?.parent as? ViewManager)?.removeView(rootView)
    if (rootView == null) rootView = super.onCreateView(inflater, container, savedInstanceState)
    afterCreateView()
    return rootView
  }

  fun <T : View> findViewById(@IdRes id: Int): T = rootView?.findViewById(id) as T

  fun <T : View> bind(@IdRes id: Int): GetRes<T> = GetRes(map) { findViewById<T>(id) }

  fun <T : View> bindNullable(@IdRes id: Int): GetRes<T?> = GetRes(map) {
    try {
      findViewById<T>(id)
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  // Lazily caches the initializer's result in the shared map under the property name.
  class GetRes<T>(
      private val map: MutableMap<String, Any?>,
      private val initializer: () -> T
  ) {

    /**
     * A stored null counts as missing, so a lookup that yields null, as bindNullable can, runs the
     * initializer again on every read.
     */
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

  abstract fun afterCreateView()

  protected val map = mutableMapOf<String, Any?>()

  private var rootView by GetRes(map) { view }

}
