/*
 * Edits up to four text templates in each of three sections and saves them all in one request.
 * initViews maps each section key to its four EditText fields. initData fetches templates grouped
 * by key and fills those fields. The Save action in the title bar merges the edited text into the
 * fetched items and sends them. The three static arrays are parallel: index i gives a section's
 * title, container and key, and i is also the type value sent on save.
 */
package com.zenvator.doctor.ui.center;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.util.DeviceUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.TemplateListTask;
import com.zenvator.doctor.api.TemplateUpdateRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.TemplateItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板设置
 * 
 */
public class TemplateSettingActivity extends BaseActivity {
	private static final int[] sectionTitleIds = { R.string.template_setting_content_1,
			R.string.template_setting_content_2, R.string.template_setting_content_3 };
	private static final int[] sectionLayoutIds = { R.id.ll_yuyue, R.id.ll_bingqing,
			R.id.ll_zixun };
	/**
	 * These keys are used both to look up lists in the fetched map and to find each section's
	 * editors in templateFields.
	 */
	private static final String[] sectionKeys = { "YuYue", "BingQing", "ZiXun" };

	private TextView rightText;
	/**
	 * This is filled once in initViews, and each of the three keys maps to exactly four editors.
	 */
	private Map<String, EditText[]> templateFields = new HashMap<>();

	/**
	 * This map is replaced by the fetched result. If the fetch fails it stays empty, and save then
	 * builds every item new.
	 */
	private Map<String, List<TemplateItem>> templatesByType = new HashMap<>();

	@Override
	protected void initData() {
		ApiRequest<Map<String, List<TemplateItem>>> request = new TemplateListTask(this);
		request.setCallback(new ApiRequest.RequestCallback2<Map<String, List<TemplateItem>>>() {
			@Override
			public void onFailure(String msgId, String msgInfo, int errorCode) {
				showShortToastText(msgInfo);
			}

			@Override
			public void onSuccess(String msgId, String msgInfo,
					Map<String, List<TemplateItem>> result) {
				templatesByType = result;
				if (result.isEmpty()) {
					showShortToast(R.string.template_no_data);
				} else {
					for (String key : sectionKeys) {
						// A section that is missing or empty in the result keeps its editors as
						// they were.
						if (!result.containsKey(key)) {
							continue;
						}
						List<TemplateItem> templateList = result.get(key);
						if (templateList.isEmpty()) {
							continue;
						}
						EditText[] itemEditors = templateFields.get(key);
						// Editors are filled by position. If a section has 2 items, editors 3 and
						// 4 are set to "". Items beyond the fourth are not shown.
						for (int i = 0; i < itemEditors.length; i++) {
							String content = i < templateList.size() ? templateList.get(i)
									.getContent() : "";
							itemEditors[i].setText(content);
						}
					}
				}
			}
		});
		request.executeWithProgress(true);

		showGuide(DeviceUtils.getStringArrayItem(this, R.array.guide_key, 1), R.drawable.guid_template);
	}

	@Override
	protected void initEvents() {
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String doctorId = getUserManager().getUserValue("userId");
				List<TemplateItem> newItems = new ArrayList<>();
				for (int i = 0; i < sectionKeys.length; i++) {
					List<TemplateItem> templateItems = templatesByType.get(sectionKeys[i]);
					EditText[] itemEditors = templateFields.get(sectionKeys[i]);
					for (int j = 0; j < itemEditors.length; j++) {
						TemplateItem templateItem;
						// When a fetched item exists at the same position it is reused, so its
						// other fields go back unchanged; otherwise a new item is created. Each
						// section always adds four items, including blank ones, so twelve items
						// are sent.
						if (templateItems == null || j >= templateItems.size()) {
							templateItem = new TemplateItem();
						} else {
							templateItem = templateItems.get(j);
						}
						templateItem.setDoctorId(doctorId);
						templateItem.setContent(itemEditors[j].getText().toString());
						// The type sent is the section index as text ("0", "1" or "2"), not the
						// string key used for lookup.
						templateItem.setType(String.valueOf(i));
						newItems.add(templateItem);
					}
				}
				TemplateUpdateRequest request = new TemplateUpdateRequest(v.getContext());
				request.updateTemplates(newItems);
				request.setCallback(new ApiRequest.RequestCallback2<Void>() {
					@Override
					public void onFailure(String msgId, String msgInfo, int errorCode) {
						showShortToastText(msgInfo);
					}

					@Override
					public void onSuccess(String msgId, String msgInfo, Void result) {
						showShortToastText(msgInfo);
						// The result is set and the screen closed only after the server accepts
						// the update; on failure the edits stay on screen.
						setResult(RESULT_OK);
						finish();
					}
				});
				request.executeWithProgress(true);
			}
		});
	}

	@Override
	protected void initViews() {
		setTitleRes(R.string.template_setting, true);
		rightText = (TextView) findViewById(R.id.tvRight);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(R.string.yb_save);
		View child;
		EditText[] editors;
		for (int i = 0; i < sectionLayoutIds.length; i++) {
			child = findViewById(sectionLayoutIds[i]);
			TextView lable = (TextView) child.findViewById(R.id.tv_template_title);
			lable.setText(sectionTitleIds[i]);
			// Each section gets exactly four editors, taken from the fixed ids in its container.
			editors = new EditText[4];
			editors[0] = (EditText) child.findViewById(R.id.et_templat1);
			editors[1] = (EditText) child.findViewById(R.id.et_templat2);
			editors[2] = (EditText) child.findViewById(R.id.et_templat3);
			editors[3] = (EditText) child.findViewById(R.id.et_templat4);
			templateFields.put(sectionKeys[i], editors);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_template_setting;
	}
}
