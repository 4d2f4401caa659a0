/*
 * Lists the splash screen states as five constants, NULL through STEPS_NOT_SAVE.
 */
package dradavex.whistlephonefinder.ui.screens.splash.model

enum class SplashScreenStatus {
    NULL,
    LOAD,
    LOAD_INTERSTITIAL_AD,
    STEPS,
    STEPS_NOT_SAVE
}
