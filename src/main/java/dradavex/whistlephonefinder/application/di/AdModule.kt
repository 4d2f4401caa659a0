/*
 * Koin module giving one shared AdMobLib whose format list holds a banner, interstitial, rewarded
 * and native format, each built by the keyed factories below.
 */
package dradavex.whistlephonefinder.application.di

import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import su.telmetro.admoblib.AdMobLib
import su.telmetro.admoblib.adformat.banner.Banner
import su.telmetro.admoblib.adformat.interstitial.Interstitial
import su.telmetro.admoblib.adformat.native_.Native
import su.telmetro.admoblib.adformat.rewarded.Rewarded

val adModule = module {
    // Declared as single, so the library and its format list are built once on first request, then
    // reused.
    single {
        AdMobLib().apply {
            adFormats.addAll(
                listOf(
                    get<Banner> {
                        parametersOf(
                            "YOUR_BANNER_AD_UNIT_ID"
                        )
                    },
                    get<Interstitial> { parametersOf("YOUR_INTERSTITIAL_AD_UNIT_ID") },
                    get<Rewarded> { parametersOf("YOUR_REWARDED_AD_UNIT_ID") },
                    get<Native> { parametersOf("YOUR_NATIVE_AD_UNIT_ID") }
                )
            )
        }
    }

    // Each get makes a new instance; the ad unit ID comes from parametersOf, so every get must
    // supply it.
    factory { (keyId: String) -> Banner(keyId) }
    factory { (keyId: String) -> Interstitial(keyId) }
    factory { (keyId: String) -> Rewarded(keyId) }
    factory { (keyId: String) -> Native(keyId) }
}
