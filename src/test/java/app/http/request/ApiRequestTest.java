package app.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import app.ServerTest;
import app.http.model.VersionInfo;
import app.net.service.AccountBalanceRequest;
import app.net.service.VersionCheckRequest;
import app.pay.PayOrderRequest;

import com.zenvator.doctor.ui.login.LoginActivity;
import com.zenvator.base.UpdateApkActivity;
import com.zenvator.base.UpdateApkAlertActivity;
import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest extends ServerTest {

    private Result<Void> checkVersion() throws Exception {
        return run(new VersionCheckRequest(app, false));
    }

    @Test
    public void newVersionOpensTheUpdateAlert() throws Exception {
        // Raising the server's version to 9.9.9 makes the check find a new version.
        server.store().data.getJSONObject("version").put("versionNumber", "9.9.9");

        Result<Void> result = checkVersion();

        assertFalse(result.success);
        assertEquals(2002, result.httpCode);
        assertEquals("0", result.message);
        // The alert is started through the application context, so it is read from the
        // application's shadow.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateApkAlertActivity.class.getName(), alert.getComponent().getClassName());
        VersionInfo version = (VersionInfo) alert.getSerializableExtra("version_model");
        assertEquals("9.9.9", version.getVersionName());

        // 立即更新 downloads the package and hands it to the installer.
        UpdateApkAlertActivity activity = Robolectric.buildActivity(UpdateApkAlertActivity.class, alert).setup().get();
        activity.findViewById(R.id.b_positive).performClick();
        // The alert's positive button starts UpdateApkActivity, which is built from that intent so
        // that the download runs.
        UpdateApkActivity update = Robolectric.buildActivity(UpdateApkActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The download takes time, so the test polls until the update screen starts its next
        // intent, which must carry the APK installer type.
        waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(update).getNextStartedActivity().getType());
    }

    @Test
    public void anIgnoredVersionIsNotOfferedAgain() throws Exception {
        server.store().data.getJSONObject("version").put("versionNumber", "9.9.9");
        checkVersion();
        Intent alert = shadowOf(app).getNextStartedActivity();

        UpdateApkAlertActivity activity = Robolectric.buildActivity(UpdateApkAlertActivity.class, alert).setup().get();
        ((Button) activity.findViewById(R.id.b_negative)).performClick();

        // The negative button stores 9.9.9 as ignored, so the next check succeeds and starts no
        // alert.
        assertTrue(checkVersion().success);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void requestsAreSignedWithTheSessionSecret() throws Exception {
        login("123456");
        assertTrue(run(new AccountBalanceRequest(app)).success);

        // Replacing the stored secret makes the request's signature differ from the one the server
        // expects for this session, so the server refuses it with its own message.
        config.saveString("sessionSecret", "not-the-secret");
        Result<String> refused = run(new AccountBalanceRequest(app));

        assertFalse(refused.success);
        assertEquals("签名错误", refused.message);
    }

    @Test
    public void loginElsewhereLogsOutWithoutACallback() throws Exception {
        login("123456");
        // Logs the same user in from another device in the server's store.
        server.store().login("d1001", "another-device");

        AccountBalanceRequest request = new AccountBalanceRequest(app);
        Result<String> result = new Result<>();
        request.setCallback(result);
        request.executeWithProgress(false);
        // The request runs asynchronously, so the test waits until the stored access token is
        // cleared. The callback must never complete, and the login screen must be the next
        // activity started.
        waitFor(() -> config.getUserValue("accessToken").isEmpty());

        assertFalse(result.done);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBlockingRequestStoppedOfflineReportsOneFailure() throws Exception {
        login("123456");
        // A null active network makes the app see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AccountBalanceRequest request = new AccountBalanceRequest(app);
        List<String> outcomes = new ArrayList<>();
        request.setCallback(new ApiRequest.RequestCallback2<String>() {
            @Override
            public void onFailure(String code, String message, int httpCode) {
                outcomes.add("failure");
            }

            @Override
            public void onSuccess(String code, String message, String result) {
                outcomes.add("success");
            }
        });
        Thread worker = new Thread(request::executeSync);  // as RequestQueue's worker runs it
        worker.start();
        // Waits for the worker thread to end, then idles the main looper so callbacks posted there
        // can run. Exactly one failure and no success must arrive.
        waitFor(() -> !worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure"), outcomes);
    }

    @Test
    public void anExpiredOrderIsReportedApartFromOtherPayErrors() throws Exception {
        login("123456");
        PayOrderRequest expired = new PayOrderRequest(app);
        expired.setPayOrderParams("O1002", "4");
        PayOrderRequest unknown = new PayOrderRequest(app);
        unknown.setPayOrderParams("O9999", "4");

        assertEquals(2002, run(expired).httpCode);
        // With the same pay type 4, an expired order answers 2002 and an unknown order answers
        // 2003.
        assertEquals(2003, run(unknown).httpCode);
    }
}
