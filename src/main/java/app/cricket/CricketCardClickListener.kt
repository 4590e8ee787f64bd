package app.cricket

import android.content.Intent
import android.graphics.Color
import android.view.View
import c.l.a.b_2
import c.l.a.c_2
import com.gartanex.R
import com.gartanex.cricket.CricketLinkActivity

class CricketCardClickListener(private val fragment: CricketFragment) : MatchAdapter.MatchClickListener {
    override fun onItemClick(position: Int, v: View) {
        // Only card1 is handled; clicks on any other view id do nothing.
        when (v.id) {
            // payment must be the string "true"; null or any other value opens the match directly.
            R.id.card1 -> if (fragment.payment == "true") {
                // isPaid reads SharedPreferences on each click, so a saved payment takes effect at
                // once.
                if (!fragment.isPaid) {

                    val alertDialog = c_2.a_2(fragment.context, b_2.d)
                        .j("Contribute")
                        .b("If you enjoying our service Please Support us by contributing any amount for this App.(This popup will be disabled when payment is done.)")
                        .h("Contribute")
                        .d("Cancel")
                        .e(Color.parseColor("#ffffff"))
                        .i(Color.parseColor("#ffffff"))
                        .g(PaymentPromptListener(fragment))
                        .c(CricketLinkPromptListener(fragment, position)).a()

                    // Not cancelable, so the dialog closes only through its buttons: one opens
                    // payment, the other still opens the match. Throws if a() returned null.
                    alertDialog!!.setCancelable(false)
                    alertDialog.show()
                } else {
                    val intent = Intent(fragment.c(), CricketLinkActivity::class.java)
                    intent.putExtra("push", fragment.items[position].push)
                    intent.putExtra("sname1", fragment.items[position].sname1)
                    intent.putExtra("sname2", fragment.items[position].sname2)
                    intent.putExtra("live", fragment.items[position].live)
                    fragment.startActivity(intent)
                }
            } else {
                val intent = Intent(fragment.c(), CricketLinkActivity::class.java)
                intent.putExtra("push", fragment.items[position].push)
                intent.putExtra("sname1", fragment.items[position].sname1)
                intent.putExtra("sname2", fragment.items[position].sname2)
                intent.putExtra("live", fragment.items[position].live)
                fragment.startActivity(intent)
            }
        }
    }
}
