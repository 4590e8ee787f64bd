/*
 * Lists cricket matches from the Firestore "Cricket" collection in a RecyclerView and keeps the
 * list updated live. onCreateView sets up the views and calls loadItems. It also reads the
 * "version" collection once to get the empty-list message and the payment flag. Each snapshot
 * clears items and refills it with documents whose show field is "true", each given a date parsed
 * as UTC. The list is then sorted and bound to a new MatchAdapter. Swipe-to-refresh registers the
 * listener again, and onDestroyView removes it and detaches the adapter.
 */
package app.cricket

import android.content.Context.MODE_PRIVATE
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.ktx.Firebase
import com.gartanex.R
import com.gartanex.model.ItemModel
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.TimeZone

class CricketFragment : Fragment() {
    /**
     * Kept so loadItems can drop the previous listener and onDestroyView can detach it.
     */
    private var registration: ListenerRegistration? = null
    /**
     * Rebuilt on every non-empty snapshot; remains uninitialized if no snapshot ever has a shown
     * match.
     */
    lateinit var adapter: MatchAdapter


    private var firestore: FirebaseFirestore? = null
    /**
     * Filled by the version query and compared with "true" by CricketCardClickListener.
     */
    var payment: String? = null
    lateinit var analytics: FirebaseAnalytics

    /**
     * The click listeners index this list by adapter position, so it must be refilled in the same
     * order the adapter receives it.
     */
    val items = ArrayList<ItemModel>()

    private fun loadItems() {
        // Keep only one live snapshot listener
        registration?.remove()
        // The callback fires once with the current collection contents and again after every
        // change to it.
        registration = firestore!!.collection("Cricket").addSnapshotListener { value, e ->
            if (e != null) {
                Log.e("TAG", "Listen failed!", e)
                return@addSnapshotListener
            }
            // Any successful snapshot hides the spinner, even one with no shown matches.
            view!!.findViewById<ProgressBar>(R.id.progressBar1).visibility = View.GONE


            items.clear()
            for (doc in value!!) {
                val item = doc.toObject(ItemModel::class.java)
                item.push = doc.id
                // The text parsed is the date field, a space, then the time field, in the pattern
                // "dd MMM yyyy hh:mm aa" and read as UTC; parse throws ParseException if the text
                // does not fit.
                val simpleDateFormat = SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.ENGLISH)
                simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                item.date1 = simpleDateFormat.parse(doc.data["date"].toString() + " " + doc.data["time"].toString())

                // The map value is compared with the String "true", so a Firestore boolean true is
                // not equal to it and the document is left out.
                if (doc.data["show"] == "true") {
                    items.add(item)

                    // Sort and reverse run after every add, so only the final pass decides the
                    // order. The comparator puts the latest date1 first and the reverse flips it,
                    // leaving the earliest match first: times 10:00, 12:00, 11:00 sort to 12, 11,
                    // 10 and end as 10, 11, 12.
                    if (items.size > 1) Collections.sort(items, ItemDateComparator())
                    Collections.reverse(items)
                }
            }

            // When the list is empty, tv_msg shows whatever text the version query set on it.
            if (items.size != 0) {
                view!!.findViewById<RecyclerView>(R.id.v_recycler).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_msg).visibility = View.GONE
                // The listener holds this fragment, so taps read the current items list and
                // payment value.
                adapter = MatchAdapter(items, activity, "cricket", CricketCardClickListener(this))
                view!!.findViewById<RecyclerView>(R.id.v_recycler).adapter = adapter
            } else {
                view!!.findViewById<RecyclerView>(R.id.v_recycler).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_msg).visibility = View.VISIBLE
                view!!.findViewById<ProgressBar>(R.id.progressBar1).visibility = View.GONE

            }
        }
    }

    /**
     * Read from shared preferences on every access; false when the "payment" key is absent.
     */
    val isPaid: Boolean
        get() = requireContext().getSharedPreferences("myPrefs", MODE_PRIVATE).getBoolean("payment", false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.fragment_cricket, container, false)
        rootView.findViewById<RecyclerView>(R.id.v_recycler).setHasFixedSize(true)
        analytics = Firebase.analytics
        firestore = FirebaseFirestore.getInstance()
        val manager = LinearLayoutManager(activity)
        rootView.findViewById<RecyclerView>(R.id.v_recycler).layoutManager = manager

        rootView.findViewById<ProgressBar>(R.id.progressBar1).visibility = View.VISIBLE


        // The indicator is cleared at once. loadItems drops and re-adds the listener, which
        // delivers the current data again.
        rootView.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            rootView.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            loadItems()
        }
        // Runs before the version query finishes, so payment can still be null when the first
        // cards are tapped.
        loadItems()
        // Each returned document overwrites the message and payment, so the last document read
        // decides both.
        firestore!!.collection("version").get().addOnCompleteListener { task: Task<QuerySnapshot> ->
            if (task.isSuccessful) for (doc in task.result!!) {
                rootView.findViewById<TextView>(R.id.tv_msg).setText(doc.data["c_empty_msg"] as String?)
                payment = doc.data["payment"] as String?
            }
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // registration is set once onCreateView has run. Dropping the adapter stops its countdowns.
        registration!!.remove()
        requireView().findViewById<RecyclerView>(R.id.v_recycler).adapter = null
    }
}
