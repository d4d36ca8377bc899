package com.zenvator.doctor.api3;

import android.content.Context;

import app.http.model.IcdItem;
import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import f.b.a_2;
import f.b.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取ICD列表
 */
public class FindIcdListTask extends ApiRequest<List<IcdItem>> {
    public FindIcdListTask(Context context) {
        super(context, "ip_port", "BaseClient/Control.do");
        // data goes out empty, so the service receives nothing beyond servicecode and plant.
        c_2 data = new c_2();

        putString("servicecode", "IDoctorExportService_findDistinct");
        putString("plant", "ANDROID");
        putJsonObject("data", data);
    }

    @Override
    protected void onFailure(String requestUrl, String result, String code, String msg) {
        dispatchFailure(code, msg, 2001);
    }

    @Override
    protected void onSuccess2(String requestUrl, String result, String code, String msg) {
        try {
            List<IcdItem> list = new ArrayList<>();
            // The response is parsed whole, with no wrapper key.
            a_2 array = new a_2(result);
            for (int i = 0; i < array.k(); i++) {
                c_2 object = JsonUtils.getObject(array, i);
                if (object != null) {
                    IcdItem item = new IcdItem();
                    // doctorcount is stored as an unparsed string, so a non-numeric value passes
                    // straight through.
                    item.setPeopleCount(JsonUtils.getString(object, "doctorcount"));
                    item.setIcdId(JsonUtils.getString(object, "icdid"));
                    item.setIcdName(JsonUtils.getString(object, "icdname"));
                    list.add(item);
                }
            }
            dispatchSuccess(code, msg, list);
        } catch (Exception e) {
            Logger.error(e);
            dispatchFailure(code, "", 2001);
        }
    }
}
