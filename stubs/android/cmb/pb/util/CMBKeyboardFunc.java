/* Stand-in for China Merchants Bank's secure-keyboard helper (part of the bank's one-net pay, not
 * served by any registry). It would take over the bank page's keyboard links; without the bank's
 * keyboard there is nothing to take over, so every URL goes on to the WebView. */
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {

    public CMBKeyboardFunc(Activity activity) {
    }

    public boolean HandleUrlCall(WebView view, String url) {
        return false;
    }
}
