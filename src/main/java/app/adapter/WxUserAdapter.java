/*
 * Shows UserEntity rows with an avatar, a nickname and an account-id line, and opens
 * WeMainActivity for the tapped user. A tap packs the user's uid, backup folder, database path and
 * nickname into a Bundle, together with the two vip flags given at construction. It also adds a
 * tab_id chosen from tabCode, then starts the activity unless ClickThrottle reports a rapid click.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ClickThrottle;
import app.util.MediaUtil;

import com.calsatro.wx.R;
import com.calsatro.wx.WeMainActivity;
import com.calsatro.wx.entity.UserEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WxUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<UserEntity> userList = new ArrayList<>();
    /**
     * Passed on unchanged in every launch bundle as is_wx_msg_vip.
     */
    public boolean msgVip;
    /**
     * Passed on unchanged in every launch bundle as is_wx_friend_vip.
     */
    public boolean friendVip;
    /**
     * Chooses the tab_id put in the bundle: "82" gives 2, "41" gives 1, and any other value puts
     * no tab_id at all.
     */
    public String tabCode;

    /**
     * db is not kept. tabCode must not be null, because the click handler
     * calls equals on it.
     */
    public WxUserAdapter(Context context, List<UserEntity> userList,boolean msgVip,boolean friendVip,String db,String tabCode) {
        this.context = context;
        // Keeps the caller's list without copying, so later changes to it show up once the adapter
        // is notified.
        this.userList = userList;
        this.msgVip = msgVip;
        this.friendVip = friendVip;
        this.tabCode = tabCode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_wx_user_item, parent, false);
        return new WxUserViewHolder(view);
    }

    /**
     * With one view type per position, a holder is reused only for the same row, so an avatar
     * decoded for one user can't linger on another user's row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final WxUserViewHolder holder = (WxUserViewHolder) viewHolder;

        // The avatar is decoded only when the path is non-null and the file exists; otherwise the
        // ImageView keeps the image it was inflated with.
        String avatarPath = userList.get(position).getAvatar();
        if(avatarPath!=null){
            File file = new File(avatarPath);
            if(file.exists()){
                holder.avatarView.setImageBitmap(MediaUtil.decodeFile(avatarPath));
            }
        }

        holder.nickNameView.setText(userList.get(position).getNickName());
        holder.uidView.setText("微信号：" + userList.get(position).getUid());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh Bundle is built on each tap from the user at the position captured when
                // the row was bound.
                Bundle bundle = new Bundle();

                bundle.putString("wx_user_entity_uid", userList.get(position).getUid());
                bundle.putString("wx_user_entity_backup_folder", userList.get(position).getBackupFolder());
                bundle.putString("wx_user_entity_dbpath", userList.get(position).getDbPath());
                bundle.putString("wx_user_entity_nickname", userList.get(position).getNickName());
                bundle.putBoolean("is_wx_friend_vip",friendVip);
                bundle.putBoolean("is_wx_msg_vip",msgVip);

                // The two checks exclude each other, so at most one tab_id is written.
                if(tabCode.equals("82")){
                    bundle.putInt("tab_id", 2);
                }
                if(tabCode.equals("41")){
                    bundle.putInt("tab_id", 1);
                }

                // The throttle is checked after the Bundle is built, but the Bundle has no side
                // effects, so a rapid tap only skips the launch.
                if (ClickThrottle.isRapidClick()) {
                    return;

                }

                Intent intent = new Intent();
                intent.setClass(context, WeMainActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Caches the avatar, nickname and uid views from layout_wx_user_item, so binding needs no view
     * lookups.
     */
    public class WxUserViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public ImageView avatarView;
        public TextView nickNameView;
        public TextView uidView;

        public WxUserViewHolder(View view) {
            super(view);
            itemView = view;
            avatarView = view.findViewById(R.id.item_avatar);
            nickNameView = view.findViewById(R.id.item_nick);
            uidView = view.findViewById(R.id.item_uid);
        }
    }

}
