/*
 * Shows a full-screen, swipeable preview of the image paths passed in the launching Intent, with a
 * "current of total" indicator, and can save the shown bitmap to external storage. onCreate binds
 * the views first, then reads the extras and builds the pager adapter, then attaches the
 * listeners, because initData already uses the bound views. currentPath follows the selected page
 * and later supplies the saved file's name. A tap on the photo closes the screen.
 */
package me.nereo.multi_image_selector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import me.nereo.multi_image_selector.adapter.ImagePagerAdapter;
import me.nereo.multi_image_selector.view.SuperViewPager;

public class ImagePreActivity extends AppCompatActivity  implements ImagePagerAdapter.PhotoTapListener {

    private SuperViewPager viewPager;
    private TextView indicatorView;
    private TextView saveView;

    private ImagePagerAdapter adapter;
    private ArrayList<String> imagePaths;
    private Context context;
    private String fromTag ;
    private String currentPath;
    private int currentIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pre_activity);
        initViews();
        initData();
        initListeners();
    }

    private void initData(){
        context = this;
        // The launching Intent must supply a non-null list and a CURRENT_INDEX inside it, or the
        // size and get calls below throw.
        imagePaths = getIntent().getStringArrayListExtra("IMAGE_EXTRA_DATA");
        currentIndex = getIntent().getIntExtra("CURRENT_INDEX", 0);
        fromTag = getIntent().getStringExtra("FROM");
        // INVISIBLE hides the save button but keeps its layout space, so the indicator stays where
        // it was.
        if(TextUtils.equals(fromTag,"MultiImageSelectorFragment")){
            saveView.setVisibility(View.INVISIBLE);
        }
        adapter = new ImagePagerAdapter(context, imagePaths);
        viewPager.setAdapter(adapter);
        adapter.setPhotoTapListener(this);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOffscreenPageLimit(5);

        // The indicator is 1-based: index 2 in a list of 5 paths passes 3 and 5 to the format
        // string.
        indicatorView.setText(getString(R.string.indicate, currentIndex+1, imagePaths.size()));
        currentPath = imagePaths.get(currentIndex);
    }

    private void initListeners(){
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable = ((ImageView)viewPager.getChildAt(viewPager.getCurrentItem())).getDrawable();
                // Only a BitmapDrawable yields a Bitmap to write, so any other drawable, or none,
                // reports failure.
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    saveBitmap(bitmap);
                } else {
                    Toast.makeText(context, "保存失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicatorView.setText(getString(R.string.indicate, position+1, imagePaths.size()));
                // Keeps the save path in step with the page the user swiped to.
                currentPath = imagePaths.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    private void initViews(){
        viewPager = (SuperViewPager) findViewById(R.id.vp);
        indicatorView = (TextView) findViewById(R.id.tv_indicate);
        saveView = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // The adapter calls this on a photo tap, so any tap on the image closes the preview.
        finish();
    }


    private void saveBitmap(Bitmap bitmap){

        try {
            if(bitmap != null){
                // Saves into a folder named after the package under the external storage root;
                // mkdirs also creates missing parent folders.
                String savePath = Environment.getExternalStorageDirectory()
                        .toString()
                        + "/"
                        + context.getPackageName()
                        + "/"
                        + "web_img_load";
                File dir = new File(savePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                int index = currentPath.lastIndexOf("/");
                String remoteFileName = currentPath.substring(index+1);
                String fileName = "/"+(new Date().getTime())+"_"+remoteFileName;
                // Append a .jpg extension when the name carries no known image extension
                if(!(fileName.contains(".png") || fileName.contains(".PNG") || fileName.contains(".jpg") || fileName.contains(".JPG") || fileName.contains("jpeg") || fileName.contains("JPEG"))){
                    fileName += ".jpg";
                }
                File file = new File(dir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Only names ending in ".png", in any case, are written as PNG. ".jpg", ".jpeg"
                // and the added ".jpg" all give JPEG at quality 100.
                Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                        ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                BufferedOutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    bitmap.compress(format, 100, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                // Asks the media scanner to index the new file so gallery apps can list it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                context.sendBroadcast(intent);
                Toast.makeText(context,"图片保存成功",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "保存失败！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "保存失败！", Toast.LENGTH_SHORT).show();
        }
    }
}
