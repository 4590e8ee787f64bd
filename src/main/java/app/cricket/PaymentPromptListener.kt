/*
 * Handles the prompt's positive button: it closes the dialog, then starts PaymentActivity from the
 * fragment's context with no extras.
 */
package app.cricket

import android.content.Intent
import app.widget.dialog.OnDialogClickListener
import app.widget.dialog.StyledDialog
import com.gartanex.sidebar.PaymentActivity

class PaymentPromptListener(private val fragment: CricketFragment) : OnDialogClickListener {
    override fun onClick(dialog: StyledDialog) {
        dialog.dismiss()
        val intent = Intent(fragment.context, PaymentActivity::class.java)
        fragment.startActivity(intent)
    }
}
