/*
 * Fetches either the doctor's income orders or payment orders, chosen once by the constructor
 * flag, and returns a map holding the parsed orders under "orderList" plus the doctor's
 * headSculpture and docAccount. The same flag picks the endpoint and, during parsing, marks each
 * IncomeRecord and decides whether commission amounts and ratios are read. setOrderId adds an
 * optional id parameter before the request runs.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.IncomeRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收入，支出账单列表
 */
public class OrderListTask extends ApiRequest<Map<String, Object>> {

    /**
     * Set only in the constructor and used both for the URL and for parsing, so the endpoint and
     * the parsed fields always agree.
     */
    private boolean income;

    public OrderListTask(Context context, boolean income) {
        super(context, "ip_port", "api-web/",
                income ? "v34/doctor/order/findDocIncomeOrder" : "v34/doctor/order/findDocPayOrder");
        this.income = income;
    }

    public void setOrderId(String orderId) {
        putString("id", orderId);
    }

    @Override
    protected void onFailure(String apiFunc, String errMess, String tag, String indexId) {
        dispatchFailure(tag, indexId, 2001);
    }

    @Override
    protected void onSuccess2(String apiFunc, String result, String tag, String indexId) {
        try {
            Map<String, Object> itemMap = new HashMap<>();
            JSONObject object = new JSONObject(result);
            JSONArray resultArray = JsonUtils.getArray(object, "orderList");
            List<IncomeRecord> signList = new ArrayList<>();
            if (resultArray != null) {
                for (int i = 0; i < resultArray.length(); ++i) {
                    JSONObject obj = JsonUtils.getObjectAt(resultArray, i);
                    if (obj != null) {
                        IncomeRecord item = new IncomeRecord();
                        item.setIncome(income);
                        item.setOrderId(JsonUtils.getString(obj, "id"));
                        item.setCreateTime(JsonUtils.getString(obj, "createTime"));
                        item.setTotalView(JsonUtils.getString(obj, "totalView"));
                        item.setBalanceStatusName(JsonUtils.getString(obj, "balanceStatusName"));
                        item.setServiceTypeName(JsonUtils.getString(obj, "serviceTypeName"));
                        item.setServiceName(JsonUtils.getString(obj, "serviceName"));
                        // Only the exact string "1" makes hasDetail true; "0", "true" or any other
                        // value gives false.
                        item.setHasDetail(JsonUtils.getString(obj, "isDetail").equals("1"));
                        // Amount and ratio fields are read only for income orders; payment records
                        // leave them unset.
                        if (income) {
                            item.setPaidAmount(JsonUtils.getString(obj, "paidAmount"));
                            item.setExtractAmount(JsonUtils.getString(obj, "extract_amount"));
                            item.setExtractRatio(JsonUtils.getString(obj, "extract_ratio"));
                            item.setOrgExtractAmount(JsonUtils.getString(obj, "org_extract_amount"));
                            item.setOrgExtractRatio(JsonUtils.getString(obj, "org_extract_ratio"));
                        }
                        signList.add(item);
                    }
                }
            }
            // Put in even when empty, so the key is present on every successful result.
            itemMap.put("orderList", signList);
            // The doctor's header fields come from a separate "doctor" object beside orderList.
            JSONObject resultObject = JsonUtils.getObject(object, "doctor");
            itemMap.put("headSculpture", JsonUtils.getString(resultObject, "headSculpture"));
            itemMap.put("docAccount", JsonUtils.getString(resultObject, "docAccount"));
            dispatchSuccess(tag, indexId, itemMap);
        } catch (JSONException e) {
            Logger.e(e);
            dispatchFailure(tag, "", 2001);
        }
    }
}
