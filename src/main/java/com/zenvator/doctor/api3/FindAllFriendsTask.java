package com.zenvator.doctor.api3;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.model.DoctorProfile;
import f.b.a_2;
import f.b.b_2;
import f.b.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取所有好友
 */
public class FindAllFriendsTask extends ApiRequest<List<DoctorProfile>> {
    /**
     * Posts to the shared Control.do endpoint; the servicecode field, not the path, selects which
     * service runs.
     */
    public FindAllFriendsTask(Context context) {
        super(context, "ip_port", "DoctorClient/Control.do");
        c_2 model = new c_2();
        c_2 SS = new c_2();
        // If building the wrapper throws b_2, the error is only logged and SS is still sent as
        // data in whatever state it reached.
        try {
            SS.F("model", model);
        } catch (b_2 e) {
            Logger.error(e);
        }
        putString("servicecode", "IFriendService_findAllFriend");
        putString("plant", "ANDROID");
        putJsonObject("data", SS);
    }

    @Override
    protected void onFailure(String requestUrl, String result, String code, String msg) {
        // Every failure is reported as 2001, passing the server's code and message through.
        dispatchFailure(code, msg, 2001);
    }

    @Override
    protected void onSuccess2(String requestUrl, String result, String code, String msg) {
        try {
            List<DoctorProfile> list = new ArrayList<>();
            c_2 jsonObject = new c_2(result);
            // A missing "friends" array gives an empty list, which is still dispatched as success.
            a_2 array = JsonUtils.getArray(jsonObject, "friends");
            if (array !=null) {
                for (int i = 0; i < array.k(); i++) {
                    c_2 jsonObjItem = JsonUtils.getObject(array, i);
                    // Entries that are not objects are skipped instead of failing the whole list.
                    if (jsonObjItem != null) {
                        DoctorProfile info = new DoctorProfile();
                        info.setName(JsonUtils.getString(jsonObjItem, "friendName"));
                        info.setRoomName(JsonUtils.getString(jsonObjItem, "troom"));
                        info.setId(JsonUtils.getString(jsonObjItem, "friendId"));
                        info.setTitle(JsonUtils.getString(jsonObjItem, "doctorTitle"));
                        info.setExports(JsonUtils.getString(jsonObjItem, "doctorExports"));
                        info.setHospitalName(JsonUtils.getString(jsonObjItem, "hosName"));
                        info.setAvatar(JsonUtils.getString(jsonObjItem, "pictureName"));
                        info.setZzStatus(JsonUtils.getString(jsonObjItem, "zzStatus"));
                        info.setHzStatus(JsonUtils.getString(jsonObjItem, "hzStatus"));
                        info.setLyStatus(JsonUtils.getString(jsonObjItem, "lyStatus"));
                        list.add(info);
                    }
                }
            }
            dispatchSuccess(code, msg, list);
        } catch (b_2 e) {
            Logger.error(e);
            dispatchFailure(code, "", 2001);
        }
    }
}
