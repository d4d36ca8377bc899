/* Stand-in for NewbieGuide (com.app.hubert.guide, JitPack only, not served): shows each guide page
   layout over the activity's decor view, a tap moves to the next page, and a label is shown only as
   many times as setShowCounts allows (counted in SharedPreferences). */
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
