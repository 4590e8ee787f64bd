/*
 * Reads every video from the device's media store once storage permission is held, then groups the
 * videos into folders for the list. loadVideos fills the companion list videos, newest first, and
 * derives folders from it. FolderAdapter shows the folders and sends a folder's name to
 * Folder_Details, which reads the same static list. Before API 23, or with permission held,
 * loading starts at once; otherwise it waits for the permission result.
 */
package com.gartanex.sidebar

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import com.gartanex.R
import com.gartanex.modal.ModelVideo
import com.gartanex.modal.ModelFolder
import java.util.Locale

/**
 * The device's videos, one row per folder with its count; a folder opens Folder_Details, which
 * lists that folder's entries of [videos].
 */
class LocalVideos : AppCompatActivity() {
    /**
     * Each loadVideos rebuilds this from videos, in the order albums first appear.
     */
    val folders = ArrayList<ModelFolder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_list)
        findViewById<TextView>(R.id.title).text = "Local Videos"
        findViewById<LinearLayout>(R.id.back).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = FolderAdapter()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            loadVideos()
        } else {
            // The request code is 1; the result handler does not check it, since this is the only
            // request.
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant loads; a denial, or an interrupted request that gives an empty results
        // array, leaves the list empty.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) loadVideos()
    }

    fun loadVideos() {
        // Both lists are cleared first, so a second load does not double the entries.
        videos.clear()
        folders.clear()
        // The cursor reads these columns by index 0 to 3, so this order must stay in step with the
        // getLong and getString calls below.
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        )
        // ?.use skips everything when the query returns null and closes the cursor when done.
        contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Video.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                // A null title or folder name becomes an empty string, so videos without a folder
                // name are grouped together.
                videos.add(ModelVideo(id, uri, cursor.getString(1) ?: "", durationText(cursor.getLong(2)), cursor.getString(3) ?: ""))
            }
        }
        // distinct keeps first-seen order, and since videos run newest first, the folder holding
        // the newest video comes first. Albums Camera, Downloads, Camera give Camera with 2 and
        // Downloads with 1.
        for (album in videos.map { it.album }.distinct()) {
            folders.add(ModelFolder(videos.count { it.album == album }, album))
        }
        findViewById<ProgressBar>(R.id.progL).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rcv_list).adapter!!.notifyDataSetChanged()
    }

    /**
     * Milliseconds are cut to whole seconds: 3725000 gives "1:02:05" and 125000 gives "02:05", so
     * hours appear only from one hour up.
     */
    private fun durationText(millis: Long): String {
        val seconds = millis / 1000
        return if (seconds >= 3600) String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * Folder rows in row_video: the name as title, the count in the duration field.
     */
    inner class FolderAdapter : RecyclerView.Adapter<FolderAdapter.FolderViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder =
            FolderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_video, parent, false))

        override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
            holder.name.text = folders[position].album
            // The count goes in the duration view, so 3 shows as "3 videos".
            holder.count.text = "${folders[position].size} videos"
            holder.itemView.setOnClickListener {
                val intent = Intent(this@LocalVideos, Folder_Details::class.java)
                intent.putExtra("albumName", folders[position].album)
                startActivity(intent)
            }
        }

        override fun getItemCount(): Int = folders.size

        inner class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(ViewIds.video_title)
            val count: TextView = itemView.findViewById(ViewIds.video_duration)
        }
    }

    /**
     * The static list outlives this activity, so Folder_Details can read it after LocalVideos
     * starts it, and each load replaces its contents.
     */
    companion object {
        /** Every video found on the device, read by Folder_Details. */
        val videos = ArrayList<ModelVideo>()
    }
}
