package dradavex.whistlephonefinder.application

import android.app.Application
import dradavex.whistlephonefinder.BuildConfig
import dradavex.whistlephonefinder.application.di.adModule
import dradavex.whistlephonefinder.application.di.recordersModule
import dradavex.whistlephonefinder.application.di.settingModule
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
            modules(settingModule, recordersModule, adModule)
        }
        appOpenManager = AppOpenManager(this, BuildConfig.AD_UNIT_ID)
    }
}
