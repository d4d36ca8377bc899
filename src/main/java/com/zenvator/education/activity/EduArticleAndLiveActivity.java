/*
 * Hosts a screen with two tabs and a small add button. The article tab shows one
 * EduArticleFragment in fl_container, and the add button opens a popup with two publishing
 * entries. initViews finds the views and then runs onDataLoaded to size the add button. initData
 * creates the fragment and manager, then simulates an article-tab click, so the views must exist
 * before initData runs. Publishing an article goes through startActivityWithCertCheck, which reads
 * the stored userStatus and either shows a dialog or opens the requested activity. The live
 * entries only show a not-available toast.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zenvator.base.BaseApplication;
import com.zenvator.education.R;
import com.zenvator.education.fragment.EduArticleFragment;
import com.zenvator.education.utils.DensityUtils;
import com.zenvator.widget.DialogUtils;

import java.lang.reflect.Method;

public class EduArticleAndLiveActivity extends EducationActivity implements View.OnClickListener {

    private Button btnArticle;
    private Button btnLive;
    private Button btnAddImage;
    private Context context;
    private FragmentManager fragmentManager;
    private EduArticleFragment articleFragment;

    @Override
    public int getLayoutId() {
        return R.layout.edu_activity_article_and_live;
    }

    /**
     * Calls onDataLoaded itself, so the add button gets its layout as soon as btnAddImage has been
     * looked up; moving that call above the findViewById lines would hand it a null field.
     */
    @Override
    public void initViews() {
        setTitleWithBack(R.string.edu_article_and_live_title, true);
        btnArticle = (Button) findViewById(R.id.btn_article);
        btnLive = (Button) findViewById(R.id.btn_live);
        btnAddImage = (Button) findViewById(R.id.btnAddImage);
        onDataLoaded();
    }

    @Override
    public void onDataLoaded() {
        // This is the only place in the class where context is assigned, and it is needed just
        // below for the dp conversions.
        context = this;
        /**
         * 在保证图标大小为20 的基础上，设置右边的距离。
         */
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtils.dp2px(context, 20f),
                DensityUtils.dp2px(context, 20f));
        // The new params replace whatever the XML gave the button, pinning it to the parent's
        // right edge and vertical center.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = DensityUtils.dp2px(context, 15f);
        btnAddImage.setLayoutParams(lp);
    }

    /**
     * Order matters: fragmentManager must be set before onClick(btnArticle) starts a transaction.
     * That call makes the article tab the one selected and shown on entry.
     */
    @Override
    public void initData() {
        articleFragment = new EduArticleFragment();
        fragmentManager = getSupportFragmentManager();
        onClick(btnArticle);
        btnAddImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListeners() {
        btnArticle.setOnClickListener(this);
        btnLive.setOnClickListener(this);
        btnAddImage.setOnClickListener(this);
    }

    /**
     * The tabs and the add button share this handler. Only the article tab changes selection and
     * content, reusing the single articleFragment from initData on every click. The live tab
     * leaves the current selection alone and just toasts.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_article) {
            updateTabSelection(v.getId());
            fragmentManager.beginTransaction().b(R.id.fl_container, articleFragment).c();
        } else if (v.getId() == R.id.btn_live) {
            showToast(getString(R.string.edu_function_no_avaliable));
        } else if (v.getId() == R.id.btnAddImage) {
            showPopupMenu(btnAddImage);
        }
    }

    /**
     * Clears both tabs first so at most one is selected; an id matching neither tab leaves both
     * unselected.
     */
    private void updateTabSelection(int id) {
        btnArticle.setSelected(false);
        btnLive.setSelected(false);
        if (id == R.id.btn_article) {
            btnArticle.setSelected(true);
        } else if (id == R.id.btn_live) {
            btnLive.setSelected(true);
        }
    }

    /**
     * Builds a new focusable popup, 90 by 100 dp, on every call. It drops below the anchor shifted
     * 70 dp left and 10 dp down. The anchor is 20 dp wide, so the popup spans from -70 to 20 dp
     * measured from the anchor's left edge, lining its right edge up with the button's right edge.
     */
    private void showPopupMenu(View v) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.edu_activity_article_live_pop, null);
        //处理popWindow 显示内容
        final PopupWindow window = new PopupWindow(contentView, DensityUtils.dp2px(this, 90),
                DensityUtils.dp2px(this, 100), true);
        Button btn_myarticle = (Button) contentView.findViewById(R.id.bt_myarticlefabu);
        Button btn_liveshow = (Button) contentView.findViewById(R.id.bt_liveshowefabu);
        window.setTouchable(true);
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PoppWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable
                .edu_pop_bg));
        //在底部显示
        window.showAsDropDown(v, DensityUtils.dp2px(this, -70f), DensityUtils.dp2px(this, 10f));
        // Both entries close the popup before acting. The article entry goes through the
        // certification check rather than opening the editor directly.
        btn_myarticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏窗口
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                startActivityWithCertCheck(EduPublicArticleActivity.class);
            }
        });
        btn_liveshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏窗口
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                showToast(getString(R.string.edu_function_no_avaliable));
            }
        });

    }

    /**
     * Branches on the "userStatus" preference string. "0", "1" and "3" call
     * showRemindCompleteInfoDialog by reflection with this activity as the Context, and any
     * reflection failure is only printed. "9" shows a two-button dialog whose positive button
     * opens the certification screen. "8" and "10" show a one-button notice with no listener. Any
     * other value, null included, starts cls; for example "2" falls through and opens
     * EduPublicArticleActivity.
     */
    private void startActivityWithCertCheck(Class cls) {
        String userStatus = getUserPreference().getString("userStatus");
        if ("0".equals(userStatus) || "1".equals(userStatus) || "3".equals(userStatus)) {
            try {
                Class<?> c = Class.forName("com.zenvator.doctor.c.a");
                Method method = c.getMethod("showRemindCompleteInfoDialog", android.content.Context.class);
                method.invoke(c, EduArticleAndLiveActivity.this);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        } else if ("9".equals(userStatus)) {
            DialogUtils.showDialog(this, getString(R.string.yb_tips), getString(R
                            .string.edu_no_certification_note_dialog_content), getString(R.string
                            .edu_no_certification), getString(R.string.edu_go_certification),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    Intent intent = new Intent();
                                    // The target is named by string and resolved in the
                                    // application context's package, so the class is not
                                    // referenced directly here.
                                    intent.setClassName(BaseApplication.appContext, "com.zenvator.doctor.ui.register" +
                                            ".ProfessionalCertificationActivity");
                                    startActivity(intent);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }

                        }
                    });
        } else if ("8".equals(userStatus)) {
            DialogUtils.showDialog(this, getString(R.string.yb_tips), getString(R
                            .string.edu_no_auditing_note_dialog_content), getString(R.string
                            .yb_know_the), null);
        } else if ("10".equals(userStatus)) {
            DialogUtils.showDialog(this, getString(R.string.yb_tips), getString(R
                            .string.edu_certificating_note_dialog_content), getString(R.string
                            .yb_know_the), null);
        } else {
            Intent intent = new Intent(this, cls);
            startActivity(intent);
        }
    }
}
