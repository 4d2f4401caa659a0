/*
 * States set by PaywallActivityViewModel, which starts at LOADING.
 */
package dradavex.whistlephonefinder.ui.activity.paywall.model

enum class PaywallScreenStatus { LOADING, LOAD, OK, ERROR }
