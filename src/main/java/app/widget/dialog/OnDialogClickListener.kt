/*
 * The callback for StyledDialog buttons, which is given the dialog itself.
 */
package app.widget.dialog

/**
 * Called when a StyledDialog button is pressed; the listener decides whether to dismiss.
 */
interface OnDialogClickListener {
    fun onClick(dialog: StyledDialog)
}
