/*
 * Feeds a ViewPager2 with fragment classes and builds each page by asking Koin for an instance of
 * the class at that position. Page ids are CRC32 checksums of each class's string form, all
 * computed with the one shared CRC32 instance. So getItemId and containsItem reset it before every
 * use and rely on nothing touching it between reset and reading the value. setItems replaces the
 * list and forces a full refresh.
 */
package dradavex.whistlephonefinder.extensions.android.adapters

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import java.util.zip.CRC32
import org.koin.java.KoinJavaComponent

class FragmentStateAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val mCrc32: CRC32,
    private val mItems: MutableList<Class<out Fragment>> = mutableListOf()
) : androidx.viewpager2.adapter.FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun createFragment(position: Int): Fragment {
        return KoinJavaComponent.get(mItems[position])
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<Class<out Fragment>>?) {
        mItems.clear()
        if (items != null) mItems.addAll(items)
        notifyDataSetChanged()
    }

    // The item id is the CRC32 of the fragment class name
    override fun getItemId(position: Int): Long {
        mCrc32.reset()
        mCrc32.update(mItems[position].toString().toByteArray())
        return mCrc32.value
    }

    override fun containsItem(itemId: Long): Boolean {
        // Recomputes each item's checksum until one equals itemId, so the cost grows with the list
        // size.
        return mItems.any { item ->
            mCrc32.reset()
            mCrc32.update(item.toString().toByteArray())
            mCrc32.value == itemId
        }
    }
}
