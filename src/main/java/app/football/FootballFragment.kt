/*
 * Shows a live list of football matches from the Firestore "Football" collection and opens a
 * detail screen when a match card is tapped. onCreateView sets up the list and starts
 * listenForMatches. It also reads the "version" collection once, for the empty-list text and a
 * payment flag. Each snapshot rebuilds items, sorts them by parsed date and attaches a new
 * MatchAdapter. ItemClickListener reads the fragment's payment flag, isPaid and items to decide
 * whether to open FootballLinkActivity directly or show a contribution dialog first. The snapshot
 * listener is removed in onDestroyView.
 */
package app.football

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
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
import app.ViewIds
import app.widget.dialog.DialogStyle
import app.widget.dialog.OnDialogClickListener
import app.widget.dialog.StyledDialog
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.ktx.Firebase
import com.gartanex.R
import com.gartanex.football.FootballLinkActivity
import com.gartanex.model.ItemModel
import com.gartanex.sidebar.PaymentActivity
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Locale
import java.util.TimeZone

class FootballFragment : Fragment() {

    /**
     * Set in onCreateView. listenForMatches and the "version" read both dereference it with !!, so
     * they rely on onCreateView having run first.
     */
    private var firestore: FirebaseFirestore? = null
    /**
     * Holds the current snapshot listener so that a refresh can replace it and onDestroyView can
     * remove it.
     */
    private var registration: ListenerRegistration? = null
    /**
     * Filled from the "version" collection and compared with the string "true" when a card is
     * tapped. While it is still null, taps open the link screen without the dialog.
     */
    var payment: String? = null
    /**
     * Rebuilt on every snapshot and shared with the adapter and ItemClickListener, which looks up
     * tapped positions in it.
     */
    val items: ArrayList<ItemModel> = ArrayList()
    lateinit var adapter: MatchAdapter
    private lateinit var analytics: FirebaseAnalytics


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_football, container, false)
        root.findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
        firestore = FirebaseFirestore.getInstance()
        analytics = Firebase.analytics
        val layoutManager = LinearLayoutManager(activity)
        root.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        // The spinner stays visible until the first successful snapshot hides it.
        root.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        // A swipe re-attaches the listener. The refresh indicator is cleared at once rather than
        // when new data arrives.
        root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener {
            listenForMatches()
            root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
        }
        listenForMatches()
        // This read is independent of the match listener. Each document overwrites the text and
        // payment, so with several documents the last one in the result wins.
        firestore!!.collection("version").get().addOnCompleteListener { task: Task<QuerySnapshot> ->
            if (task.isSuccessful) {
                for (documentSnapshot in task.result!!) {
                    root.findViewById<TextView>(ViewIds.emptyMessage).text = documentSnapshot.data!!["f_empty_msg"] as String?
                    payment = documentSnapshot.data!!["payment"] as String?
                }
            }
        }
        return root
    }

    private fun listenForMatches() {
        // Only one snapshot listener is kept alive at a time
        registration?.remove()
        registration = firestore!!.collection("Football").addSnapshotListener(object : EventListener<QuerySnapshot?> {
            override fun onEvent(value: QuerySnapshot?, e: FirebaseFirestoreException?) {
                // On a listener error the method returns before hiding the spinner, so the
                // previous list and spinner state remain.
                if (e != null) {
                    Log.e("TAG", "Listen failed!", e)
                    return
                }
                view!!.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                // Clearing first and rebuilding from the whole snapshot makes deleted or hidden
                // documents drop out of the list.
                items.clear()
                for (documentSnapshot in value!!) {
                    val matchModel = documentSnapshot.toObject(ItemModel::class.java)
                    // The Firestore document id is kept in push and later sent as the "push"
                    // extra.
                    matchModel.push = documentSnapshot.id
                    // The date and time fields are joined with a space and parsed as UTC. The
                    // pattern is a day, an English three-letter month, a four-digit year, then
                    // 12-hour time with an AM/PM marker. Text that does not match makes parse
                    // throw ParseException.
                    val sdf = SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.ENGLISH)
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    matchModel.date1 = sdf.parse(
                        documentSnapshot.data!!["date"].toString() + " " + documentSnapshot.data!!["time"]
                    )
                    val show = documentSnapshot.data!!["show"]
                    // The test is against the string "true". A Firestore boolean true is not equal
                    // to that string, so such a document is left out.
                    if (show == "true") {
                        items.add(matchModel)
                        // Sorted newest first, then reversed so the list runs oldest first
                        if (items.size > 1) {
                            items.sortWith(DateComparator())
                        }
                        items.reverse()
                    }
                }
                // A fresh adapter is created for each snapshot instead of updating the existing
                // one in place.
                if (items.size != 0) {
                    view!!.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(ViewIds.emptyMessage).visibility = View.GONE
                    // The listener keeps a reference to this fragment so that it can read payment,
                    // isPaid and items at tap time.
                    adapter = MatchAdapter(items, activity, "Football", ItemClickListener(this@FootballFragment))
                    view!!.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
                } else {
                    view!!.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                    view!!.findViewById<TextView>(ViewIds.emptyMessage).visibility = View.VISIBLE
                    view!!.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                }
            }
        })
    }


    /**
     * Read fresh from the "myPrefs" preferences on each access, defaulting to false.
     * requireContext throws if the fragment is not attached.
     */
    private val isPaid: Boolean
        get() {
            val sharedPreferences: SharedPreferences = requireContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            return sharedPreferences.getBoolean("payment", false)
        }

    /**
     * Removing the registration stops snapshot callbacks, which reach the view through view!!,
     * from running after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        registration!!.remove()
        // Dropping the adapter stops its countdowns.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = null
    }

    /**
     * Passing o2 before o1 to compareValues reverses the natural Date order, so later dates sort
     * first.
     */
    private class DateComparator : Comparator<ItemModel> {
        override fun compare(o1: ItemModel, o2: ItemModel): Int {
            return compareValues(o2.date1, o1.date1)
        }
    }

    /**
     * Only taps on card1 are handled. With payment "true" and isPaid false, a dialog appears:
     * Contribute opens PaymentActivity, and Cancel still opens the link screen. In every other
     * case the link screen opens directly.
     */
    class ItemClickListener internal constructor(private val fragment: FootballFragment) : MatchAdapter.MatchClickListener {
        override fun onItemClick(position: Int, view: View) {
            when (view.id) {
                R.id.card1 -> {
                    if (fragment.payment == "true") {
                        if (fragment.isPaid) {
                            // Six extras are sent from the tapped item. preview is
                            // force-unwrapped, so a null preview throws here.
                            val intent = Intent(fragment.activity, FootballLinkActivity::class.java)
                            intent.putExtra("push", fragment.items[position].push)
                            intent.putExtra("linup", fragment.items[position].linup)
                            intent.putExtra("preview", fragment.items[position].preview!!)
                            intent.putExtra("sname1", fragment.items[position].sname1)
                            intent.putExtra("sname2", fragment.items[position].sname2)
                            intent.putExtra("live", fragment.items[position].live)
                            fragment.startActivity(intent)
                        } else {
                            val builder = StyledDialog.Builder(fragment.context, DialogStyle.STANDARD)
                            builder.setTitle("Contribute")
                                .setMessage("If you enjoying our service Please Support us by contributing any amount for this App.(This popup will be disabled when payment is done.)")
                                .setPositiveText("Contribute")
                                .setNegativeText("Cancel")
                                .setNegativeTextColor(Color.parseColor("#ffffff"))
                                .setPositiveTextColor(Color.parseColor("#ffffff"))
                                .setOnPositiveClicked(object : OnDialogClickListener {
                                    override fun onClick(dialogInterface: StyledDialog) {
                                        dialogInterface.dismiss()
                                        val intent = Intent(fragment.context, PaymentActivity::class.java)
                                        fragment.startActivity(intent)
                                    }
                                })
                                .setOnNegativeClicked(object : OnDialogClickListener {
                                    override fun onClick(dialogInterface: StyledDialog) {
                                        dialogInterface.dismiss()
                                        val intent = Intent(fragment.activity, FootballLinkActivity::class.java)
                                        intent.putExtra("push", fragment.items[position].push)
                                        intent.putExtra("linup", fragment.items[position].linup)
                                        intent.putExtra("preview", fragment.items[position].preview!!)
                                        intent.putExtra("sname1", fragment.items[position].sname1)
                                        intent.putExtra("sname2", fragment.items[position].sname2)
                                        intent.putExtra("live", fragment.items[position].live)
                                        fragment.startActivity(intent)
                                    }
                                })
                            val alertDialog = builder.build()

                            // Not cancelable, so the user must pick one of the two buttons rather
                            // than dismiss the dialog by tapping outside it.
                            alertDialog.setCancelable(false)
                            alertDialog.show()
                        }
                    } else {
                        // Reached when payment is null or any value other than "true", so the
                        // payment preference is never checked on this path.
                        val intent = Intent(fragment.activity, FootballLinkActivity::class.java)
                        intent.putExtra("push", fragment.items[position].push)
                        intent.putExtra("linup", fragment.items[position].linup)
                        intent.putExtra("preview", fragment.items[position].preview!!)
                        intent.putExtra("sname1", fragment.items[position].sname1)
                        intent.putExtra("sname2", fragment.items[position].sname2)
                        intent.putExtra("live", fragment.items[position].live)
                        fragment.startActivity(intent)
                    }
                }
            }
        }
    }

}
