/*
 * Loads the special services an organization offers, each with its price options. onSuccess2 walks
 * the response's "serviceList". For every entry it builds the nested price list from "priceList"
 * and fills the service's id, name, price and valid days from a nested "service" object. All
 * services then go to dispatchSuccess, and parse errors and server failures go to dispatchFailure
 * with code 2001.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.SpecialService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 特色服务列表信息。
 */

public class SpecialServiceListRequest extends ApiRequest<List<SpecialService>> {

    public SpecialServiceListRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/specialService/list");
    }

    /**
     * Sets the organization whose services are listed.
     */
    public void addOrgId(String orgId) {
        putString("orgId", orgId);
    }

    @Override
    protected void onSuccess2(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        try {
            List<SpecialService> mList = new ArrayList<>();
            JSONObject response = new JSONObject(resultMsg);
            JSONArray serviceArray = JsonUtils.getArray(response, "serviceList");
            if (serviceArray != null) {
                for (int i = 0; i < serviceArray.length(); i++) {
                    JSONObject serviceObject = JsonUtils.getObject(serviceArray, i);
                    if (serviceObject != null) {
                        SpecialService service = new SpecialService();
                        // A fresh price list is created for each service, so services never share
                        // a list.
                        ArrayList<SpecialService.SpecialServicePrice> mprice = new ArrayList<>();
                        JSONArray priceArray = JsonUtils.getArray(serviceObject, "priceList");
                        // Without a priceList the service gets an empty list, never null.
                        if (priceArray != null) {
                            for (int j = 0; j < priceArray.length(); j++) {
                                JSONObject priceObject = JsonUtils.getObject(priceArray, j);
                                if (priceObject != null) {
                                    SpecialService.SpecialServicePrice specialServicePrice = new SpecialService.SpecialServicePrice();
                                    specialServicePrice.setTypeName(JsonUtils.getString(priceObject, "typeName"));
                                    specialServicePrice.setPrice(JsonUtils.getString(priceObject, "price"));
                                    specialServicePrice.setType(JsonUtils.getString(priceObject, "type"));
                                    mprice.add(specialServicePrice);
                                }
                            }
                        }
                        // Prices are attached before the service fields are read, so a service
                        // with no "service" object still keeps its prices.
                        service.setPriceList(mprice);
                        JSONObject serviceObj = JsonUtils.getObject(serviceObject, "service");
                        // If the nested object is missing, the service is still added with only
                        // its price list. For example, an entry holding just priceList gives a
                        // SpecialService whose id and name stay unset.
                        if (serviceObj != null) {
                            service.setValidDays(JsonUtils.getString(serviceObj, "validDays"));
                            service.setServiceId(JsonUtils.getString(serviceObj, "serviceId"));
                            service.setServicePrice(JsonUtils.getString(serviceObj, "servicePrice"));
                            service.setServiceName(JsonUtils.getString(serviceObj, "serviceName"));
                        }
                        mList.add(service);
                    }
                }
            }
            dispatchSuccess(requestAction, resultRemark, mList);
        } catch (JSONException e) {
            Logger.error(e);
            dispatchFailure(requestAction, "", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String resultRemark, String requestAction, String resultRemark2) {
        // Forwards the fourth argument as the message, with code 2001.
        dispatchFailure(requestAction, resultRemark2, 2001);
    }
}
