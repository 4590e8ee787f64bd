/*
 * Builds the app's "more" screen: it inflates the layout, wires each menu row to an activity,
 * intent or dialog, and fills the banner slider and update prompt from three Firestore
 * collections. The update config read sets playstoreEnabled and downloadLink, which the update
 * prompt's click later checks to choose between the store page and an in-app APK download. That
 * download is enqueued with DownloadManager, a worker thread polls its progress into a
 * ProgressDialog, and a receiver kept in downloadReceiver installs the file once its signatures
 * match the installed app. Banner clicks index into banners, which is filled in step with
 * bannerUrls.
 */
package com.gartanex.more

import android.Manifest
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import app.widget.dialog.DialogStyle
import app.widget.dialog.OnDialogClickListener
import app.widget.dialog.StyledDialog
import app.ui.ViewIds

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.gartanex.R
import com.gartanex.model.bannerModel
import com.gartanex.sidebar.Highlights
import com.gartanex.sidebar.LeagueActivity
import com.gartanex.sidebar.LiveScoreActivity
import com.gartanex.sidebar.LiveTvActivity
import com.gartanex.sidebar.LocalVideos
import com.gartanex.sidebar.PaymentActivity
import com.gartanex.sidebar.StreamActivity
import com.yyydjk.library.BannerLayout

import app.banner.BannerImageLoader

import java.io.File

class MoreFragment : Fragment() {
    /**
     * Set in onCreateView before any query; loadVersionInfo dereferences it with !!, so it may
     * only run after onCreateView has assigned it.
     */
    private var firestore: FirebaseFirestore? = null
    /**
     * Assigned only in downloadUpdate, before the polling thread that reads it is started.
     */
    lateinit var progressDialog: ProgressDialog
    var playstoreEnabled: String? = null
    var downloadLink: String? = null
    var message: String? = null
    /**
     * Only grows; after each addition the whole list is handed to the slider again.
     */
    val bannerUrls = mutableListOf<String>()
    /**
     * Appended in the same branch as bannerUrls, so slider position n and banners[n] refer to the
     * same document.
     */
    var banners = ArrayList<bannerModel>()
    /**
     * Non-null only while a completion receiver is registered with the activity.
     */
    private var downloadReceiver: BroadcastReceiver? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_more, container, false)

        firestore = FirebaseFirestore.getInstance()
        // The three Firestore reads complete asynchronously and in no fixed order, each callback
        // reaching the same inflated view.
        firestore!!.collection("update").get().addOnCompleteListener { task ->
            onUpdateConfig(view, task)
        }

        firestore!!.collection("Banner").get().addOnCompleteListener { task ->
            onBannerSnapshot(view, task)
        }
        // The click listener is set before any banner arrives; the position it reports is used as
        // an index into banners.
        view.findViewById<BannerLayout>(ViewIds.bannerSlider).setOnBannerItemClickListener {
            onBannerClick(it)
        }
        getSemVersion()
        requestStoragePermissions(view)
        loadVersionInfo(view)

        view.findViewById<LinearLayout>(ViewIds.paymentButton).setOnClickListener { openPayment(it) }
        view.findViewById<LinearLayout>(ViewIds.localVideosButton).setOnClickListener { openLocalVideos(it) }
        view.findViewById<LinearLayout>(ViewIds.streamButton).setOnClickListener { openStream(it) }
        view.findViewById<LinearLayout>(ViewIds.contactButton).setOnClickListener { sendEmail(it) }
        view.findViewById<LinearLayout>(ViewIds.liveTvButton).setOnClickListener { openLiveTv(it) }
        view.findViewById<LinearLayout>(ViewIds.playStoreButton).setOnClickListener { onOpenStoreClick(it) }
        view.findViewById<LinearLayout>(ViewIds.highlightsButton).setOnClickListener { openHighlights(it) }
        view.findViewById<LinearLayout>(ViewIds.liveScoreButton).setOnClickListener { openLiveScore(it) }

        view.findViewById<LinearLayout>(ViewIds.leagueButton).setOnClickListener { openLeague(it) }
        view.findViewById<LinearLayout>(ViewIds.disclaimerButton).setOnClickListener { showDisclaimer(it) }
        view.findViewById<LinearLayout>(ViewIds.shareButton).setOnClickListener { shareApp(it) }



        return view
    }

    /**
     * Every document in the collection is applied in turn, so with several documents the last
     * one's values are the ones that stand.
     */
    private fun onUpdateConfig(view: View, task: Task<QuerySnapshot>) {
        if (task.isSuccessful) {
            for (document in task.result) {
                playstoreEnabled = document.data["playstore"] as String?
                downloadLink = document.data["link1"] as String?
                val banner = document.data["banner"] as Boolean
                if(banner) {
                    view.findViewById<LinearLayout>(ViewIds.bannerContainer).visibility = View.VISIBLE
                }else{
                    view.findViewById<LinearLayout>(ViewIds.bannerContainer).visibility = View.GONE
                }
                // The flag is stored as a string; anything but "true", null included, hides the
                // row with INVISIBLE, which keeps its space, unlike the banner container's GONE.
                if (playstoreEnabled == "true") {
                    view.findViewById<LinearLayout>(ViewIds.playStoreButton).visibility = View.VISIBLE
                } else {
                    view.findViewById<LinearLayout>(ViewIds.playStoreButton).visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun onBannerSnapshot(view: View, task: Task<QuerySnapshot>) {
        if (task.isSuccessful) {
            for (document in task.result) {
                // Documents with show false are skipped entirely; a shown document must carry a
                // url or url!! throws.
                val url = document.data["url"] as String?
                val show = document.data["show"] as Boolean
                if(show) {
                    bannerUrls.add(url!!)
                    // The loader is set again and the full list resubmitted on each shown
                    // document, so after the loop the slider holds every shown URL in document
                    // order.
                    view.findViewById<BannerLayout>(ViewIds.bannerSlider)
                        .setImageLoader(BannerImageLoader())
                    view.findViewById<BannerLayout>(ViewIds.bannerSlider).setViewUrls(bannerUrls)

                    // The same document is also mapped to a bannerModel so a click can read its
                    // type and action.
                    val banner = document.toObject(bannerModel::class.java)
                    banners.add(banner)
                }
            }
        }
    }

    fun loadVersionInfo(view: View) {
            firestore!!.collection("version").get().addOnCompleteListener { task ->
                // A result that arrives after the fragment has left is dropped.
                if (isAdded) onVersionSnapshot(view, task)
            }
    }

    /**
     * Each document sets the message text and then the visibility; with several documents the last
     * one decides.
     */
    private fun onVersionSnapshot(view: View, task: Task<QuerySnapshot>) {
        if (task.isSuccessful) {
            for (document in task.result) {
                val newVersionCode = document.data["new_version"] as Long?
                message = document.data["message"] as String?
                view.findViewById<TextView>(ViewIds.updateMessage).text = message
                // The remote Long is compared with the installed Int code: with new_version 12 and
                // installed 11 the prompt shows, with 11 it is hidden. A missing new_version
                // throws through !!.
                if (newVersionCode!! > getVersionCode()) {
                    view.findViewById<LinearLayout>(ViewIds.updateLayout).visibility = View.VISIBLE
                    view.findViewById<LinearLayout>(ViewIds.updateLayout)
                        .setOnClickListener { onUpdateButtonClick(it) }
                } else view.findViewById<LinearLayout>(ViewIds.updateLayout).visibility = View.GONE
            }
        }
    }

    private fun onUpdateButtonClick(view: View) {
        // Until the update config arrives, playstoreEnabled and downloadLink are null and the click
        // does nothing.
        if (playstoreEnabled == "true") {
            // When the store is enabled it wins even if a download link is also set.
            openPlayStore()
        } else if (downloadLink != null) {
            downloadUpdate()
        }
    }

    // Runs on a worker thread until the download manager reports success, failure or no download.
    private fun pollDownloadProgress(id: Long, dm: DownloadManager) {
        var downloading = true
        while (downloading) {
            val query = DownloadManager.Query()
            query.setFilterById(id)
            val cursor = dm.query(query)
            // An empty cursor, meaning the download no longer exists, is handled like a failure:
            // the cursor is closed and the dialog dismissed.
            if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                cursor.close()
                progressDialog.dismiss()
                return
            }

            val bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                // The loop still finishes this pass on success, so the final byte counts reach the
                // dialog before it ends.
                downloading = false
            }
            val bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            if (bytesTotal != 0) {
                // Multiplying as Long keeps the product from overflowing: 30,000,000 of 60,000,000
                // bytes gives 3,000,000,000 / 60,000,000 = 50, where an Int product would wrap.
                val progress = bytesDownloaded * 100L / bytesTotal
                progressDialog.progress = progress.toInt()
                println("downloadAppProgess$progress")
                // The dialog closes as soon as the computed percentage reaches 100, before the
                // completion broadcast runs the install.
                if (progress.toInt() == 100) {
                    progressDialog.dismiss()
                }

            }
            cursor.close()

        }
    }

    /**
     * Reads the legacy int versionCode of this package; -1 on lookup failure makes any
     * non-negative remote version count as newer.
     */
    fun getVersionCode(): Int {
        return try {
            requireContext().packageManager.getPackageInfo(
                requireContext().packageName,
                0
            ).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            -1
        }
    }

    private fun showDisclaimer(view: View) {
        // Single-button dialog whose only action closes it.
        val builder = StyledDialog.Builder(context, DialogStyle.STANDARD)
        builder.setTitle("GartaNex")
            .setMessage("We are not hosting any channels, all the links are available on the internet. If you find anything of yours, please inform us to the following mail id - support@app.example")
            .setPositiveText("OK").setPositiveBackgroundColor(Color.parseColor("#00871F")).setPositiveTextColor(Color.parseColor("#ffffff"))
            .setOnPositiveClicked(object : OnDialogClickListener {
                override fun onClick(dialog: StyledDialog) {
                    dialog.dismiss()
                }
            })
        builder.build().show()
    }

    // Samsung One UI version derived from the hidden SEM_PLATFORM_INT field.
    @Throws(Exception::class)
    fun getSemVersion(): String {
        // Non-Samsung devices, and a null context, get an empty string without touching
        // reflection.
        if (!isSamsungDevice(context)) {
            return ""
        }
        val field = Build.VERSION::class.java.getDeclaredField("SEM_PLATFORM_INT")
        var version = ""
        // The static field is read with a null receiver. A field value of 110500 gives 20500, so
        // 20500 / 10000 = 2 and 20500 % 10000 / 100 = 5, returning "2.5"; a negative difference
        // leaves the empty string.
        val semPlatformInt = field.getInt(null) - 90000
        if (semPlatformInt >= 0) version =
            "" + (semPlatformInt / 10000) + "." + (semPlatformInt % 10000 / 100)
        return version
    }

    fun downloadUpdate() {
        val dm = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The APK goes to the app-specific external files directory under a fixed name, so each
        // download reuses the same path.
        val file = File(requireContext().getExternalFilesDir(null), "gartanex.apk")
        val fileUri = Uri.fromFile(file)
        // A copy left by an earlier download is removed before the new one is written to that
        // path.
        if (file.exists()) file.delete()
        val request =
            DownloadManager.Request(Uri.parse(downloadLink))
        request.setDestinationUri(fileUri)
        val downloadId = dm.enqueue(request)
        progressDialog = ProgressDialog(context)
        progressDialog.setTitle("GartaNex")
        progressDialog.setIcon(R.drawable.ic_gartanex)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setMessage("downloading...")
        // The dialog is non-cancelable, so it stays until the polling thread dismisses it.
        progressDialog.show()
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        // Polling runs off the main thread because its loop queries the download manager
        // repeatedly until the download ends.
        Thread { pollDownloadProgress(downloadId, dm) }.start()
        val onComplete: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Every path below unregisters this receiver.
                downloadReceiver = null
                // A file that fails the signature check is deleted and nothing is installed.
                if (!hasSameSigner(context, file)) {
                    file.delete()
                    activity!!.unregisterReceiver(this)
                    return
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val contentUri = FileProvider.getUriForFile(
                        context, "com.gartanex.provider",
                        file
                    )
                    val installIntent = Intent(Intent.ACTION_VIEW)
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    installIntent.data = contentUri
                    startActivity(installIntent)
                    activity!!.unregisterReceiver(this)
                    // The host activity is closed once the installer has been launched.
                    activity!!.finish()
                } else {
                    val installIntent = Intent(Intent.ACTION_VIEW)
                    installIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // Before N the plain file URI works, and the APK MIME type is set explicitly
                    // so the package installer handles it.
                    installIntent.setDataAndType(
                        fileUri,
                        "application/vnd.android.package-archive"
                    )
                    startActivity(installIntent)
                    activity!!.unregisterReceiver(this)
                    activity!!.finish()
                }
            }
        }
        // An earlier download's receiver goes first, so only one is registered.
        downloadReceiver?.let { requireActivity().unregisterReceiver(it) }
        downloadReceiver = onComplete
        requireActivity().registerReceiver(
            onComplete,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // A download still running when the screen goes is no longer installed from here.
        downloadReceiver?.let { requireActivity().unregisterReceiver(it) }
    }

    @Suppress("DEPRECATION")
    private fun hasSameSigner(context: Context, file: File): Boolean {
        // Uses the deprecated GET_SIGNATURES flag for both packages so they are read the same way.
        val pm = context.packageManager
        // An archive the package manager cannot parse yields null and is rejected.
        val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES) ?: return false
        // The APK must carry this app's own package name, not just any matching signature.
        if (archive.packageName != context.packageName) return false
        val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val archiveSigners = archive.signatures ?: return false
        val installedSigners = installed.signatures ?: return false
        // Signers are compared as sets, so order does not matter; an archive with no signers is
        // rejected even if the installed app also has none.
        return archiveSigners.isNotEmpty() && archiveSigners.toSet() == installedSigners.toSet()
    }

    fun openPlayStore() {
        try {
            // When the store app has a launch intent, it is redirected to that app's URL handler
            // activity with the market URI.
            var rateIntent = requireContext().packageManager.getLaunchIntentForPackage(
                "com.android.vending"
            )
            if (rateIntent != null) {
                rateIntent.component = ComponentName(
                    "com.android.vending",
                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity"
                )
                rateIntent.data = Uri.parse("market://details?id=com.gartanex")
            } else {
                // if play store is not installed, open the play store by using url.
                rateIntent = Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=com.gartanex"
                    )
                )
            }
            // If no activity takes the market URI, the ActivityNotFoundException falls through to
            // the web store page.
            startActivity(rateIntent)
        } catch (exception: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.gartanex"
                    )
                )
            )
        }
    }

    /**
     * True when either of the two Samsung experience system features is present.
     */
    fun isSamsungDevice(context: Context?): Boolean {
        return (context != null
                && (context.packageManager
            .hasSystemFeature("com.samsung.feature.samsung_experience_mobile")
                || context.packageManager
            .hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite")))
    }

    private fun shareApp(view: View) {
        // Sends plain text straight to the system share sheet, without a chooser title.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "Watch all your favourite football and cricket matches on GartaNex App.\n \uD83D\uDCAF Free to watch .\n \uD83D\uDCF1 Download it here now \n https://share.example/4Yif"
        )
        intent.type = "text/plain"
        startActivity(intent)
    }

    private fun onBannerClick(position: Int) {
        // Only "phone" and "browser" types act; any other type is ignored. The position must fall
        // within banners, which holds true as long as it matches the slider's list.
        if (banners[position].type == "phone") {
            dialPhone(position)
        } else if (banners[position].type == "browser") {
            val intent = Intent(Intent.ACTION_VIEW)
            // For browser banners the action field is opened as a URI.
            intent.data = Uri.parse(banners.get(position).action)
            startActivity(intent)
        }
    }

    private fun openPayment(view: View) {
        startActivity(Intent(context, PaymentActivity::class.java))
    }

    private fun openLocalVideos(view: View) {
        startActivity(Intent(context, LocalVideos::class.java))
    }

    private fun openStream(view: View) {
        startActivity(Intent(context, StreamActivity::class.java))
    }

    private fun sendEmail(view: View) {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps; subject and body
        // start empty.
        val intent = Intent(
            Intent.ACTION_SENDTO,
            Uri.fromParts("mailto", "support@app.example", null)
        )
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, "")
        startActivity(
            Intent.createChooser(
                intent,
                "Send email..."
            )
        )
    }

    private fun openLiveTv(view: View) {
        startActivity(Intent(context, LiveTvActivity::class.java))
    }

    private fun onOpenStoreClick(view: View) {
        openPlayStore()
    }

    private fun openHighlights(view: View) {
        startActivity(Intent(context, Highlights::class.java))
    }

    /**
     * Returns true only when both read and write storage are granted; both are requested together
     * under request code 1.
     */
    fun requestStoragePermissions(view: View): Boolean {
        var value = false
        // Below Android M storage permissions are granted at install, so the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                requireContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                Log.v("TAG", "Storage permission is granted")
                value = true
            } else {
                Log.v("TAG", "Storage permission is revoked")
                // The grant arrives later through the permission callback, so this call still
                // returns false.
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1)
            }
        } else {
            Log.v("TAG", "Storage permission is granted")
            value = true
            // On these older versions the version read is also started from here.
            loadVersionInfo(view)
        }
        return value
    }

    private fun openLeague(view: View){
        startActivity(Intent(context, LeagueActivity::class.java))
    }
    private fun openLiveScore(view: View){
        // The live score page address is passed to the activity under the "url" extra.
        val url = "https://www.scorebat.com/embed/livescore/"
        val intent = Intent(context, LiveScoreActivity::class.java)
        intent.putExtra("url",url)
        startActivity(intent)
    }

    /**
     * Returns true only when the call intent was started; the banner's action is used as the phone
     * number.
     */
    fun dialPhone(position: Int): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireContext().checkSelfPermission(Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                Log.v("TAG", "Storage permission is granted")
                val intent = Intent(Intent.ACTION_CALL)
                intent.data =
                    Uri.parse("tel:" + banners.get(position).action)
                startActivity(intent)
                true
            } else {
                Log.v("TAG", "Storage permission is revoked")
                // Without CALL_PHONE the permission is requested under the same request code 1
                // used for storage, and the banner must be tapped again after it is granted.
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 1)
                false
            }
        } else {
            // Before Android M CALL_PHONE is granted at install, so the call starts directly.
            Log.v("TAG", "Storage permission is granted")
            val intent = Intent(Intent.ACTION_CALL)
            intent.data =
                Uri.parse("tel:" + banners.get(position).action)
            startActivity(intent)
            true
        }
    }
}
