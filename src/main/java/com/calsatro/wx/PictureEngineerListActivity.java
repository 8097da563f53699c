/*
 * Shows a title chosen from the businessMimeType extra and a RecyclerView list of engineers loaded
 * from RecoveryCache. initViews reads both intent extras, maps the mime type code to a title,
 * passes the cached list and both extras to EngineerAdapter, and then refreshes the adapter. The
 * activity registers with RxBus in onCreate, and onDestroy unregisters it and clears the
 * CacheManager singleton.
 */
package com.calsatro.wx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.EngineerAdapter;
import app.cache.CacheManager;
import app.event.RxBus;
import app.event.Subscribe;
import app.util.RecoveryCache;

import com.calsatro.wx.entity.EngineersEntity;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class PictureEngineerListActivity extends PictureBaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView titleView;
    public RecyclerView recyclerView;
    public EngineerAdapter adapter;
    /**
     * Starts empty. initViews replaces it with the list from RecoveryCache before the adapter is
     * created.
     */
    public List<EngineersEntity> engineers = new ArrayList<>();
    public String businessType;
    public String businessMimeType;

    public PictureEngineerListActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 0 calls refreshList and 1 calls showLoadError; any other code is ignored.
                switch (msg.what) {
                    case 0:
                        refreshList();
                        break;
                    case 1:
                        showLoadError();
                        break;
                }
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity com) {
        switch (com.what) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }

        // Any exception from initViews, including a missing businessMimeType extra failing at
        // equals, is printed and leaves the screen partly set up.
        try {
            if (RecoveryCache.isLegacyLayoutEnabled()) {
                setContentView(R.layout.media_activity_engineerlist);
            } else {
                setContentView(R.layout.media_activity_engineer);
            }
            initViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Wrapped in try so that a failure while unregistering or clearing the cache is printed
        // instead of being thrown out of onDestroy.
        try {
            if (RxBus.getDefault().isRegistered(this)) {
                RxBus.getDefault().unregister(this);
            }
            //清除单利模式APP中遗留的缓存
            CacheManager.getInstance().clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    public final void initViews() throws Exception {

        titleView = findViewById(R.id.fc_tv_title);

        businessType = getIntent().getStringExtra("businessType");

        businessMimeType = getIntent().getStringExtra("businessMimeType"); //业务类型
        // Codes "72", "71" and "73" each select a title. Any other code keeps the title defined in
        // the layout.
        if (businessMimeType.equals("72")) {
            titleView.setText(R.string.media_tv_enabledearlywarning);
        } else if (businessMimeType.equals("71")) {
            titleView.setText(R.string.media_tv_setplatformequipment);
        } else if (businessMimeType.equals("73")) {
            titleView.setText(R.string.media_tv_bound_platformequipment);
        }

        engineers = RecoveryCache.loadEngineers();

        RelativeLayout titleLayout = findViewById(R.id.fc_rl_title);


        backButton = findViewById(R.id.media_iv_left);
        backButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.boa_rv_mediatypelist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the same list object plus both extras, so it works directly with
        // the cached list as loaded.
        adapter = new EngineerAdapter(this, engineers, businessType, businessMimeType);
        recyclerView.setAdapter(adapter);

        adapter.refresh();
    }

    @Override
    public void onClick(View v) {
        try {
            // Back clicks go through goBack. Any exception during a click is swallowed.
            switch (v.getId()) {
                case R.id.media_iv_left:
                    goBack();
                    break;

            }
        } catch (Exception e) {
        }
    }

    /**
     * The override is empty and does not call super, so results from activities started here are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
