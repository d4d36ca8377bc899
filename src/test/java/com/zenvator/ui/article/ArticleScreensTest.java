package com.zenvator.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.ServerTest;
import app.model.ArticleColumn;

import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    private <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    private static void tapItem(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void managedColumnsAreSavedOnBack() throws Exception {
        ArticleColumnActivity activity = start(new Intent(), ArticleColumnActivity.class);
        RecyclerView mine = activity.findViewById(R.id.rv_my_column);
        RecyclerView more = activity.findViewById(R.id.rv_more_column);
        waitFor(() -> ((ArticleColumnAdapter) mine.getAdapter()).isEditable());
        assertEquals(3, mine.getAdapter().getItemCount());

        tapItem(mine, 0);
        assertEquals(1, more.getAdapter().getItemCount());
        activity.onBackPressed();
        waitFor(activity::isFinishing);

        assertEquals(List.of("col2", "col3"), server.store().user("d1001").getJSONArray("articleColumns"));
        List<String> cached = new ArrayList<>();
        for (ArticleColumn column : config.getColumnsByType("myColumn")) {
            cached.add(column.getColumnId());
        }
        assertEquals(List.of("col2", "col3"), cached);
    }
}
