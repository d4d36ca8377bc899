/*
 * Activity that takes all of its behaviour from EduArticleAndLiveActivity.
 */
package com.zenvator.doctor.ui.article;

import com.zenvator.education.activity.EduArticleAndLiveActivity;

public class ArticleAndLiveActivity extends EduArticleAndLiveActivity {

}
