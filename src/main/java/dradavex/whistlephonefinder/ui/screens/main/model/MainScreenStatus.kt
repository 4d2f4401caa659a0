/*
 * The display states of the main screen, including a private one.
 */
package dradavex.whistlephonefinder.ui.screens.main.model

enum class MainScreenStatus {

    DEFAULT, DEFAULT_VIBRATION, DEFAULT_FLASHLIGHT, PRIVATE

}
