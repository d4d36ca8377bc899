/*
 * Swaps nine stock Android container views for their auto-layout counterparts while layouts are
 * inflated in this activity. The framework calls onCreateView for each tag, and the tag name is
 * matched against cached simple class names. On a match, a replacement built from the same context
 * and attributes is returned; otherwise the default inflation runs.
 */
package com.zenvator.autolayout;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabWidget;
import android.widget.TableRow;

import com.zenvator.autolayout.widget.AutoFrameLayout;
import com.zenvator.autolayout.widget.AutoGridView;
import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.autolayout.widget.AutoListView;
import com.zenvator.autolayout.widget.AutoRadioGroup;
import com.zenvator.autolayout.widget.AutoRelativeLayout;
import com.zenvator.autolayout.widget.AutoScrollView;
import com.zenvator.autolayout.widget.AutoTabWidget;
import com.zenvator.autolayout.widget.AutoTableRow;

public class AutoFragmentActivity extends FragmentActivity {
	
	/**
	 * Simple names such as LinearLayout are computed once when the class loads. Because they carry
	 * no package, only unqualified tags match, so a tag written as android.widget.LinearLayout
	 * takes the default path.
	 */
	private static final String linearLayoutName = LinearLayout.class.getSimpleName();
	private static final String frameLayoutName = FrameLayout.class.getSimpleName();
	private static final String relativeLayoutName = RelativeLayout.class.getSimpleName();
	private static final String tabWidgetName = TabWidget.class.getSimpleName();
	private static final String listViewName = ListView.class.getSimpleName();
	private static final String gridViewName = GridView.class.getSimpleName();
	private static final String tableRowName = TableRow.class.getSimpleName();
	private static final String radioGroupName = RadioGroup.class.getSimpleName();
	private static final String scrollViewName = ScrollView.class.getSimpleName();
	
	// 将布局文件中的系统控件替换为自动布局控件
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		
		// Stays null when no mapping matches, which sends the tag to the inherited behaviour
		// below.
		ViewGroup tmpGroup = null;
		
		// LinearLayout
		if (name.equals(linearLayoutName)) {
			// Each replacement receives the original attrs, so the XML attributes on the tag still
			// apply to the auto-layout version.
			tmpGroup = new AutoLinearLayout(context, attrs);
		}
		else if (name.equals(frameLayoutName)) {
			tmpGroup = new AutoFrameLayout(context, attrs);
		}
		else if (name.equals(relativeLayoutName)) {
			tmpGroup = new AutoRelativeLayout(context, attrs);
		}
		else if (name.equals(tabWidgetName)) {
			tmpGroup = new AutoTabWidget(context, attrs);
		}
		else if (name.equals(listViewName)) {
			tmpGroup = new AutoListView(context, attrs);
		}
		else if (name.equals(gridViewName)) {
			tmpGroup = new AutoGridView(context, attrs);
		}
		else if (name.equals(tableRowName)) {
			tmpGroup = new AutoTableRow(context, attrs);
		}
		else if (name.equals(radioGroupName)) {
			tmpGroup = new AutoRadioGroup(context, attrs);
		}
		else if (name.equals(scrollViewName)) {
			tmpGroup = new AutoScrollView(context, attrs);
		}
		
		if (tmpGroup!=null) {
			return tmpGroup;
		}
		
		// Unmatched tags, including custom views and non-container widgets such as TextView, are
		// inflated by the superclass unchanged.
		return super.onCreateView(name, context, attrs);
	}

}
