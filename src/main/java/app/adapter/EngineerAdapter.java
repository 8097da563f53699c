/*
 * Shows a list of engineer entries with avatar, name, grade text and icon, a highlighted skills
 * line and a highlighted count. The row layout is chosen per holder from a RecoveryCache flag, and
 * the phrase to highlight in the skills line is chosen from businessMimeType. A tap on the row or
 * its button, or a long press on the row, stores that engineer in RecoveryCache and starts
 * PicturePaymentWxFriendMsgRgActivity with businessType and businessMimeType in a Bundle.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.RecoveryCache;
import app.util.TextHighlight;

import com.calsatro.wx.PicturePaymentWxFriendMsgRgActivity;
import com.calsatro.wx.R;
import com.calsatro.wx.entity.EngineersEntity;

import java.util.ArrayList;
import java.util.List;

public class EngineerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<EngineersEntity> engineers=new ArrayList<>();
	public String businessType="";//项目类型
	public String businessMimeType="";//子项目类型
    public EngineerAdapter(Context context, List<EngineersEntity> engineers,String businessType,String businessMimeType) {
        this.context=context;
        this.engineers=engineers;
		this.businessType=businessType;
		this.businessMimeType=businessMimeType;
    }

    @Override
    public int getItemCount() {
        return (this.engineers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=null;
		// The boolean is mapped to 1 or -1 so the switch picks the alternate layout for 1 and the
		// default layout otherwise; both layouts must define every id the holder looks up.
		int oldCareFlag=RecoveryCache.isOldCareVersion20Enabled()?1:-1;
		switch(oldCareFlag){
		case 1:
			view = LayoutInflater.from(context).inflate(R.layout.wx_continue_list_item_layout2, parent, false);
			break;
		default:
			view = LayoutInflater.from(context).inflate(R.layout.wx_continue_list_item_layout, parent, false);
			break;
		}
        return new EngineerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EngineerViewHolder holder = (EngineerViewHolder) viewHolder;
		try{
			// Only mime types "72", "71" and "73" pick a phrase to highlight; any other value
			// leaves adeptText unset by this block.
			if(businessMimeType.equals("72")){
				holder.adeptText.setText(TextHighlight.highlightText(engineers.get(position).getAdept(),"找回微信好友", "#6690ef"));
			}else if(businessMimeType.equals("71")){
				holder.adeptText.setText(TextHighlight.highlightText(engineers.get(position).getAdept(),"找回微信聊天记录", "#6690ef"));
			}else if(businessMimeType.equals("73")){
				holder.adeptText.setText(TextHighlight.highlightText(engineers.get(position).getAdept(),"导出微信聊天记录", "#6690ef"));
			}
			// The count string is formatted from R.string.engineer_num with the engineer's number,
			// and that same number is then highlighted inside it.
			holder.numText.setText(TextHighlight.highlightText(context.getString(R.string.engineer_num, engineers.get(position).getNum()),engineers.get(position).getNum(), "#EB980C"));
		}catch(Exception e){
			holder.adeptText.setText(engineers.get(position).getAdept());
			holder.numText.setText(context.getString(R.string.engineer_num, engineers.get(position).getNum()));
		}
        holder.gradeText.setText(engineers.get(position).getGrade());
        holder.nameText.setText(engineers.get(position).getName());
        holder.avatarImage.setImageResource(engineers.get(position).getHead());
		int grade_type=engineers.get(position).getGrade_type();
		// Grade types other than 1, 2 or 3 set no icon, so the layout's own image stays.
		if(grade_type==1){
			holder.gradeIcon.setImageResource(R.mipmap.lv1_ob);
		}else if(grade_type==2){
			holder.gradeIcon.setImageResource(R.mipmap.lv2_ob);
		}else if(grade_type==3){
			holder.gradeIcon.setImageResource(R.mipmap.lv3_ob);
		}
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle mBundle=new Bundle();
                    mBundle.putString("businessType",businessType);
                    mBundle.putString("businessMimeType",businessMimeType);
                    // The engineer is handed over through RecoveryCache rather than the Bundle,
                    // and it is stored before the activity starts.
                    RecoveryCache.setSelectedEngineer(engineers.get(position));
                    Intent intent=new Intent();
                    intent.setClass(context,PicturePaymentWxFriendMsgRgActivity.class);
                    intent.putExtras(mBundle);
                    context.startActivity(intent,mBundle);
                }
            });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle mBundle=new Bundle();
                    mBundle.putString("businessType",businessType);
                    mBundle.putString("businessMimeType",businessMimeType);
                    RecoveryCache.setSelectedEngineer(engineers.get(position));
                    Intent intent=new Intent();
                    intent.setClass(context,PicturePaymentWxFriendMsgRgActivity.class);
                    intent.putExtras(mBundle);
                    context.startActivity(intent,mBundle);
                }
            });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    Bundle mBundle=new Bundle();
                    mBundle.putString("businessType",businessType);
                    mBundle.putString("businessMimeType",businessMimeType);
                    RecoveryCache.setSelectedEngineer(engineers.get(position));
                    Intent intent=new Intent();
                    intent.setClass(context,PicturePaymentWxFriendMsgRgActivity.class);
                    intent.putExtras(mBundle);
                    context.startActivity(intent,mBundle);
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire when it ends.
                    return true;
                }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // With one view type per position, onCreateViewHolder runs for each row, so the
        // RecoveryCache flag is read again for every row.
        return position;
    }
    /**
     * Redraws every row from the list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public class EngineerViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView adeptText;
        public TextView numText;
        public TextView nameText;
        public TextView gradeText;
        public ImageView avatarImage;
        public ImageView gradeIcon;
        public Button actionButton;

        public EngineerViewHolder(View itemView) {
            super(itemView);
            this.rootView=itemView;
            avatarImage = itemView.findViewById(R.id.continue_item_head);
            gradeIcon = itemView.findViewById(R.id.continue_item_grade_icon);
            nameText = itemView.findViewById(R.id.continue_item_username);
            gradeText = itemView.findViewById(R.id.continue_item_grade);
            adeptText = itemView.findViewById(R.id.continue_item_adept);
            numText = itemView.findViewById(R.id.continue_item_num);
            actionButton = itemView.findViewById(R.id.continue_item_p_button);
        }
    }
}
