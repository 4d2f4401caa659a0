package dradavex.whistlephonefinder.application

import android.app.Application
import dradavex.whistlephonefinder.application.di.recordersModule
import dradavex.whistlephonefinder.application.di.settingModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

/**
 * The application: plants Timber and starts Koin with the app's modules.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        startKoin {
            androidContext(this@App)
            modules(settingModule, recordersModule)
        }
    }
}
