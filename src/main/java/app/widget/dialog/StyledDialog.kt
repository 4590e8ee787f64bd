/*
 * A plain Dialog subclass whose Builder collects texts, colours and listeners, then inflates
 * dialog_styled in build and fills the title, message and two buttons. Each setter returns the
 * builder so calls chain, and no view is touched until build. A button's visibility follows
 * whether its text was set, and its click goes to its listener or, with none, dismisses the
 * dialog.
 */
package app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.gartanex.R

/**
 * A dialog with a title, a message and up to two buttons, built through [Builder]. A button
 * without text is hidden.
 */
class StyledDialog(context: Context) : Dialog(context) {

    class Builder(private val context: Context?, style: DialogStyle) {
        /**
         * Every field stays null until its setter runs: a null colour leaves the layout's colour,
         * and a null button text hides that button.
         */
        private var title: String? = null
        private var message: String? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        private var positiveBackgroundColor: Int? = null
        private var positiveTextColor: Int? = null
        private var negativeTextColor: Int? = null
        private var onPositiveClicked: OnDialogClickListener? = null
        private var onNegativeClicked: OnDialogClickListener? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setMessage(message: String) = apply { this.message = message }
        fun setPositiveText(text: String) = apply { positiveText = text }
        fun setNegativeText(text: String) = apply { negativeText = text }
        fun setPositiveBackgroundColor(color: Int) = apply { positiveBackgroundColor = color }
        fun setPositiveTextColor(color: Int) = apply { positiveTextColor = color }
        fun setNegativeTextColor(color: Int) = apply { negativeTextColor = color }
        fun setOnPositiveClicked(listener: OnDialogClickListener) = apply { onPositiveClicked = listener }
        fun setOnNegativeClicked(listener: OnDialogClickListener) = apply { onNegativeClicked = listener }

        fun build(): StyledDialog {
            // build needs a non-null context, or the !! throws.
            val dialog = StyledDialog(context!!)
            dialog.setContentView(R.layout.dialog_styled)
            dialog.findViewById<TextView>(R.id.dialog_title).text = title
            dialog.findViewById<TextView>(R.id.dialog_message).text = message
            val positive = bindButton(dialog, R.id.dialog_positive, positiveText, positiveTextColor, onPositiveClicked)
            // Only the positive button can get a background colour.
            positiveBackgroundColor?.let { positive.setBackgroundColor(it) }
            bindButton(dialog, R.id.dialog_negative, negativeText, negativeTextColor, onNegativeClicked)
            return dialog
        }

        private fun bindButton(dialog: StyledDialog, id: Int, text: String?, color: Int?, listener: OnDialogClickListener?): Button {
            val button = dialog.findViewById<Button>(id)
            // Only a null text hides the button; an empty string still shows an empty button.
            button.visibility = if (text == null) View.GONE else View.VISIBLE
            button.text = text
            color?.let { button.setTextColor(it) }
            // A set listener's onClick returns Unit, which is not null, so the elvis branch does
            // not run and the listener alone decides about dismissing; with no listener the click
            // just dismisses.
            button.setOnClickListener { listener?.onClick(dialog) ?: dialog.dismiss() }
            return button
        }
    }
}
