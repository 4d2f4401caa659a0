/*
 * Registers Koin factory definitions that build each settings-screen item from a Context and a
 * View supplied as parameters when the item is requested, creating a new instance on every lookup.
 * Some items also receive one more constructor argument resolved from the Koin graph, while others
 * ignore the Context.
 */
package dradavex.whistlephonefinder.ui.screens.settings.di

import android.content.Context
import android.view.View
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsFlashlight
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsHelp
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsMelody
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsRate0
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsSafePower
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsSensitivity
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsShare
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsStore
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsTermOfUse
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsTheme
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsVersion
import dradavex.whistlephonefinder.ui.screens.settings.items.SettingsVibration
import org.koin.dsl.module

val settingsFragmentModule = module {

    // The destructured (Context, View) order must match the order of the parameters passed at
    // lookup; SettingsHelp needs only the View, so the Context is bound to _ and dropped.
    factory { (_: Context, vg: View) ->
        SettingsHelp(vg)
    }
    // get() resolves the third argument by its inferred type; if no matching definition is
    // registered, resolution fails when this factory runs.
    factory { (context: Context, vg: View) ->
        SettingsSensitivity(context, vg, get())
    }
    factory { (context: Context, vg: View) ->
        SettingsMelody(context, vg, get())
    }
    factory { (context: Context, vg: View) ->
        SettingsVibration(context, vg, get())
    }
    factory { (context: Context, vg: View) ->
        SettingsFlashlight(context, vg, get())
    }
    factory { (context: Context, vg: View) ->
        SettingsSafePower(context, vg, get())
    }
    // Theme, Rate0 and Version take the Context but nothing from the graph.
    factory { (context: Context, vg: View) ->
        SettingsTheme(context, vg)
    }
    factory { (_: Context, vg: View) ->
        SettingsStore(vg)
    }
    factory { (_: Context, vg: View) ->
        SettingsShare(vg)
    }
    factory { (context: Context, vg: View) ->
        SettingsRate0(context, vg)
    }
    factory { (_: Context, vg: View) ->
        SettingsTermOfUse(vg)
    }
    factory { (context: Context, vg: View) ->
        SettingsVersion(context, vg)
    }
}
