/*
 * Binds each Orders entry to one row. OrderUtil, the string resources and formatPayTime turn its
 * mime code, times and amount into display text. A tap on a row hands that row's order to
 * OrderUtil.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.OrderUtil;

import com.calsatro.wx.R;
import com.calsatro.wx.entity.Orders;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The Orders tab's rows: what each order is (its business name and purchase type), its number,
 * pay time and amount. Tapping a row opens the order's detail screen (OrderUtil.openOrderDetail).
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
    public Context context;
    /**
     * Kept by reference, so changes to the list show only after the owner calls a notify method.
     */
    public List<Orders> orders;

    public OrderAdapter(Context context, List<Orders> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wx_order_list_item_layout, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        final Orders order = orders.get(position);
        holder.typeText.setText(OrderUtil.getOrderTypeName(order.getMimeType()));
        // OrderUtil derives the purchase type from the pay time and the vip time together.
        holder.purchaseText.setText(OrderUtil.getPurchaseType(order.getPayTime(), order.getVipTime()));
        holder.orderNoText.setText(context.getString(R.string.SocialOrderNoLabel, order.getOrderNo()));
        holder.payTimeText.setText(context.getString(R.string.SocialPayTimeLabel, formatPayTime(order.getPayTime())));
        // "29.0" is shown as "29", as on the engineer order's detail screen.
        String money = String.valueOf(order.getMoney());
        // Only a trailing ".0" is cut. Example: 29.0 is shown as "29", while 29.5 stays "29.5".
        holder.moneyText.setText(context.getString(R.string.SocialPayMoneyLabel, money.endsWith(".0") ? money.substring(0, money.length() - 2) : money));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // order is final, so each listener opens the order bound in this call; a later
                // bind sets a new listener.
                OrderUtil.openOrderDetail(context, order);
            }
        });
    }

    /**
     * payTime comes as epoch milliseconds (as the list's sort reads it); anything else is shown as is.
     */
    public static String formatPayTime(String payTime) {
        try {
            // A new formatter is made on each call, using the device's default time zone and
            // locale. An empty or non-numeric value makes parseLong throw and is returned
            // unchanged, and null is shown as "null".
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(payTime)));
        } catch (Exception e) {
            return String.valueOf(payTime);
        }
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView typeText;
        public TextView purchaseText;
        public TextView orderNoText;
        public TextView payTimeText;
        public TextView moneyText;

        public OrderViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.order_item_type);
            purchaseText = (TextView) itemView.findViewById(R.id.order_item_purchase);
            orderNoText = (TextView) itemView.findViewById(R.id.order_item_orderno);
            payTimeText = (TextView) itemView.findViewById(R.id.order_item_paytime);
            moneyText = (TextView) itemView.findViewById(R.id.order_item_money);
        }
    }
}
