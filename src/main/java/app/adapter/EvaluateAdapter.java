/*
 * Lists evaluation entries, each row showing the entry's phone and evaluation text plus a date
 * line.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsatro.wx.R;
import com.calsatro.wx.entity.EvaluateEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EvaluateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<EvaluateEntity> evaluates=new ArrayList<>();
    public EvaluateAdapter(Context context, List<EvaluateEntity> evaluates) {
        this.context=context;
        this.evaluates=evaluates;
    }

    @Override
    public int getItemCount() {
        // Calls size() on the list directly, so the constructor must receive a non-null list.
        return (this.evaluates.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wx_evaluate_list_item_layout, parent, false);
        return new EvaluateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EvaluateViewHolder holder = (EvaluateViewHolder) viewHolder;
        holder.phoneText.setText(evaluates.get(position).getPhone());
		holder.evaluateText.setText(evaluates.get(position).getEvaluate());
		// The date shown is the current date at bind time, formatted as year/month/day, not a
		// value from the entry, so rows bound on the same day show the same date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date();
		holder.dateText.setText(sdf.format(date));
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between rows.
        return position;
    }
    /**
     * Redraws every row from the list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public class EvaluateViewHolder extends RecyclerView.ViewHolder {
        public TextView phoneText;
        public TextView evaluateText;
		public TextView dateText;

        public EvaluateViewHolder(View itemView) {
            super(itemView);
            phoneText = itemView.findViewById(R.id.evaluate_item_phone);
            evaluateText = itemView.findViewById(R.id.evaluate_item_evaluate);
			dateText= itemView.findViewById(R.id.evaluate_item_date);
        }
    }
}
