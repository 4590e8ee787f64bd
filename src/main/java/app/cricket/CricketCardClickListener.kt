/*
 * Handles taps on cricket match cards by opening CricketLinkActivity for the tapped match,
 * sometimes after a contribution prompt. The prompt appears only when the fragment's payment flag
 * is the string "true" and isPaid reads false. Its positive button goes to PaymentPromptListener,
 * which opens the payment screen. Its negative button goes to CricketLinkPromptListener, which
 * still opens the match. position indexes fragment.items directly, so it relies on that list
 * matching what the adapter showed.
 */
package app.cricket

import android.content.Intent
import android.graphics.Color
import android.view.View
import app.widget.dialog.DialogStyle
import app.widget.dialog.StyledDialog
import com.gartanex.R
import com.gartanex.cricket.CricketLinkActivity

class CricketCardClickListener(private val fragment: CricketFragment) : MatchAdapter.MatchClickListener {
    override fun onItemClick(position: Int, v: View) {
        // Only taps whose view id is card1 are handled; any other view id does nothing.
        when (v.id) {
            // payment stays null until the fragment's version query completes, and any value other
            // than "true" skips the prompt.
            R.id.card1 -> if (fragment.payment == "true") {
                if (!fragment.isPaid) {

                    val alertDialog = StyledDialog.Builder(fragment.context, DialogStyle.STANDARD)
                        .setTitle("Contribute")
                        .setMessage("If you enjoying our service Please Support us by contributing any amount for this App.(This popup will be disabled when payment is done.)")
                        .setPositiveText("Contribute")
                        .setNegativeText("Cancel")
                        .setNegativeTextColor(Color.parseColor("#ffffff"))
                        .setPositiveTextColor(Color.parseColor("#ffffff"))
                        .setOnPositiveClicked(PaymentPromptListener(fragment))
                        .setOnNegativeClicked(CricketLinkPromptListener(fragment, position)).build()

                    // Not cancelable, so the dialog closes only through its buttons: one opens
                    // payment, the other still opens the match. Throws if build() returned null.
                    alertDialog!!.setCancelable(false)
                    alertDialog.show()
                } else {
                    // Passes the same four extras, read from the tapped item, as
                    // CricketLinkPromptListener and the unprompted branch below.
                    val intent = Intent(fragment.activity, CricketLinkActivity::class.java)
                    intent.putExtra("push", fragment.items[position].push)
                    intent.putExtra("sname1", fragment.items[position].sname1)
                    intent.putExtra("sname2", fragment.items[position].sname2)
                    intent.putExtra("live", fragment.items[position].live)
                    fragment.startActivity(intent)
                }
            } else {
                val intent = Intent(fragment.activity, CricketLinkActivity::class.java)
                intent.putExtra("push", fragment.items[position].push)
                intent.putExtra("sname1", fragment.items[position].sname1)
                intent.putExtra("sname2", fragment.items[position].sname2)
                intent.putExtra("live", fragment.items[position].live)
                fragment.startActivity(intent)
            }
        }
    }
}
