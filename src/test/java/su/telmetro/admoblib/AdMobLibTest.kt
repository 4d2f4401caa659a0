/*
 * Tests the ad library against stubbed ad classes: MobileAds.fill decides whether loads succeed,
 * and StubFullScreenAd.showing is the ad on screen, which a test closes with dismiss.
 * AdHostActivity stands in for an app activity and gets the library and SettingAdPer through its
 * AdContract fields. The library comes from Koin's GlobalContext. Rewarded results collect in
 * results as (earned, error) pairs, and emptyAds resets the stubs and consent after each test.
 */
package su.telmetro.admoblib

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.StubFullScreenAd
import com.google.android.gms.ads.appopen.AppOpenAd
import dradavex.whistlephonefinder.AppTest
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.setting.SettingAdPer
import dradavex.whistlephonefinder.extensions.android.activity.AdContract
import dradavex.whistlephonefinder.ui.activity.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import su.telmetro.admoblib.adformat.banner.Banner
import su.telmetro.admoblib.adformat.interstitial.Interstitial
import su.telmetro.admoblib.adformat.native_.Native
import su.telmetro.admoblib.adformat.rewarded.Rewarded

class AdMobLibTest : AppTest() {
    /** An activity that shows ads through AdContract, as the app's activities do. */
    class AdHostActivity : Activity(), AdContract {
        /**
         * Both fields start null, so ad calls made before they are set have no library or show
         * setting to use.
         */
        override var mSettingAdPer: SettingAdPer? = null
        override var mAdMobLib: AdMobLib? = null
    }

    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity and an empty results
     * list.
     */
    private val activity = Robolectric.buildActivity(AdHostActivity::class.java).setup().get()
    private val adMobLib = GlobalContext.get().get<AdMobLib>()
    private val results = mutableListOf<Pair<Boolean, AdError?>>()

    /**
     * Runs only the main-looper tasks already due, without moving the clock. The idle(5000) call
     * below uses AppTest's overload with a duration.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun emptyAds() {
        // A full-screen ad left open would still be showing in the next test.
        StubFullScreenAd.showing?.dismiss(rewarded = false)
        MobileAds.fill = false
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.UNKNOWN)
    }

    @Test
    fun initBuildsTheConsentRequestAndReachesEveryFormat() {
        assertEquals(listOf(Banner::class, Interstitial::class, Rewarded::class, Native::class), adMobLib.adFormats.map { it::class })
        // With unknown consent the request carries no npa extra; non-personalized consent sets it
        // to "1".
        assertNull(GDPR.getAdRequest(activity).getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.NON_PERSONALIZED)
        assertEquals("1", GDPR.getAdRequest(activity).getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getString("npa"))

        assertFalse(adMobLib.adFormats.any { it.isInit() })
        // A format given the activity alone has no request: it stays uninitialised.
        assertFalse((Interstitial() as AdMobLibContract).init(activity))
        adMobLib.init(activity)
        assertTrue(adMobLib.adFormats.all { it.isInit() })

        // With no network the banner's load fails, and its error reaches the library.
        val container = FrameLayout(activity)
        activity.mAdMobLib = adMobLib
        activity.initBanner(container)
        idle()
        // With fill off, the banner's load fails with the network error, and that error comes out
        // through adError.
        assertEquals(MobileAds.ERROR_CODE_NETWORK_ERROR, adMobLib.adError.value!!.code)

        // After destroy, errors set on the formats no longer reach adError, which keeps the
        // network error, and the banner's items are cleared.
        adMobLib.destroy()
        adMobLib.adFormats.forEach { (it as su.telmetro.admoblib.api.DataAdMob).setAdError(AdError(9, "after", "")) }
        assertEquals(MobileAds.ERROR_CODE_NETWORK_ERROR, adMobLib.adError.value!!.code)
        assertTrue((adMobLib.adFormats[0] as Banner).getItem().isEmpty())
    }

    @Test
    fun adsThatCannotShowCallBackAtOnce() {
        activity.showRewardedAd { earned, error -> results.add(earned to error) }
        // With no library set, the callback fires immediately with (false, null).
        assertEquals(listOf(false to null), results)

        activity.mAdMobLib = adMobLib.apply { init(activity) }
        idle()
        activity.showRewardedAd { earned, error -> results.add(earned to error) }
        assertEquals(false, results[1].first)
        // The library is initialised but nothing is filled, so the callback gets an error with
        // code 1.
        assertEquals(1, results[1].second!!.code)

        activity.mSettingAdPer = SettingAdPer(0.6).apply { rewardedShow(true) }
        activity.showRewardedAd { earned, error -> results.add(earned to error) }
        // A SettingAdPer whose rewardedShow was set to true makes the show fail with code 3
        // instead.
        assertEquals(3, results[2].second!!.code)

        var closed = false
        // The interstitial has nothing to show, so the close callback runs straight away.
        activity.showInterstitialAd { closed = true }
        assertTrue(closed)
    }

    @Test
    fun rewardIsReportedOnlyWhenEarned() {
        MobileAds.fill = true
        activity.mAdMobLib = adMobLib.apply { init(activity) }
        idle()
        activity.showRewardedAd { earned, error -> results.add(earned to error) }
        // dismiss(rewarded = true) closes the ad as if the reward was earned, so the pair is
        // (true, null).
        StubFullScreenAd.showing!!.dismiss(rewarded = true)
        assertEquals(listOf(true to null), results)

        // Closing reloads the rewarded ad; this time the user leaves before the reward.
        idle()
        activity.showRewardedAd { earned, error -> results.add(earned to error) }
        StubFullScreenAd.showing!!.dismiss(rewarded = false)
        assertEquals(false to null, results[1])
    }

    @Test
    fun appOpenAdShowsOverTheMainScreenAndOnEachReturn() {
        MobileAds.fill = true
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // idle(5000) lets the start screen pass, so the app-open ad appears over nav_main.
        val main = start(controller)
        idle(5000)
        assertEquals(R.id.nav_main, main.currentDestination)
        assertTrue(StubFullScreenAd.showing is AppOpenAd)

        // Closed, the app goes to the background (the process lifecycle stops 700 ms after its
        // last activity) and comes back: the ad fetched meanwhile shows.
        StubFullScreenAd.showing!!.dismiss(rewarded = false)
        controller.pause().stop()
        // One second covers the 700 ms stop delay, and no ad is showing while the app is in the
        // background.
        idle(1000)
        assertNull(StubFullScreenAd.showing)
        controller.start().resume()
        assertTrue(StubFullScreenAd.showing is AppOpenAd)
    }

    @Test
    fun withoutAnAppOpenAdTheMainScreenStays() {
        assertEquals(R.id.nav_main, launchMain().currentDestination)
        assertNull(StubFullScreenAd.showing)
    }

    @Test
    fun interstitialsKeepTheirRatioAndShowWindow() {
        // While an ad is marked as showing, both interstitial() and rewarded() refuse.
        val adPer = SettingAdPer(0.6)
        adPer.interstitialShow(true)
        assertFalse(adPer.interstitial())
        assertFalse(adPer.rewarded())
        adPer.interstitialShow(false)
        // The checks below run 1200 ms of real time after the close.
        Thread.sleep(1200)
        // Every request counts: 0 of 1 and 1 of 2 shown are below 0.6, 2 of 3 is not.
        assertTrue(adPer.interstitial())
        assertTrue(adPer.interstitial())
        assertFalse(adPer.interstitial())
        // rewarded() is allowed once no ad is marked as showing.
        assertTrue(adPer.rewarded())
    }
}
