package app.cricket

import android.content.Intent
import c.l.a.a_2
import c.l.a.c_2
import com.gartanex.sidebar.PaymentActivity

class PaymentPromptListener(private val fragment: CricketFragment) : a_2 {
    /**
     * Dismisses the dialog before opening PaymentActivity from the fragment.
     */
    override fun a(dialog: c_2) {
        dialog.dismiss()
        val intent = Intent(fragment.context, PaymentActivity::class.java)
        fragment.startActivity(intent)
    }
}
