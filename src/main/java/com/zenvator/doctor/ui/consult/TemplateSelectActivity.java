/*
 * Lets the user choose a consultation template from one list and returns its content to the caller
 * as the "content" extra. initData runs the template request and fills the list only from the
 * entry under the "ZiXun" key, clearing it first, so a missing key leaves it empty. A click on the
 * empty layout's network-broken action runs initData again, which builds a new request with new
 * listeners.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.http.request.ApiRequest;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.model.TemplateItem;
import com.zenvator.doctor.api.TemplateListTask;
import com.zenvator.doctor.adapter.TextListAdapter;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.EmptyLayout;

import java.util.List;
import java.util.Map;

public class TemplateSelectActivity extends BaseActivity {

    private ListView templateList;
    private EmptyLayout emptyLayout;
    private TextListAdapter templateAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    /**
     * Relies on initViews having created templateAdapter and emptyLayout, since both callbacks use
     * them.
     */
    @Override
    protected void initData() {
        ApiRequest<Map<String, List<TemplateItem>>> api = new TemplateListTask(this);
        api.setCallback(new ApiRequest.RequestCallback2<Map<String, List<TemplateItem>>>() {
            @Override
            public void onFailure(String code, String message, int errorCode) {
                showShortToastText(message);
            }

            @Override
            public void onSuccess(String code, String message, Map<String, List<TemplateItem>> result) {
                templateAdapter.clear();
                if (result.containsKey("ZiXun")) {
                    templateAdapter.addAll(result.get("ZiXun"));
                }
            }
        });
        api.executeWithProgress(true);
        api.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                emptyLayout.invalidate();
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.template_consult, true);
        templateList = (ListView) findViewById(R.id.list);
        emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.template_no_data);
        templateList.setEmptyView(emptyLayout);
        // The adapter is created here, not in initData, so a repeat run of initData reuses the
        // same adapter and only replaces its items.
        templateAdapter = new TextListAdapter(this);
        templateList.setAdapter(templateAdapter);
    }

    @Override
    protected void initEvents() {
        templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen template's content goes back with RESULT_OK, and the screen closes at
                // once.
                Intent intent = new Intent();
                intent.putExtra("content", ((TemplateItem) parent.getItemAtPosition(position)).getContent());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }
}
