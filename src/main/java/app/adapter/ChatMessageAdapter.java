/*
 * Binds chat messages to rows of a RecyclerView, one row per message, each row inflated from a
 * single layout that holds every message variant. The constructor decodes the two conversation
 * avatars once from file paths found in the contacts map. onBindViewHolder then picks the left or
 * right side from the send flag and the variant from the message type, and makes only that variant
 * visible. Because getItemViewType returns the position, every position has its own view type, so
 * a holder only comes back to the position it was made for and binding never has to hide variants
 * again.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.MediaUtil;

import com.calsatro.wx.R;
import com.calsatro.wx.entity.ContactEntity;
import com.calsatro.wx.entity.MessageEntity;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageViewHolder> {
    /**
     * Read by position in onBindViewHolder; getItemCount treats a null list as empty.
     */
    public final List<MessageEntity> messages;
    /**
     * Decoded once in the constructor. Each stays null when the contact has no entry, no path, or
     * a missing or empty file, and then the row keeps the layout's own image.
     */
    public Bitmap otherAvatar,selfAvatar;
    /**
     * Keyed by username; each entry's getReserved2 value is used as a local avatar file path.
     */
    public Map<String, ContactEntity> contacts;
    public LayoutInflater inflater;

    /**
     * Holds every variant of a row at once, and binding picks one by making it visible.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * One text, image, voice, video and file layout per side plus a system layout; all are
         * looked up once here so binding only toggles visibility.
         */
        public LinearLayout leftTextLayout,rightTextLayout,leftImageLayout,rightImageLayout,leftVoiceLayout,rightVoiceLayout;
        public LinearLayout leftVideoLayout,rightVideoLayout,leftFileLayout,rightFileLayout,systemLayout;
        public ImageView leftAvatar,rightAvatar,leftVoice,rightVoice,leftImage,rightImage,leftVideo,rightVideo,leftFile,rightFile;
        public TextView leftText,rightText,systemText;

        public MessageViewHolder(View view) {
            super(view);
            leftTextLayout = view.findViewById(R.id.wx_msgchat_view_item_layout_l);
            leftText = view.findViewById(R.id.wx_msgchat_view_item_layout_l_text);
            leftAvatar = view.findViewById(R.id.wx_msgchat_view_item_layout_l_avartat);
            rightTextLayout = view.findViewById(R.id.wx_msgchat_view_item_layout_r);
            rightText = view.findViewById(R.id.wx_msgchat_view_item_layout_r_text);
            rightAvatar = view.findViewById(R.id.wx_msgchat_view_item_layout_r_avartat);
            leftImageLayout = view.findViewById(R.id.wx_msgchat_view_item_layout_image_l);            
            leftImage = view.findViewById(R.id.wx_msgchat_view_item_layout_image_l_image);
            rightImageLayout = view.findViewById(R.id.wx_msgchat_view_item_layout_image_r);

            rightImage= view.findViewById(R.id.wx_msgchat_view_item_layout_image_r_image);
            leftVoiceLayout = view.findViewById(R.id.wx_msgchat_view_item_layout_voice_l);
            leftVoice = view.findViewById(R.id.wx_msgchat_view_item_layout_voice_l_image);
                 
            rightVoiceLayout = view.findViewById(R.id.wx_msgchat_view_item_layout_voice_r);
            rightVoice = view.findViewById(R.id.wx_msgchat_view_item_layout_voice_r_image);
          
            leftVideoLayout = view.findViewById(R.id.wx_msgchat_view_item_layout_video_l);
            leftVideo = view.findViewById(R.id.wx_msgchat_view_item_layout_video_l_image);
           
            rightVideoLayout = view.findViewById(R.id.wx_msgchat_view_item_layout_video_r);
            rightVideo = view.findViewById(R.id.wx_msgchat_view_item_layout_video_r_image);
            
            leftFileLayout = view.findViewById(R.id.wx_msgchat_view_item_layout_file_l);
            leftFile = view.findViewById(R.id.wx_msgchat_view_item_layout_file_l_image);
           
            rightFileLayout = view.findViewById(R.id.wx_msgchat_view_item_layout_file_r);
            rightFile = view.findViewById(R.id.wx_msgchat_view_item_layout_file_r_image);
           
            systemLayout = view.findViewById(R.id.wx_msgchat_view_item_layout_system);
            systemText = view.findViewById(R.id.wx_msgchat_view_item_layout_system_text);
        }

    }
    public ChatMessageAdapter(Context context, List<MessageEntity> messages,Map<String, ContactEntity> contacts,String usernameSelf,String usernameOther) {
        this.messages = messages;
        this.contacts=contacts;
		
		// A user missing from the map has no avatar; the other user's is still loaded.
		try{
			// The other user is checked with containsKey first, so an unknown name gives a null
			// path rather than an exception.
			String avatarPath= this.contacts.containsKey(usernameOther) ? this.contacts.get(usernameOther).getReserved2() : null;		 
			if(avatarPath != null){		
				File avatarFile=new File(avatarPath);
				// The length check skips zero-byte files, so decodeFile is only called on files
				// with content.
				if(avatarFile.exists() && (avatarFile.length()>0)){	
					this.otherAvatar=MediaUtil.decodeFile(avatarPath);  
				}
			}
			avatarPath= this.contacts.get(usernameSelf).getReserved2();		 
			if(avatarPath != null){		
				File avatarFile=new File(avatarPath);
				if(avatarFile.exists() && (avatarFile.length()>0)){	
					this.selfAvatar=MediaUtil.decodeFile(avatarPath);  
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
        // Assigned after the try block, so a failure while loading avatars still leaves the
        // inflater that onCreateViewHolder needs.
        this.inflater=LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageEntity msg = messages.get(position);
		// Appending an empty string turns null content into the text "null", so the byte-length
		// checks below do not throw.
		String content=msg.getContent()+"";	
		String talker=msg.getChatRoomTalkerName();
		String msgTalkID=msg.getTalkerName();
		// A server id of 0 turns the text red in both the text and system variants.
		int msgSvrId=msg.getMsgSvrId();
		Bitmap avatar;
        if (msg.getIsSend() == 0) {  //left
			// In a group chat the row's sender is the chat-room member, so that member's avatar is
			// decoded from the contacts map on each bind; a member not in the map gets no avatar.
			if(msgTalkID.contains("@chatroom")){
				avatar=null;
				if(this.contacts.containsKey(talker)){
					String avatarPath= this.contacts.get(talker).getReserved2();		 
					if(avatarPath != null){		
						File avatarFile=new File(avatarPath);
						if(avatarFile.exists() && (avatarFile.length()>0)){	
							avatar=MediaUtil.decodeFile(avatarPath);  
						}
					}
				}
			}else{
				avatar=this.otherAvatar;
			}			
            // Java matches cases regardless of their order, so the image, voice, video and file
            // cases listed after default still take effect; only types named nowhere else fall to
            // the system notice layout.
            switch (msg.getType()) {
                // text and other inline content
                case 1:
                case 42:
                case 47:
                case 48:
				case 49:
				case 1048625:
				case 268435505:
                    holder.leftTextLayout.setVisibility(View.VISIBLE);		
					// Byte length uses the platform charset. In UTF-8, 16 CJK characters make 48
					// bytes and set the width to 13 ems, while 47 ASCII characters keep the
					// layout's width.
					if (content.getBytes().length >=48) {
						holder.leftText.setEms(13);
					}
					holder.leftText.setText(msg.getContent());
					if(msgSvrId==0){
						holder.leftText.setTextColor(Color.RED);
					}
                    if(avatar!=null)holder.leftAvatar.setImageBitmap(avatar);								
                    break;
				// system notices
				case 35:
				case 50:
				case 64:
				case 10000:
				case 10002:
				case 16777265:
				case 285212721:
				case 318767153:
				case 570425393:
				case 721420337:
				default:	
					holder.systemLayout.setVisibility(View.VISIBLE);
					holder.systemText.setText(msg.getContent());
					if(msgSvrId==0){
						holder.systemText.setTextColor(Color.RED);
					}
			    	break;
                // image
                case 3:
                    holder.leftImageLayout.setVisibility(View.VISIBLE);
                     // The media variants receive the sender's avatar bitmap in their image view,
                     // not any media from the message.
                     if(avatar!=null)holder.leftImage.setImageBitmap(avatar);
                    break;
                // voice
                case 34:
                    holder.leftVoiceLayout.setVisibility(View.VISIBLE);
                    if(avatar!=null)holder.leftVoice.setImageBitmap(avatar);
                    break;

                // video
                case 43:
                    holder.leftVideoLayout.setVisibility(View.VISIBLE);
                    if(avatar!=null)holder.leftVideo.setImageBitmap(avatar);
                    break;
                // files
                case 419430449:
                case 436207665:
                    holder.leftFileLayout.setVisibility(View.VISIBLE);
					if(avatar!=null)holder.leftFile.setImageBitmap(avatar);
                    break;					
            }
        } else {   //right
            // Same type grouping as the left side, but every variant uses selfAvatar, so no
            // per-bind decoding happens for sent messages.
            switch (msg.getType()) {
                // text and other inline content
                case 1:
                case 42:
                case 47:
                case 48:
				case 49:
				case 1048625:
				case 268435505:
                    holder.rightTextLayout.setVisibility(View.VISIBLE);
					if (content.getBytes().length >=48) {
						holder.rightText.setEms(13);
					}
					holder.rightText.setText(msg.getContent());
					if(msgSvrId==0){
						holder.rightText.setTextColor(Color.RED);
					}
                    if(this.selfAvatar!=null)holder.rightAvatar.setImageBitmap(this.selfAvatar);
                    break;
				// system notices
				case 35:
				case 50:
				case 64:
				case 10000:
				case 10002:
				case 16777265:
				case 285212721:
				case 318767153:
                case 570425393:
				case 721420337:
				default:	
					holder.systemLayout.setVisibility(View.VISIBLE);
					holder.systemText.setText(msg.getContent());
					if(msgSvrId==0){
						holder.systemText.setTextColor(Color.RED);
					}
			    	break;
                // image
                case 3:
                    holder.rightImageLayout.setVisibility(View.VISIBLE);
					if(this.selfAvatar!=null)holder.rightImage.setImageBitmap(this.selfAvatar);
                    break;
                // voice
                case 34:
                    holder.rightVoiceLayout.setVisibility(View.VISIBLE);
					if(this.selfAvatar!=null)holder.rightVoice.setImageBitmap(this.selfAvatar);
                    break;

                // video
                case 43:
                    holder.rightVideoLayout.setVisibility(View.VISIBLE);
					if(this.selfAvatar!=null)holder.rightVideo.setImageBitmap(this.selfAvatar);
                    break;
                    
                // files
                case 419430449:
                case 436207665:
                    holder.rightFileLayout.setVisibility(View.VISIBLE);
					if(this.selfAvatar!=null)holder.rightFile.setImageBitmap(this.selfAvatar);
                    break;					
            }
        }
		holder.itemView.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v)
					{
					}
				});
    }

	@Override
    public ChatMessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
		// the layout params resolve.
		return new MessageViewHolder(inflater.inflate(R.layout.wx_msgchat_view_item_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
