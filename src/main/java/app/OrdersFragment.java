/*
 * Lists this device's orders, newest first. initViews binds the views through the host activity
 * and starts loadOrders. loadOrders fetches and parses the orders on a worker thread, stores them
 * in orders, and posts event 2808 when there are orders or 2809 when there are none or the load
 * failed. eventBus receives these events on the main thread and either builds a new OrderAdapter
 * or shows the empty hint. The refresh link reruns all of initViews at most once per 30 seconds.
 */
package app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.OrderAdapter;
import app.event.RxBus;
import app.event.Subscribe;
import app.util.DeviceUtils;
import app.util.PayHttpClient;
import app.util.RecoveryCache;
import app.util.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.calsatro.wx.PictureMainActivity;
import com.calsatro.wx.R;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.Orders;
import com.calsatro.wx.rxbus2.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 订单管理器
 */
public class OrdersFragment extends Fragment {

    public FragmentActivity hostActivity;
    public Context appContext;

    public ImageView backButton;
    public TextView titleText;
    public TextView refreshText;
    //订单展示列表
    public RecyclerView ordersList;
    public OrderAdapter ordersAdapter;

    /**
     * Replaced as a whole by setOrders on the worker thread before the event is posted, then read
     * on the main thread by eventBus.
     */
    public List<Orders> orders = new ArrayList<Orders>();

    public LinearLayout emptyLayout;
    public Button homeButton;

    /**
     * Milliseconds of the last accepted refresh; it starts at 0, so the first refresh always
     * passes.
     */
    public long lastRefreshTime;

    //定义动画
    public Animation animation = null;

    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    private Handler handlerScheduled = new Handler();
    private Runnable runnableScheduled = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Each event builds a new adapter over the current list instead of notifying the old one; 2808
     * sorts again on the main thread and hides the hint, while 2809 shows the hint over the list
     * set on failure or the empty result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) // 在ui线程执行
    public void eventBus(EventEntity event) {
        switch (event.what) {
            case 2808:
                sortOrders();
                ordersAdapter = new OrderAdapter(appContext, orders);
                ordersList.setAdapter(ordersAdapter);
                emptyLayout.setVisibility(View.GONE);
                break;
            case 2809:
                //没有订单数据
                ordersAdapter = new OrderAdapter(appContext, orders);
                ordersList.setAdapter(ordersAdapter);
                emptyLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded so a repeated call does not register the subscriber twice; onDestroy undoes it.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        try {
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The layout is chosen once per view creation from the stored old-care flag.
        if (RecoveryCache.isOldCareVersion20Enabled()) {
            view = inflater.inflate(R.layout.activity_old_care_orders, container, false);
        } else {
            view = inflater.inflate(R.layout.activity_orders, container, false);
        }
        return view;
    }

    /**
     * Fragment销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        if (this.animation != null) {
            this.animation.cancel();
            this.animation = null;
        }
    }

    /**
     * 保存
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Reruns the whole of initViews, so a refresh looks up the views again, replaces every
     * listener and starts a new loadOrders.
     */
    public static void reloadViews(OrdersFragment ordersFragment, Bundle savedInstanceState) throws Exception {
        ordersFragment.initViews(savedInstanceState);
    }

    public final void initViews(Bundle savedInstanceState) throws Exception {
        appContext = getContext();

        hostActivity = getActivity();
        backButton = hostActivity.findViewById(R.id.wx_orders_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHostActivity(OrdersFragment.this).finish();
            }
        });
        // The back listener is still attached, but the button is hidden, so it cannot be tapped.
        backButton.setVisibility(View.INVISIBLE);//禁用返回键

        titleText = hostActivity.findViewById(R.id.wx_orders_txt_title);
        titleText.setText(getString(R.string.wx_orders_activity_title, getString(R.string.wx_orders_title_tab_all)));

        //刷新数据
        refreshText = hostActivity.findViewById(R.id.wx_orders_txt_refresh_goods);
        refreshText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        refreshText.getPaint().setAntiAlias(true);//抗锯齿
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With a last accepted refresh at time T, a click at T + 10000 ms is refused
                    // (10000 < 30000) and does not move T, while a click at T + 30000 ms is
                    // accepted and becomes the new T.
                    if (!isRefreshLimited(OrdersFragment.this)) {
                        ToastUtils.showToast(getAppContext(OrdersFragment.this), getString(R.string.wx_goods_prompt_refresh));
                        //重新加载订单数据
                        reloadViews(OrdersFragment.this, savedInstanceState);
                    } else {
                        ToastUtils.showToast(getAppContext(OrdersFragment.this), getString(R.string.wx_refresh_time_limited));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //订单列表，单列显示
        ordersList = (RecyclerView) hostActivity.findViewById(R.id.wx_cats_recyclerview);
        ordersList.setHasFixedSize(true);
        // A grid with one column lays the orders out as a single list.
        ordersList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        //禁用动画帧效果
        ((SimpleItemAnimator) ordersList.getItemAnimator()).setSupportsChangeAnimations(false);

        //提示信息栏
        emptyLayout = (LinearLayout) hostActivity.findViewById(R.id.wx_orders_layout_hint);
        homeButton = hostActivity.findViewById(R.id.wx_orders_btn_home);
        //首页跳转
        homeButton.setOnClickListener(new View.OnClickListener() {
            // The cast requires the host to be PictureMainActivity, and selectTab(1) switches to
            // that tab.
            @Override
            public void onClick(View view) {
                ((PictureMainActivity) getActivity()).selectTab(1);
            }
        });

        //加载数据，解析成list
        loadOrders();

    }

    /**
     * Returns at once; the single-thread pool is shut down right after submit, so it runs this one
     * load and then lets its thread end.
     */
    public void loadOrders() {
        //网络线程访问，返回数据
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String data;
                        String id = DeviceUtils.getDeviceId(getAppContext(OrdersFragment.this));

                        //远程数据调用
                        String ordersUrl = "https://service.example:8108/orders/field/phoneId/" + id + "/20";
                        data = PayHttpClient.getData(ordersUrl);
                        // The parsed list replaces orders before sorting, so the sort below works
                        // on the new list in place.
                        setOrders(OrdersFragment.this, JSON.parseArray(data, Orders.class));

                        //订单按支付时间排序
                        try {
                            Collections.sort(getOrders(OrdersFragment.this), new Comparator<Orders>() {
                                @Override
                                public int compare(Orders arg0, Orders arg1) {
                                    // Sorts by payTime parsed as a long, descending: for pay times
                                    // "100" and "200", compare returns 1, so the "200" order comes
                                    // first.
                                    if (Long.parseLong(arg0.getPayTime()) < Long.parseLong(arg1.getPayTime())) {
                                        return 1;
                                    }
                                    if (Long.parseLong(arg0.getPayTime()) == Long.parseLong(arg1.getPayTime())) {
                                        return 0;
                                    }
                                    return -1;
                                }
                            });
                        } catch (Exception e) {
                            // A payTime that is not a number aborts the sort here, but the list is
                            // still published below rather than falling into the failure path.
                            e.printStackTrace();
                        }

                        // The list size alone picks the event, so an empty reply and a failed
                        // request both end with the empty hint shown.
                        if (getOrders(OrdersFragment.this).size() > 0) {
                            //数据刷新
                            EventEntity entity = new EventEntity(2808, null);
                            RxBus.getDefault().post(entity);
                        } else {
                            //没有订单数据
                            EventEntity entity = new EventEntity(2809, null);
                            RxBus.getDefault().post(entity);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed request or an unparsable answer shows the empty hint
                        setOrders(OrdersFragment.this, new ArrayList<Orders>());
                        RxBus.getDefault().post(new EventEntity(2809, null));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        executor.shutdown();
    }

    /**
     * 排序订单数据
     */
    public void sortOrders() {
        // Repeats the load's ordering on the main thread; a null list returns early, and any
        // exception is swallowed without a log.
        try {
            if (orders == null) {
                return;
            }
            Collections.sort(orders, new Comparator<Orders>() {
                @Override
                public int compare(Orders arg0, Orders arg1) {
                    if (Long.parseLong(arg0.getPayTime()) < Long.parseLong(arg1.getPayTime())) {
                        return 1;
                    }
                    if (Long.parseLong(arg0.getPayTime()) == Long.parseLong(arg1.getPayTime())) {
                        return 0;
                    }
                    return -1;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 刷新时间限制
     */
    public static boolean isRefreshLimited(OrdersFragment ordersFragment) {
        return ordersFragment.isRefreshTooSoon();
    }

    /**
     * Accepting a refresh records the current time, while a refused one leaves it unchanged, so
     * the 30-second window always counts from the last accepted refresh.
     */
    public final boolean isRefreshTooSoon() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.lastRefreshTime < 30000L) {
            return true;
        } else {
            this.lastRefreshTime = currentTime;
            return false;
        }
    }

    public static FragmentActivity getHostActivity(OrdersFragment ordersFragment) {
        return ordersFragment.hostActivity;
    }

    public static Context getAppContext(OrdersFragment ordersFragment) {
        return ordersFragment.appContext;
    }

    /**
     * Uses raw List types, so any list can be stored in orders without a compile-time element
     * check.
     */
    public static List setOrders(OrdersFragment ordersFragment, List ordersList) {
        ordersFragment.orders = ordersList;
        return ordersList;
    }

    public static List getOrders(OrdersFragment ordersFragment) {
        return ordersFragment.orders;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }


}
