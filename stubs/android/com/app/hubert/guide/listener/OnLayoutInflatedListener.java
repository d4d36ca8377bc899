/* Stand-in for NewbieGuide (com.app.hubert.guide, JitPack only, not served): shows each guide page
   layout over the activity's decor view, a tap moves to the next page, and a label is shown only as
   many times as setShowCounts allows (counted in SharedPreferences). */
package com.app.hubert.guide.listener;

import android.view.View;

import com.app.hubert.guide.core.Controller;

public interface OnLayoutInflatedListener {
    void onLayoutInflated(View view, Controller controller);
}
