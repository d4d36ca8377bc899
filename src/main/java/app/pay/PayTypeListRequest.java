/*
 * Fetches the payment types for a given type and id, and turns the JSON in the url argument into a
 * list of PayTypeInfo. Each element of the "payTypeInfolist" array becomes one entry with five
 * string fields copied over. Invalid JSON and transport failures both end as failure code 2001.
 */
package app.pay;

import android.content.Context;

import app.core.model.PayTypeInfo;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式请求
 */
public class PayTypeListRequest extends ApiRequest<List<PayTypeInfo>> {

    public PayTypeListRequest(Context context) {
        super(context, "ip_port", "pay-core-web/", "pay/getPayTypeInfo");
    }

    public void setPayTypeParams(int type, String id) {
        // type goes through putInt, unlike the string-only parameters of the other payment calls.
        putInt("type", type);
        putString("id", id);
    }

    @Override
    protected void onSuccess2(String sessionId, String url, String requestHeader, String responseHeader) {
        try {
            List<PayTypeInfo> payTypeList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(url);
            JSONArray array = JsonUtils.getJSONArray(jsonObject, "payTypeInfolist");
            // A null array is not treated as an error: the list stays empty and success is still
            // dispatched with it.
            if (array != null) {
                JSONObject itemObject;
                PayTypeInfo payTypeInfo;
                for (int i = 0; i < array.length(); i++) {
                    itemObject = JsonUtils.getJSONObject(array, i);
                    // Null items are skipped, so the list can be shorter than the array. For
                    // example, three elements with one null give two entries, in array order.
                    if (itemObject != null) {
                        payTypeInfo = new PayTypeInfo();
                        payTypeInfo.setPayTypeId(JsonUtils.getString(itemObject, "payTypeId"));
                        payTypeInfo.setPayType(JsonUtils.getString(itemObject, "payType"));
                        payTypeInfo.setDiscount(JsonUtils.getString(itemObject, "discount"));
                        payTypeInfo.setOrgId(JsonUtils.getString(itemObject, "orgId"));
                        payTypeInfo.setIsEnough(JsonUtils.getString(itemObject, "isEnough"));
                        payTypeList.add(payTypeInfo);
                    }
                }
            }
            dispatchSuccess(requestHeader, responseHeader, payTypeList);
        } catch (JSONException e) {
            Logger.e(e);
            // This is reached when the url argument is not valid JSON text; the response header is
            // replaced by an empty string.
            dispatchFailure(requestHeader, "", 2001);
        }
    }

    @Override
    protected void onFailure(String sessionId, String url, String requestHeader, String responseHeader) {
        dispatchFailure(requestHeader, responseHeader, 2001);
    }
}
