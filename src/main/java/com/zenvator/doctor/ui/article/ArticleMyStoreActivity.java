/*
 * Activity that takes all of its behaviour from EduMyStoreActivity.
 */
package com.zenvator.doctor.ui.article;

import com.zenvator.education.activity.EduMyStoreActivity;

public class ArticleMyStoreActivity extends EduMyStoreActivity {

}
