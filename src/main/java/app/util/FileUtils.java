/*
 * Lays out the app's directory tree on storage, turns Uris into file paths and back, writes image
 * copies padded with random digits, and downloads files with OkHttp. Every directory getter starts
 * from getRootDirPath, which picks external storage or a package directory. Each level is created
 * with mkdirs the first time it is asked for. Shared folders come from getTypeDir, and per-user
 * folders from getCacheTypeDir, which adds a hashed userId segment read from UserConfig. Downloads
 * report back through the DownloadCallback interface declared at the end.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.core.crypto.hash.HashUtils;
import app.net.upload.UploadCallback;
import app.userconfig.UserConfig;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FileUtils {

    /**
     * Shared generator used by randomDigits.
     */
    private static Random random = new Random();

    /**
     * 生成时间戳
     */
    public static String generateUniqueId() {
        // Takes the digits of the current epoch millis. If the second-to-last digit is '0', it is
        // replaced by a random digit from 1 to 8, so that position is never zero; a value ending
        // in 05 may become 35.
        char[] value = String.valueOf(System.currentTimeMillis()).toCharArray();        //获取当前时间戳的每一位
        if (value[value.length - 2] == '0') {
            int number = new Random().nextInt(8) + 1;
            value[value.length - 2] = (char) ('0' + number);
        }
        return String.valueOf(value);
    }

    public static String getTempImagePath(Context context) {
        // getTypeDir receives "images", which matches none of its mime strings, so this folder is
        // docs/temp under the root.
        File dir = getTypeDir(context, "images");
        File schoolDict = new File(dir.getAbsolutePath() + File.separator + "temp");
        if (!schoolDict.exists()) {
            schoolDict.mkdirs();
        }

        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // The file name carries the time to the second in DateUtils.timeZone, so two calls within
        // the same second return the same path.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        df.setTimeZone(DateUtils.timeZone);
        String fileName = "File-IMG_" + df.format(date) + ".jpg";
        return schoolDict.getAbsolutePath() + File.separator + fileName;
    }

    public static String getHashedDirPath(Context context, String url, String type, boolean isCache) {
        // An empty or null url gives an empty string. Otherwise url must be at least four
        // characters, because its first two and next two characters become two nested folder
        // names; "ab12..." maps to the type folder plus ab/12.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String hash1 = url.substring(0, 2);
        String hash2 = url.substring(2, 4);

        File typeDir = getTypeDir(context, type);
        // When isCache is false, the per-user folder from getCacheTypeDir replaces the shared one;
        // when true, the shared folder from getTypeDir is kept.
        if (!isCache) {
            typeDir = getCacheTypeDir(context, type);
        }

        File fileDirOne = new File(typeDir.getAbsolutePath() + File.separator + hash1 + File.separator + hash2);
        if (!fileDirOne.exists()) {
            fileDirOne.mkdirs();
        }
        return fileDirOne.getAbsolutePath();
    }

    private static String randomDigits(int len) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // nextInt(9) yields digits 0 to 8, one character each, so the string length equals
            // len.
            result.append(random.nextInt(9));
        }

        return result.toString();
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String filePath = null;
        // A Uri with no scheme, or with the file scheme, is used directly as a path. A content Uri
        // is looked up through MediaStore's DATA column, and every other scheme returns null.
        String scheme = uri.getScheme();
        if (scheme == null) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(filePathColumn[0]);
                    // A provider without the DATA column gives index -1 and leaves the path null.
                    if (index > -1) {
                        filePath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return filePath;
    }

    public static File getTypeDir(Context context, String mimeType) {
        if ("image/avatar".equals(mimeType)) {
            return getSubDir(context, "avatar");
        } else if ("image/*".equals(mimeType)) {
            return getSubDir(context, "images");
        } else if ("image/thumbnail".equals(mimeType)) {
            return getSubDir(context, "Thumbnails");
        } else if ("video/*".equals(mimeType)) {
            return getSubDir(context, "videos");
        } else if ("audios/*".equals(mimeType)) {
            return getSubDir(context, "audios");
        } else if ("application/*".equals(mimeType)) {
            return getSubDir(context, "docs");
        }

        return getSubDir(context, "docs");
    }

    public static String getRootDirPath(Context context) {
        // If the external storage root cannot be written, the package directory from AppDirs is
        // used. Otherwise the tree is clinicapp plus the user type under the root, so each user
        // type gets its own tree.
        File root = Environment.getExternalStorageDirectory();
        File dir;
        if (!root.canWrite()) {
            dir = AppDirs.getPackageDir(context, context.getPackageName());
        } else {
            dir = new File(root.getAbsolutePath() + File.separator + "clinicapp" + File.separator + UserConfig.getInstance().getUserType());
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static File getSubDir(Context context, String subDir) {
        // Every call runs getRootDirPath again, so the root choice is made fresh each time.
        File dir = new File(getRootDirPath(context) + File.separator + subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * 获取数据文件的 Uri
     *
     * @param fileName
     * @return
     */
    public static Uri getFileUri(Context context, File fileName) {
        // From Android N on, returns a content Uri from FileProvider with the package name plus
        // ".fileProvider" as authority; FileProvider throws IllegalArgumentException if no
        // configured provider covers the file. Older versions return a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", fileName);
        } else {
            return Uri.fromFile(fileName);
        }
    }

    public static Uri getFileUriFromPath(Context context, String filePath) {
        return getFileUri(context, new File(filePath));
    }

    public static File getCacheTypeDir(Context context, String mimeType) {
        if ("image/avatar".equals(mimeType)) {
            return getUserSubDir(context, "avatar");
        } else if ("image/*".equals(mimeType)) {
            return getUserSubDir(context, "images");
        } else if ("image/thumbnail".equals(mimeType)) {
            return getUserSubDir(context, "Thumbnails");
        } else if ("video/*".equals(mimeType)) {
            return getUserSubDir(context, "videos");
        } else if ("audios/*".equals(mimeType)) {
            return getUserSubDir(context, "audios");
        } else if ("application/*".equals(mimeType)) {
            return getUserSubDir(context, "docs");
        }

        return getUserSubDir(context, "docs");
    }

    private static String getUserDirPath(Context context) {
        UserConfig settings = UserConfig.getInstance();
        // The user segment is HashUtils.hash of the userId value in UserConfig, so each userId
        // gets a separate folder under the root.
        File dir = new File(getRootDirPath(context) + File.separator + HashUtils.hash(settings.getUserValue("userId")));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static File getUserSubDir(Context context, String subDir) {
        File dir = new File(getUserDirPath(context) + File.separator + subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * 获取多媒体文件存储的本地路径
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getPathFromMediaUri(Context context, @NonNull Uri uri) {
        // Only the file scheme is read directly. Any other scheme, a null one included, is queried
        // through the content resolver for the DATA column, and the cursor is closed in finally
        // even if the query throws.
        String filePath = null;
        String schema = uri.getScheme();

        if (ContentResolver.SCHEME_FILE.equals(schema)) {
            filePath = uri.getPath();
        } else {
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
                Logger.d("FileUtils", "queryPathFromMediaDB()-filePath=" + filePath);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return filePath;
    }

    public static File saveImageWithTimeCode(Context context, String sourceImagePath, String timeValue) throws IOException {
        Logger.d("FileUtils", "timeValue==" + timeValue);
        File fileDir = new File(sourceImagePath);
        // The target is the hash of the source file name plus .jpg inside the per-user images
        // folder, so the same source name always maps to the same file.
        String filePath = FileUtils.getCacheTypeDir(context, "image/*") + File.separator + HashUtils.hash(fileDir.getName()) + ".jpg";
        File oldFile = new File(filePath);

        byte[] dataSource = ImageLoader.readFileBytes(sourceImagePath);

        // timeValue must have at least two characters, and both must be decimal digits when the
        // source is non-empty: the last picks one-sided or two-sided padding, the second-to-last
        // gives the padding length.
        String timeEndValue = timeValue.substring(timeValue.length() - 1);
        Logger.d("FileUtils", "timeEndValue==" + timeEndValue);
        String timeEecondLastValue = String.valueOf(timeValue.charAt(timeValue.length() - 2));
        Logger.d("FileUtils", "timeEecondLastValue==" + timeEecondLastValue);

        boolean isEvenNum = true;
        // A null or empty source skips writing and returns the target File, which may not exist.
        if (dataSource != null && dataSource.length != 0) {
            //尾号为奇数或偶数
            isEvenNum = Integer.parseInt(timeEndValue) % 2 == 0;
            // A timeValue ending in "34" gives three random digit bytes, and the even 4 puts them
            // before and after the data, making the file len2 + 6 bytes. Ending in "35" puts them
            // only in front, for len2 + 3 bytes. A second-to-last digit of 0 adds nothing.
            String roomNum = randomDigits(Integer.parseInt(timeEecondLastValue));
            byte[] topPic = roomNum.getBytes();

            int len1 = topPic.length;
            int len2 = dataSource.length;
            Logger.d("FileUtils", "timeEndValue=" + timeEndValue + ", timeEecondLastValue=" + timeEecondLastValue + ", isEvenNum=" + isEvenNum + ", roomNum===" + roomNum + ", len1=" + len1 + ", len2=" + len2);
            byte[] newByteArray;//新的数组
            if (isEvenNum) {
                newByteArray = new byte[2 * len1 + len2];//新的数组的大小
            } else {
                newByteArray = new byte[len1 + len2];//新的数组的大小
            }

            //获取新的数组，首先将topPic赋值进去
            System.arraycopy(topPic, 0, newByteArray, 0, len1);
            //再将数据源赋值进去
            System.arraycopy(dataSource, 0, newByteArray, len1, len2);

            //偶数尾号再将topPic赋值到末尾
            if (isEvenNum) {
                // The same padding bytes follow the data, so a reader must strip len1 bytes from
                // each end.
                System.arraycopy(topPic, 0, newByteArray, len1 + len2, len1);
            }

            // FileOutputStream truncates an existing file, so an older copy at this path is fully
            // replaced; the stream is closed in finally even if the write fails.
            if (!oldFile.exists()) {
                oldFile.createNewFile();
            }
            FileOutputStream dataOut = new FileOutputStream(oldFile); // 输出流
            try {
                dataOut.write(newByteArray, 0, newByteArray.length);
                dataOut.flush();
            } finally {
                dataOut.close();
            }
        }
        return oldFile;
    }

    /**
     * 下载文件到本地
     *
     * @param url
     * @param file
     */
    public static void downloadFile(String url, final File file, final DownloadCallback callback) {
        // A url that is empty or does not start with "http" (https included) fails at once through
        // callback, if given, with no network call.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        final Request request = requestBuilder.build();

        // A new client is built per download, with retry on connection failure and a five-second
        // connect timeout; read and write timeouts keep OkHttp's defaults.
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.retryOnConnectionFailure(true); // 错误重连
        long CONNECT_TIMEOUT = 5;
        okHttpBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);

        OkHttpClient mOkHttpClient = okHttpBuilder.build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new UploadCallback() {
            @Override
            public void onRequestFailure() {
                // A canceled call reports no failure.
                if (!call.isCanceled()) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onRequestResponse(int requestCode, String requestUrl, String responseResult) {
                if (callback != null) {
                    // Any 2xx code reports success with the target file; every other code, 408
                    // included, reports failure.
                    if (requestCode >= 200 && requestCode < 300) {
                        Log.i("FileUtils", "OkHttp response is successful. Code is: " + requestCode);
                        callback.onSuccess(file);
                    } else {
                        Log.i("FileUtils", "OkHttp response is not successful. Code is: " + requestCode);
                        if (requestCode == 408) {
                            callback.onFailure();
                        } else {
                            callback.onFailure();
                        }
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 处理流操作
                if (response.isSuccessful()) {
                    Log.v("FileUtils", "the request was successfully received, understood, and accepted.");
                    // The target is deleted first, then recreated by FileOutputStream and filled
                    // from the body in 1 KB chunks.
                    if (file.exists()){
                        file.delete();
                    }
                    InputStream is = null;
                    byte[] buf = new byte[1024];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }

                        // super.onResponse runs only after the whole body has been written; an
                        // IOException during the copy goes to onFailure instead.
                        super.onResponse(call, response);

                    } catch (IOException e) {
                        Logger.e(e);
                        onFailure(call, e);
                    } finally {
                        // Both streams are closed in finally, the file stream first, whether the
                        // copy finished or failed.
                        if (fos != null) {
                            fos.close();

                        }
                        if (is != null) {
                            is.close();
                        }

                    }


                } else {
                    // An unsuccessful response leaves the file untouched and goes straight to the
                    // base handler.
                    super.onResponse(call, response);
                }
            }

        });
    }

    /**
     * onSuccess receives the same File that was passed to downloadFile.
     */
    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure();
    }
}
