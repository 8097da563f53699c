/*
 * Shows a picture stored for one order, taken as the first file in a per-order directory from
 * FileUtils2.getAddFriendsDir. The user can copy that picture into the public Pictures directory
 * by long-pressing it and then tapping the save panel. initViews reads the order number and wires
 * the views, then calls loadBitmap, which also records fileName and filePath as a side effect. The
 * save branch of onClick later relies on those two fields. A back press closes the save panel
 * first when it is showing.
 */
package com.calsatro.wx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.event.RxBus;
import app.event.Subscribe;
import app.util.FileUtils2;
import app.util.MediaUtil;
import app.util.ToastUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class PictureOrderDetailWxidAddActivity extends PictureBaseActivity implements OnClickListener {
    /**
     * Every bus event, including 2906, falls through without any action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event)
    {
        switch(event.what)
        {
            case 2906: default: break;
        }
    }

    public ImageView backButton;
    public TextView titleView;
    public LinearLayout savePanel;
    public ImageView pictureView;
    public TextView tipView;
    public Animation animation = null;

    public PictureOrderDetailWxidAddActivity ()
    {
        new Handler()
        {
            @Override
            public void handleMessage(@NonNull Message msg)
            {
                super.handleMessage(msg);
                switch(msg.what)
                {
                    case 1 : dismissLoading();	break;
                    case 0 : showLoading(); 	 break;
                }
            }
        };

        Handler handler = new Handler();
        Runnable task = new Runnable() {

            @Override
            public void run() {
            }
        };

    }

    /**
     * Static accessor for the save panel, which is null until initViews has run.
     */
    public static LinearLayout getSavePanel(PictureOrderDetailWxidAddActivity activity) {
        return activity.savePanel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(!RxBus.getDefault().isRegistered(this))
        {
            RxBus.getDefault().register(this);
        }

        try
        {
            setContentView(R.layout.yl_activity_order_detail_wxid_add);

            this.initViews(savedInstanceState);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }



    @Override
    public void onBackPressed() {
        // While the save panel is visible, a back press only hides it, so a second press is needed
        // to leave the screen.
        if(savePanel.getVisibility() == View.VISIBLE) {
            savePanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    public  String orderNo; //订单流水号
    /**
     * Set only by loadBitmap when the order directory holds a file. Otherwise it stays as the
     * empty string that initViews assigns.
     */
    public  String fileName; //文件名
    public  String filePath; //文件路径文件名

    /**
     * Resets fileName and filePath to empty strings before loadBitmap runs. A missing picture
     * therefore leaves them empty instead of null.
     */
    public final void initViews(Bundle savedInstanceState) throws Exception
    {
        fileName = "";
        filePath = "";
        String businessType = getIntent().getStringExtra("businessType");
        String businessMimeType = getIntent().getStringExtra("businessMimeType");
        orderNo = getIntent().getStringExtra("businessOrderNo");

        backButton =  findViewById(R.id.backHome);
        backButton.setOnClickListener(this);
        savePanel = findViewById(R.id.SocialSaveWxidToLocal);
        savePanel.setOnClickListener(this);
        titleView = findViewById(R.id.ylTitleText);
        titleView.setText(getString(R.string.pageTitle2,getString(R.string.NavTabServices)));
        pictureView = findViewById(R.id.SocialMyAddWxidConfig);
        // A long press reveals the save panel. Returning true consumes the gesture so it is not
        // also handled as a click.
        pictureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                savePanel.setVisibility(View.VISIBLE);
                return true;
            }
        });

        tipView = findViewById(R.id.SocialLongPressTip);
        // Must run before the tip text is chosen, because loadBitmap is what sets fileName.
        Bitmap pictureBitmap =  loadBitmap(orderNo);
        // A null bitmap (no file, a failed decode or any exception) hides the picture and shows
        // the empty-configuration tip. With the picture hidden, the long press that opens the save
        // panel cannot happen.
        if(pictureBitmap == null) {
            pictureView.setVisibility(View.GONE);
            tipView.setText(getString(R.string.SocialWxidConfigNull));
        } else {
            pictureView.setImageBitmap(pictureBitmap);
            // A file name starting with "wxid_" selects one tip string and any other name selects
            // the other. Both strings are formatted with the file name.
            if (fileName.startsWith("wxid_")) {
                tipView.setText(getString(R.string.SocialLongPressTip, fileName));
            } else {
                tipView.setText(getString(R.string.SocialWxCodeLongPressTip, fileName));
            }
        }
    }

    /**
     * Takes the first entry returned by listAllFiles, so the order FileUtils2 returns decides
     * which file is used. fileName and filePath are stored before decoding, so they are set even
     * when decodeFileSafely yields null. Any exception is printed and produces null.
     */
    public final Bitmap loadBitmap(String orderNo) {
        Bitmap bitmap = null;
        Bitmap bpm;
        try {
            String dirPath = FileUtils2.getAddFriendsDir(context, orderNo);
            File file = new File(dirPath);
            ArrayList<File> files = FileUtils2.listAllFiles(file);
            if(files.size()>0)
            {
                fileName = files.get(0).getName();
                filePath = files.get(0).getAbsolutePath();
                bpm = MediaUtil.decodeFileSafely(files.get(0));
                return bpm;
            } else {
                return null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.backHome: closeActivity();
                break;
            // Builds the target path as the Pictures directory plus "/" plus fileName plus ".jpg",
            // so a file named "a.png" is saved as "a.png.jpg". The branch then copies the file,
            // asks the media scanner to index the copy, shows a toast and hides the panel. If
            // anything throws, the error is printed, no toast appears and the panel stays visible.
            case R.id.SocialSaveWxidToLocal: {
                try {

                    String path = FileUtils2.getOrCreateExternalDir(Environment.DIRECTORY_PICTURES) + "/" + fileName + ".jpg";
                    FileUtils2.copyFile(filePath, path);
                    File file = new File(path);
                    Uri uri = Uri.fromFile(file);
                    // The scan broadcast makes the copied file show up in gallery apps without
                    // waiting for a full rescan.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    context.sendBroadcast(intent);
                    ToastUtils.showToast(context, getString(R.string.SocialDownLoadDone));
                    savePanel.setVisibility(View.GONE);

                } catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                return;
            }
        }
    }


}
