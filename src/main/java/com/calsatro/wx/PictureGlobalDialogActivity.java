/*
 * Shows one of three explanatory dialogs over this activity, chosen by the integer extra
 * "GLOBAL_DIALOGA_TYPE" read in onCreate. Each show method follows the same steps: inflate a
 * layout into a CustomDialog, fill its text, highlight keywords through TextHighlight, show the
 * dialog, then widen its window to a fraction of the screen width. Closing a dialog through its
 * close or scan button dismisses it and finishes the activity, and the back arrow in the
 * activity's own layout also finishes it. Exceptions during setup are swallowed, so a failure
 * before show() leaves the activity open with no dialog.
 */
package com.calsatro.wx;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.CustomDialog;
import app.util.AppInfo;
import app.util.AppInitializer;
import app.util.ResourceUtils;
import app.util.ScreenUtils;
import app.util.TextHighlight;

public class PictureGlobalDialogActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Which dialog onCreate opened: 0 is the folder tip, 1 accessibility, 2 background permission.
     * Any other value also shows the folder tip but is kept here unchanged.
     */
    public int dialogType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.ac_picture_global_dialog);
            findViewById(R.id.back_iv).setOnClickListener(this);
            Intent intent = getIntent();
            // A missing extra yields 0, so launching without it shows the folder tip dialog.
            dialogType = intent.getIntExtra("GLOBAL_DIALOGA_TYPE",0);
            switch (dialogType){
                case 0 :
                    showFolderTipDialog();
                    break;
                case 1:
                    showAccessibilityDialog();
                    break;
                case 2:
                    showBackgroundPermissionDialog();
                    break;
                default:
                    showFolderTipDialog();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 显示后台权限说明对话框
    public final void showBackgroundPermissionDialog() {
        try {
            // The manufacturer string is compared below with exact, case-sensitive equals against
            // upper-case constants, so any other spelling falls through to the final else branch.
            String phoneModel = AppInitializer.getManufacturer();
            String app_name = AppInfo.getAppName(getApplicationContext());

            // 填充布局
            LayoutInflater inflater = getLayoutInflater();
            View promptView = inflater.inflate(R.layout.dl_picture_multi_function, null);

            // 创建自定义对话框
            final CustomDialog dialog = new CustomDialog(PictureGlobalDialogActivity.this,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, promptView,
                    R.style.Theme_Dialog_Bottom);

            TextView title = (TextView) dialog.findViewById(R.id.title_tv);
            LinearLayout permissionContainerView = (LinearLayout) dialog.findViewById(R.id.permission_ll);

            TextView step = (TextView)dialog.findViewById(R.id.step_tv);
            TextView content = (TextView)dialog.findViewById(R.id.content_tv);
            // Default body text with the app name substituted. The branches below may swap it for
            // the content2 variant, and whichever targetText remains is the text that gets
            // highlighted.
            String targetText = getApplicationContext().getString(R.string.gs_permission_background_helper_content, app_name);

            // Simplified layout: VIVO on any SDK except 33, HONOR on any SDK, and OPPO, ONEPLUS or
            // REALME below API 33 (TIRAMISU) hide the title and permission rows and use content2.
            // Example: VIVO on API 34 lands here, but VIVO on API 33 falls to the else branch.
            if("VIVO".equals(phoneModel) && (Build.VERSION.SDK_INT >= 34 || Build.VERSION.SDK_INT < 33)) {
                title.setVisibility(View.GONE);
                permissionContainerView.setVisibility(View.GONE);
                targetText = getApplicationContext().getString(R.string.gs_permission_background_helper_content2, app_name);
            }else if("HONOR".equals(phoneModel)) {
                title.setVisibility(View.GONE);
                permissionContainerView.setVisibility(View.GONE);
                targetText = getApplicationContext().getString(R.string.gs_permission_background_helper_content2, app_name);
            }else if(("OPPO".equals(phoneModel) || "ONEPLUS".equals(phoneModel) || "REALME".equals(phoneModel))
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                title.setVisibility(View.GONE);
                permissionContainerView.setVisibility(View.GONE);
                targetText = getApplicationContext().getString(R.string.gs_permission_background_helper_content2, app_name);
            } else {
                // Only devices outside the simplified cases reach this branch. VIVO on API 33 and
                // EMUI get their own title and step strings, while any other manufacturer keeps
                // the layout's title and step text.
                if("VIVO".equals(phoneModel) && Build.VERSION.SDK_INT == 33) {
                    title.setText(getString(R.string.gs_permission_background_helper_title));
                    step.setText(getString(R.string.gs_permission_background2_helper_step));
                }
                if("EMUI".equals(phoneModel)) {
                    title.setText(getString(R.string.gs_permission_background2_helper_title));
                    step.setText(getString(R.string.gs_permission_background_helper_step));
                }
            }

            content.setText(targetText);

            // keywordsArray and colorsArray are paired by index, so both must keep the same
            // length; here the single app name is paired with R.color.green.
            String[] keywordsArray = {app_name}; // 设置要高亮的关键词数组 ，注意下标和颜色下标一致
            int[] colorsArray = {ResourceUtils.getColorSafe(this, R.color.green)}; // 设置相应关键词的颜色
            content.setText(TextHighlight.highlightKeywords(targetText, keywordsArray, colorsArray));

            TextView appNameTv = (TextView)dialog.findViewById(R.id.app_name_tv);
            // The app name is shown separately in app_name_tv as well as inside the highlighted
            // body text.
            appNameTv.setText(app_name);

            // 设置按钮点击事件
            ImageView closeIv = (ImageView) dialog.findViewById(R.id.close_iv);
            // Dismissing alone would leave the host activity open behind the dialog, so finish()
            // follows dismiss().
            closeIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        dialog.dismiss();
                        finish();
                    } catch (Exception e) {
                    }
                }
            });

            dialog.show();

            // 设置对话框样式
            Display display = getWindowManager().getDefaultDisplay();
            // Sizing is applied to the dialog window after show(). Width is 90% of
            // ScreenUtils.getScreenWidth, truncated by the int cast (for example, 1080 px gives
            // 972 px), and height wraps the content.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (ScreenUtils.getScreenWidth(this) * 0.9); // 设置宽度为屏幕的90%
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度为自适应
            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
    }

    // 显示文件夹选择提示对话框
    public final void showFolderTipDialog() {
        try {
            // 填充布局
            LayoutInflater inflater = getLayoutInflater();
            // Builds the folder-scan tip from the online_folder_scan_tips layout. CustomDialog
            // receives 600 as its width, and the window width is set again after show().
            View promptView = inflater.inflate(R.layout.online_folder_scan_tips, null);

            // 创建自定义对话框
            final CustomDialog dialog = new CustomDialog(PictureGlobalDialogActivity.this,
                    600,
                    ViewGroup.LayoutParams.WRAP_CONTENT, promptView,
                    R.style.Theme_Dialog_Bottom);

            // 设置按钮点击事件
            Button folder_scan_btn = (Button) dialog.findViewById(R.id.folder_scan_btn);
            // The scan button only dismisses the dialog and finishes the activity; it starts
            // nothing itself.
            folder_scan_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        dialog.dismiss();
                        finish();
                    } catch (Exception e) {
                    }
                }
            });

            TextView scan_tip_tv = (TextView) dialog.findViewById(R.id.scan_tip_tv);

            // The four highlighted phrases are string literals rather than resources, so they stay
            // fixed whatever text R.string.folder_scan_tips resolves to.
            String[] keywordsArray = {"无需选择", "直接点击","【使用此文件夹】","【允许】"}; // 设置要高亮的关键词数组 ，注意下标和颜色下标一致
            int color = ResourceUtils.getColorSafe(this, R.color.md_main);
            // All four keywords share the one md_main color, so that color is repeated four times
            // to keep the arrays index-aligned and equal in length.
            int[] colorsArray = {color, color, color,color}; // 设置相应关键词的颜色
            scan_tip_tv.setText(TextHighlight.highlightKeywords(getString(R.string.folder_scan_tips), keywordsArray, colorsArray));

            dialog.show();

            // 设置对话框样式
            Display display = getWindowManager().getDefaultDisplay();
            // Same sizing as the background dialog: 90% of the screen width, so 720 px gives 648
            // px.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (ScreenUtils.getScreenWidth(this) * 0.9); // 设置宽度为屏幕的90%
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度为自适应
            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
    }

    // 显示无障碍功能说明对话框
    public final void showAccessibilityDialog() {
        try {
            String app_name = AppInfo.getAppName(getApplicationContext());

            // 填充布局
            LayoutInflater inflater = getLayoutInflater();
            View promptView = inflater.inflate(R.layout.accessibility_layout_dl_picture_multi_function, null);

            // 创建自定义对话框
            final CustomDialog dialog = new CustomDialog(PictureGlobalDialogActivity.this,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, promptView,
                    R.style.Theme_Dialog_Bottom);

            // 设置文本内容
            TextView content = (TextView) dialog.findViewById(R.id.scan_tip_tv);
            // The accessibility layout's text view is looked up under scan_tip_tv, the same id the
            // folder tip uses. It is filled with accessibility_service_content formatted with the
            // app name.
            String targetText = getApplicationContext().getString(R.string.accessibility_service_content, app_name);
            content.setText(targetText);

            // 高亮显示关键词
            String[] keywordsArray = {"【" +app_name+"】"};
            // The single keyword is the app name wrapped in full-width brackets, paired by index
            // with green.
            int[] colorsArray = {ResourceUtils.getColorSafe(this, R.color.green)};
            content.setText(TextHighlight.highlightKeywords(targetText, keywordsArray, colorsArray));

            // 设置关闭按钮
            ImageView closeIv = (ImageView) dialog.findViewById(R.id.close_iv);
            // As with the other dialogs, closing dismisses the dialog and then finishes the host
            // activity.
            closeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        dialog.dismiss();
                        finish();
                    } catch (Exception e) {
                        // 忽略异常
                    }
                }
            });

            dialog.show();

            // 设置对话框样式
            Display display = getWindowManager().getDefaultDisplay();
            // This dialog is narrower than the other two: 85% of the screen width, so 1080 px
            // gives 918 px.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (ScreenUtils.getScreenWidth(this) * 0.85); // 设置宽度为屏幕的85%
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            // 捕获异常，防止应用崩溃
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow from the activity layout is wired to this listener, in onCreate.
        switch (view.getId()){
            case R.id.back_iv:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
