/*
 * Looks up one patient by patientId and builds a PatientInfo from the response's "patient" object.
 * Scalar fields are copied across as strings. When a "vipList" key is present, each object in that
 * array becomes a VipPackage in the patient's VIP list. Any exception while parsing is logged and
 * reported as failure 2001, not only JSON errors.
 */
package com.zenvator.doctor.api2;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.model.VipPackage;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据patientId获取患者详情
 */
public class PatientDetailApi extends ApiRequest<PatientInfo> {

    /**
     * Passes only a host key and an endpoint path to the base request, with no separate path
     * prefix.
     */
    public PatientDetailApi(Context context) {
        super(context,"ip_port","mypatient/findPatientByPID");
    }

    /**
     * Puts the value under the patientId request parameter, which names the patient to look up.
     */
    public void setPatientId(String vaule) {
        putString("patientId", vaule);
    }

    @Override
    protected void onFailure(String s, String msg, String actionId, String token) {
        dispatchFailure(actionId,token,2001);
    }

    @Override
    protected void onSuccess2(String s, String data, String actionId, String token) {
        // The catch below takes any Exception, so any error while reading the patient object ends
        // as failure 2001 rather than leaving this method.
        try {
            PatientInfo patientInfo = new PatientInfo();
            JSONObject obj = JsonUtils.getObject(new JSONObject(data), "patient");
            patientInfo.setAvatar(JsonUtils.getString(obj,"avatar"));
            patientInfo.setPatientId(JsonUtils.getString(obj,"patientId"));
            patientInfo.setImid(JsonUtils.getString(obj,"IMID"));
            patientInfo.setPatientName(JsonUtils.getString(obj,"patientName"));
            patientInfo.setAttention(JsonUtils.getString(obj,"attention"));
            patientInfo.setModerate(JsonUtils.getString(obj,"moderate"));
            patientInfo.setNegative(JsonUtils.getString(obj,"negative"));
            patientInfo.setPositive(JsonUtils.getString(obj,"positive"));
            // The response key is spelled reMark, with a capital M.
            patientInfo.setRemark(JsonUtils.getString(obj,"reMark"));
            patientInfo.setRelation(JsonUtils.getString(obj,"relation"));
            patientInfo.setGroupName(JsonUtils.getString(obj,"groupName"));
            // The VIP list is set only when the key exists. If getArray returns null, an empty
            // list is still set. Entries for which getObjectAt returns null are skipped, so the
            // list can be shorter than the array.
            if(obj.has("vipList")){
                List<VipPackage> vipPackages = new ArrayList<>();
                JSONArray array = JsonUtils.getArray(obj,"vipList");
                if(array!=null){
                    int length = array.length();
                    JSONObject vipObj;
                    VipPackage vipPackage;
                    for(int i = 0 ; i < length ; i++){
                        vipObj = JsonUtils.getObjectAt(array,i);
                        if(vipObj!=null) {
                            vipPackage = new VipPackage();
                            // Every VIP field, including counts, totals, prices and dates, is kept
                            // as the raw string from the response.
                            vipPackage.setVipLeftDays(JsonUtils.getString(vipObj,"vipLeftDays"));
                            vipPackage.setLyCount(JsonUtils.getString(vipObj,"lyCount"));
                            vipPackage.setHzCount(JsonUtils.getString(vipObj,"hzCount"));
                            vipPackage.setLyTotal(JsonUtils.getString(vipObj,"lyTotal"));
                            vipPackage.setZzTotal(JsonUtils.getString(vipObj,"zzTotal"));
                            vipPackage.setBrmzCount(JsonUtils.getString(vipObj,"brmzCount"));
                            vipPackage.setQymzCount(JsonUtils.getString(vipObj,"qymzCount"));
                            vipPackage.setHzTotal(JsonUtils.getString(vipObj,"hzTotal"));
                            vipPackage.setValidTo(JsonUtils.getString(vipObj,"validTo"));
                            vipPackage.setPrice(JsonUtils.getString(vipObj,"price"));
                            vipPackage.setQymzTotal(JsonUtils.getString(vipObj,"qymzTotal"));
                            vipPackage.setSzTotal(JsonUtils.getString(vipObj,"szTotal"));
                            vipPackage.setBrmzTotal(JsonUtils.getString(vipObj,"brmzTotal"));
                            vipPackage.setValidFrom(JsonUtils.getString(vipObj,"validFrom"));
                            vipPackage.setSzCount(JsonUtils.getString(vipObj,"szCount"));
                            vipPackage.setZzCount(JsonUtils.getString(vipObj,"zzCount"));
                            vipPackage.setLeftDays(JsonUtils.getString(vipObj,"leftDays"));
                            vipPackages.add(vipPackage);
                        }
                    }
                }
                patientInfo.setVipList(vipPackages);
            }
            // The patient is dispatched whether or not a VIP list was set, so a null list means
            // the key was absent.
            dispatchSuccess(actionId,token,patientInfo);
        } catch (Exception e) {
            Logger.e(e);
            dispatchFailure(actionId,"",2001);
        }
    }
}
