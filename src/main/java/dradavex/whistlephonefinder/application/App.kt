package dradavex.whistlephonefinder.application

import android.app.Application
import dradavex.whistlephonefinder.BuildConfig
import dradavex.whistlephonefinder.application.di.adModule
import dradavex.whistlephonefinder.application.di.appModule
import dradavex.whistlephonefinder.application.di.recordersModule
import dradavex.whistlephonefinder.application.di.settingModule
import dradavex.whistlephonefinder.ui.activity.selection.di.selectionActivityModule
import dradavex.whistlephonefinder.ui.screens.settings.di.settingsFragmentModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import su.telmetro.admoblib.AppOpenManager
import timber.log.Timber

/**
 * The application: plants Timber, starts Koin with the app's modules and holds the app-open ad.
 */
class App : Application() {
    var appOpenManager: AppOpenManager? = null

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        startKoin {
            androidContext(this@App)
            modules(
                appModule, settingModule, recordersModule, adModule,
                selectionActivityModule, settingsFragmentModule
            )
        }
        appOpenManager = AppOpenManager(this, BuildConfig.AD_UNIT_ID)
    }
}
