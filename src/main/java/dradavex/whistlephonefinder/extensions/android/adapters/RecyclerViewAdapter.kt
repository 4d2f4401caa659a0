/*
 * Drives a RecyclerView from a list of Item descriptors, each naming a layout and a holder class.
 * Every position is its own view type, so each position inflates its own layout. Its holder comes
 * from the item's factory or else from Koin, given the context and view as parameters. Holders
 * attached to the window are tracked, so onStart, onStop and onDestroy can pass attach and detach
 * calls on to them and mirror a host lifecycle.
 */
package dradavex.whistlephonefinder.extensions.android.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.Qualifier
import org.koin.java.KoinJavaComponent

open class RecyclerViewAdapter(
    protected val context: Context,
    protected val mItems: MutableList<Item> = mutableListOf(),
) : RecyclerView.Adapter<RecyclerViewAdapter.ItemHolder>() {

    abstract class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Resolves the key as a string resource name; falls back to the key itself
        protected fun getString(key: String, context: Context, vararg formatArgs: Any): String {
            // A null resources object or a getIdentifier result of 0 (no such string) both return
            // the raw key, and formatArgs are ignored.
            return when (val id = context.resources?.getIdentifier(key, "string", context.packageName)) {
                null -> key
                0 -> key
                else -> context.getString(id, *formatArgs)
            }
        }

        protected fun getString(resId: Int, context: Context, vararg formatArgs: Any): String {
            return context.getString(resId, *formatArgs)
        }

        open fun onBind(context: Context) {}
        open fun onAttached(context: Context) {}
        open fun onDetached(context: Context) {}
    }

    data class Item(
        val layout: Int,
        val item: Class<out ItemHolder>,
        val qualifier: Qualifier? = null,
        val get: ((context: Context, view: View) -> ItemHolder)? = null
    )

    private val mItemHolders = mutableListOf<ItemHolder>()

    @SuppressLint("NotifyDataSetChanged")
    open fun setItems(items: List<Item>?) {
        mItems.clear()
        /**
         * Detaches and forgets the holders tracked for the old list before the new items go in.
         */
        onDestroy()
        if (items != null) mItems.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    // viewType is the item position, see getItemViewType
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(context).inflate(mItems[viewType].layout, parent, false)
        // The factory lambda wins; Koin is asked only when get is null, using the item's optional
        // qualifier.
        return mItems[viewType].get?.invoke(context, view)
            ?: KoinJavaComponent.get(mItems[viewType].item, mItems[viewType].qualifier) { parametersOf(context, view) }
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.onBind(context)
    }

    override fun onViewAttachedToWindow(holder: ItemHolder) {
        super.onViewAttachedToWindow(holder)
        // Only attached holders are tracked, so onStart and onStop reach just the rows currently
        // shown.
        mItemHolders.add(holder)
        holder.onAttached(context)
    }

    override fun onViewDetachedFromWindow(holder: ItemHolder) {
        super.onViewDetachedFromWindow(holder)
        mItemHolders.remove(holder)
        holder.onDetached(context)
    }

    open fun onStart() {
        mItemHolders.forEach { it.onAttached(context) }
    }

    fun onStop() {
        mItemHolders.forEach { it.onDetached(context) }
    }

    fun onDestroy() {
        // Unlike onStop, this also empties the list, so a later onStart reaches no holder until
        // views attach again.
        mItemHolders.forEach { it.onDetached(context) }
        mItemHolders.clear()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
