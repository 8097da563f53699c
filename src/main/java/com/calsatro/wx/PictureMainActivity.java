/*
 * Hosts three tabs (home, orders and mine), swapping fragments inside R.id.fragment with hide/show
 * transactions as bottom navigation items are chosen. onCreate registers on RxBus, inflates the
 * layout and builds the fragments; building them also reads the starting tab from the "tab_id"
 * extra. It then attaches navListener and only after that calls selectTab. Activity results and
 * RxBus events are routed into homeFragment, either to navigate by MIME type or to refresh its
 * permission dialog. The activity sits in App.activities while alive, and a second back press
 * within one second calls App.finishActivities and finishes this activity.
 */
package com.calsatro.wx;

import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.MineFragment;
import app.OrdersFragment;
import app.PictureNaviHomeFragment;
import app.event.RxBus;
import app.event.Subscribe;
import app.config.ScanState;
import app.util.AppInfo;
import app.util.LogUtils;
import app.util.PermissionUtils;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.rxbus2.ThreadMode;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab host for three fragments: home, orders (menu item nav_mine) and Mine (menu item nav_search).
 */
public class PictureMainActivity extends AppCompatActivity {
    public PictureNaviHomeFragment homeFragment;
    public OrdersFragment ordersFragment;
    public MineFragment mineFragment;
    /**
     * The fragment currently shown. switchFragment compares the target against it and hides it; it
     * starts as a bare Fragment that was never added.
     */
    public Fragment currentFragment;
    public List<Fragment>fragments;
    public BottomNavigationView bottomNav;

    /**
     * Time in ms of the last back press that did not exit; it is 0 until the first press.
     */
    public long lastBackPressTime;

    // 默认显示第一个Tab
    public int currentTab = 0;

    public static String TAG = "PictureMainActivity";

    static {
        try {
            // Loads native-lib once, when the class is initialised, before any instance exists.
            System.loadLibrary("native-lib");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context before attaching it, so every resource this activity loads uses a
        // font scale of 1 regardless of the system text-size setting.
        Context context = withDefaultFontScale(newBase);
        super.attachBaseContext(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        // Runs on the main thread. event.what selects the action, and codes not listed are
        // ignored.
        switch (event.what) {
            /** 无障碍自动操作完成后自动进入扫描*/
            case 2936:
                try {
                    // event.attach is passed as the MIME type for homeFragment's navigation; a
                    // failure is logged rather than thrown.
                    homeFragment.navigateByMimeType(event.attach);

                    LogUtils.i(TAG, "无障碍自动操作完成后，自动进入扫描");
                } catch (Exception e) {
                    LogUtils.e(TAG, "无障碍自动操作完成后，自动进入扫描异常：s%", e.toString());
                }
                break;

            /**打开悬浮框*/
            case 2940:
                try {
                    LogUtils.d("ImageAccessibility", "打开悬浮框");

                    LogUtils.d("ImageAccessibility", "打开悬浮框完成");
                } catch (Exception e) {
                    LogUtils.d("ImageAccessibility", "打开悬浮框异常");
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // resultCode is not checked in any branch. For 2916, the returned tree URI gets a
            // persisted grant limited to the read and write bits present in the result flags, and
            // home then navigates with its current business MIME type. If data is null, the call
            // throws here and the catch logs it.
            if(requestCode == 2916){
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    getBaseContext().getContentResolver().takePersistableUriPermission(treeUri, data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    homeFragment.navigateByMimeType(homeFragment.currentBusinessMimeType());
                }
            }else if(requestCode == 2934 || requestCode == 2935){
                homeFragment.refreshPermissionDialog();
            } else if (requestCode == 2943 || requestCode == 2944) {
                // Results for 2943 and 2944 start navigation with ScanState.DEFAULT_SCAN_TYPE only
                // when PermissionUtils.isGranted() reports true; otherwise nothing happens.
                if(PermissionUtils.isGranted()){
                    homeFragment.navigateByMimeType(ScanState.DEFAULT_SCAN_TYPE);
                }
            }
        }catch (Exception e){
            LogUtils.e("PictureMainActivity异常:%s",e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registration is checked first so this subscriber is added at most once; onDestroy
            // removes it.
            if (!RxBus.getDefault().isRegistered(this)) {
                RxBus.getDefault().register(this);
            }

            setContentView(R.layout.ac_picture_main);

            initBottomNavigation();

            // Must run before selectTab: it creates the fragments, shows home and sets currentTab
            // from the intent.
            initFragments();

            TextView userMineTypeName = (TextView) findViewById(R.id.user_mineType_name_tv);

            bottomNav = (BottomNavigationView) findViewById(R.id.bottom_nav);
            bottomNav.setOnNavigationItemSelectedListener(navListener);

            selectTab(currentTab);

            App app = (App)getApplication();
            // The activity stays in App.activities until onDestroy removes it, so finishActivities
            // can reach it on a double back press.
            app.activities.add(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }

        App app = (App)getApplication();
        app.activities.remove(this);
    }

    @Override
    public void onBackPressed() {
        // The exit hint appears on every press, including the one that exits.
        Toast.makeText(PictureMainActivity.this, getString(R.string.tip_exitapp, AppInfo.getAppName(PictureMainActivity.this)), Toast.LENGTH_SHORT).show();
        boolean isRepeatPressed = isRepeatBackPress();
        if (isRepeatPressed) {
            App app = (App)getApplication();
            app.finishActivities();
            finish();
        }
    }

    /**
     * Returns true when this press comes under 1000 ms after the stored time; otherwise it stores
     * the time and returns false. Example: presses at 5000 and 5600 ms give false, then true.
     * Presses at 5000 and 6200 ms give false twice, and the stored time moves to 6200. A true
     * result leaves the stored time unchanged.
     */
    public boolean isRepeatBackPress() {
        long currentPressTime = System.currentTimeMillis();
        if (currentPressTime - lastBackPressTime < 1000) {
            return true;
        } else {
            lastBackPressTime = currentPressTime;
            return false;
        }
    }

    public final void initFragments() {
        fragments = new ArrayList<>();
        homeFragment = new PictureNaviHomeFragment();
        mineFragment = new MineFragment();
        ordersFragment = new OrdersFragment();
        // A fresh, never-added Fragment serves as the first thing switchFragment hides.
        currentFragment = new Fragment();
        fragments.add(homeFragment);
        fragments.add(mineFragment);
        fragments.add(ordersFragment);

        // 创建适配器并绑定Fragment列表
        androidx.fragment.app.FragmentPagerAdapter adapter = new androidx.fragment.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position); // 返回对应Fragment实例
            }
        };

        // homeFragment is not added yet, so this call adds it to R.id.fragment and hides the
        // placeholder.
        switchFragment(currentFragment, homeFragment);

        Intent intent = getIntent();
        // The starting tab is read after home is already shown, and onCreate's selectTab then
        // moves to it. A missing extra gives 0, which is home.
        currentTab = intent.getIntExtra("tab_id", 0);
    }

    /**
     * Maps menu items to fragments: nav_home to homeFragment, nav_search to mineFragment and
     * nav_mine to ordersFragment. Returning true marks the item as selected; unknown ids return
     * false.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                /**首页*/
                case R.id.nav_home:
                    if (homeFragment == null) {
                        homeFragment = new PictureNaviHomeFragment();
                    }
                    switchFragment(currentFragment, homeFragment);
                    return true;
                /**我的*/
                case R.id.nav_search:
                    if (mineFragment == null) {
                        mineFragment = new MineFragment();
                    }
                    switchFragment(currentFragment, mineFragment);
                    return true;
                /**订单*/
                case R.id.nav_mine:
                    if (ordersFragment == null) {
                        ordersFragment = new OrdersFragment();
                    }
                    switchFragment(currentFragment, ordersFragment);
                    return true;
            }
            return false;
        }
    };
    public final void initBottomNavigation() {
        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_nav);
    }

    /**
     * Does nothing when fragmentNeedShow is already current. Otherwise one committed transaction
     * hides the given fragment and either adds the target to R.id.fragment on first use or shows
     * it if it was already added. This method hides fragments and never removes them.
     */
    public void switchFragment(Fragment fragment, Fragment fragmentNeedShow) {
        if (currentFragment != fragmentNeedShow) {
            // currentFragment is updated before the commit, so a repeat call for the same target
            // returns early.
            currentFragment = fragmentNeedShow;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (!fragmentNeedShow.isAdded()) {
                fragmentTransaction.hide(fragment);
                fragmentTransaction.add(R.id.fragment, fragmentNeedShow);
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.hide(fragment);
                fragmentTransaction.show(fragmentNeedShow);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * 0, 1 and any unknown value map to home, 2 to ordersFragment, and 3 to mineFragment.
     * setSelectedItemId also fires navListener, whose switchFragment then does nothing because
     * currentFragment already matches.
     */
    public void selectTab(int tabIndex) {
        switch (tabIndex) {
            case 1: // 主页
                if (homeFragment == null) {
                    homeFragment = new PictureNaviHomeFragment();
                }
                switchFragment(currentFragment, homeFragment);
                bottomNav.setSelectedItemId(R.id.nav_home);
                break;
            case 2: // 订单
                if (ordersFragment == null) {
                    ordersFragment = new OrdersFragment();
                }
                switchFragment(currentFragment, ordersFragment);
                bottomNav.setSelectedItemId(R.id.nav_mine);
                break;
            case 3: // 我的
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                }
                switchFragment(currentFragment, mineFragment);
                bottomNav.setSelectedItemId(R.id.nav_search);
                break;
            case 0:
            default:
                if (homeFragment == null) {
                    homeFragment = new PictureNaviHomeFragment();
                }
                switchFragment(currentFragment, homeFragment);
                bottomNav.setSelectedItemId(R.id.nav_home);
                break;
        }
    }

    public static Context withDefaultFontScale(Context context) {
        // fontScale is forced to 1 on the configuration, and createConfigurationContext returns a
        // context built from it, which attachBaseContext then uses.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = 1f;
        return context.createConfigurationContext(configuration);
    }
}
