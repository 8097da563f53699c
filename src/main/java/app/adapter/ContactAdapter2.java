/*
 * Lists conversations, one row per contact entry, showing its avatar, remark name, last message
 * and formatted time, and marking deleted contacts. Tapping a row packs the account fields given
 * to the constructor, together with that contact's username and remark, into a Bundle and opens
 * WeNavimsgChatActivity with it, unless ClickThrottle reports a rapid click.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ClickThrottle;
import app.util.MediaUtil;
import app.util.TimeFormatter;

import com.calsatro.wx.R;
import com.calsatro.wx.WeNavimsgChatActivity;
import com.calsatro.wx.entity.ContactEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Read by position on each bind; getItemCount calls size() directly, so the list passed in
     * must not be null.
     */
    public List<ContactEntity> contacts = new ArrayList<>();
    /**
     * These account fields go into every row's Bundle, so the chat screen receives the same uid,
     * backup folder, database path and nickname whichever contact is tapped.
     */
    public String dbPath = "";
    public String backupFolder = "";
    public String uid = "";
    public String nickname = "";
    public boolean isVip;
    public ContactAdapter2(Context context, String uid, String backupFolder, String dbPath, List<ContactEntity> contacts, boolean isVip, String nickname) {
        this.context = context;
        this.uid = uid;
        this.backupFolder = backupFolder;
        this.dbPath = dbPath;
        this.contacts = contacts;
        this.isVip = isVip;
        this.nickname = nickname;
    }

    @Override
    public int getItemCount() {
        return (this.contacts.size());
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.wx_msg_impl_contact_list_item_layout, parent, false);
        return new ContactViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ContactViewHolder holder = (ContactViewHolder) viewHolder;
        //取联系人头像
        String avatarPath= this.contacts.get(position).getReserved2();		 
        if(avatarPath != null){		
            File avatarFile=new File(avatarPath);
            if(avatarFile.exists() && (avatarFile.length()>0)){		
                Bitmap bmp=MediaUtil.decodeFile(avatarPath);  
                holder.avatarImage.setImageBitmap(bmp);		
            }
        }
		int deleteFlag=this.contacts.get(position).getDeleteFlag();
		int msgDeleteCount=this.contacts.get(position).getMsgDeletes();
		// Only a deleteFlag of 1 turns the name red. The count label appears only when that
		// contact also has at least one deleted message, e.g. a count of 3 puts 3 into the label
		// text.
		if(deleteFlag==1){
			holder.nameText.setTextColor(Color.RED);
			if(msgDeleteCount>0){
				holder.deleteText.setVisibility(View.VISIBLE);
				String msgDeleteText="[共" +msgDeleteCount+"条已删除消息]";
				holder.deleteText.setText(msgDeleteText);	
			}
		}	
        holder.nameText.setText(this.contacts.get(position).getConRemark());
        holder.contentText.setText(this.contacts.get(position).getMsgContent());
        String time=TimeFormatter.formatTime(this.contacts.get(position).getMsgTime()); 
        holder.timeText.setText(time);
        //点击item事件监听
        holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Bundle is built before the throttle check, so a throttled tap simply
                    // drops it.
                    Bundle mBundle=new Bundle();
                    mBundle.putString("wx_user_entity_uid",ContactAdapter2.this.uid);
                    mBundle.putString("wx_user_entity_backup_folder",ContactAdapter2.this.backupFolder);
                    mBundle.putString("wx_user_entity_dbpath",ContactAdapter2.this.dbPath);
                    mBundle.putString("wx_user_entity_nickname",ContactAdapter2.this.nickname);
                    // position is the value captured at this bind; each bind replaces the
                    // listener, so a tap uses the row's current index.
                    mBundle.putString("wx_contact_username",ContactAdapter2.this.contacts.get(position).getUsername());
                    mBundle.putBoolean("is_wx_msg_vip",isVip);
                    mBundle.putString("wx_msgchat_conremark",ContactAdapter2.this.contacts.get(position).getConRemark());
                    if(!ClickThrottle.isRapidClick()){
                        Intent intent=new Intent();
                        intent.setClass(ContactAdapter2.this.context,WeNavimsgChatActivity.class);
                        intent.putExtras(mBundle);
                        ContactAdapter2.this.context.startActivity(intent);
                    }	
                }
            });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only recycled for its own row and
        // the delete styling set above never needs clearing.
        return position;
    }
    //自定义viewholder
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameText;
        public TextView contentText;
        public TextView timeText;
		public TextView deleteText;
        public ImageView avatarImage;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.rootView=itemView;
            avatarImage = itemView.findViewById(R.id.wx_msgconversation_avatar);
            nameText = itemView.findViewById(R.id.wx_msgconversation_name);
            contentText = itemView.findViewById(R.id.wx_msgconversation_content);
            timeText = itemView.findViewById(R.id.wx_msgconversation_time);
			deleteText = itemView.findViewById(R.id.wx_msgconversation_delete);
        }
    }
}
