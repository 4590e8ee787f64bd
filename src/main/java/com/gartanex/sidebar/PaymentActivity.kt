/*
 * Takes a typed amount, opens the payment checkout for it and handles the result through
 * PaymentResultListener. Success writes the flag and closes the screen. An error only shows a
 * toast and leaves the screen open for another try.
 */
package com.gartanex.sidebar

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.gartanex.R
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import org.json.JSONObject

/**
 * Contribution screen: opens the payment checkout for the amount typed. Only a paid result
 * stores myPrefs "payment" = true, which turns off the contribute prompt of the match lists.
 */
class PaymentActivity : AppCompatActivity(), PaymentResultListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        findViewById<LinearLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<Button>(R.id.contribute).setOnClickListener { startPayment(it) }
    }

    private fun startPayment(view: View) {
        val amount = findViewById<EditText>(R.id.amount).text.toString().trim()
        // Input is trimmed first, so spaces alone count as empty and stop here.
        if (amount.isEmpty()) {
            Toast.makeText(this, "Enter an amount", Toast.LENGTH_SHORT).show()
            return
        }
        // Typing 50 sends 5000 as the amount.
        val options = JSONObject()
            .put("name", "GartaNex")
            .put("description", "Contribution")
            .put("currency", "INR")
            // The checkout counts in paise.
            .put("amount", amount.toLong() * 100)
        Checkout().open(this, options)
    }

    override fun onPaymentSuccess(paymentId: String?) {
        // apply writes to disk in the background; nothing in this code clears the flag again.
        getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("payment", true).apply()
        Toast.makeText(this, "Thank you for your support", Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onPaymentError(code: Int, description: String?) {
        Toast.makeText(this, "Payment failed: $description", Toast.LENGTH_LONG).show()
    }
}
