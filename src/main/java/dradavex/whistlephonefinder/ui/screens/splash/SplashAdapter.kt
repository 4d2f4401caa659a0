/*
 * Feeds a ViewPager2 with fragments built by reflection from a list of Fragment classes. Each
 * page's id is a CRC32 of its class, so the pager can keep or drop fragments when setItems swaps
 * the list.
 */
package dradavex.whistlephonefinder.ui.screens.splash

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import java.util.zip.CRC32

class SplashAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val mItems: MutableList<Class<out Fragment>> = mutableListOf(),
    private val mCrc32: CRC32,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun createFragment(position: Int): Fragment {
        // newInstance needs a public no-argument constructor on the class, or this call throws.
        return mItems[position].newInstance()
    }

    fun setItems(items: List<Class<out Fragment>>) {
        mItems.clear()
        mItems.addAll(items)
        notifyDataSetChanged()
    }

    // Stable id: CRC32 of the fragment class name
    override fun getItemId(position: Int): Long {
        // The CRC32 object is shared, so it is reset first, or earlier bytes would change this id
        // and the ids in containsItem.
        mCrc32.reset()
        mCrc32.update(mItems[position].toString().toByteArray())
        return mCrc32.value
    }

    override fun containsItem(itemId: Long): Boolean {
        return mItems.any { item ->
            mCrc32.reset()
            mCrc32.update(item.toString().toByteArray())
            mCrc32.value == itemId
        }
    }

}
