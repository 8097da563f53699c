/*
 * Lists files by name and formatted size. Tapping a row posts the file's name on the RxBus as an
 * EventEntity with code 2825, for subscribers elsewhere to handle. The first row also shows its
 * badge view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.event.RxBus;
import app.util.MediaUtil;

import com.calsatro.wx.R;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 文件列表（名称、大小），点击后发送事件
 */
public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * The initializer is replaced by the constructor argument, and getItemCount calls size() on it
     * with no null check.
     */
    public List<LocalMedia> medias = new ArrayList<>();
    public MediaListAdapter(Context context, List<LocalMedia> medias) {
        this.context = context;
        this.medias = medias;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wx_chatroom_down_files, parent, false);

        return new MediaViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MediaViewHolder vh = (MediaViewHolder) holder;
        // Only row 0 makes the badge visible; other rows keep the layout's own visibility. Since
        // getItemViewType returns the position, holders are pooled per position rather than shared
        // across rows.
        if (position == 0) {
            vh.badgeView.setVisibility(View.VISIBLE);
        }
        vh.nameText.setText(medias.get(position).getName());
        vh.sizeText.setText(MediaUtil.formatSizeSpaced(medias.get(position).getByteSize()));
        vh.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at click time with the bound position, so the name posted is
                // whatever sits at that index when the row is tapped; the second argument is
                // always an empty string.
                EventEntity obj = new EventEntity(2825, "", medias.get(position).getName());
                RxBus.getDefault().post(obj);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;//名称
        public TextView sizeText;//大小
        public TextView badgeView;//通知
        public View root;
        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            nameText = itemView.findViewById(R.id.wx_chatroom_down_task_name_view);
            badgeView = itemView.findViewById(R.id.wx_chatroom_down_task_badge_view);
            sizeText = itemView.findViewById(R.id.wx_chatroom_down_task_size);

        }
    }
}
