/*
 * Lists ModelVideo items. Each row shows the title, duration and a Glide-loaded thumbnail, and
 * tapping it opens VideoPlayer on that video's MediaStore content URI. The rows index straight
 * into the list passed in.
 */
package app.video

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import com.bumptech.glide.Glide
import com.gartanex.R
import com.gartanex.exoplayer.VideoPlayer
import com.gartanex.modal.ModelVideo

class VideoAdapter(private val context: Context, private val videos: ArrayList<ModelVideo>) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        // The row is inflated with the parent's context rather than the stored one, so it takes
        // the RecyclerView's theme.
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video, parent, false)
        return VideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.titleView.text = videos[position].title
        holder.durationView.text = videos[position].duration

        Glide.with(context)
            .load(videos[position].data)
            .into(holder.thumbnailView)

        val contentUri: Uri = ContentUris.withAppendedId(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos[position].id
        )

        // The URI is built once per bind and captured by this listener.
        holder.itemView.setOnClickListener {
            val intent = Intent(it.getContext(), VideoPlayer::class.java)
            // VideoPlayer receives the content URI as a string under "url", not as a file path.
            intent.putExtra("url", contentUri.toString())
            it.getContext().startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ViewIds.video_title)
        val durationView: TextView = itemView.findViewById(ViewIds.video_duration)
        val thumbnailView: ImageView = itemView.findViewById(ViewIds.video_thumbnail)
    }
}
