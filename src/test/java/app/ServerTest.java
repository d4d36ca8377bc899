package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import app.core.crypto.hash.HashUtils;
import app.core.model.Institution;
import app.http.request.ApiRequest;
import app.user.LoginRequest;
import app.userconfig.UserConfig;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandinServer;

/**
 * Starts the stand-in server on a free port and points the app's four URL keys at it.
 */
public abstract class ServerTest {

    protected StandinServer server;
    protected Application app;
    protected UserConfig config;

    @Before
    public void startServer() throws Exception {
        // BaseApplication's crash handler ends the process, which here is the test JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
        server = StandinServer.start(0);
        app = RuntimeEnvironment.getApplication();
        config = UserConfig.getInstance();
        for (Map.Entry<String, String> key : server.urlKeys().entrySet()) {
            config.saveString(key.getKey(), key.getValue());
        }
    }

    @After
    public void stopServer() throws Exception {
        // A request still running would answer into the next test's main looper: it ends here.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        server.stop();
    }

    /** Logs the seeded doctor in through LoginRequest; screens that need login open after it. */
    protected Result<Void> login(String password) throws Exception {
        Institution institution = new Institution();
        institution.setCode("86");
        LoginRequest request = new LoginRequest(app);
        request.setLoginParams(institution, "13800000001", HashUtils.hash(password));
        return run(request);
    }

    /** Runs the request and waits for its callback. */
    protected <T> Result<T> run(ApiRequest<T> request) throws Exception {
        Result<T> result = new Result<>();
        request.setCallback(result);
        request.executeWithProgress(false);
        waitFor(() -> result.done);
        return result;
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Records what a request hands its callback. */
    public static class Result<T> implements ApiRequest.RequestCallback2<T> {
        public boolean done;
        public boolean success;
        public String message;
        public int httpCode;
        public T value;

        @Override
        public void onFailure(String code, String message, int httpCode) {
            this.message = message;
            this.httpCode = httpCode;
            done = true;
        }

        @Override
        public void onSuccess(String code, String message, T result) {
            this.message = message;
            this.value = result;
            success = true;
            done = true;
        }
    }
}
