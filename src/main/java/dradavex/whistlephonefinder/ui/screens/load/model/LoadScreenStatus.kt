/*
 * The states a load screen can be in, including two ad-driven ones.
 */
package dradavex.whistlephonefinder.ui.screens.load.model

enum class LoadScreenStatus {

    NULL, DEFAULT, INTERSTITIAL_AD, APP_OPEN_AD

}
