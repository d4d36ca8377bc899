package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Image loading (Glide) and bitmap/file helpers.
 */
public class ImageLoader {

    /** Receives the loaded Bitmap (onResourceReady) or the failure (onLoadFailed). */
    public abstract static class Callback extends CustomTarget<Bitmap> {
        @Override
        public void onLoadCleared(Drawable placeholder) {
        }
    }

    /** Shows url in view; placeholder while loading and on failure. */
    public static void display(ImageView view, String url, int placeholder) {
        displayImage(view, url, placeholder, placeholder);
    }

    public static void displayImage(ImageView view, String url, int placeholder) {
        displayImage(view, url, placeholder, placeholder);
    }

    public static void load(ImageView view, String url, int placeholder) {
        displayImage(view, url, placeholder, placeholder);
    }

    public static void loadImage(ImageView view, String url, int placeholder) {
        displayImage(view, url, placeholder, placeholder);
    }

    public static void displayImage(ImageView view, String url, int placeholder, int error) {
        Glide.with(view).load(url).placeholder(placeholder).error(error).into(view);
    }

    public static void loadImage(ImageView view, String url, int placeholder, int error, int width, int height) {
        Glide.with(view).load(url).placeholder(placeholder).error(error).override(width, height).into(view);
    }

    public static void display(Context context, String url, int placeholder, Callback callback) {
        Glide.with(context).asBitmap().load(url).placeholder(placeholder).into(callback);
    }

    /** Shows thumbUri until url has loaded. */
    public static void loadImageWithThumbnail(ImageView view, String url, String thumbUri) {
        Glide.with(view).load(url).thumbnail(Glide.with(view).load(thumbUri)).into(view);
    }

    /** Shows the local copy until url has loaded. */
    public static void loadWithLocalPath(ImageView view, String url, String localPath) {
        loadImageWithThumbnail(view, url, localPath);
    }

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** JPEG bytes; compress lowers the quality to 80. */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean compress) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 80 : 100, out);
        return out.toByteArray();
    }

    /** What the view shows, drawn into a new Bitmap. */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves a JPEG in the user's cache dir of the given type (FileUtils); null when it fails. */
    public static String saveBitmap(Context context, Bitmap bitmap, String type) {
        File file = new File(FileUtils.getCacheTypeDir(context, type), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.e(e);
            return null;
        }
    }

    /** The rotation (0, 90, 180, 270) the photo's EXIF data asks for. */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger.e(e);
            return 0;
        }
    }

    /** The file's bytes; null when it can't be read. */
    public static byte[] readFileBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            Logger.e(e);
            return null;
        }
    }
}
