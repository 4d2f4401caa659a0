/*
 * View model for the selection screen, and it holds no state.
 */
package dradavex.whistlephonefinder.ui.activity.selection

import androidx.lifecycle.ViewModel

class SelectionActivityViewModel : ViewModel()
