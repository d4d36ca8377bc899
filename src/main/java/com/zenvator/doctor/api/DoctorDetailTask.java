/*
 * Loads a doctor's home-page profile through the Control.do gateway and assembles a DoctorProfile
 * from three arrays in the reply. setDoctorId builds the request from a service code, a platform
 * marker and a nested data object carrying the doctor id. onSuccess2 fills profile fields from the
 * first doctorList entry, attaches one DoctorPackageBean per packList entry, and sets good, normal
 * and bad comment counts from commentList. A JSON parse error at any point discards the partial
 * profile and reports code 2001.
 */
package com.zenvator.doctor.api;

import android.content.Context;

import app.base.bean.DoctorPackageBean;
import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.DoctorProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生主页详情接口
 */

public class DoctorDetailTask extends ApiRequest<DoctorProfile> {

    public DoctorDetailTask(Context context) {
        // Unlike the api-web tasks, the URL here is a single gateway path; the request names its
        // service through the servicecode parameter set in setDoctorId.
        super(context, "ip_port", "DoctorClient/Control.do");
    }

    /**
     * 设置医生ID
     */
    public void setDoctorId(String doctorId) {
        // Builds {"model": {"id": doctorId}} as the data payload; a JSONException from put is only
        // logged, and the parameters below are still added.
        JSONObject modelObj = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            modelObj.put("id", doctorId);
            dataObj.put("model", modelObj);
        } catch (JSONException e) {
            Logger.e(e);
        }
        putString("servicecode", "IDoctorService_findVO");
        putString("plant", "ANDROID");
        putJsonObject("data", dataObj);
    }

    @Override
    protected void onFailure(String apiFunc, String errMess, String tag, String indexId) {
        dispatchFailure(tag, indexId, 2001);
    }

    @Override
    protected void onSuccess2(String apiFunc, String result, String tag, String indexId) {
        try {
            // Created before parsing, so a reply with an empty or missing doctorList still yields
            // a DoctorProfile carrying only package and comment data.
            DoctorProfile item = new DoctorProfile();
            JSONObject doctorObj = new JSONObject(result);
            JSONArray doctorArray = JsonUtils.getArray(doctorObj, "doctorList");
            // Only the first doctor entry is used; any further entries are ignored.
            if (doctorArray != null && doctorArray.length() > 0) {
                JSONObject obj = JsonUtils.getObjectAt(doctorArray, 0);
                if (obj != null) {
                    item.setCodeId(JsonUtils.getString(obj, "codeid"));
                    item.setName(JsonUtils.getString(obj, "docName"));
                    item.setSex(JsonUtils.getString(obj, "sex"));
                    item.setHospitalId(JsonUtils.getString(obj, "docHospitalid"));
                    item.setCerType(JsonUtils.getString(obj, "cerType"));
                    item.setCerCode(JsonUtils.getString(obj, "cerCode"));
                    item.setRoomId(JsonUtils.getString(obj, "docRoomid"));
                    item.setTitleId(JsonUtils.getString(obj, "docTitle"));
                    item.setDescription(JsonUtils.getString(obj, "docDescription"));
                    item.setAccount(JsonUtils.getString(obj, "docAccount"));
                    item.setCreateBy(JsonUtils.getString(obj, "createBy"));
                    item.setCreateTime(JsonUtils.getString(obj, "createTime"));
                    item.setEmail(JsonUtils.getString(obj, "docEmail"));
                    item.setBirthday(JsonUtils.getString(obj, "birthday"));
                    item.setAvatar(JsonUtils.getString(obj, "headSculpture"));
                    item.setRelationType(JsonUtils.getString(obj, "relationType"));
                    item.setQualificationCertificate(JsonUtils.getString(obj, "qualificationCertificate"));
                    item.setProvince(JsonUtils.getString(obj, "province"));
                    item.setCity(JsonUtils.getString(obj, "city"));
                    item.setCountries(JsonUtils.getString(obj, "countries"));
                    item.setIsValid(JsonUtils.getString(obj, "isValid"));
                    item.setId(JsonUtils.getString(obj, "id"));
                    item.setCountries(JsonUtils.getString(obj, "tcountries"));
                    item.setHospitalName(JsonUtils.getString(obj, "hospital"));
                    item.setRoomName(JsonUtils.getString(obj, "troom"));
                    item.setProvince(JsonUtils.getString(obj, "tprovince"));
                    item.setCity(JsonUtils.getString(obj, "tcity"));
                    item.setTitle(JsonUtils.getString(obj, "title"));
                    item.setUserCode(JsonUtils.getString(obj, "usercode"));
                    item.setFriendId(JsonUtils.getString(obj, "friendId"));
                    item.setAttention(JsonUtils.getString(obj, "attention"));
                    item.setSzStatus(JsonUtils.getString(obj, "szStatus"));
                    item.setLyStatus(JsonUtils.getString(obj, "lyStatus"));
                    item.setZzStatus(JsonUtils.getString(obj, "zzStatus"));
                    item.setHzStatus(JsonUtils.getString(obj, "hzStatus"));
                    item.setMzStatus(JsonUtils.getString(obj, "mzStatus"));
                    item.setQualificationCode(JsonUtils.getString(obj, "qualificationCode"));
                    item.setExports(JsonUtils.getString(obj, "exportDescription"));
                }
            }
            JSONArray packArray = JsonUtils.getArray(doctorObj, "packList");
            // Always non-null: an absent packList leaves it empty, and it is attached to the
            // profile either way.
            List<DoctorPackageBean> packList = new ArrayList<>();
            if (packArray != null) {
                for (int i = 0; i < packArray.length(); i++) {
                    JSONObject obj = JsonUtils.getObjectAt(packArray, i);
                    if (obj != null) {
                        DoctorPackageBean pack = new DoctorPackageBean();
                        pack.setId(JsonUtils.getString(obj, "id"));
                        pack.setPackType(JsonUtils.getString(obj, "packType"));
                        pack.setPackPrice(JsonUtils.getString(obj, "packPrice"));
                        pack.setValid(JsonUtils.getString(obj, "valid"));
                        pack.setPatientCount(JsonUtils.getString(obj,"patientCount"));
                        List<DoctorPackageBean.PackageTypeBean> typeList = new ArrayList<>();
                        // Every package gets exactly five PackageTypeBeans in this fixed order, so
                        // consumers can read typeList by position: index 0 holds szCount and index
                        // 4 holds orgerHz. A key absent from the entry still produces a bean,
                        // holding whatever getString returns for it.
                        String []keyArr = {"szCount", "lyCount", "brmzCount", "qymzCount", "orgerHz"};
                        for(int j = 0; j < keyArr.length; j++){
                            DoctorPackageBean.PackageTypeBean typeBean = new DoctorPackageBean.PackageTypeBean();
                            typeBean.setCount(JsonUtils.getString(obj, keyArr[j]));
                            typeList.add(typeBean);
                        }
                        pack.setTypeList(typeList);
                        packList.add(pack);
                    }
                }
            }
            item.setPlatPkgList(packList);
            JSONArray commentArray = JsonUtils.getArray(doctorObj, "commentList");
            if(commentArray != null){
                for(int i = 0; i < commentArray.length(); i++){
                    JSONObject obj = JsonUtils.getObjectAt(commentArray, i);
                    if(obj != null){
                        // doctorEva selects which counter an entry fills: "0" good, "1" normal,
                        // "2" bad; other values are ignored and a repeated type overwrites the
                        // earlier count. For example {doctorEva "0", commentCount "12"} and
                        // {doctorEva "2", commentCount "3"} set good to "12" and bad to "3" and
                        // leave normal unset.
                        String type = JsonUtils.getString(obj, "doctorEva");
                        String count = JsonUtils.getString(obj, "commentCount");
                        if("0".equals(type)){
                            item.setGoodPraise(count);
                        } else if("1".equals(type)){
                            item.setNormalPraise(count);
                        } else if("2".equals(type)){
                            item.setBadPraise(count);
                        }
                    }
                }
            }
            dispatchSuccess(tag, indexId, item);
        } catch (JSONException e) {
            Logger.e(e);
            // As in the other tasks, the parse-error path passes an empty index id rather than
            // indexId.
            dispatchFailure(tag, "", 2001);
        }
    }
}
