/*
 * States of the store screen, set through StoreViewModel.
 */
package dradavex.whistlephonefinder.ui.screens.store.model

enum class StoreScreenStatus {
    LOADING,
    LOAD,
    OK,
    ERROR
}
