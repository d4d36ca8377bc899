/*
 * Saves a doctor's whole template set in one call. updateTemplates sorts the list: a template with
 * empty content is a deletion, and any other template is sent for insert or update. Both arrays go
 * under "data" with a fixed service code and platform tag. Success reports the save-success
 * string, and every failure gives 2001.
 */
package com.zenvator.doctor.api;

import android.content.Context;
import android.text.TextUtils;

import app.http.request.ApiRequest;
import app.util.Logger;

import com.zenvator.doctor.model.TemplateItem;
import com.zenvator.doctor.gyt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class TemplateUpdateRequest extends ApiRequest<Void> {
    public TemplateUpdateRequest(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    public void updateTemplates(List<TemplateItem> templates) {
        JSONObject modelWrap = new JSONObject();
        JSONArray mList = new JSONArray();
        JSONArray delList = new JSONArray();
        try {
            // templates must be non-null, or the loop throws.
            for (TemplateItem template : templates) {
                // 删除模板
                if (TextUtils.isEmpty(template.getContent())) {
                    // An empty template that has no id was never stored, so it is dropped instead
                    // of being sent for deletion.
                    if (!TextUtils.isEmpty(template.getId())) {
                        JSONObject temp = new JSONObject();
                        temp.put("id", template.getId());
                        delList.put(temp);
                    }
                    continue;
                }
                JSONObject templateJson = new JSONObject();
                // Entries without an id are sent with no "id" key at all, which sets them apart
                // from existing ones.
                if (!TextUtils.isEmpty(template.getId())) {
                    templateJson.put("id", template.getId());
                }
                templateJson.put("doctorId", template.getDoctorId());
                templateJson.put("content", template.getContent());
                templateJson.put("type", template.getType());
                mList.put(templateJson);
            }
            // Both arrays are always attached, even when empty; for example [A(id "1", content
            // ""), B(no id, content "hi")] gives delList [{id:"1"}] and mList [{doctorId,
            // content:"hi", type}].
            modelWrap.put("mList", mList);
            modelWrap.put("delList", delList);
        } catch (JSONException e) {
            Logger.error(e);
        }
        putString("servicecode", "ITemplateService_updateAlltemplate");
        putString("plant", "ANDROID");
        putJsonObject("data", modelWrap);
    }

    @Override
    protected void onFailure(String code, String message, String requdata, String className) {
        dispatchFailure(requdata, className, 2001);
    }

    @Override
    protected void onSuccess2(String code, String message, String requdata, String className) {
        dispatchSuccess(requdata, getString2(R.string.yb_save_success), null);
    }
}
