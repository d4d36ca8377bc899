/*
 * Stand-in for the app's backend server, which can't be had: the operations of the centre screens
 * that the other ops files don't answer (the doctor's own profile fields and good-at list).
 */
package standin.server;

import app.util.AuthConstants.AuthMode;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import standin.server.StandinServer.Fail;

class CenterOps {

    /** The profile fields a doctor may change himself (UpdateInfoRequest). */
    private static final List<String> FIELDS = Arrays.asList("doctorEmail", "doctorDescription", "birthday", "teacherTitle", "doctorExports");

    static void register(StandinServer server, Store store) {
        // pa: doctor {one field: value}; with doctorExports also experts, the good-at list as JSON text
        server.op("api/api-web/doctor/base/update", true, AuthMode.NONE, r -> {
            JSONObject doctor = ApiOps.doctor(store, r.userId());
            if ("3".equals(doctor.getString("status"))) {
                throw new Fail("IC2103", "资料审核未通过，请重新提交");
            }
            JSONObject fields = r.pa.getJSONObject("doctor");
            if (fields == null || fields.isEmpty() || !FIELDS.containsAll(fields.keySet())) {
                throw new Fail("IB2103", "资料参数错误");
            }
            if (fields.containsKey("doctorEmail") && !fields.getString("doctorEmail").isEmpty()
                    && !fields.getString("doctorEmail").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                throw new Fail("IB2103", "邮箱格式错误");
            }
            if (fields.containsKey("birthday")) {
                fields.put("birthday", birthday(fields.getString("birthday")));
            }
            if (fields.containsKey("doctorExports")) {
                JSONArray experts = JSON.parseArray(r.pa.getString("experts") == null ? "[]" : r.pa.getString("experts"));
                store.list("doctorExperts").removeIf(e -> r.userId().equals(((JSONObject) e).getString("doctorId")));
                for (Object item : experts) {
                    JSONObject expert = (JSONObject) item;
                    store.list("doctorExperts").add(new JSONObject().fluentPut("doctorId", r.userId())
                            .fluentPut("icdId", expert.getString("icdId")).fluentPut("icdName", expert.getString("icdName")));
                }
            }
            doctor.putAll(fields);
            return null;
        });
    }

    /** "yyyy-MM-dd" (as the app sends it), kept as the store's "yyyyMMddHHmmssSSS"; a day to come is refused. */
    private static String birthday(String day) throws Fail {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            long millis = format.parse(day).getTime();
            if (millis > System.currentTimeMillis()) {
                throw new Fail("IB2103", "出生日期错误");
            }
            return Store.format(millis);
        } catch (ParseException e) {
            throw new Fail("IB2103", "出生日期错误");
        }
    }
}
