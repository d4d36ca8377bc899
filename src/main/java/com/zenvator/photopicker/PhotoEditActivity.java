/*
 * Shows a local image in a crop view, then saves the cropped bitmap, uploads it and hands the
 * server's avatar fields back to the calling activity. initData reads the "url" and "path" extras
 * and calls loadImage. loadImage decodes the file at a reduced size, which decodeSampleSize picks
 * so neither side exceeds getMaxBitmapSize, and rotates it by the degree ImageLoader reports. The
 * done button takes the cut bitmap, saves it and uploads it to originalUrl. On success it sets
 * RESULT_OK with "originalAvatar", "avatar" and "path" extras and finishes. Both loadImage and the
 * click handler use views that initViews looks up.
 */
package com.zenvator.photopicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.util.ImageLoader;
import app.util.JsonUtils;
import app.util.Logger;

import app.net.upload.ImageUploader;
import app.net.upload.UploadListener;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;
import com.zenvator.widget.CropZoomableImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PhotoEditActivity extends BaseActivity {

    private TextView rightButton;
    private CropZoomableImageView imageView;

    /**
     * Upload target taken from the "url" extra; read later by the done button's handler.
     */
    private String originalUrl;

    /**
     * A bounds-only decode gives the image size without allocating pixels, then the sample size
     * doubles until both sides fit. Example: a 4000x3000 image with a 1920 limit gives 4000/2 =
     * 2000, still over, then 4000/4 = 1000, so 4 is returned. That pass reads the stream, so
     * loadImage opens a new one.
     */
    private int decodeSampleSize(Uri uri) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream fis = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(fis, null, opts);
        if (fis != null) {
            fis.close();
        }
        int maxHeight = getMaxBitmapSize();
        int sampleSize = 1;
        // Double the sample size until both sides fit within the maximum size
        while (opts.outHeight / sampleSize > maxHeight || opts.outWidth / sampleSize > maxHeight) {
            sampleSize = sampleSize << 1;
        }
        Log.e("Crop", "SampleSize" + sampleSize);
        return sampleSize;
    }

    /**
     * Uses the smaller of the screen height and 2048, and 2048 when the height reads as zero. For
     * example, a 1920 px screen gives 1920 and a 2560 px screen gives 2048.
     */
    private int getMaxBitmapSize() {
        int screenSize = getScreenHeight();
        return screenSize == 0 ? 2048 : Math.min(screenSize, 2048);
    }

    @SuppressWarnings("deprecation")
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Exceptions from opening, sizing, decoding or rotating are logged rather than thrown, and the
     * stream opened here is closed in finally.
     */
    private void loadImage(String originalPath) {
        InputStream fis = null;
        Uri uri = Uri.fromFile(new File(originalPath));
        try {
            int sampleSize = decodeSampleSize(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            fis = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
            // Only a positive degree from the file triggers a rotated copy; zero leaves the
            // decoded bitmap as it is.
            int degree = ImageLoader.readPictureDegree(originalPath);
            if (degree > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source is recycled only after a rotated copy exists, so its pixels are freed
                // once the copy replaces it.
                if (rotateBitmap != null) {
                    bitmap.recycle();
                    bitmap = rotateBitmap;
                }
            }
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.e(e);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_edit;
    }

    @Override
    protected void initViews() {
        setTitle("", true);
        rightButton = (TextView) findViewById(R.id.tvRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.yb_done);
        imageView = (CropZoomableImageView) findViewById(R.id.mImageView);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        originalUrl = intent.getStringExtra("url");
        String originalPath = intent.getStringExtra("path");
        // With no "path" extra nothing is decoded into the crop view.
        if (!TextUtils.isEmpty(originalPath)) {
            loadImage(originalPath);
        }
    }

    @Override
    protected void initEvents() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = imageView.getCutBitmap();
                // Nothing is saved or uploaded when the crop view gives no bitmap.
                if (bitmap == null) {
                    return;
                }
                // The saved path is final so the upload callback can return it in the result.
                final String filePath = ImageLoader.saveBitmap(v.getContext(), bitmap, "image/avatar");
                ImageUploader uploader = new ImageUploader(v.getContext(), originalUrl, filePath);
                uploader.setListener(new UploadListener() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            Intent intent = new Intent();
                            // A response that is not valid JSON is logged, and the activity stays
                            // open without setting a result.
                            JSONObject joPhoto = new JSONObject(json);
                            intent.putExtra("originalAvatar", JsonUtils.getString(joPhoto, "originalAvatar"));
                            intent.putExtra("avatar", JsonUtils.getString(joPhoto, "avatar"));
                            intent.putExtra("path", filePath);
                            PhotoEditActivity.this.setResult(RESULT_OK, intent);
                            finish();
                        } catch (JSONException e) {
                            Logger.e(e);
                        }
                    }

                    @Override
                    public void onError(String errCode, String errType, String errMsg) {
                        // Upload errors only show the message as a long toast; the activity stays
                        // open.
                        showLongToastText(errMsg);
                    }
                });
                uploader.upload();
            }
        });
    }
}
