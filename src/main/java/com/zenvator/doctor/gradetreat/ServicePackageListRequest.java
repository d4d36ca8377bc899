/*
 * Lists the service packages of one organization, set through queryPackagesByOrg, and parses a
 * two-level response. Each object in "list" becomes a ServicePackage, and each object in that
 * package's "serviceList" becomes a PackageService in the package's own list. The packages are
 * dispatched together on success.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.ServicePackage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ServicePackageListRequest extends ApiRequest<List<ServicePackage>> {


    public ServicePackageListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v37/doctor/pkg/list");
    }

    public void queryPackagesByOrg(String orgId){
        // orgId is the only parameter this request sends.
        putString("orgId", orgId);
    }

    @Override
    protected void onFailure(String tag, String error, String transCd, String msg) {
        dispatchFailure(tag, msg, 2001);
    }

    @Override
    protected void onSuccess2(String tag, String response, String transCd, String msg) {
        try {
            // The result list is created inside the try, so nothing from a failed parse survives.
            List<ServicePackage> list = new ArrayList<>();
            JSONObject root = new JSONObject(response);
            JSONObject jObj;
            JSONArray jary = JsonUtils.getJsonArray(root, "list");
            if(null != jary){
                for(int i = 0; i < jary.length(); i++){
                    jObj = JsonUtils.getJsonObjectAt(jary, i);
                    if(null != jObj){
                        ServicePackage pkg = new ServicePackage();
                        pkg.setPkgId(JsonUtils.getString(jObj, "pkgId"));
                        pkg.setPkgName(JsonUtils.getString(jObj, "pkgName"));
                        // serviceDays and price are kept as the server's strings, with no numeric
                        // parsing, so a value such as "30" stays text.
                        pkg.setServiceDays(JsonUtils.getString(jObj, "serviceDays"));
                        pkg.setPrice(JsonUtils.getString(jObj, "price"));
                        // A new ArrayList is made for every package, so services never carry over
                        // from one package to the next.
                        ArrayList<ServicePackage.PackageService> packageList = new ArrayList<>();
                        JSONArray jAry = JsonUtils.getJsonArray(jObj, "serviceList");
                        JSONObject jObj2;
                        if(null != jAry){
                            for(int l = 0; l < jAry.length(); l++){
                                jObj2 = JsonUtils.getJsonObjectAt(jAry, l);
                                if(null != jObj2){
                                    // Each service is a fresh PackageService built with the nested
                                    // class's constructor.
                                    ServicePackage.PackageService packageService = new ServicePackage.PackageService();
                                    packageService.setServiceId(JsonUtils.getString(jObj2, "serviceId"));
                                    packageService.setServiceName(JsonUtils.getString(jObj2, "serviceName"));
                                    // The service price and count are stored as raw strings,
                                    // separate from the package's own price.
                                    packageService.setPrice(JsonUtils.getString(jObj2, "price"));
                                    packageService.setCount(JsonUtils.getString(jObj2, "count"));
                                    // Null entries in "serviceList" are skipped, so a package can
                                    // hold fewer services than its array has entries.
                                    packageList.add(packageService);
                                }
                            }
                        }
                        // Set even when "serviceList" is absent, so the package gets an empty list
                        pkg.setServiceList(packageList);
                        // The package is added after its service list is set, so each listed
                        // package already holds its services.
                        list.add(pkg);
                    }
                }
            }

            // An absent top-level "list" gives an empty result. A JSONException at any depth fails the whole
            // request with code 2001.
            dispatchSuccess(tag, msg, list);
        } catch (JSONException e){
            Logger.error(e);
            // The empty message and code 2001 replace the server's msg here, unlike onFailure.
            dispatchFailure(tag, "", 2001);
        }
    }
}
