/*
 * Shows one list that mixes ordinary contacts with entry rows for groups, official accounts and
 * VIP groups, and opens a different screen when a row is tapped. getItemViewType sorts each entity
 * by its alias into a negative type for the three entry rows, or into its own position for a
 * contact. onCreateViewHolder picks the layout and holder class from that type, and
 * onBindViewHolder casts the holder back using the same type test. The account fields set in the
 * constructor (uid, backup folder, database path, nickname, vip) are copied into the extras of
 * every launched activity, and chatRoom decides which screen a contact opens.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.MediaUtil;

import com.calsatro.wx.R;
import com.calsatro.wx.WeNaviFriendChildGZHActivity;
import com.calsatro.wx.WeNaviFriendChildQLActivity;
import com.calsatro.wx.WeNaviFriendChildQLHYActivity;
import com.calsatro.wx.WeNaviFriendDetailsInfoActivity;
import com.calsatro.wx.entity.ContactEntity;

import java.io.File;
import java.util.List;

/**
 * @describe 联系人，群，公众号
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing rows; getItemCount treats null as an empty list, but the bind and type methods index
     * it directly.
     */
    public List<ContactEntity> contacts;
    public LayoutInflater inflater;
    /**
     * Forwarded unchanged as "is_wx_friend_vip" in every click bundle.
     */
    public boolean vip;
    /**
     * dbPath, backupFolder, uid and nickname are read only inside click handlers and sent under
     * the "wx_user_entity_*" keys; because they are read when the tap happens, reassigning these
     * public fields after binding changes what later taps send.
     */
    public String dbPath = "";
    public String backupFolder = "";
    public String uid = "";
    public String nickname = "";
    /**
     * When true, tapping an ordinary contact opens WeNaviFriendChildQLHYActivity instead of
     * WeNaviFriendDetailsInfoActivity.
     */
    public boolean chatRoom;
    public Context context;

    public ContactAdapter(Context context, List<ContactEntity> contacts,
                          boolean vip,
                          String dbpath,
                          String backupFolder,
                          String uid,
                          String nickname,
                          boolean chatRoom) {
        this.context = context;
        this.contacts = contacts;

        this.vip = vip;
        // Created once from the constructor context and reused for every holder.
        this.inflater = LayoutInflater.from(context);

        this.dbPath = dbpath;
        this.backupFolder = backupFolder;
        this.uid = uid;
        this.nickname = nickname;
        this.chatRoom = chatRoom;

    }
    @Override
    public int getItemCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types -1 and -2 share the group layout and holder, -3 gets the VIP layout, and every
        // other value (a contact's position) gets the contact layout; this must stay in step with
        // getItemViewType and the casts in onBindViewHolder, or a holder of the wrong class is
        // cast there.
        if (viewType == -1 || viewType == -2) {
            //群组，公众号小于0
            return new GroupViewHolder(inflater.inflate(R.layout.item_wx_group, parent, false));
        } else if(viewType == -3){
            //VIP群
            return new VipViewHolder(inflater.inflate(R.layout.item_wx_group_vip, parent, false));
        }
        return new ContactViewHolder(inflater.inflate(R.layout.item_wx_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Recomputed from the entity; the local is effectively final, so the click listener below
        // captures the type as it was at bind time.
        int viewType = getItemViewType(position);
        if (viewType == -1 || viewType == -2) {

            final ContactEntity entity = contacts.get(position);
            final GroupViewHolder vh = (GroupViewHolder) holder;
            vh.nameText.setText(entity.getConRemark());

            // Avatar is a bundled drawable chosen by type: -1 uses the group icon, -2 the
            // official-account icon.
            if (viewType == -1) {
                vh.avatar.setImageBitmap(MediaUtil.decodeResource(context.getResources(), R.drawable.xclub));//群
            } else {
                vh.avatar.setImageBitmap(MediaUtil.decodeResource(context.getResources(), R.drawable.xob));
            }

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group entry (-1) and the VIP entry (-3) both open
                    // WeNaviFriendChildQLActivity and differ only in "is_wx_chatroom_friend_flag",
                    // which is false here and true for VIP.
                    if (viewType == -1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("wx_user_entity_uid", uid);
                        bundle.putString("wx_user_entity_backup_folder", backupFolder);
                        bundle.putString("wx_user_entity_dbpath", dbPath);
                        bundle.putString("wx_user_entity_nickname", nickname);
                        bundle.putBoolean("is_wx_chatroom_friend_flag", false);
                        bundle.putBoolean("is_wx_friend_vip", vip);
                        Intent intent = new Intent();
                        intent.setClass(context, WeNaviFriendChildQLActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    // The official-account entry opens its own activity with the same account
                    // extras but sends no chatroom flag.
                    if (viewType == -2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("wx_user_entity_uid", uid);
                        bundle.putString("wx_user_entity_backup_folder", backupFolder);
                        bundle.putString("wx_user_entity_dbpath", dbPath);
                        bundle.putString("wx_user_entity_nickname", nickname);
                        bundle.putBoolean("is_wx_friend_vip", vip);
                        Intent intent = new Intent();
                        intent.setClass(context, WeNaviFriendChildGZHActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }
                }
            });
        }else if(getItemViewType(position) == -3){
            //vip
            final ContactEntity entity = contacts.get(position);
            final VipViewHolder vipViewHolder = (VipViewHolder) holder;
            vipViewHolder.nameText.setText(entity.getConRemark());
            vipViewHolder.avatar.setImageBitmap(MediaUtil.decodeResource(context.getResources(), R.drawable.vip));

            vipViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("wx_user_entity_uid", ContactAdapter.this.uid);
                    bundle.putString("wx_user_entity_backup_folder", ContactAdapter.this.backupFolder);
                    bundle.putString("wx_user_entity_dbpath", ContactAdapter.this.dbPath);
                    bundle.putString("wx_user_entity_nickname", ContactAdapter.this.nickname);
                    bundle.putBoolean("is_wx_chatroom_friend_flag", true);
                    bundle.putBoolean("is_wx_friend_vip", vip);
                    Intent intent = new Intent();
                    intent.setClass(context, WeNaviFriendChildQLActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        } else {
            //不是群：
            final ContactEntity entity = contacts.get(position);
            final ContactViewHolder vh = (ContactViewHolder) holder;
            int deleteFlag = entity.getDeleteFlag();
            // Concatenating with "" turns a null remark into the text "null" instead of failing.
            vh.nameText.setText((entity.getConRemark() + ""));
            // getReserved2 is treated as an avatar file path; it is decoded only when the file
            // exists and is non-empty, otherwise setImageBitmap is not called for this row.
            String avatarPath = entity.getReserved2();
            if (avatarPath != null) {
                File file = new File(avatarPath);
                if (file.exists() && file.length() > 0) {
                    vh.avatar.setImageBitmap(MediaUtil.decodeFile(avatarPath));
                }
            }

            // A delete flag of exactly 1 colors the name red; no other value changes the color
            // here.
            if (deleteFlag == 1) {
                vh.nameText.setTextColor(Color.RED);
            }

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Contact extras use the "wx_contact_entity_*" keys with the same +""
                    // conversion, so a null field arrives as the string "null"; the account extras
                    // follow.
                    Bundle bundle = new Bundle();
                    bundle.putString("wx_contact_entity_conremark", entity.getConRemark() + "");
                    bundle.putString("wx_contact_entity_uid", entity.getUsername() + "");
                    bundle.putString("wx_contact_entity_avatar", entity.getReserved2() + "");
                    bundle.putString("wx_contact_entity_alias", entity.getAlias() + "");
                    bundle.putString("wx_user_entity_uid", ContactAdapter.this.uid);
                    bundle.putString("wx_user_entity_backup_folder", ContactAdapter.this.backupFolder);
                    bundle.putString("wx_user_entity_dbpath", ContactAdapter.this.dbPath);
                    bundle.putString("wx_user_entity_nickname", ContactAdapter.this.nickname);
                    bundle.putBoolean("is_wx_friend_vip", vip);
                    Intent intent = new Intent();
                    if (ContactAdapter.this.chatRoom) {
                        intent.setClass(context, WeNaviFriendChildQLHYActivity.class);
                    } else {
                        intent.setClass(context, WeNaviFriendDetailsInfoActivity.class);
                    }
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Three fixed alias values mark the synthetic entry rows: -1 group list, -2 official
        // accounts, -3 VIP groups.
        if (contacts.get(position).getAlias().equals("asxjssjhfql")) {
            //群组,返回-1
            return -1;
        } else if (contacts.get(position).getAlias().equals("asxjssjhfgzh")) {
            //公众号
            return -2;
        } else if(contacts.get(position).getAlias().equals("asxjssjhfqlhy")){
            //vip
            return -3;
        }
        // Any other entity returns its own position, which is never negative and so never collides
        // with the entry types; a contact at position 5 gets type 5. Every contact row therefore
        // has a distinct type, and RecyclerView shares recycled holders only between rows of the
        // same type.
        return position;
    }

    /**
     * Holder for ordinary contacts; all three holder classes look up the same two view ids and
     * differ only in the layout they are inflated from.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView avatar;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.wx_contact_title_name);
            avatar = itemView.findViewById(R.id.imageView2);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView avatar;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.wx_contact_title_name);
            avatar = itemView.findViewById(R.id.imageView2);
        }
    }

    public static class VipViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView avatar;

        public VipViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.wx_contact_title_name);
            avatar = itemView.findViewById(R.id.imageView2);
        }
    }
}
