/*
 * Registers the app's setting objects in a Koin module. Most are singletons, built once and
 * shared. The preferences wrapper and the view model are built fresh for each request. Setting and
 * SettingTheme are created eagerly when Koin starts, and the other singletons are built on first
 * request. Each untyped get() resolves a constructor argument by its parameter type from the same
 * container, so the order of the definitions does not matter.
 */
package dradavex.whistlephonefinder.application.di

import android.content.Context
import dradavex.whistlephonefinder.application.config.DEF_FLASHLIGHT
import dradavex.whistlephonefinder.application.config.DEF_SENSITIVITY
import dradavex.whistlephonefinder.application.config.DEF_VIBRATION
import dradavex.whistlephonefinder.application.config.DEF_VOLUME
import dradavex.whistlephonefinder.application.config.FLASHLIGHTS
import dradavex.whistlephonefinder.application.config.INTERSTITIAL_AD_PER
import dradavex.whistlephonefinder.application.config.MELODIES
import dradavex.whistlephonefinder.application.config.PREMIUM
import dradavex.whistlephonefinder.application.config.SAFE_POWER
import dradavex.whistlephonefinder.application.config.SHARED_PREF
import dradavex.whistlephonefinder.application.config.THEMES
import dradavex.whistlephonefinder.application.config.VIBRATIONS
import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.application.setting.Setting
import dradavex.whistlephonefinder.application.setting.SettingAdPer
import dradavex.whistlephonefinder.application.setting.SettingContract
import dradavex.whistlephonefinder.application.setting.SettingFlashlight
import dradavex.whistlephonefinder.application.setting.SettingMelody
import dradavex.whistlephonefinder.application.setting.SettingPremium
import dradavex.whistlephonefinder.application.setting.SettingSafePower
import dradavex.whistlephonefinder.application.setting.SettingSensitivity
import dradavex.whistlephonefinder.application.setting.SettingService
import dradavex.whistlephonefinder.application.setting.SettingSharedPreferences
import dradavex.whistlephonefinder.application.setting.SettingTheme
import dradavex.whistlephonefinder.application.setting.SettingVibration
import dradavex.whistlephonefinder.extensions.android.viewmodel.SettingsMutableViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module
import java.util.zip.CRC32

val settingModule = module {

    // Created eagerly, so the Setting exists at startup. The bind makes any request for
    // SettingContract return this same instance. Its callback is registered under the name
    // "SettingSharedPreferences", using a wrapper taken from the factory below.
    single(createdAtStart = true) {
        Setting().apply {
            registerCallback(get<SettingSharedPreferences>(), "SettingSharedPreferences")
        }
    } bind SettingContract::class

    single { SettingService() }

    // Built with Premium.STEP2 and PREMIUM as its default value, and created lazily on first
    // request.
    single {
        SettingPremium(
            premium = Premium.STEP2,
            default = PREMIUM,
        )
    }

    // Created at start, so applyTheme runs once during Koin startup rather than when something
    // first asks for the theme.
    single(createdAtStart = true) {
        SettingTheme(
            THEMES,
            get()
        ).apply {
            applyTheme()
        }
    }

    single {
        SettingSafePower(
            get(),
            SAFE_POWER
        )
    }

    // The vibration, flashlight and melody settings share one shape: an option list, two resolved
    // dependencies, a CRC32 instance named explicitly by type, and a default value.
    single {
        SettingVibration(
            VIBRATIONS,
            get(),
            get(),
            get<CRC32>(),
            DEF_VIBRATION,
        )
    }

    single {
        SettingFlashlight(
            FLASHLIGHTS,
            get(),
            get(),
            get<CRC32>(),
            DEF_FLASHLIGHT,
        )
    }

    // The default passed here is the volume constant, not a melody choice.
    single {
        SettingMelody(
            MELODIES,
            get(),
            get(),
            get<CRC32>(),
            DEF_VOLUME,
        )
    }

    single { SettingSensitivity(
        get(),
        DEF_SENSITIVITY
    ) }

    // Factory, not single: every request wraps the same private preferences file in a new
    // SettingSharedPreferences.
    factory { SettingSharedPreferences(
        androidContext().getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
    ) }

    single {
        SettingAdPer(
            interstitialAdPer = INTERSTITIAL_AD_PER
        )
    }

    // Each view model scope gets a new instance. Explicit type arguments name the flashlight,
    // melody and vibration settings, and the other five get() calls resolve by constructor
    // parameter type.
    viewModel {
        SettingsMutableViewModel(
            get<SettingFlashlight>(),
            get<SettingMelody>(),
            get(),
            get(),
            get(),
            get<SettingVibration>(),
            get(),
            get()
        )
    }
}
