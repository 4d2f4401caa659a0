/*
 * Koin module for the selection screen. It registers the screen's view model, four named factories
 * that turn the items of an application setting into lists of RecyclerViewAdapter.Item rows, and
 * four factories that build the object behind each row. Each row holds a layout, a class and a
 * lambda that takes a context and a view. When the lambda is called, it asks Koin for the matching
 * row object and hands those values over with parametersOf. The lists are looked up by
 * SelectionActivity's action names, and only the melody list takes a parameter of its own.
 */
package dradavex.whistlephonefinder.ui.activity.selection.di

import android.content.Context
import android.view.View
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.ui.activity.selection.SelectionActivity
import dradavex.whistlephonefinder.extensions.android.adapters.RecyclerViewAdapter
import dradavex.whistlephonefinder.ui.activity.selection.SelectionActivityViewModel
import dradavex.whistlephonefinder.ui.activity.selection.items.SettingFlashlight
import dradavex.whistlephonefinder.ui.activity.selection.items.SettingMelody
import dradavex.whistlephonefinder.ui.activity.selection.items.SettingTheme
import dradavex.whistlephonefinder.ui.activity.selection.items.SettingVibration
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.module
import dradavex.whistlephonefinder.application.setting.SettingFlashlight as ApplicationSettingFlashlight
import dradavex.whistlephonefinder.application.setting.SettingMelody as ApplicationSettingMelody
import dradavex.whistlephonefinder.application.setting.SettingTheme as ApplicationSettingTheme
import dradavex.whistlephonefinder.application.setting.SettingVibration as ApplicationSettingVibration

val selectionActivityModule = module {
    // Built with no arguments, so it needs nothing else from the container.
    viewModel {
        SelectionActivityViewModel()
    }

    // The caller must supply parent as the first parameter. An item is kept when either its
    // basicUniqueName or its name equals parent. If no item matches, the factory returns an empty
    // list.
    factory<List<RecyclerViewAdapter.Item>>(named(SelectionActivity.ACTION_MELODY)) { (parent: String?) ->
        val settingMelody: ApplicationSettingMelody = get()

        mutableListOf<RecyclerViewAdapter.Item>().apply {
            settingMelody.items.forEach { item ->
                if (item.basicUniqueName == parent || item.name == parent) {
                    // Rows are added in the same order as settingMelody.items, and all of them use
                    // item_setting_main.
                    add(
                        RecyclerViewAdapter.Item(
                            R.layout.item_setting_main,
                            SettingMelody::class.java
                        ) { context, view ->
                            get<SettingMelody> {
                                // The order here (context, view, item, parent) must match the
                                // destructuring in the SettingMelody factory below. Otherwise the
                                // values are read into the wrong typed slots.
                                parametersOf(
                                    context,
                                    view,
                                    item,
                                    parent
                                )
                            }
                        }
                    )
                }
            }
        }
    }

    // No filtering here: every flashlight item becomes one row, in the order of the setting's item
    // list.
    factory<List<RecyclerViewAdapter.Item>>(named(SelectionActivity.ACTION_FLASHLIGHT)) {
        val settingFlashlight: ApplicationSettingFlashlight = get()

        mutableListOf<RecyclerViewAdapter.Item>().apply {
            settingFlashlight.items.forEach { item ->
                add(
                    RecyclerViewAdapter.Item(
                        R.layout.item_setting_main,
                        SettingFlashlight::class.java
                    ) { context, view ->
                        get<SettingFlashlight> {
                            // These three values line up with the (context, view, item)
                            // destructuring of the SettingFlashlight factory.
                            parametersOf(
                                context,
                                view,
                                item
                            )
                        }
                    }
                )
            }
        }
    }

    // Same shape as the flashlight list: one unfiltered item_setting_main row per vibration item.
    factory<List<RecyclerViewAdapter.Item>>(named(SelectionActivity.ACTION_VIBRATION)) {
        val settingVibration: ApplicationSettingVibration = get()

        mutableListOf<RecyclerViewAdapter.Item>().apply {
            settingVibration.items.forEach { item ->
                add(
                    RecyclerViewAdapter.Item(
                        R.layout.item_setting_main,
                        SettingVibration::class.java
                    ) { context, view ->
                        get<SettingVibration> {
                            // The order matches the SettingVibration factory's (context, view,
                            // item) destructuring.
                            parametersOf(
                                context,
                                view,
                                item
                            )
                        }
                    }
                )
            }
        }
    }

    // The row's layout is chosen by exact item name. For example, "Theme Light" maps to
    // item_theme_light and "Theme Black" maps to item_theme_black. Any other name produces no row
    // at all.
    factory<List<RecyclerViewAdapter.Item>>(named(SelectionActivity.ACTION_THEME)) {
        val settingTheme: ApplicationSettingTheme = get()

        mutableListOf<RecyclerViewAdapter.Item>().apply {
            settingTheme.items.forEach { item ->
                when (item.name) {
                    "Theme Light" -> {
                        add(
                            RecyclerViewAdapter.Item(
                                R.layout.item_theme_light,
                                SettingTheme::class.java
                            ) { context, view ->
                                get<SettingTheme> {
                                    // Only item.name is passed, as the String key that the
                                    // SettingTheme factory expects, not the item itself.
                                    parametersOf(
                                        context,
                                        view,
                                        item.name
                                    )
                                }
                            }
                        )
                    }
                    "Theme Black" -> {
                        // Same as the light row apart from the layout. Both rows share the
                        // SettingTheme class.
                        add(
                            RecyclerViewAdapter.Item(
                                R.layout.item_theme_black,
                                SettingTheme::class.java
                            ) { context, view ->
                                get<SettingTheme> {
                                    parametersOf(
                                        context,
                                        view,
                                        item.name
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    // Declared as a factory, so each call of a row's lambda creates a new SettingMelody. The
    // setting argument is resolved from the container by the type that SettingMelody declares for
    // it.
    factory { (context: Context, view: View, item: ApplicationSettingMelody.Item, parent: String?) ->
        SettingMelody(
            context = context,
            itemView = view,
            item = item,
            setting = get(),
            parent = parent
        )
    }

    // Like the melody factory, but with no parent.
    factory { (context: Context, view: View, item: ApplicationSettingFlashlight.Item) ->
        SettingFlashlight(
            context = context,
            itemView = view,
            item = item,
            setting = get()
        )
    }

    // Again a new instance on each request, with the setting taken from the container.
    factory { (context: Context, view: View, item: ApplicationSettingVibration.Item) ->
        SettingVibration(
            context = context,
            itemView = view,
            item = item,
            setting = get()
        )
    }

    // The key is the theme name passed from the theme rows, for example "Theme Black".
    factory { (context: Context, view: View, key: String) ->
        SettingTheme(
            context = context,
            itemView = view,
            key = key,
            setting = get()
        )
    }
}
