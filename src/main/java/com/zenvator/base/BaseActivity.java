/*
 * Base screen class that each activity of the app extends. onCreate closes the screen when a login
 * is required and no user id is stored. Otherwise it puts back the home saved in the bundle and
 * then calls the subclass hooks initViews, initData and initEvents in that order. It also shows a
 * sequence of full-image guide pages, keeping their controller and page index in fields so that
 * the back key steps through the pages instead of leaving. Shared helpers set the title bar text,
 * back icon and title margins, show toasts, show or hide the soft keyboard, and report when the
 * keyboard opens or closes.
 */
package com.zenvator.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.userconfig.UserConfig;
import app.model.HomeInfo;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.listener.OnPageChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.zenvator.autolayout.AutoAppCompatActivity;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;

/**
 * 所有Activity的基类。
 */
public abstract class BaseActivity extends AutoAppCompatActivity {

    /**
     * Set in onCreate before the login check, so getUserManager returns null only if called before
     * onCreate runs.
     */
    private UserConfig userManager;
    /**
     * Handler对象
     */
    private Handler handler = new Handler();

    /**
     * guideIndex is the page the guide shows now and guideCount the number of images passed to the
     * last showGuide call; onBackPressed compares the two.
     */
    private int guideIndex, guideCount;
    /**
     * Non-null only while a guide is on screen: set by onShowed and cleared by onRemoved.
     * isGuideShowing and onBackPressed test it.
     */
    private Controller guideController;
    private BooleanCallback keyboardListener;
    /**
     * Last keyboard state reported, so the listener hears only changes and not every layout pass.
     */
    private boolean keyboardVisible;

    /**
     * 显示引导页面
     *
     * @param key      标识
     * @param guideRes 引导页图片，
     */
    public void showGuide(String key, @DrawableRes int... guideRes) {
        // Stored so onBackPressed knows the last page; with three images the last index is 2.
        guideCount = guideRes.length;
        Builder options = NewbieGuide.with(this);
        options.setLabel(key);
        // The guide library shows the guide under this label only one time, so a later call with
        // the same key may show nothing.
        options.setShowCounts(1);
        options.setOnPageChangedListener(new OnPageChangedListener() {

            @Override
            public void onPageChanged(int index) {
                guideIndex = index;
            }
        });
        options.setOnGuideChangedListener(new OnGuideChangedListener() {
            @Override
            public void onRemoved(Controller controller) {
                guideController = null;
            }

            @Override
            public void onShowed(Controller controller) {
                guideController = controller;
            }
        });

        // One page per image, in argument order; res is final so the inflate callback can still
        // read it when the page is shown later.
        for (final int res : guideRes) {
            GuidePage page = GuidePage.newInstance();
            page.setLayoutRes(R.layout.view_guide_simple);
            page.setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                @Override
                public void onLayoutInflated(View view, Controller controller) {
                    ((ImageView) view.findViewById(R.id.iv_guide)).setBackgroundResource(res);
                }
            });
            options.addGuidePage(page);
        }

        options.show();
    }

    @Override
    protected int getContentViewId() {
        return getLayoutId();
    }

    /**
     * 获取应用BaseApplication对象
     *
     * @return BaseApplication
     */
    public BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }

    /**
     * While a guide is showing, back moves it one page forward and removes it on the last page.
     * With guideCount 3 and guideIndex 1 it shows page 2; at index 2 it removes the guide. With no
     * guide it keeps the normal back action.
     */
    @Override
    public void onBackPressed() {
        if (guideController == null) {
            super.onBackPressed();
        } else {
            if (guideIndex < (guideCount - 1)) {
                guideController.showPage(guideIndex + 1);
            } else {
                guideController.remove();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = UserConfig.getInstance();
        // Finishing is posted to run after onCreate returns, and the early return skips the
        // subclass init hooks for a screen that has no user.
        if (needLogin() && TextUtils.isEmpty(userManager.getUserValue("userId"))) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return;
        }
        // After the process is recreated, the shared store may have lost the home id. The home
        // saved by onSaveInstanceState under "home" is then put back, but only while the store's
        // id is empty.
        if (savedInstanceState != null && TextUtils.isEmpty(userManager.getHomeInfo().getHomeId())) {
            HomeInfo home = (HomeInfo) savedInstanceState.getSerializable("home");
            if (home != null) {
                userManager.setHomeInfo(home.getHomeId(), home.getHomeName(), home.getOrgLogo());
            }
        }
        // Subclasses can rely on their views being set up before initData and initEvents run.
        initViews();
        initData();
        initEvents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore step in onCreate.
        outState.putSerializable("home", userManager.getHomeInfo());
    }

    public UserConfig getUserManager() {
        return userManager;
    }

    /**
     * Removes the restored fragments of the given types. Pages restored by the system carry no
     * listeners, so a pager adapter then supplies the pages its screen creates.
     */
    protected void dropRestoredFragments(Class<?>... types) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commitNow applies the removals before returning, so an adapter built right after this
        // call finds none of these fragments left.
        for (Fragment f : fm.getFragments()) {
            for (Class<?> type : types) {
                if (type.isInstance(f)) {
                    ft.remove(f);
                }
            }
        }
        ft.commitNow();
    }

    /**
     * 标题跟两边操作键不够布局的时候
     */
    public void adjustTitleMargin() {
        // Widths are in design units and are scaled at the end. The title gets the larger of the
        // two widths as its margin on both sides, so it stays centred. For example, a visible back
        // icon and tvLeft give 80+58+84 = 222, and tvRight alone gives 20+84 = 104, so both
        // margins become scaleHeight(222).
        View backIcon = findViewById(R.id.tvTitleBack);
        int leftWidth = 20, rightWidth = 20;
        if (backIcon != null && backIcon.getVisibility() == View.VISIBLE) {
            leftWidth = 80 + 58;
        }
        View tvLeft = findViewById(R.id.tvLeft);
        if (tvLeft != null && tvLeft.getVisibility() == View.VISIBLE) {
            leftWidth += 84; //42*2;
        }
        View tvRight = findViewById(R.id.tvRight);
        if (tvRight != null && tvRight.getVisibility() == View.VISIBLE) {
            rightWidth = 20 + 84;
        }
        View ivRight = findViewById(R.id.ivRight);
        if (ivRight != null && ivRight.getVisibility() == View.VISIBLE) {
            rightWidth += 84; //42*2;
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            // Requires tvTitle to sit in a RelativeLayout, since its layout params are cast to
            // that type.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            int margin = AutoLayoutUtils.scaleHeight(this, Math.max(leftWidth, rightWidth));
            params.setMarginStart(margin);
            params.setMarginEnd(margin);
            tvTitle.setLayoutParams(params);
        }
    }

    public void showLongToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_LONG).show();
    }

    /**
     * Null or empty text shows nothing; the resource-id variants have no such check.
     */
    public void showLongToastText(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    public void showShortToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    public void showShortToastText(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置标题
     *
     * @param titleId 标题内容res
     * @param isShow  是否显示左边按钮
     */
    public void setTitleRes(int titleId, boolean isShow) {
        setTitle(getString(titleId), isShow);
    }

    /**
     * 设置标题
     *
     * @param title  标题
     * @param isShow 是否显示左边按钮
     */
    public void setTitle(String title, boolean isShow) {
        // Each view is looked up by id and skipped when absent, so screens without a title bar can
        // still call this.
        TextView tvTitle = findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        View backIcon = findViewById(R.id.tvTitleBack);
        if (backIcon != null) {
            if (isShow) {
                backIcon.setVisibility(View.VISIBLE);
            } else {
                backIcon.setVisibility(View.GONE);
            }
            // The back icon calls onBackPressed, so while a guide is showing it steps through the
            // guide as well.
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        // Run again because the back icon's visibility may have just changed the left width.
        adjustTitleMargin();
    }

    /**
     * The listener hears when the soft keyboard opens (true) or closes (false), judged from the
     * visible part of the content view.
     */
    public void setKeyboardListener(BooleanCallback listener) {
        // Each call adds another layout listener to the content view but replaces the callback
        // field, so every listener added reports to the latest callback.
        keyboardListener = listener;
        final View content = findViewById(android.R.id.content);
        content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                content.getWindowVisibleDisplayFrame(rect);
                // The keyboard counts as open when the visible window frame ends above the content
                // view's bottom edge.
                boolean visible = rect.bottom < content.getBottom();
                if (keyboardVisible != visible) {
                    keyboardVisible = visible;
                    keyboardListener.onResult(visible);
                }
            }
        });
    }

    public void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard closes whatever view has focus.
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showSoftInput(View view) {
        // Focus is requested first, since showSoftInput acts on the view that receives input.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public boolean isGuideShowing() {
        return guideController != null;
    }

    /**
     * 界面是否需要登录才能进入
     *
     * @return default: true
     */
    protected boolean needLogin() {
        // Screens reachable before login override this to return false, which skips the user id
        // check in onCreate.
        return true;
    }

    /**
     * 获取布局文件id
     *
     * @return id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化界面
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件
     */
    protected abstract void initEvents();

}
