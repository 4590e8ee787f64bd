/*
 * Handles the prompt's negative button: it dismisses the dialog, then opens CricketLinkActivity
 * with the same four extras a direct card tap sends. It reads fragment.items at click time, so the
 * list must still hold that match at position.
 */
package app.cricket

import android.content.Intent
import app.widget.dialog.OnDialogClickListener
import app.widget.dialog.StyledDialog
import com.gartanex.cricket.CricketLinkActivity

class CricketLinkPromptListener(private val fragment: CricketFragment, private val position: Int) : OnDialogClickListener {
    override fun onClick(dialog: StyledDialog) {
        dialog.dismiss()
        val intent = Intent(fragment.activity, CricketLinkActivity::class.java)
        intent.putExtra("push", fragment.items[position].push)
        intent.putExtra("sname1", fragment.items[position].sname1)
        intent.putExtra("sname2", fragment.items[position].sname2)
        intent.putExtra("live", fragment.items[position].live)
        fragment.startActivity(intent)
    }
}
