/* Stand-in for NewbieGuide (com.app.hubert.guide, JitPack only, not served): shows each guide page
   layout over the activity's decor view, a tap moves to the next page, and a label is shown only as
   many times as setShowCounts allows (counted in SharedPreferences). */
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
