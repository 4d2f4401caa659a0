/*
 * Koin module telling the container how to build the app's objects. viewModel entries give one
 * instance per owning screen. factory entries build a new object on every request. Arguments
 * written as get() are looked up by type in the container when the object is created. Parameters
 * in the lambda headers must be supplied by the caller with parametersOf.
 */
package dradavex.whistlephonefinder.application.di

import android.content.Context
import android.os.Vibrator
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.google.android.exoplayer2.ExoPlayer
import com.google.firebase.analytics.FirebaseAnalytics
import dradavex.whistlephonefinder.application.setting.Setting
import dradavex.whistlephonefinder.extensions.android.adapters.FragmentStateAdapter
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.ui.activity.main.MainActivityViewModel
import dradavex.whistlephonefinder.ui.activity.paywall.PaywallActivityViewModel
import dradavex.whistlephonefinder.ui.activity.webview.WebViewActivityViewModel
import dradavex.whistlephonefinder.ui.dialog.ExitDialog
import dradavex.whistlephonefinder.ui.dialog.PaywallDialog
import dradavex.whistlephonefinder.ui.screens.SalePage0Fragment
import dradavex.whistlephonefinder.ui.screens.SalePage1Fragment
import dradavex.whistlephonefinder.ui.screens.SalePage2Fragment
import dradavex.whistlephonefinder.ui.screens.load.LoadViewModel
import dradavex.whistlephonefinder.ui.screens.main.MainViewModel
import dradavex.whistlephonefinder.ui.screens.settings.SettingsViewModel
import dradavex.whistlephonefinder.ui.screens.splash.SplashAdapter
import dradavex.whistlephonefinder.ui.screens.splash.SplashViewModel
import dradavex.whistlephonefinder.ui.screens.store.StoreViewModel
import java.util.zip.CRC32
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

val appModule = module {
    viewModel { MainActivityViewModel(get()) }
    viewModel { PaywallActivityViewModel() }
    viewModel { WebViewActivityViewModel() }

    // All eight arguments are looked up by type, so each type needs exactly one matching
    // definition when this view model is created, or Koin throws then.
    viewModel { MainViewModel(get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { StoreViewModel() }
    // Resolved through the concrete Setting binding
    viewModel { SplashViewModel(get<Setting>()) }
    viewModel { SettingsViewModel(get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { LoadViewModel() }

    factory { ExitDialog() }
    factory { PaywallDialog() }
    // Callers must ask with named("autoShowOnly") and pass only the map, while the unqualified
    // entry above builds the dialog with no arguments.
    factory(named("autoShowOnly")) { (typeFirst: MutableMap<String, Int>) -> PaywallDialog(typeFirst) }
    // Parameters are read in order, so callers must pass the map first and the Long second.
    factory(named("all")) { (typeFirst: MutableMap<String, Int>, old: Long) -> PaywallDialog(typeFirst, old) }

    factory { SalePage0Fragment() }
    factory { SalePage1Fragment() }
    factory { SalePage2Fragment() }

    // getInstance hands back the shared analytics object, so each request gets the same one.
    factory { FirebaseAnalytics.getInstance(androidContext()) }
    factory { (manager: FragmentManager, lifecycle: Lifecycle) ->
        FragmentStateAdapter(manager, lifecycle, get())
    }
    factory { (context: Context) -> RecyclerViewAdapter(context) }
    factory { (manager: FragmentManager, lifecycle: Lifecycle) ->
        SplashAdapter(manager, lifecycle, mCrc32 = get())
    }
    factory { CRC32() }
    // Each request builds a separate player that holds its own resources until released.
    factory { ExoPlayer.Builder(androidContext()).build() }
    factory { androidContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }
}
