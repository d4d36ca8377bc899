/*
 * Shows the pictures passed in "pictureList" in a grid, keeps the title's photo count current as
 * items are deleted, and returns the remaining list and deleted ids when done is pressed. The
 * "type" extra, 3 when absent, is handed to EditImageAdapter. It also decides the done button:
 * only type 1 shows it, so other types give the caller no RESULT_OK from here.
 */
package com.zenvator.photopicker;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;
import com.zenvator.widget.ItemClickListener;

import java.util.ArrayList;

public class PhotoGridActivity extends BaseActivity {

    private TextView rightButton;
    private GridView photoGrid;
    private EditImageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_grid;
    }

    @Override
    protected void initViews() {
        rightButton = (TextView) findViewById(R.id.tvRight);
        rightButton.setText(R.string.yb_done);
        photoGrid = (GridView) findViewById(R.id.gv_photos);
    }

    @Override
    protected void initData() {
        setTitleRes(R.string.yb_tips, true);
        int type = getIntent().getIntExtra("type", 3);
        rightButton.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        adapter = new EditImageAdapter(PhotoGridActivity.this, type, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int id = view.getId();
                // Only clicks on the delete view refresh the title count; other item clicks are
                // ignored here.
                if (id == R.id.delete) {
                    updateCount();
                }
            }
        });
        photoGrid.setAdapter(adapter);
        // The list arrives as a raw Serializable extra and goes to the adapter without an element
        // type check.
        ArrayList photos = (ArrayList) getIntent()
                .getSerializableExtra("pictureList");
        adapter.setPhotos(photos);
        updateCount();
    }

    /**
     * The count comes from the adapter's current list, so after a delete it reflects what is left.
     * For example, five photos with one deleted gives 4 in the formatted title.
     */
    public void updateCount() {
        int count = adapter.getPhotos().size();
        setTitle(getString(R.string.yb_all_photo_count, count), true);
    }

    @Override
    protected void initEvents() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller receives the photos that remain plus the adapter's deleted ids joined
                // into a single string extra.
                intent.putExtra("pictureList", adapter.getPhotos());
                intent.putExtra("deleteId", adapter.getDeletedIdsAsString());
                PhotoGridActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
