/*
 * Loads and tracks AdMob banner ads for an activity, either on a caller-supplied AdView or on one
 * it creates inside a container view. Each banner it loads becomes an Item stored under a random
 * UUID key in one shared map, which hide, restore, destroy and the getItem lookups filter by
 * AdView and/or ViewGroup. The generic init parses its arguments and routes to either the AdView
 * init or the container init. The container path posts loadBanner, which builds and sizes an
 * AdView and hands it to the AdView init to wire events and load the request. A shared isHide
 * flag, set by hide() with no arguments, keeps banners gone even when they load or are restored
 * later.
 */
package su.telmetro.admoblib.adformat.banner

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import java.util.UUID
import su.telmetro.admoblib.AdMobLibContract
import su.telmetro.admoblib.api.DataAdMob
import su.telmetro.admoblib.widget.AdCloseView

/**
 * keyId is the fallback ad unit id for the generic init when no String follows the Banner marker.
 */
class Banner(var keyId: String? = null) : DataAdMob(), AdMobLibContract {
  /**
   * Checked by the container listener's onAdLoaded and by per-item restore, so a globally hidden
   * banner stays GONE.
   */
  private var isHide = false
  /**
   * Keys are never looked up; only the values are used, so registering the same AdView twice
   * yields two entries.
   */
  private val mMapAdViews = mutableMapOf<String, Item>()
  var listener: AdListener? = null

  /**
   * visibility holds the wanted state for this banner; the default 0 equals View.VISIBLE.
   */
  data class Item(
    val adView: AdView,
    var viewGroup: ViewGroup? = null,
    var visibility: Int = 0
  )

  /**
   * Returns null, after hiding every banner, when isInit() is false; a non-null listener replaces
   * the one shared by all banners.
   */
  fun init(activity: Activity, adView: AdView, listener: AdListener? = null, bannerId: String? = null): Item? {
    if (isInit()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val processName: String = Application.getProcessName()
        if (activity.packageName != processName) { // проверка на процесс где запускается лис
          // Once a WebView runs in this process the suffix is set and can't be set again.
          try {
            WebView.setDataDirectorySuffix(processName)
          } catch (e: IllegalStateException) {
          }
        }
      }

      MobileAds.initialize(activity) {}

      if (listener != null) this.listener = listener

      if (bannerId != null) adView.adUnitId = bannerId

      adView.adListener = object : AdListener() {
        override fun onAdClosed() {
          this@Banner.listener?.onAdClosed()
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
          setAdError(adError)
          this@Banner.listener?.onAdFailedToLoad(adError)
        }

        override fun onAdOpened() {
          this@Banner.listener?.onAdOpened()
        }

        override fun onAdLoaded() {
          this@Banner.listener?.onAdLoaded()
        }

        override fun onAdClicked() {
          this@Banner.listener?.onAdClicked()
        }

        override fun onAdImpression() {
          this@Banner.listener?.onAdImpression()
        }
      }
      // mAdRequest must be set before this call, or the !! throws.
      adView.loadAd(mAdRequest!!)
      // The Item starts with no viewGroup; loadBanner fills it in afterwards.
      return Item(adView).also {
        mMapAdViews[UUID.randomUUID().toString()] = it
      }
    }

    hide()

    return null
  }


  fun init(activity: Activity, adContainerView: ViewGroup, bannerId: String, listener: AdListener? = null) {
    if (isInit()) {
      // Posting defers loading until the container is laid out, so getAdSize can read a real
      // width.
      adContainerView.post {
        loadBanner(activity, adContainerView, bannerId, listener)
      }
    } else {
      hide()
    }
  }

  /**
   * Default listener: on close it hides the banners registered for this container, and on load it
   * applies each one's stored visibility unless isHide is set.
   */
  fun init(activity: Activity, adContainerView: ViewGroup, bannerId: String) {
    init(activity, adContainerView, bannerId, object : AdListener() {
      override fun onAdClosed() {
        getItem(adContainerView).forEach {
          it.adView.visibility = View.GONE

          it.viewGroup?.visibility = View.GONE
        }
      }

      override fun onAdLoaded() {
        getItem(adContainerView).forEach {
          it.adView.visibility = if (isHide) View.GONE else it.visibility

          it.viewGroup?.visibility = if (isHide) View.GONE else it.visibility
        }
      }
    })
  }

  /**
   * Example: (adView, Banner::class, "id") ignores adView because it comes before the marker, and
   * with no view found the method returns false.
   */
  override fun init(activity: Activity, vararg formatArgs: Any?): Boolean {
    if (isInit()) {
      var adView: AdView? = null
      var viewGroup: ViewGroup? = null
      var bannerAdUnitId: String? = this.keyId

      // only arguments after the Banner class marker are taken into account
      var isFormatArgs = false
      formatArgs.forEach {
        when {
          it == Banner::class -> isFormatArgs = true
          // AdView is itself a ViewGroup, so it must be tested before the ViewGroup branch.
          it is AdView -> { if (isFormatArgs) adView = it }
          it is ViewGroup -> { if (isFormatArgs) viewGroup = it }
          it is String -> { if (isFormatArgs) bannerAdUnitId = it }
          it is AdListener -> { if (isFormatArgs) this.listener = it }
        }
      }

      // The AdView path wins; a null id keeps the AdView's own unit id. The container path needs a
      // non-empty id.
      if (adView != null) {
        init(activity, adView = adView!!, bannerId = bannerAdUnitId)
        return true
      } else if (viewGroup != null && bannerAdUnitId != null && bannerAdUnitId!!.isNotEmpty()) {
        init(activity, viewGroup!!, bannerAdUnitId!!)
        return true
      }

      return false
    }

    return false
  }

  /**
   * With arguments, only matching items are paused and their stored visibility becomes GONE.
   * Arguments holding no AdView or ViewGroup match every item. Without arguments, isHide is set
   * and stored states are kept for restore().
   */
  override fun hide(vararg formatArgs: Any?) {
    if (formatArgs.isNotEmpty()) {
      getItem(formatArgs.filterIsInstance<AdView>(), formatArgs.filterIsInstance<ViewGroup>()).forEach {
        it.visibility = View.GONE

        it.adView.apply {
          pause()
          visibility = it.visibility
        }

        it.viewGroup?.apply { visibility = it.visibility }
      }
    } else {
      isHide = true

      mMapAdViews.forEach {
        it.value.apply {
          adView.apply {
            pause()
            visibility = View.GONE
          }

          viewGroup?.apply { visibility = View.GONE }
        }
      }
    }
  }

  /**
   * Per-item restore sets the stored state to VISIBLE but still shows GONE while isHide is true.
   * Global restore reapplies each stored state, so banners hidden one by one stay hidden.
   */
  override fun restore(vararg formatArgs: Any?) {
    if (formatArgs.isNotEmpty()) {
      getItem(formatArgs.filterIsInstance<AdView>(), formatArgs.filterIsInstance<ViewGroup>()).forEach {
        it.visibility = View.VISIBLE

        it.adView.apply {
          resume()
          visibility = if (isHide) View.GONE else it.visibility
        }

        it.viewGroup?.apply { visibility = if (isHide) View.GONE else it.visibility }
      }
    }
    else {
      isHide = false

      mMapAdViews.forEach {
        it.value.apply {
          adView.apply {
            resume()
            visibility = it.value.visibility
          }

          viewGroup?.apply { visibility = it.value.visibility }
        }
      }
    }
  }

  /**
   * With no view arguments every banner is destroyed and the map is emptied.
   */
  override fun destroy(vararg formatArgs: Any?) {
    val items = getItem(formatArgs.filterIsInstance<AdView>(), formatArgs.filterIsInstance<ViewGroup>())

    items.forEach {
      it.adView.apply {
        destroy()
        visibility = View.GONE
      }

      it.viewGroup?.apply { visibility = View.GONE }
    }

    mMapAdViews.values.removeAll(items)
  }

  fun getItem(adView: AdView) = getItem(listOf(adView))

  fun getItem(viewGroup: ViewGroup) = getItem(viewGroups = listOf(viewGroup))

  fun getItem(adView: AdView, viewGroup: ViewGroup) = getItem(listOf(adView), listOf(viewGroup))

  /**
   * Both lists empty returns all items. Both given, an item must match both. An item with a null
   * viewGroup never matches a ViewGroup filter.
   */
  fun getItem(adViews: List<AdView> = listOf(), viewGroups: List<ViewGroup> = listOf()): List<Item> =
    when {
      adViews.isNotEmpty() && viewGroups.isEmpty() ->
        mMapAdViews.filter { adViews.contains(it.value.adView) }.values.toList()
      adViews.isEmpty() && viewGroups.isNotEmpty() ->
        mMapAdViews.filter { viewGroups.contains(it.value.viewGroup) }.values.toList()
      adViews.isNotEmpty() && viewGroups.isNotEmpty() ->
        mMapAdViews.filter { adViews.contains(it.value.adView) && viewGroups.contains(it.value.viewGroup) }.values.toList()
      else -> mMapAdViews.values.toList()
    }

  fun getViewGroup(adView: AdView) = mutableListOf<ViewGroup>().apply { getItem(adView).forEach { it.viewGroup?.let { this.add(it) } } }

  fun getAdView(viewGroup: ViewGroup) = mutableListOf<AdView>().apply { getItem(viewGroup).forEach { this.add(it.adView) } }

  private fun loadBanner(activity: Activity, adContainerView: ViewGroup, bannerId: String, listener: AdListener?): Item? {
    var container = adContainerView

    // For an AdCloseView the banner goes into its inner container, which is also what gets
    // recorded as the Item's viewGroup.
    if (adContainerView is AdCloseView) container = adContainerView.container

    return AdView(activity).also { adView ->
      adView.adUnitId = bannerId

      container.apply {
        removeAllViews()
        addView(adView)
      }

      // Sizing runs after addView, using the container's measured width.
      adView.adSize = getAdSize(activity, container)
    }.let { adView ->
       init(activity, adView, listener)?.apply { viewGroup = container }
    }
  }


  /**
   * Example: width 0 falls back to the window, so 1080 px at density 2.75 gives 392 dp.
   */
  private fun getAdSize(activity: Activity, adContainerView: ViewGroup): AdSize {
    val density = activity.resources.displayMetrics.density

    var adWidthPixels = adContainerView.width.toFloat()

    if (adWidthPixels == 0f) {
      adWidthPixels = getWindowPixels(activity)
    }

    val adWidth = (adWidthPixels / density).toInt()

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
  }

  @Suppress("DEPRECATION")
  @SuppressLint("ObsoleteSdkInt")
  private fun getWindowPixels(activity: Activity): Float =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // Subtracts the left and right system-bar insets so the width matches the drawable area.
      activity.windowManager.currentWindowMetrics.let {
        it.bounds.width() -
        it.windowInsets.getInsetsIgnoringVisibility(
          WindowInsets.Type.systemBars()
        ).let { insets ->
          insets.left + insets.right
        }
      }
    } else {
      val outMetrics = DisplayMetrics()

      activity.windowManager.defaultDisplay.getMetrics(outMetrics)

      outMetrics.widthPixels
    }.toFloat()
}
