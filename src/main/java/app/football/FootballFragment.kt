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
import c.j.b.e.l.i
import c.j.e.u.j
import c.j.e.u.l
import c.j.e.u.q
import c.j.e.u.v
import c.l.a.a_2
import c.l.a.b_2
import c.l.a.c_2
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FirebaseFirestore
import com.gartanex.R
import com.gartanex.football.FootballLinkActivity
import com.gartanex.model.ItemModel
import com.gartanex.sidebar.PaymentActivity
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Locale
import java.util.TimeZone

class FootballFragment : Fragment() {

    private var firestore: FirebaseFirestore? = null
    private var registration: q? = null
    var payment: String? = null
    val items: ArrayList<ItemModel> = ArrayList()
    lateinit var adapter: MatchAdapter
    private lateinit var analytics: FirebaseAnalytics


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_football, container, false)
        root.findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
        firestore = FirebaseFirestore.e()
        analytics = c.j.e.l.b.a_2.a(c.j.e.a0.a_2.a)
        val layoutManager = LinearLayoutManager(c())
        root.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        root.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener {
            listenForMatches()
            // The refresh spinner is cleared at once, not when the new data arrives.
            root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
        }
        listenForMatches()
        // Each document in version overwrites the empty message and payment, so the last one read
        // wins.
        firestore!!.a("version").e().b { task: i<v> ->
            if (task.p()) {
                for (documentSnapshot in task.l()!!) {
                    root.findViewById<TextView>(ViewIds.emptyMessage).text = documentSnapshot.a()!!["f_empty_msg"] as String?
                    payment = documentSnapshot.a()!!["payment"] as String?
                }
            }
        }
        return root
    }

    private fun listenForMatches() {
        // Only one snapshot listener is kept alive at a time
        registration?.remove()
        registration = firestore!!.a("Football").a(object : j<v?> {
            override fun a(value: v?, e: l?) {
                if (e != null) {
                    Log.e("TAG", "Listen failed!", e)
                    return
                }
                view!!.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                // Every snapshot rebuilds the whole list from the full collection, and a new
                // adapter is set below.
                items.clear()
                for (documentSnapshot in value!!) {
                    val matchModel = documentSnapshot.e(ItemModel::class.java)
                    matchModel.push = documentSnapshot.c()
                    val sdf = SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.ENGLISH)
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    // Each document needs date and time fields that together match this pattern,
                    // or parse throws. The English locale keeps month names and AM/PM readable on
                    // any device. Since hh only spans 1 to 12, the AM/PM marker is what separates
                    // morning from evening.
                    val date = sdf.parse(
                        documentSnapshot.a()!!["date"].toString() + " " + documentSnapshot.a()!!["time"]
                    )
                    matchModel.date1 = date
                    val show = documentSnapshot.a()!!["show"]
                    // Only the string "true" counts. A stored boolean true is not equal to it, so
                    // such a match stays hidden.
                    if (show == "true") {
                        items.add(matchModel)
                        // Sorted newest first, then reversed so the list runs oldest first
                        if (items.size > 1) {
                            items.sortWith(DateComparator<Any?>())
                        }
                        // Reversal runs even for a single item. The sort and reverse after the
                        // last added item decide the final order, whatever documents follow it.
                        items.reverse()
                    }
                }
                if (items.size != 0) {
                    view!!.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(ViewIds.emptyMessage).visibility = View.GONE
                    adapter = MatchAdapter(items, c(), "Football", ItemClickListener(this@FootballFragment))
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
     * This is false until a true value is stored under payment in myPrefs.
     */
    private val isPaid: Boolean
        get() {
            val sharedPreferences: SharedPreferences = requireContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
            return sharedPreferences.getBoolean("payment", false)
        }

    override fun onDestroy() {
        super.onDestroy()
        registration!!.remove()
    }

    private class DateComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // Arguments are swapped, so later dates come first; in this order compareValues puts a
            // null date after every real date. With matches on the 1st and the 3rd, sorting gives
            // 3rd, then 1st.
            return compareValues((o2 as ItemModel).date1, (o1 as ItemModel).date1)
        }
    }

    /**
     * All three paths send the same six extras, read from items at the clicked position. items
     * must stay in the order the adapter shows.
     */
    class ItemClickListener internal constructor(private val fragment: FootballFragment) : MatchAdapter.MatchClickListener {
        override fun onItemClick(position: Int, view: View) {
            when (view.id) {
                R.id.card1 -> {
                    // payment stays null until the version query returns, so earlier clicks open
                    // the link screen with no prompt.
                    if (fragment.payment == "true") {
                        if (fragment.isPaid) {
                            val intent = Intent(fragment.c(), FootballLinkActivity::class.java)
                            intent.putExtra("push", fragment.items[position].push)
                            intent.putExtra("linup", fragment.items[position].linup)
                            // preview must be non-null for every match, or the click throws.
                            intent.putExtra("preview", fragment.items[position].preview!!)
                            intent.putExtra("sname1", fragment.items[position].sname1)
                            intent.putExtra("sname2", fragment.items[position].sname2)
                            intent.putExtra("live", fragment.items[position].live)
                            fragment.startActivity(intent)
                        } else {
                            val builder = c_2.a_2(fragment.context, b_2.d)
                            builder.j("Contribute")
                                .b("If you enjoying our service Please Support us by contributing any amount for this App.(This popup will be disabled when payment is done.)")
                                .h("Contribute")
                                .d("Cancel")
                                .e(Color.parseColor("#ffffff"))
                                .i(Color.parseColor("#ffffff"))
                                .g(object : a_2 {
                                    override fun a(dialogInterface: c_2) {
                                        dialogInterface.dismiss()
                                        val intent = Intent(fragment.context, PaymentActivity::class.java)
                                        fragment.startActivity(intent)
                                    }
                                })
                                .c(object : a_2 {
                                    // The second action still opens the same link screen, so the
                                    // prompt never blocks access to a match.
                                    override fun a(dialogInterface: c_2) {
                                        dialogInterface.dismiss()
                                        val intent = Intent(fragment.c(), FootballLinkActivity::class.java)
                                        intent.putExtra("push", fragment.items[position].push)
                                        intent.putExtra("linup", fragment.items[position].linup)
                                        intent.putExtra("preview", fragment.items[position].preview!!)
                                        intent.putExtra("sname1", fragment.items[position].sname1)
                                        intent.putExtra("sname2", fragment.items[position].sname2)
                                        intent.putExtra("live", fragment.items[position].live)
                                        fragment.startActivity(intent)
                                    }
                                })
                            val alertDialog = builder.a()

                            alertDialog.setCancelable(false)
                            alertDialog.show()
                        }
                    } else {
                        val intent = Intent(fragment.c(), FootballLinkActivity::class.java)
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
