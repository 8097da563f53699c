/*
 * Entry screen for file categories. It shows a title and category rows, each of which starts a
 * category screen with its own businessType and businessMimeType extras; the hidden row is removed
 * from the layout. The back arrow finishes the activity through getHostActivity. It registers with
 * RxBus in onCreate and unregisters in onDestroy.
 */
package com.calsatro.wx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.adapter.MediaAdapter;
import app.cache.CacheManager;
import app.event.RxBus;
import app.event.Subscribe;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.rxbus2.ThreadMode;

import java.util.List;

/**
 * 文件分类入口
 */
public class PictureOrderDetailWxFileTcActivity extends PictureBaseActivity implements View.OnClickListener, MediaAdapter.OnPhotoSelectListener {
    public ImageView backButton;
    public TextView  titleText;



    /**
     * Only cancelled and cleared in onDestroy when it is set.
     */
    public Animation animation = null;

    /**
     * Set to this instance in initViews and returned by getHostActivity, so it stays null until
     * initViews runs.
     */
    public FragmentActivity activity;
    public LinearLayout pictureLayout,//图片
            hiddenLayout,//隐藏
            videoLayout,//视频
            fileLayout;//文件

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;
            }
        }
    };

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void eventBus(EventEntity entity) {
        int what = entity.what;
    }

    /**
     * Static accessor used by the anonymous back listener to reach the enclosing activity.
     */
    public static FragmentActivity getHostActivity(PictureOrderDetailWxFileTcActivity activity) {
        return activity.activity;
    }

    public PictureOrderDetailWxFileTcActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }

        try {
            this.setContentView(R.layout.picture_order_detail_wx_file);
            initViews(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up most views through the activity field, so that field is assigned first. A view
     * missing from the layout throws, and onCreate catches it.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception {
        activity = (FragmentActivity) this;

        backButton    = (ImageView) this.findViewById(R.id.picture_left_back);
        titleText=activity.findViewById(R.id.picture_title);

        pictureLayout =activity.findViewById(R.id.img_ll);//图片
        hiddenLayout = activity.findViewById(R.id.hidden_ll);//隐藏
        // GONE removes the hidden row from the layout entirely, so it cannot be tapped.
        hiddenLayout.setVisibility(View.GONE);
        videoLayout  =  activity.findViewById(R.id.video_ll);//视频
        fileLayout   = activity.findViewById(R.id.file_ll);//文件

        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity directly, without going through closeActivity.
                getHostActivity(PictureOrderDetailWxFileTcActivity.this).finish();
            }
        });

        //图片
        titleText.setText(getString(R.string.wx_hello,getString(R.string.pic)));
        pictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each category row builds the same kind of Intent; only the target class and the
                // two string extras differ.
                Bundle bundle = new Bundle();
                bundle.putString("businessMimeType", "121");
                bundle.putString("businessType", "1");
                Intent intent = new Intent();
                intent.setClass(context, PictureOrderDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //隐藏
        hiddenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //视频
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // PictureOrderDetailVideoActivity reads both extras in its onCreate to derive its
                // category directory and configure its selection builder.
                bundle.putString("businessMimeType", "21");
                bundle.putString("businessType", "2");
                Intent intent = new Intent();
                intent.setClass(context, PictureOrderDetailVideoActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //文件
        fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("businessMimeType", "51");
                bundle.putString("businessType", "5");
                Intent intent = new Intent();
                intent.setClass(context, PictureOrderDetailFileActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public void onSelectionChanged(List<LocalMedia> mediaList) {
    }

    @Override
    public void onPreviewClick(LocalMedia media, int position) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The back id closes the screen through closeActivity.
        int v = view.getId();
        if (v == R.id.picture_left_back) {
            this.closeActivity();
        }

    }


    @Override
    public void onDestroy() {
        // Unregisters from RxBus, clears the shared CacheManager and cancels animation if one was
        // set.
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }

        CacheManager.getInstance().clear();
        if (animation != null) {
            animation.cancel();
            animation = null;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
