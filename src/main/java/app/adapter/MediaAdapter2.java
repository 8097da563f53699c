/*
 * Shows LocalMedia items as rows with name, source, size, a date and a checkbox, and keeps
 * selectedList in step with the rows the user ticks. onBindViewHolder fills a MediaViewHolder from
 * mediaList and wires the row and checkbox click handlers. Each tick change adds or removes the
 * item in selectedList and posts an EventEntity code on the RxBus default bus. The selectable flag
 * is fixed at construction: when it is false the source line is hidden and a long press is
 * consumed with no action. setMediaList swaps the backing list and redraws, while setSelectedList
 * replaces the selection with a copy.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.RxBus;
import app.util.AppInitializer;
import app.util.MediaUtil;
import app.util.RomDetector;
import app.util.RomType;

import com.calsatro.wx.R;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public Context context;
    public List<LocalMedia> mediaList = new ArrayList<>();
    /**
     * Handlers add an item only when contains reports it absent and remove it only when present,
     * so repeated taps don't stack duplicates.
     */
    public List<LocalMedia> selectedList = new ArrayList<>();
    public boolean selectable;
    /**
     * Static, so every instance of this adapter shares it; the constructor fills it from
     * AppInitializer only while it is still null or empty.
     */
    public static String baseDir = "";

    /**
     * Recreates an empty list if the field was set to null, so callers never get null; the list
     * returned is the live one the click handlers change.
     */
    public List<LocalMedia> getSelectedList() {
        if (selectedList == null){
            selectedList = new ArrayList<>();}

        return selectedList;
    }
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView nameView;
        public TextView dateView;
        public CheckBox checkBox;
        public TextView pathView;
        public TextView sizeView;
        public TextView badgeView;

        public MediaViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = view.findViewById(R.id.item_name);
            dateView = view.findViewById(R.id.item_date);
            pathView = view.findViewById(R.id.item_path);
            sizeView = view.findViewById(R.id.item_size);
            badgeView = view.findViewById(R.id.item_badge);
            checkBox = view.findViewById(R.id.checkbox_item_delete);
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws every row; a null list would
     * make getItemCount throw.
     */
    public void setMediaList(List<LocalMedia> newList) {
        mediaList = newList;
        notifyDataSetChanged();
    }
    /**
     * Copies the items into a fresh ArrayList, so later changes to the caller's list leave the
     * selection alone; a null argument throws in the loop. Nothing is redrawn, and the checkboxes
     * are bound from each item's isChecked, not from this list.
     */
    public void setSelectedList(List<LocalMedia> list) {
        List<LocalMedia>newList  = new ArrayList<>();
        for(LocalMedia temp:list){
            newList.add(temp);
        }
        selectedList = newList;
    }
    public MediaAdapter2(final Context context, List<LocalMedia> mediaList, boolean selectable) {
        this.context = context;
        this.mediaList = mediaList;
        this.selectable = selectable;

        // A failure while reading the base directory is only printed and baseDir keeps its old
        // value, so construction still completes.
        try {
            if (baseDir == null || baseDir.isEmpty() || baseDir == "") {
                baseDir = AppInitializer.getBaseDir();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With one view type per position, RecyclerView reuses a holder only for the same position, so
     * view state set for one row, such as the badge visibility, can't carry over to another row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_media_item, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MediaViewHolder holder = (MediaViewHolder) viewHolder;
        holder.nameView.setText(mediaList.get(position).getName());
        holder.pathView.setText(MediaUtil.getSourceName(mediaList.get(position).getPath()));
        holder.sizeView.setText(MediaUtil.formatSize(mediaList.get(position).getByteSize()));

        // The source line is hidden only in non-selectable mode; otherwise it keeps the visibility
        // it was inflated with.
        if(!selectable){
            holder.pathView.setVisibility(View.GONE);
        }

        // Every step in this block shares one fallback: if any of them throws, the date line shows
        // the raw getDuration number instead, e.g. 1500 shows as "1500".
        try{
            // Writes the current row index back into the item, so the item carries the position it
            // was last bound at.
            mediaList.get(position).position = position;
            // The getDuration value is used as epoch milliseconds and formatted as a calendar date
            // in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
            long dt = mediaList.get(position).getDuration();
            Date date = new Date();
            date.setTime(dt);
            holder.dateView.setText(format.format(date));

            // The tick comes from the item's own isChecked flag, not from selectedList, so the two
            // can differ if only one of them is updated.
            holder.checkBox.setChecked(mediaList.get(position).isChecked());


            // The badge is shown only on row 0, only in selectable mode, and only when RomDetector
            // reports RomType.HUAWEI.
            if(RomDetector.getRomType() == RomType.HUAWEI && (position < 1) && selectable){
                holder.badgeView.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            holder.dateView.setText(""+mediaList.get(position).getDuration());
        }

        // When this runs, the checkbox has already toggled itself, so isChecked is the new state.
        // Ticked posts 2901 and adds the item; unticked posts 2902 and removes it.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isChecked()) {
                    EventEntity event = new EventEntity(2901, null,mediaList.get(position));
                    RxBus.getDefault().post(event);
                    if(!selectedList.contains(mediaList.get(position))){
                        selectedList.add(mediaList.get(position));
                    }
                } else {
                    EventEntity event = new EventEntity(2902,null, mediaList.get(position));
                    RxBus.getDefault().post(event);

                    if(selectedList.contains(mediaList.get(position))){
                        selectedList.remove(mediaList.get(position));
                    }
                }
            }

        });

        // A row tap first posts 2914 in non-selectable mode or 2911 in selectable mode, then flips
        // the checkbox itself. For example, tapping an unticked row in selectable mode posts 2911,
        // then 2901, and adds the item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!selectable){
                    EventEntity event = new EventEntity(2914, null,mediaList.get(position));
                    RxBus.getDefault().post(event);
                }else{
                    EventEntity event = new EventEntity(2911, null,mediaList.get(position));
                    RxBus.getDefault().post(event);
                }

                // setChecked does not fire the checkbox's click listener, so the 2901/2902 event
                // and the list update are done here and are posted once per tap.
                if (!holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(true);
                    EventEntity event = new EventEntity(2901, null,mediaList.get(position));
                    RxBus.getDefault().post(event);

                    if(!selectedList.contains(mediaList.get(position))){
                        selectedList.add(mediaList.get(position));
                    }
                } else {
                    holder.checkBox.setChecked(false);
                    EventEntity event = new EventEntity(2902, null,mediaList.get(position));
                    RxBus.getDefault().post(event);

                    if(selectedList.contains(mediaList.get(position))){
                        selectedList.remove(mediaList.get(position));
                    }
                }
            }
        });

        // Returning true consumes the long press, so it does nothing and the row's click handler
        // does not also fire.
        if(!selectable){
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
        }
    }
}
