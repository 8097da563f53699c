/*
 * Shows LocalMedia items as a grid of square thumbnails and keeps the user's selection beside
 * them. setMediaList supplies the items. A check-box tap goes through toggle, which edits
 * selectedMedia under the config's selection mode and limit and reports the live list to the
 * listener, while a thumbnail tap goes to onPreviewClick. The selection is matched by item, not by
 * position, so after a new media list the items still present stay checked.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.util.MediaUtil;
import app.util.ScreenUtils;

import com.calsatro.wx.R;
import com.calsatro.wx.config.PictureSelectionConfig;
import com.calsatro.wx.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of image or video thumbnails with a check box on each cell. A tap on the check box
 * selects or unselects the item; a tap on the thumbnail asks for its preview.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    /**
     * After every change the listener gets the whole current selection, and it gets preview taps
     * together with the adapter position.
     */
    public interface OnPhotoSelectListener {
        void onSelectionChanged(List<LocalMedia> selection);

        void onPreviewClick(LocalMedia media, int position);
    }

    private final Context context;
    private final PictureSelectionConfig config;
    // Video grids mark each cell with a play sign
    private final boolean isVideo;
    private List<LocalMedia> mediaList = new ArrayList<>();
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private OnPhotoSelectListener listener;

    public MediaAdapter(Context context, PictureSelectionConfig config, boolean isVideo) {
        this.context = context;
        this.config = config;
        this.isVideo = isVideo;
    }

    /** Keeps the caller's list (not a copy) and redraws the grid. */
    public void setMediaList(List<LocalMedia> list) {
        // null becomes an empty list, so getItemCount and binding never meet null. The list is the
        // caller's, so later changes to it show only after refreshAll or refreshItem.
        mediaList = list != null ? list : new ArrayList<LocalMedia>();
        notifyDataSetChanged();
    }

    public List<LocalMedia> getMediaList() {
        return mediaList;
    }

    /** Replaces the selection with a copy of the list and reports it to the listener. */
    public void setSelectedMedia(List<LocalMedia> list) {
        // Copied so that later toggles do not change the caller's list. This does not redraw;
        // refreshAll is needed for the check boxes to follow.
        selectedMedia = list != null ? new ArrayList<>(list) : new ArrayList<LocalMedia>();
        if (listener != null) listener.onSelectionChanged(selectedMedia);
    }

    /** The live selection. */
    public List<LocalMedia> getSelectedMedia() {
        // Returned as is, so the caller sees later toggles and its own changes reach the adapter.
        return selectedMedia;
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void setOnPhotoSelectChangedListener(OnPhotoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.picture_media_grid_item, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, int position) {
        final LocalMedia media = mediaList.get(position);
        String path = media.getPath();
        // Paths starting with content: are loaded as a Uri; other paths are loaded as file paths.
        Glide.with(context)
                .load(path.startsWith("content:") ? Uri.parse(path) : path)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.picture_placeholder))
                .into(holder.thumbView);
        // The label is the formatted byte size, with a play sign in front for videos.
        holder.labelView.setText((isVideo ? "\u25B6 " : "") + MediaUtil.formatSize(media.getByteSize()));
        // Each bind sets the check from the selection, so a recycled cell never keeps another
        // item's state.
        holder.checkBox.setChecked(selectedMedia.contains(media));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time because the bound position may have
                // moved since binding.
                toggle(media, holder.getAdapterPosition());
            }
        });
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPreviewClick(media, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Selects or unselects one item. Selection mode 1 keeps a single item; otherwise no more than
     * maxSelectNum items are taken (when it is set).
     */
    private void toggle(LocalMedia media, int position) {
        if (selectedMedia.contains(media)) {
            selectedMedia.remove(media);
        } else if (config.selectionMode == 1) {
            // Example in mode 1: the item at index 3 is selected and index 7 is tapped. old is 3,
            // cell 3 is redrawn unchecked, the selection becomes only item 7, and cell 7 is
            // redrawn below. old stays -1 if the old item is no longer in mediaList.
            int old = selectedMedia.isEmpty() ? -1 : mediaList.indexOf(selectedMedia.get(0));
            selectedMedia.clear();
            if (old >= 0) notifyItemChanged(old);
            selectedMedia.add(media);
        } else if (config.maxSelectNum <= 0 || selectedMedia.size() < config.maxSelectNum) {
            selectedMedia.add(media);
        }
        // Redrawn even when nothing changed: the CheckBox flips itself on click, and rebinding
        // sets it back to the real selection.
        notifyItemChanged(position);
        if (listener != null) listener.onSelectionChanged(selectedMedia);
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public CheckBox checkBox;
        public TextView labelView;

        public MediaViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.media_thumb);
            checkBox = (CheckBox) view.findViewById(R.id.media_check);
            labelView = (TextView) view.findViewById(R.id.media_label);
            // Square cells: one column of the screen width
            thumbView.getLayoutParams().height = ScreenUtils.getScreenWidth(context) / Math.max(1, config.imageSpanCount);
        }
    }
}
