/*
 * Adds to the shared article home fragment an add button that opens ArticleEditActivity for a new
 * article, but only when UserStatusUtils.checkDoctorStatus allows it. When any activity it started
 * returns RESULT_OK, the fragment opens ArticleMyActivity.
 */
package com.zenvator.doctor.ui.article;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.message3.UserStatusUtils;

/**
 * 文章首页界面
 *
 */
public class ArticleHomeFragment extends com.zenvator.ui.article.ArticleHomeFragment {

    private ImageView addButton2;

    @Override
    protected void initData() {
        super.initData();
        addButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UserStatusUtils.checkDoctorStatus(getContext())) {
                    startActivityForResult(new Intent(view.getContext(), ArticleEditActivity.class), 0);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // super.initViews runs first, and this lookup must happen before initData attaches the
        // click listener, or that call fails.
        addButton2 = (ImageView) findView(R.id.iv_article_add);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(getContext(), ArticleMyActivity.class));
        }
    }

}
