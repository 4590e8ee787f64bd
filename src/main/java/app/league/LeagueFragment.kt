/*
 * Lists the leagues from the Firestore "league" collection, keeping only those flagged to show and
 * ordering them by rank, with an Appodeal banner at the top. onCreateView sets up Firebase, the
 * list layout, a visible spinner and the ads. onResume then reloads the leagues each time the
 * fragment comes back to the foreground. Its callbacks rebuild the shared leagues list and attach
 * a fresh LeagueAdapter.
 */
package app.league

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import com.appodeal.ads.Appodeal
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.ktx.Firebase
import com.gartanex.R
import com.gartanex.model.leagueModel

class LeagueFragment : Fragment() {

    val leagues = ArrayList<leagueModel>()
    /**
     * This is set in onCreateView. loadLeagues dereferences it with !!, so it must not run before
     * then.
     */
    private var firestore: FirebaseFirestore? = null
    lateinit var adapter: LeagueAdapter
    private lateinit var analytics: FirebaseAnalytics
    private val appKey = "YOUR_APPODEAL_APP_KEY"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_league, container, false)

        analytics = Firebase.analytics
        firestore = FirebaseFirestore.getInstance()

        view.findViewById<RecyclerView>(ViewIds.rv_league).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(ViewIds.rv_league).setLayoutManager(layoutManager)

        // The spinner is shown only here, so later reloads from onResume run without it.
        view.findViewById<ProgressBar>(ViewIds.progress_bar).setVisibility(View.VISIBLE)

        initAds()

        return view
    }

    override fun onResume() {
        super.onResume()
        loadLeagues()
    }

    fun loadLeagues() {
        firestore!!
            .collection("league")
            .get()
            .addOnSuccessListener { queryDocumentSnapshots: QuerySnapshot ->
                // A result that arrives after the view is gone is dropped.
                if (view == null) return@addOnSuccessListener
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar).setVisibility(View.GONE)
                // The list is cleared on each success so that repeated onResume loads don't append
                // duplicates.
                leagues.clear()

                for (documentSnapshot in queryDocumentSnapshots) {
                    val league: leagueModel = documentSnapshot.toObject(leagueModel::class.java)
                    val showStatus = documentSnapshot.data["show"]

                    // A league is kept only when its "show" field holds Boolean true; a missing
                    // field or any other value drops it.
                    if (showStatus == true) {
                        leagues.add(league)
                        // Each add sorts by descending rank and then reverses, which leaves the
                        // list ascending. For ranks 3, 1, 2: [3], then [3,1] reversed to [1,3],
                        // then [1,3,2] sorted to [3,2,1] and reversed to [1,2,3].
                        if (leagues.size > 1) {
                            leagues.sortWith(object : Comparator<leagueModel> {
                                override fun compare(s1: leagueModel, s2: leagueModel): Int {
                                    return compareValues(s2.rank, s1.rank)
                                }
                            })
                        }
                        leagues.reverse()
                    }
                }

                // A new adapter over the same list is attached on every successful load.
                adapter = LeagueAdapter(leagues, requireActivity())
                requireView().findViewById<RecyclerView>(ViewIds.rv_league).setAdapter(adapter)
            }
            .addOnFailureListener { e: Exception ->
                // A failure hides the spinner and says why; the previous list stays.
                if (view == null) return@addOnFailureListener
                requireView().findViewById<ProgressBar>(ViewIds.progress_bar).setVisibility(View.GONE)
                Toast.makeText(requireContext(), e.message, Toast.LENGTH_LONG).show()
            }
    }

    /**
     * The banner view id is set before show, so the banner is placed in appodeal_banner_top.
     */
    fun initAds() {
        Appodeal.setBannerViewId(R.id.appodeal_banner_top)
        Appodeal.setTesting(false)
        Appodeal.disableLocationPermissionCheck()
        // Ad types are passed as Appodeal bit flags
        Appodeal.initialize(requireActivity(), appKey, 4)
        Appodeal.show(requireActivity(), Appodeal.BANNER_VIEW)
    }
}
