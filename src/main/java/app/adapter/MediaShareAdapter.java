/*
 * Shows LocalMedia items as rows with name, a date-time and a checkbox, and keeps selectedList in
 * step with the ticks. Each tick change posts an EventEntity code on the RxBus default bus. The
 * selectable flag is fixed at construction and decides what touches do. When it is true, a row tap
 * toggles the checkbox and the selection. When it is false, a row tap does nothing, and a long
 * press sends the item's file through an ACTION_SEND intent aimed at one fixed external activity.
 * The checkbox itself reacts in both modes. setMediaList swaps the backing list and redraws, while
 * setSelectedList replaces the selection with a copy.
 */
package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.event.RxBus;
import app.util.AppInfo;
import app.util.AppInitializer;
import app.util.RomDetector;
import app.util.RomType;

import com.calsatro.wx.R;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public Context context;
    public List<LocalMedia> mediaList = new ArrayList<>();
    /**
     * An item is added only when contains reports it absent and removed only when present, so it
     * is listed at most once.
     */
    public List<LocalMedia> selectedList = new ArrayList<>();
    public boolean selectable;
    /**
     * Static and shared by every instance; it is filled once from AppInitializer while still null
     * or empty.
     */
    public static String baseDir = "";

    /**
     * Never returns null and hands back the live list that the click handlers change.
     */
    public List<LocalMedia> getSelectedList() {
        if (selectedList == null){
            selectedList = new ArrayList<>();}

        return selectedList;
    }
    public class MediaShareViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView nameView;
        public TextView dateView;
        public CheckBox checkBox;
        public TextView badgeView;

        public MediaShareViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = view.findViewById(R.id.item_name);
            dateView = view.findViewById(R.id.item_time);
            checkBox = view.findViewById(R.id.checkbox_item_delete);
            badgeView = view.findViewById(R.id.item_badge);
        }
    }

    /**
     * Keeps the caller's list without copying and redraws everything; a null list would make
     * getItemCount throw.
     */
    public void setMediaList(List<LocalMedia> newList) {
        mediaList = newList;
        notifyDataSetChanged();
    }
    /**
     * The copy decouples the selection from the caller's list; a null argument throws in the loop,
     * and no redraw follows.
     */
    public void setSelectedList(List<LocalMedia> list) {
        List<LocalMedia>newList  = new ArrayList<>();
        for(LocalMedia temp:list){
            newList.add(temp);
        }
        selectedList = newList;
    }
    public MediaShareAdapter(final Context context, List<LocalMedia> mediaList, boolean selectable) {
        this.context = context;
        this.mediaList = mediaList;
        this.selectable = selectable;

        // Errors from AppInitializer are printed and otherwise ignored, leaving baseDir unchanged.
        try {
            if (baseDir == null || baseDir.isEmpty() || baseDir == "") {
                baseDir = AppInitializer.getBaseDir();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With one view type per position, a holder is reused only for its own position, so the badge
     * set on row 0 can't appear on another row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_media_share_item, parent, false);
        return new MediaShareViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MediaShareViewHolder holder = (MediaShareViewHolder) viewHolder;
        holder.nameView.setText(mediaList.get(position).getName());


        // If any step here throws, the date line falls back to the raw getDuration number, e.g.
        // 1500 shows as "1500".
        try{
            mediaList.get(position).position = position;
            // The getDuration value is treated as epoch milliseconds and shown as date and 24-hour
            // time in the default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long dt = mediaList.get(position).getDuration();
            Date date = new Date();
            date.setTime(dt);
            holder.dateView.setText(format.format(date));

            // The tick is bound from the item's isChecked flag, not from selectedList.
            holder.checkBox.setChecked(mediaList.get(position).isChecked());


            // The badge appears only on row 0 in selectable mode when RomDetector reports
            // RomType.HUAWEI.
            if(RomDetector.getRomType() == RomType.HUAWEI && (position < 1) && selectable){
                holder.badgeView.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            holder.dateView.setText(""+mediaList.get(position).getDuration());
        }

        // The checkbox has already toggled when this runs, so isChecked is the new state: ticked
        // posts 2901 and adds, unticked posts 2902 and removes. This handler works in both modes.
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

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside selectable mode a row tap does nothing. Inside it, the checkbox is
                // flipped by hand and, because setChecked fires no click listener, the 2901/2902
                // event and list update are repeated here.
                if(selectable){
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
            }
        });

        if(!selectable){
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // getPath must not be null, since new File(null) throws a
                    // NullPointerException.
                    String path = mediaList.get(position).getPath();
                    File file = new File(path);
                    Uri contentUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        contentUri = FileProvider.getUriForFile(context, AppInfo.getPackageName(context)+".provider", file);
                    } else {
                        contentUri = Uri.fromFile(file);
                    }

                    // 组装intent，传给QQ
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // Needed because context may not be an Activity, and starting an activity from
                    // such a context without this flag fails.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM,contentUri);
                    // The wildcard type lets the target receive any kind of file.
                    intent.setType("*/*");
                    // Pinning the package and activity skips the chooser; if that package is
                    // absent, startActivity throws ActivityNotFoundException, which the catch
                    // below absorbs.
                    intent.setClassName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // QQ is not installed: nothing to share to, as in QqShare.shareToQq
                        e.printStackTrace();
                    }

                    // Consuming the long press stops the row's click handler from also firing.
                    return true;
                }
            });
        }
    }
}
