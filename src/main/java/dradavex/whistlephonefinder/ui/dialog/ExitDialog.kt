package dradavex.whistlephonefinder.ui.dialog

import com.google.android.material.button.MaterialButton
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.extensions.android.dialog.BaseDialogFragment

/**
 * Asked on back from the main screen: leaving finishes the activity, staying dismisses the dialog.
 */
class ExitDialog : BaseDialogFragment(R.layout.dialog_exit) {
    private val btnLeave: MaterialButton by bind(R.id.btn_exit_leave)
    private val btnStay: MaterialButton by bind(R.id.btn_exit_stay)

    override fun afterCreateView() {
        btnLeave.setOnClickListener {
            dismiss()
            activity?.finish()
        }
        btnStay.setOnClickListener { dismiss() }
    }
}
