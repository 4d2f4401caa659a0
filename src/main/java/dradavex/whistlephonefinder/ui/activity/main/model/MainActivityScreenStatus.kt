/*
 * Lists four main-screen states, and no behaviour is attached here.
 */
package dradavex.whistlephonefinder.ui.activity.main.model

enum class MainActivityScreenStatus { DEFAULT, FAST, FAST_VIBRATION, FAST_FLASHLIGHT }
