/*
 * Uploads one local image as a multipart POST with OkHttp and reports the outcome to an
 * UploadListener. upload() checks connectivity, saves the image to a file, builds the URL from
 * user config, sends the file as form part "file" and shows a non-cancelable progress dialog. The
 * UploadCallback subclass runs on the main thread. It dismisses the dialog, deletes the saved file
 * and parses the JSON reply, where code "000000" means success. The listener field is read when
 * results are reported, so setListener only needs to run before then.
 */
package app.net.upload;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.widget.Toast;

import app.dialog.picker.LoadingDialog;
import app.userconfig.UserConfig;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.NetworkUtils;

import com.zenvator.library.R;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 功能描述：图片上传工具类
 */

public class ImageUploader {
    private Context context;
    /**
     * Holds the file saved by the latest upload() call; the callbacks read this field when they
     * run and delete that file.
     */
    private File uploadFile;
    private LoadingDialog progressDialog;
    private UploadListener listener;
    private String apiPath, imagePath;

    public ImageUploader(Context context, String apiPath, String imagePath) {
        this.context = context;
        this.apiPath = apiPath;
        this.imagePath = imagePath;
        // The user cannot dismiss this dialog; only the upload callbacks close it. It is shown
        // after the request is enqueued, so the early returns in upload() never leave it open.
        progressDialog = new LoadingDialog(context, context.getString(R.string.yb_image_uploading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void upload() {
        // With no connection only a toast appears and the listener is not called.
        if (!NetworkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.yb_net_connect_failure_toast, Toast.LENGTH_SHORT).show();
            return;
        }

        // The same id is passed to the file save and sent as the "t" header.
        String uuid = FileUtils.generateUniqueId();
        try {
            uploadFile = FileUtils.saveImageWithTimeCode(context, imagePath, uuid);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError("", "", context.getString(R.string.yb_request_failure_toast));
            }
            return;
        }
        UserConfig config = UserConfig.getInstance();
        String httpUrl = config.getUserValue("ip_port") + "api-web/" + apiPath +
                "?sep=" + config.getAppSeparator() + "&token=" + config.getUserValue("accessToken")
                + "&update=" + config.getIgnoreVersions();
        // 日志中不输出token
        Logger.debug("OldImageUploadRequest", "httpUrl=" + httpUrl.substring(0, httpUrl.indexOf("&token=")));
        // 封装body
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), uploadFile);

        // 封装请求体
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        // FORM gives multipart/form-data, and the single part "file" carries the saved image as
        // image/jpeg under its own file name.
        multiBuilder.setType(MultipartBody.FORM);
        multiBuilder.addFormDataPart("file", uploadFile.getName(), body);
        MultipartBody multiBody = multiBuilder.build();

        Logger.debug("OldImageUploadRequest", "add file====" + uploadFile.getName());

        // 封装请求
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(httpUrl);
        reqBuilder.header("Content-Type", "application/x-www-form-urlencoded");
        reqBuilder.addHeader("X-Client-Id", config.getDeviceHash());// 客户端唯一标示符
        reqBuilder.addHeader("X-Request-With", config.getClientVersion());// 客户端版本
        reqBuilder.addHeader("User-Agent", WebSettings.getDefaultUserAgent(context));// 客户端型号
        reqBuilder.addHeader("t", uuid); // 唯一标示
        reqBuilder.post(multiBody);
        Request request = reqBuilder.build();

        // 封装Client
        OkHttpClient client = null;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A new client is built for each upload, with 30-second connect and read timeouts and
        // retry on connection failure.
        builder.retryOnConnectionFailure(true);
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(30L, unit);
        builder.readTimeout(30L, unit);
        client = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new UploadCallback() {
            @Override
            public void onRequestFailure() {
                progressDialog.dismiss();
                if (uploadFile != null && uploadFile.exists()) {
                    uploadFile.delete();
                }
                if (null != listener) {
                    // The message depends on connectivity at failure time: no network gives the
                    // connection-failure text, and otherwise the generic request-failure text is
                    // used.
                    int resId = NetworkUtils.isNetworkConnected(context) ? R.string.yb_request_failure_toast
                            : R.string.yb_net_connect_failure_toast;
                    listener.onError("", "", context.getString(resId));
                }
            }

            @Override
            public void onRequestResponse(int code, String body, String message) {
                Logger.debug("OldImageUploadRequest", "code=" + code + " body= "
                        + body + " message=" + message);
                progressDialog.dismiss();
                // The file is deleted and the dialog dismissed before the listener check, so both
                // happen even when no listener is set.
                if (uploadFile != null && uploadFile.exists()) {
                    uploadFile.delete();
                }
                if (null == listener) {
                    return;
                }
                // Only HTTP 200 is parsed. Any other status, an empty body or malformed JSON gives
                // the generic failure with empty codes.
                if (code != 200) {
                    listener.onError("", "", context.getString(R.string.yb_request_failure_toast));
                } else {
                    if (TextUtils.isEmpty(body)) {
                        listener.onError("", "", context.getString(R.string.yb_request_failure_toast));
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(body);
                        JsonUtils.getStringValue(json, "systime");
                        String data = JsonUtils.getStringValue(json, "data");
                        String code2 = JsonUtils.getStringValue(json, "code");
                        String msg = JsonUtils.getStringValue(json, "msg");
                        // Server code "000000" passes the "data" string to onSuccess; any other
                        // code forwards code, data and msg to onError.
                        if ("000000".equals(code2)) {
                            listener.onSuccess(data);
                        } else {
                            listener.onError(code2, data, msg);
                        }
                    } catch (JSONException e) {
                        listener.onError("", "", context.getString(R.string.yb_request_failure_toast));
                        Logger.error(e);
                    }
                }
            }
        });
        // If upload() runs on the main thread, the callback messages queue behind it, so show()
        // always precedes dismiss().
        progressDialog.show();
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }
}
