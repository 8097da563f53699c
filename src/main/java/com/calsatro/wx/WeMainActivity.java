/*
 * Hosts three tab fragments in one container and switches between them with hide and show
 * transactions driven by a bottom navigation bar. onCreate reads user and business extras from the
 * intent, builds the fragments, shows the first one, then selects the tab named by the tab_id
 * extra. currentFragment is the shared state that every switch hides and replaces, so all switches
 * must go through switchFragment. Back press does not close the screen; it opens the user list
 * with the backup folder, VIP flags and business values.
 */
package com.calsatro.wx;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.RestoreFragment;
import app.WxBackupFragment;
import app.WxContactFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public class WeMainActivity extends PictureBaseActivity {
    private int tabId = 0;
    private BottomNavigationView bottomNav;
    List<Fragment> fragments;
    String backupFolder = "";
    boolean isFriendVip;
    boolean isMsgVip;

    private String businessType;
    private String businessMimeType;

    private WxBackupFragment firstTab;
    private WxContactFragment secondTab;
    private RestoreFragment thirdTab;
    Fragment currentFragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only printed, which can leave the screen without tabs or
        // without a working listener.
        try {
            setContentView(R.layout.activity_weit_main);
            initViews();
            initFragments();

            BottomNavigationView navBar = findViewById(R.id.nav_bar);
            // Attached before selectTab, so the programmatic selection below also reaches the
            // listener.
            navBar.setOnNavigationItemSelectedListener(navListener);

            selectTab(tabId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        ViewPager viewPager = findViewById(R.id.vp_bottom_nav);
        bottomNav = findViewById(R.id.nav_bar);

        String uid = getIntent().getStringExtra("wx_user_entity_uid");
        // backupFolder, the VIP flags and the business values are kept in fields because
        // onBackPressed forwards them.
        backupFolder = getIntent().getStringExtra("wx_user_entity_backup_folder");
        String dbPath = getIntent().getStringExtra("wx_user_entity_dbpath");
        String nickName = getIntent().getStringExtra("wx_user_entity_nickname");
        isFriendVip = getIntent().getBooleanExtra("is_wx_friend_vip",false);
        isMsgVip = getIntent().getBooleanExtra("is_wx_msg_vip",false);

        businessType = getIntent().getStringExtra("businessType");
        businessMimeType = getIntent().getStringExtra("businessMimeType");

    }

    private void initFragments() {
        fragments = new ArrayList<>();
        firstTab = new WxBackupFragment();
        secondTab = new WxContactFragment();
        thirdTab = new RestoreFragment();
        // A fresh placeholder never added to the manager; it only gives the first switch something
        // to hide.
        currentFragment = new Fragment();
        fragments.add(firstTab);
        fragments.add(secondTab);
        fragments.add(thirdTab);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };

        // Shows the first tab straight away; the tab from the intent is applied later, by
        // selectTab in onCreate.
        switchFragment(currentFragment, firstTab);

        Intent intent = getIntent();
        // Read after the first tab is already shown, so a tab_id of 2 first adds the first tab and
        // then switches from it to the second.
        tabId = intent.getIntExtra("tab_id", 0);
    }

    BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            // Returning true marks the tapped item as selected; unknown ids return false and leave
            // the selection unchanged. The null checks rebuild a tab fragment only if its field
            // has been cleared.
            switch (menuItem.getItemId()) {
                case R.id.nav_home:
                    if (firstTab == null) {
                        firstTab = new WxBackupFragment();
                    }
                    switchFragment(currentFragment, firstTab);
                    return true;
                case R.id.nav_display:
                    if (secondTab == null) {
                        secondTab = new WxContactFragment();
                    }
                    switchFragment(currentFragment, secondTab);
                    return true;
                case R.id.nav_more:
                    if (thirdTab == null) {
                        thirdTab = new RestoreFragment();
                    }
                    switchFragment(currentFragment, thirdTab);
                    return true;
            }
            return false;
        }
    };

    public void switchFragment(Fragment fragmentHide, Fragment fragmentShow){
        // Selecting the tab already shown does nothing. This also absorbs the repeat call that
        // comes when setSelectedItemId in selectTab fires the listener for the tab just switched
        // to.
        if (currentFragment != fragmentShow){
            // Callers pass currentFragment as fragmentHide, and that argument is evaluated before
            // this assignment, so fragmentHide still refers to the old fragment, which is the one
            // hidden.
            currentFragment = fragmentShow;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Each fragment is added only once and afterwards just shown or hidden, so a tab keeps
            // its instance and views while another tab is visible.
            if (!fragmentShow.isAdded()) { // 先判断是否被add过
                fragmentTransaction.hide(fragmentHide); // 隐藏当前的fragment，add下一个到Activity中
                fragmentTransaction.add(R.id.fl_fragment_container, fragmentShow);
                fragmentTransaction.commit(); // 隐藏当前的fragment，显示下一个
            } else {
                fragmentTransaction.hide(fragmentHide);
                fragmentTransaction.show(fragmentShow);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Maps ids 1, 2 and 3 to the three tabs and any other id, including the default 0, to the
     * first. Example: tab_id 3 switches from the first tab to the third and marks the third
     * navigation item.
     */
    public void selectTab(int id) {
        switch (id) {
            case 1:
                if (firstTab == null) {
                    firstTab = new WxBackupFragment();
                }
                switchFragment(currentFragment, firstTab);
                bottomNav.setSelectedItemId(R.id.nav_home);
                break;
            case 2:
                if (secondTab == null) {
                    secondTab = new WxContactFragment();
                }
                switchFragment(currentFragment, secondTab);
                bottomNav.setSelectedItemId(R.id.nav_display);
                break;
            case 3:
                if (thirdTab == null) {
                    thirdTab = new RestoreFragment();
                }
                switchFragment(currentFragment, thirdTab);
                bottomNav.setSelectedItemId(R.id.nav_more);
                break;
            default:
                if (firstTab == null) {
                    firstTab = new WxBackupFragment();
                }
                switchFragment(currentFragment, firstTab);
                bottomNav.setSelectedItemId(R.id.nav_home);
                break;
        }
    }

    /**
     * Because the fragment manager's state is not written out, a recreated activity builds new
     * fragments in onCreate instead of restoring the old ones.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不调用super，不保存状态
    }

    /**
     * Replaces the default back action: this method does not finish the screen and opens the user
     * list with request code 1. Missing business values fall back to "8" and "82".
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putString("wx_restore_root_dir", backupFolder);
        bundle.putBoolean("is_wx_msg_vip",isMsgVip);
        bundle.putBoolean("is_wx_friend_vip",isFriendVip);

        bundle.putString("businessType", businessType == null ? "8" : businessType);
        bundle.putString("businessMimeType", businessMimeType == null ? "82" : businessMimeType);

        startActivityForResult(WeUserlistActivity.class, bundle, 1);
    }
}
