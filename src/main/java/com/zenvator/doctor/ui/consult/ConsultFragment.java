/*
 * Builds the consultation room screen: a scan button in the title bar, an optional intro banner,
 * and a four-tab pager of child fragments whose tab titles come from TAB_TITLES. Red dots on the
 * tabs come from two sources. The shared RecentContactManager reports unread counts for tab 0. A
 * broadcast receiver marks tab 1 when a leave-message push arrives, and the pager's scroll
 * listener clears that dot again. The same receiver hides the banner once
 * UserStatusUtils.hasStatus() turns false. initData and initListeners use the views looked up in
 * initViews, so that lookup must run first, and the registrations made in initListeners are
 * released in onDestroy.
 */
package com.zenvator.doctor.ui.consult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dtr.zxing.activity.CaptureActivity;
import com.zenvator.base.BaseFragment;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.UserStatusUtils;
import com.zenvator.doctor.ui.msg.MyBookFragment;
import com.zenvator.doctor.ui.msg.ly.FirstLyMsgFragment;
import com.zenvator.nim.RecentContactManager;
import com.zenvator.nim.YbSessionListFragment;
import com.zenvator.widget.CircleFlowIndicator;
import com.zenvator.widget.TabLayout;
import app.userconfig.UserConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊页面
 */
public class ConsultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Page titles by pager position. Entry i labels fragment i in ConsultPagerAdapter, and
     * getPageTitle indexes this array directly, so both must keep the same order and the same
     * length of four.
     */
    private static final int[] TAB_TITLES = new int[] {
            R.string.yb_consult_online, R.string.yb_consult_leave_msg, R.string.yb_consult_my_book,
            R.string.my_patient
    };

    private ImageView scanButton;
    private View bannerLayout;
    private ViewPager bannerPager;
    private CircleFlowIndicator bannerIndicator;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ConsultPagerAdapter sessionPagerAdapter;
    private IntroPagerAdapter introAdapter;

    private RecentContactManager sessionManager;
    /**
     * The same instance is passed when registering and when removing in onDestroy, so this field
     * must not be reassigned.
     */
    private RecentContactManager.SessionListener sessionListener = new RecentContactManager.SessionListener() {
        @Override
        public void onUnreadOthersChanged(int unreadOthers) {
            // Only tab 0, the session list page, reflects this count: any positive value shows the
            // dot and zero hides it.
            tabLayout.setTabRedDot(unreadOthers > 0, 0);
        }
    };

    @Override
    protected void initData() {
        scanButton.setOnClickListener(this);

        // onPageScrolled fires continuously and its position is the leftmost visible page. The
        // leave-message dot is therefore cleared while resting on page 1 and also while dragging
        // from page 1 toward page 2.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 1) {
                    tabLayout.setTabRedDot(false, position);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        sessionPagerAdapter = new ConsultPagerAdapter(getContext(), getChildFragmentManager());
        viewPager.setAdapter(sessionPagerAdapter);
        // Tabs are built from the adapter's page titles, so the adapter has to be set before this
        // call.
        tabLayout.setupWithViewPager(viewPager);

        // The banner is shown only when a status exists at this moment. The receiver can hide it
        // later, but nothing in this class shows it again.
        if (UserStatusUtils.hasStatus()) {
            introAdapter = new IntroPagerAdapter(getContext());
            bannerPager.setAdapter(introAdapter);
            bannerPager.addOnPageChangeListener(new IndicatorPageListener());
            // The indicator gets one dot per intro page, which is four with the current table.
            bannerIndicator.setCount(introAdapter.getCount());
            bannerLayout.setVisibility(View.VISIBLE);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserConfig.getPushAction(5));
        intentFilter.addAction("com.zenvator.doctor.gyt.profile.status.change");
        // The receiver stays registered on the host context until onDestroy unregisters it.
        getContext().registerReceiver(statusReceiver, intentFilter);

        sessionManager = RecentContactManager.getInstance();
        // Sets the tab 0 dot from the current unread count, so it is correct before any change
        // notification arrives.
        tabLayout.setTabRedDot(sessionManager.getUnreadOthers() > 0, 0);
        sessionManager.registerSessionListener(sessionListener, true);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.my_consult_room);
        scanButton = (ImageView) findView(R.id.ivRight);
        scanButton.setImageResource(R.drawable.yb_home_scan_selector);
        scanButton.setVisibility(View.VISIBLE);

        bannerLayout = findView(R.id.rl_banner);
        bannerPager = (ViewPager) findView(R.id.vp_banner);
        bannerIndicator = (CircleFlowIndicator) findView(R.id.cfi_banner);

        tabLayout = (TabLayout) findView(R.id.tabLayout);
        viewPager = (ViewPager) findView(R.id.viewPager);
    }

    @Override
    public void onClick(View view) {
        // Opens the QR capture screen. FLAG_ACTIVITY_CLEAR_TOP closes the activities above an
        // existing capture screen in the task instead of stacking another one.
        if (view == scanButton) {
            Intent cameraIntent = new Intent();
            cameraIntent.setClass(view.getContext(), CaptureActivity.class);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(cameraIntent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_consult;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both registrations made in initListeners; passing false to
        // registerSessionListener removes the same listener instance.
        getContext().unregisterReceiver(statusReceiver);
        sessionManager.registerSessionListener(sessionListener, false);
    }

    /**
     * The position indexes the four pages in TAB_TITLES order; for example, 1 selects the
     * leave-message page.
     */
    public void setCurrentTab(int position) {
        viewPager.setCurrentItem(position);
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A leave-message push marks tab 1 only when a different tab is currently showing.
            if (UserConfig.getPushAction(5).equals(action)) {
                // 留言
                if (viewPager.getCurrentItem() != 1) {
                    tabLayout.setTabRedDot(true, 1);
                }
            } else if ("com.zenvator.doctor.gyt.profile.status.change".equals(action)) {
                // 状态
                if (!UserStatusUtils.hasStatus()) {
                    // This only hides the banner; gaining a status later does not bring it back
                    // within this fragment.
                    bannerLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    private class IndicatorPageListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Keeps the indicator's highlighted dot in step with the banner page that is selected.
            bannerIndicator.setSeletion(position);
        }
    }

    /**
     * Pager over the fixed INTRO_ITEMS table. Each page is inflated on demand, and its root view
     * also serves as the page key.
     */
    private static class IntroPagerAdapter extends PagerAdapter implements View.OnClickListener {

        private static class IntroItem {

            @DrawableRes
            int imageRes;
            @StringRes
            int titleRes;
            @StringRes
            int introRes;

            public IntroItem(int imageRes, int titleRes, int introRes) {
                this.imageRes = imageRes;
                this.titleRes = titleRes;
                this.introRes = introRes;
            }
        }


        /**
         * One banner page per entry, in display order; both getCount and the indicator count
         * follow this length.
         */
        private static IntroItem[] INTRO_ITEMS = {
                new IntroItem(R.drawable.guide_consult_online, R.string.yb_consult_online, R.string.consult_online_intro),
                new IntroItem(R.drawable.guide_consult_leave_msg, R.string.yb_consult_leave_msg, R.string.consult_leave_msg_intro),
                new IntroItem(R.drawable.guide_consult_face_book, R.string.yb_consult_face_book, R.string.consult_face_book_intro),
                new IntroItem(R.drawable.guide_consult_meet, R.string.yb_consult_meet, R.string.consult_meet_intro)
        };
        private LayoutInflater inflater;

        IntroPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return INTRO_ITEMS.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching it, so the explicit addView below does the
            // insertion. The returned view is the key that isViewFromObject compares against.
            View view = inflater.inflate(R.layout.consult_intro_item, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.img);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            TextView introView = (TextView) view.findViewById(R.id.intro);
            Button okButton = (Button) view.findViewById(R.id.btn);

            imageView.setImageResource(INTRO_ITEMS[position].imageRes);
            titleView.setText(INTRO_ITEMS[position].titleRes);
            introView.setText(INTRO_ITEMS[position].introRes);

            // Every page's button shares this adapter as its listener, so all four buttons open
            // the same status dialog.
            okButton.setOnClickListener(this);

            container.addView(view);
            return view;
        }

        @Override
        public void onClick(View view) {
            UserStatusUtils.checkStatusDialog(view.getContext(), false, false);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Holds the four page fragments, created once in the constructor; getItem returns these
     * instances by position.
     */
    private static class ConsultPagerAdapter extends FragmentPagerAdapter {

        private Context context;
        private List<Fragment> fragments = new ArrayList<>();

        private ConsultPagerAdapter(Context context, FragmentManager fm) {
            // With this behavior only the page on screen reaches the resumed state, and off-screen
            // pages stop at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.context = context;

            // The order here must match TAB_TITLES: session list, leave messages, bookings,
            // patients.
            fragments.add(new YbSessionListFragment());
            fragments.add(new FirstLyMsgFragment());
            fragments.add(new MyBookFragment());
            fragments.add(new MyPatientTypeFragment());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position yet. After a state restore, the restored fragment is used instead of the
            // instance in this list.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return context.getString(TAB_TITLES[position]);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reports every page as changed on notifyDataSetChanged. The item ids stay 0 to 3, so
            // the same fragments are found and reattached.
            return POSITION_NONE;
        }
    }
}
