/*
 * Integer splash modes, stored in SplashViewModel.type and tested by SplashFragment.
 */
@file:JvmName("SplashFragmentKt")

package dradavex.whistlephonefinder.ui.screens.splash

const val SPLASH_TYPE_LOAD = 0
const val SPLASH_TYPE_STEPS = 1
const val SPLASH_TYPE_STEPS_NOT_SAVE = 2
const val SPLASH_TYPE_NULL = 3
