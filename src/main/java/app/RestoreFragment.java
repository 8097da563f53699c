/*
 * Shows the restore menu: a user-list button plus rows that each open a picker through
 * PictureSelector.fromFragment, with a fixed configuration and request code 188. onCreateView
 * inflates R.layout.activity_restore. onActivityCreated registers with RxBus and then binds the
 * views, reading the backup folder and two VIP flags from the host activity's Intent. The
 * user-list button forwards those three values to WeUserlistActivity. onDestroy unregisters from
 * RxBus and cancels any running animation.
 */
package app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.config.FileConfig;
import app.event.RxBus;
import app.event.Subscribe;

import com.calsatro.wx.R;
import com.calsatro.wx.WeUserlistActivity;
import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

public class RestoreFragment extends Fragment {

    /**
     * Overwritten in bindViews by the Intent extra, which is null when the extra is absent.
     */
    public String backupFolder = "";
    public FragmentActivity hostActivity;
    public boolean isFriendVip = false;
    public boolean isMsgVip = false;
    public LinearLayout imageItem;
    public LinearLayout audioItem;
    public LinearLayout videoItem;
    public LinearLayout fileItem;

    public ImageView userListButton;

    public Animation animation = null;

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity entity) {

        switch (entity.what) {

        }
    }


    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The isRegistered check keeps a repeated onActivityCreated from registering the fragment
        // twice.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }

        // Any exception in bindViews, such as a null view from a missing id, is printed and
        // swallowed. Listeners that come after the failing line are then never set.
        try {
            bindViews(savedInstanceState);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_restore, container, false);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }

        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }


    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public final void bindViews(Bundle savedInstanceState) throws Exception {

        hostActivity = getActivity();

        // Views are looked up through the host activity, so these ids must be unique across its
        // whole view tree; findViewById returns the first match.
        userListButton = (ImageView) hostActivity.findViewById(R.id.manages);

        fileItem = (LinearLayout) hostActivity.findViewById(R.id.file_item);
        videoItem = (LinearLayout) hostActivity.findViewById(R.id.video_item);
        // The video row is hidden from the start, so its listener below cannot be reached by a tap
        // while the row stays GONE.
        videoItem.setVisibility(View.GONE);
        imageItem = (LinearLayout) hostActivity.findViewById(R.id.image_item);
        audioItem = (LinearLayout) hostActivity.findViewById(R.id.audio_item);

        backupFolder = hostActivity.getIntent().getStringExtra("wx_user_entity_backup_folder");
        // Both VIP flags default to false when their extras are missing.
        isFriendVip = hostActivity.getIntent().getBooleanExtra("is_wx_friend_vip", false);
        isMsgVip = hostActivity.getIntent().getBooleanExtra("is_wx_msg_vip", false);


        userListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                // The backup folder is sent under a different key from the one it arrived under.
                bundle.putString("wx_restore_root_dir", backupFolder);
                bundle.putBoolean("is_wx_msg_vip", isMsgVip);
                bundle.putBoolean("is_wx_friend_vip", isFriendVip);
                // These fixed business codes match the ones WxContactFragment sends from its
                // user-list button.
                bundle.putString("businessType", "8");
                bundle.putString("businessMimeType", "82");
                intent.setClass(getContext(), WeUserlistActivity.class);
                intent.putExtras(bundle);
                // Request code 1; the result comes back to this fragment's onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        // Wiring as coded: the file row opens the WeChat image picker, the video row the audio
        // picker, the image row the video picker, and the audio row the file picker.
        fileItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openWechatImagePicker();
            }
        });

        videoItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openWechatAudioPicker();
            }
        });

        imageItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openWechatVideoPicker();
            }
        });

        audioItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openWechatFilePicker();
            }
        });


    }


    public void openWechatAudioPicker() {

        // Each picker method builds a new selector and builder, writes all its options into the
        // config, and calls open last, because the options travel in the config rather than in the
        // Intent.
        PictureSelectionBuilder builder = PictureSelector.fromFragment(this)
                .createBuilder(FileConfig.ofAudio(), "3", "31");
        builder.withMaxSelectNum(100000);
        builder.withMinSelectNum(1);
        builder.withGridSpan(4);
        builder.withSelectMode(2);
        builder.withCrop(true);
        builder.withCamera(false);
        builder.withCompress(true);
        builder.withPreview(false);
        builder.withSingle(true);
        builder.withImageSize(160, 160);
        builder.withAspectRatio(1, 1);
        builder.withVideoCover(false);
        builder.withGif(true);
        // Request code 188 is shared by all four pickers, so a result cannot be told apart by its
        // code alone.
        builder.openAudioSelector(188);
    }

    public void openWechatVideoPicker() {

        PictureSelectionBuilder builder = PictureSelector.fromFragment(this)
                .createBuilder(FileConfig.ofVideo(), "2", "21");
        builder.withMaxSelectNum(100000);
        builder.withMinSelectNum(1);
        builder.withGridSpan(4);
        builder.withSelectMode(2);
        builder.withCrop(true);
        builder.withCamera(false);
        builder.withCompress(true);
        builder.withPreview(false);
        builder.withSingle(true);
        builder.withImageSize(160, 160);
        builder.withAspectRatio(1, 1);
        builder.withVideoCover(false);
        // There is no withGif call here, so isGif keeps whatever value the config object already
        // holds.
        builder.openVideoSelector(188);
    }

    public void openWechatImagePicker() {

        PictureSelectionBuilder builder = PictureSelector.fromFragment(this)
                .createBuilder(FileConfig.ofImage(), "1", "121");
        builder.withMaxSelectNum(100000);
        builder.withMinSelectNum(1);
        builder.withGridSpan(4);
        builder.withSelectMode(2);
        builder.withCrop(true);
        builder.withCamera(false);
        builder.withCompress(true);
        builder.withPreview(false);
        builder.withSingle(true);
        builder.withImageSize(160, 160);
        builder.withAspectRatio(1, 1);
        builder.withVideoCover(false);
        // Opens the WeChat image selector activity rather than the plain image selector.
        builder.openWechatImageSelector(188);
    }


    public void openWechatFilePicker() {

        PictureSelectionBuilder builder = PictureSelector.fromFragment(this)
                .createBuilder(FileConfig.ofFile(), "5", "51");
        builder.withMaxSelectNum(100000);
        builder.withMinSelectNum(1);
        // Files use two grid columns with crop off, unlike the four columns with crop on used by
        // the other pickers.
        builder.withGridSpan(2);
        builder.withSelectMode(2);
        builder.withCrop(false);
        builder.withCamera(false);
        builder.withCompress(true);
        builder.withPreview(false);
        builder.withSingle(true);
        builder.withImageSize(160, 160);
        builder.withAspectRatio(1, 1);
        builder.withVideoCover(false);
        builder.openFileSelector(188);
    }
}
