/*
 * Stand-in for the app's backend server, which can't be had: the operations of com/zenvator/doctor/api,
 * api/article, net/service and app/article, and the traffic outside the form protocol (serveOther):
 * image upload (multipart "file", padded by FileUtils.saveImageWithTimeCode), the File/*DownLoad.do
 * downloads and the H5 pages the WebViews open, built from the store.
 *
 * Doctor status: "2", "4", "7" = verified; "0", "1", "3" = profile incomplete; "8" = under review.
 * Operations that answer 500000 + data.status want a verified doctor (doctor/base/query: any status
 * the app logs in with). Times are 17-digit "yyyyMMddHHmmssSSS" text. Articles: status 1 published,
 * 2 draft, 3 under review (where a publish goes), 0 and 4 sent back with the reason in "expand";
 * type 0 text, 1 video; authorType and userType 1 = doctor, authorType 3 = an org (authorId its
 * orgId). Bookings are the orgBooks; services,
 * visit days and evaluation counts live in doctorDetails. Uploaded files are kept in the "files"
 * collection (bytes as base64).
 */
package standin.server;

import app.util.AuthConstants.AuthMode;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.server.StandinServer.Fail;
import standin.server.StandinServer.Req;

class ApiOps {

    private static final String IP = "api/api-web/";
    private static final String CD = "api/DoctorClient/Control.do ";
    private static final String ART = IP + "v33/doctor/article/";
    private static final int PAGE = 20;
    private static final String[] VERIFIED = {"2", "4", "7"};
    private static final String[] WEEK = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    /** Service and package type codes, in the order of DoctorDetailTask's count keys. */
    private static final String[][] PACK_COUNTS = {{"2", "szCount"}, {"5", "lyCount"}, {"4", "brmzCount"}, {"41", "qymzCount"}, {"3", "orgerHz"}};
    /** The doctor's own services by type (2 follow-up, 5 message, 4 clinic, 3 consultation) and their doctorDetails keys. */
    private static final String[][] SERVICES = {{"2", "sz"}, {"5", "ly"}, {"4", "mz"}, {"3", "hz"}};
    /** doctorEva "0", "1", "2" and their doctorDetails count keys. */
    private static final String[] EVALUATIONS = {"positive", "moderate", "negative"};

    static void register(StandinServer server, Store store) {
        // ---- appointments
        server.op(IP + "v47-2/doctor/getBooks", true, AuthMode.NONE, r -> {
            boolean all = "1".equals(r.pa.getString("isAll"));
            String today = Store.now().substring(0, 8), begin = text(r.pa, "faceTimeBegin"), end = text(r.pa, "faceTimeEnd");
            Comparator<JSONObject> order = Comparator.comparing((JSONObject b) -> b.getString("faceTime")).thenComparing(b -> b.getString("createTime"));
            Stream<JSONObject> books = all(store, "orgBooks").filter(b -> r.userId().equals(b.getString("doctorId"))
                    && (all || !"0".equals(b.getString("status")) && b.getString("faceTime").compareTo(today) >= 0)
                    && same(b, "apptType", r.pa, "type") && same(b, "patientId", r.pa, "patientId") && same(b, "orgId", r.pa, "orgId")
                    && b.getString("faceTime").compareTo(begin) >= 0 && (end.isEmpty() || b.getString("faceTime").compareTo(end) <= 0));
            List<JSONObject> page = all ? after(books, order.reversed(), text(r.pa, "faceTime").isEmpty() ? null
                    : new JSONObject().fluentPut("faceTime", r.pa.getString("faceTime")).fluentPut("createTime", text(r.pa, "createTime")))
                    : books.sorted(order).collect(Collectors.toList());
            JSONArray list = new JSONArray();
            for (JSONObject b : page) {
                JSONObject patient = patient(store, b.getString("patientId"));
                list.add(new JSONObject().fluentPut("id", b.getString("id")).fluentPut("patientId", b.getString("patientId"))
                        .fluentPut("patientName", patient.getString("name")).fluentPut("avatar", patient.getString("avatar"))
                        .fluentPut("apptType", b.getIntValue("apptType")).fluentPut("place", b.getString("place"))
                        .fluentPut("createTime", b.getString("createTime")).fluentPut("faceTime", b.getString("faceTime"))
                        .fluentPut("isHour", b.getString("isHour")).fluentPut("status", b.getString("status"))
                        .fluentPut("takeStatus", b.getIntValue("takeStatus")));
            }
            return new JSONObject().fluentPut("list", list);
        });
        server.op(IP + "v47-2/doctor/appointment/me/recordDetailForDoctor", true, AuthMode.NONE, r -> {
            JSONObject b = store.find("orgBooks", "id", r.pa.getString("id"));
            if (b == null || !r.userId().equals(b.getString("doctorId"))) {
                throw new Fail("IB7400", "预约不存在");
            }
            JSONObject patient = patient(store, b.getString("patientId")), doctor = doctor(store, b.getString("doctorId"));
            int type = b.getIntValue("apptType");
            return new JSONObject().fluentPut("recordDetail", new JSONObject().fluentPut("apptType", type).fluentPut("id", b.getString("id"))
                    .fluentPut("cardId", text(b, "cardId")).fluentPut("docName", doctor.getString("name"))
                    // for a clinic booking (type 0) timeRange "0" stands for a time to the hour
                    .fluentPut("timeRange", type == 0 ? ("1".equals(b.getString("isHour")) ? "0" : "1") : text(b, "timeRange"))
                    .fluentPut("itemId", text(b, "itemId")).fluentPut("patientId", b.getString("patientId"))
                    .fluentPut("patientName", patient.getString("name")).fluentPut("price", text(b, "price"))
                    .fluentPut("doctorId", b.getString("doctorId")).fluentPut("docAvatar", doctor.getString("avatar"))
                    .fluentPut("treatTime", b.getString("faceTime")).fluentPut("place", b.getString("place"))
                    .fluentPut("clinicName", text(b, "clinicName")).fluentPut("roomName", name(store, "rooms", "roomId", doctor.getString("roomId"), "roomName"))
                    .fluentPut("seqNumber", text(b, "seqNumber")).fluentPut("remark", text(b, "remark"))
                    .fluentPut("familyName", text(b, "familyName")).fluentPut("mobile", text(patient, "phone")));
        });

        // ---- dictionary, cash
        server.op(CD + "IDictionaryService_findBank", true, AuthMode.NONE, r -> {
            String view = text(model(r), "view");
            return new JSONArray(all(store, "dictionary").filter(d -> "bank".equals(d.getString("type"))
                    && "1".equals(d.getString("isValid")) && d.getString("view").contains(view)).collect(Collectors.toList()));
        });
        server.op(CD + "IDictionaryService_find", true, AuthMode.NONE, r -> {
            JSONObject model = model(r);
            return new JSONArray(all(store, "dictionary").filter(d -> model.keySet().stream()
                    .allMatch(k -> model.getString(k).equals(d.getString(k)))).collect(Collectors.toList()));
        });
        server.op(CD + "IApplyTakecashService_add", true, AuthMode.NONE, r -> {
            JSONObject model = model(r);
            BigDecimal money = amount(model.getString("money"));
            pay(store, r.userId(), money);
            store.list("cashApplies").add(model.fluentPut("userId", r.userId()).fluentPut("status", "0").fluentPut("createTime", Store.now()));
            record(store, r.userId(), false, "提现", model.getString("bankName"), money, "提现中");
            return null;
        });
        server.op(IP + "v34/doctor/order/findDocIncomeOrder", true, AuthMode.NONE, r -> accountRecords(store, r, true));
        server.op(IP + "v34/doctor/order/findDocPayOrder", true, AuthMode.NONE, r -> accountRecords(store, r, false));

        // ---- doctor profile, contacts, friends
        server.op(IP + "doctor/otherSimpleInfo", true, AuthMode.NONE, r -> {
            String uid = r.pa.getString("uid");
            JSONObject doctor = store.find("doctors", "uid", uid), patient = store.find("patients", "patientId", uid);
            if (doctor == null && patient == null) {
                throw new Fail("IB2001", "用户不存在");
            }
            JSONObject who = doctor != null ? doctor : patient;
            return new JSONObject().fluentPut("imid", who.getString("imid")).fluentPut("name", who.getString("name"))
                    .fluentPut("uid", uid).fluentPut("utype", doctor != null ? 1 : 0).fluentPut("avatar", who.getString("avatar"));
        });
        server.op(IP + "doctor/base/query", true, AuthMode.NONE, r -> {
            JSONObject doctor = doctor(store, r.userId());
            gate(doctor, "0", "1", "2", "3", "4", "7", "8");
            JSONArray experts = new JSONArray();
            all(store, "doctorExperts").filter(e -> r.userId().equals(e.getString("doctorId")))
                    .forEach(e -> experts.add(new JSONObject().fluentPut("icdId", e.getString("icdId")).fluentPut("icdName", e.getString("icdName"))));
            JSONObject reply = new JSONObject().fluentPut("experts", experts);
            String birthday = text(doctor, "birthday");
            JSONObject info = new JSONObject().fluentPut("provinceId", text(doctor, "provinceId")).fluentPut("birthday", birthday)
                    .fluentPut("sex", text(doctor, "sex")).fluentPut("cityId", text(doctor, "cityId"))
                    .fluentPut("cityName", name(store, "areas", "areaId", doctor.getString("cityId"), "areaName"))
                    .fluentPut("teacherTitle", text(doctor, "teacherTitle")).fluentPut("teacherTitleName", name(store, "teacherTitles", "teacherTitle", doctor.getString("teacherTitle"), "teacherTitleName"))
                    .fluentPut("hospitalId", text(doctor, "hospitalId")).fluentPut("hospitalName", name(store, "hospitals", "hospitalOrgId", doctor.getString("hospitalId"), "hospitalOrgName"))
                    .fluentPut("roomId", text(doctor, "roomId")).fluentPut("roomName", name(store, "rooms", "roomId", doctor.getString("roomId"), "roomName"))
                    .fluentPut("doctorTitle", text(doctor, "titleId")).fluentPut("doctorTitleName", name(store, "titles", "titleId", doctor.getString("titleId"), "titleName"))
                    .fluentPut("binaryPicture", text(doctor, "binaryPicture")).fluentPut("doctorDescription", text(doctor, "doctorDescription"))
                    .fluentPut("age", birthday.length() < 4 ? "" : String.valueOf(Integer.parseInt(Store.now().substring(0, 4)) - Integer.parseInt(birthday.substring(0, 4))))
                    .fluentPut("doctorEmail", text(doctor, "doctorEmail")).fluentPut("originalAvatar", fileUrl(server, text(doctor, "originalAvatar")))
                    .fluentPut("avatar", text(doctor, "avatar")).fluentPut("doctorExports", text(doctor, "doctorExports"))
                    .fluentPut("status", doctor.getString("status")).fluentPut("doctorId", doctor.getString("uid"))
                    .fluentPut("doctorName", doctor.getString("name"));
            for (String eva : EVALUATIONS) {
                info.put(eva, text(details(store, r.userId()), eva).isEmpty() ? "0" : details(store, r.userId()).getString(eva));
            }
            JSONObject practice = doctor.getJSONObject("authentication");
            return reply.fluentPut("doctor", info).fluentPut("practice", practice == null ? new JSONObject() : practice)
                    .fluentPut("updateStatus", doctor.containsKey("pendingTitleId") || doctor.containsKey("practiceReview") ? "1" : "0");
        });
        server.op(CD + "IDoctorService_findVO", true, AuthMode.NONE, r -> doctorVO(store, r, model(r).getString("id")));
        server.op(IP + "doctor/myFriends/addFriendApply", true, AuthMode.NONE, r -> {
            gate(doctor(store, r.userId()), VERIFIED);
            String friendId = r.pa.getString("friendId");
            if (friendId == null || friendId.equals(r.userId()) || store.find("doctors", "uid", friendId) == null) {
                throw new Fail("IB4001", "该医生不存在");
            }
            if (friendship(store, r.userId(), friendId, "1") != null || friendship(store, friendId, r.userId(), "1") != null) {
                throw new Fail("IB4010", "对方已是您的好友");
            }
            JSONObject theirs = friendship(store, friendId, r.userId(), "0");
            if (theirs != null) {
                // the other doctor asked first: both are friends now
                theirs.put("status", "1");
                throw new Fail("IB4020", "对方已申请添加您为好友");
            }
            JSONObject mine = friendship(store, r.userId(), friendId, "0");
            if (mine == null) {
                mine = new JSONObject().fluentPut("doctorId", r.userId()).fluentPut("friendId", friendId).fluentPut("status", "0");
                store.list("friends").add(mine);
            }
            // messId is a number: the app keeps it as the application's positive apply_type
            String time = Store.now();
            mine.fluentPut("applyMessage", text(r.pa, "applyMessage")).fluentPut("applyTime", time).putIfAbsent("messId", time);
            return null;
        });
        server.op(IP + "depart/doctor/updatedeparttime", true, AuthMode.NONE, r -> {
            JSONObject depart = departInfo(store, r.userId()), changes = new JSONObject();
            for (String day : WEEK) {
                if (r.pa.containsKey(day)) {
                    int mask = Integer.parseInt(r.pa.getString(day));
                    if (mask < 0 || mask > 7) {
                        throw new Fail("IB2101", "出诊时间错误");
                    }
                    changes.put(day, mask);
                }
            }
            depart.putAll(changes);
            return null;
        });
        server.op(IP + "depart/doctor/dtinfo", true, AuthMode.NONE,
                r -> new JSONObject().fluentPut("departinfo", departInfo(store, doctor(store, text(r.pa, "uid").isEmpty() ? r.userId() : r.pa.getString("uid")).getString("uid"))));
        server.op(IP + "v32/doctor/doctorOnline/doctorOnlineChatList", true, AuthMode.NONE, r -> {
            JSONObject doctor = doctor(store, r.userId());
            if (!doctor.containsKey("weekendInfo")) {
                JSONObject week = new JSONObject(true);
                for (int day = 1; day <= 7; day++) {
                    JSONObject slots = new JSONObject(true);
                    for (int slot = 1; slot <= 3; slot++) {
                        slots.put(String.valueOf(slot), new JSONObject().fluentPut("beginTime", "").fluentPut("endTime", ""));
                    }
                    week.put(String.valueOf(day), slots);
                }
                doctor.put("weekendInfo", week);
            }
            return new JSONObject().fluentPut("weekendInfo", doctor.getJSONObject("weekendInfo"));
        });
        server.op(IP + "v32/doctor/doctorOnline/updateDoctorOnlineInfo", true, AuthMode.NONE, r -> {
            if (r.pa.getJSONObject("weekendInfo") == null) {
                throw new Fail("IB2102", "在线时间格式错误");
            }
            doctor(store, r.userId()).put("weekendInfo", r.pa.getJSONObject("weekendInfo"));
            return null;
        });
        server.op(IP + "doctor/myinfo/prainstitutions", true, AuthMode.NONE, r -> practices(store, r.userId(), true));
        server.op(IP + "doctor/othersinfo/prainstitutions", true, AuthMode.NONE, r -> practices(store, r.pa.getString("doctorId"), false));
        server.op(IP + "doctor/practice/updatePractice", true, AuthMode.NONE, r -> {
            JSONObject room = store.find("rooms", "roomId", r.pa.getString("roomId"));
            if (!r.userId().equals(r.pa.getString("doctorId")) || store.find("hospitals", "hospitalOrgId", r.pa.getString("hospitalId")) == null
                    || room == null || !room.getString("roomOrgId").equals(r.pa.getString("hospitalId"))) {
                throw new Fail("IB2103", "执业机构不存在");
            }
            doctor(store, r.userId()).put("practiceReview", new JSONObject().fluentPut("provinceId", r.pa.getString("province"))
                    .fluentPut("cityId", r.pa.getString("city")).fluentPut("hospitalId", r.pa.getString("hospitalId")).fluentPut("roomId", room.getString("roomId")));
            return null;
        });
        server.op(IP + "v35/doctor/myinfo/selectTitle", true, AuthMode.NONE,
                r -> new JSONObject().fluentPut("selectTitle", text(doctor(store, r.userId()), "pendingTitleId")));
        server.op(IP + "doctor/title/updateTitle", true, AuthMode.NONE, r -> {
            if (!r.userId().equals(r.pa.getString("doctorId")) || store.find("titles", "titleId", r.pa.getString("titleId")) == null) {
                throw new Fail("IB2104", "职称不存在");
            }
            // the change waits for review; selectTitle reports it until then
            doctor(store, r.userId()).put("pendingTitleId", r.pa.getString("titleId"));
            return null;
        });
        server.op(IP + "doctor/getTwoDimessionShare", true, AuthMode.NONE,
                r -> server.baseUrl() + "api/yibao-h5/doctorCard/?doctorId=" + doctor(store, r.userId()).getString("uid"));
        server.op(CD + "IPatientMessageService_findPushMessage", true, AuthMode.NONE, r -> {
            JSONObject page = r.pa.getJSONObject("data").getJSONObject("page");
            List<JSONObject> mine = all(store, "pushMessages").filter(m -> r.userId().equals(m.getString("doctorId")))
                    .sorted(Comparator.comparing((JSONObject m) -> m.getString("createTime")).reversed()).collect(Collectors.toList());
            JSONArray list = new JSONArray();
            for (Object item : Store.page(mine, page.getIntValue("curpage"), page.getIntValue("pagesize"))) {
                JSONObject m = (JSONObject) item;
                list.add(new JSONObject().fluentPut("createTime", m.getString("createTime"))
                        .fluentPut("pat_name", patient(store, m.getString("patientId")).getString("name")).fluentPut("messContent", m.getString("messContent")));
            }
            return new JSONObject().fluentPut("messageList", list);
        });

        // ---- reply templates: type "0" YuYue, "1" BingQing, "2" ZiXun
        server.op(CD + "ITemplateService_getAlltemplate", true, AuthMode.NONE, r -> {
            JSONObject reply = new JSONObject();
            String[] keys = {"YuYue", "BingQing", "ZiXun"};
            for (int i = 0; i < keys.length; i++) {
                String type = String.valueOf(i);
                reply.put(keys[i], new JSONArray(all(store, "templates").filter(t -> r.userId().equals(t.getString("doctorId"))
                        && type.equals(t.getString("type"))).collect(Collectors.toList())));
            }
            return reply;
        });
        server.op(CD + "ITemplateService_updateAlltemplate", true, AuthMode.NONE, r -> {
            JSONObject data = r.pa.getJSONObject("data");
            for (Object item : data.getJSONArray("delList")) {
                store.list("templates").remove(template(store, r, ((JSONObject) item).getString("id")));
            }
            for (Object item : data.getJSONArray("mList")) {
                JSONObject t = (JSONObject) item;
                JSONObject stored = t.containsKey("id") ? template(store, r, t.getString("id")) : null;
                if (stored == null) {
                    stored = new JSONObject().fluentPut("id", "tp" + Store.newId().substring(0, 8)).fluentPut("doctorId", r.userId());
                    store.list("templates").add(stored);
                }
                stored.fluentPut("type", t.getString("type")).put("content", t.getString("content"));
            }
            return null;
        });

        // ---- services and platform packages
        server.op(IP + "v45/doctor/service/info", true, AuthMode.NONE, r -> {
            gate(doctor(store, r.userId()), VERIFIED);
            JSONArray srvList = new JSONArray();
            JSONObject details = details(store, r.userId());
            for (String[] service : SERVICES) {
                srvList.add(new JSONObject().fluentPut("price", text(details, service[1] + "Price"))
                        .fluentPut("status", "1".equals(details.getString(service[1] + "Status")) ? "1" : "0").fluentPut("type", service[0]));
            }
            return new JSONObject().fluentPut("srvList", srvList).fluentPut("packTypeList", new JSONArray(packages(store, r.userId())
                    .filter(p -> packStatus(p) == 1).map(p -> p.getString("packType")).collect(Collectors.toList())));
        });
        server.op(IP + "v45/doctor/service/set", true, AuthMode.NONE, r -> {
            JSONArray srvList = r.pa.getJSONArray("srvList");
            JSONObject changes = new JSONObject();
            for (Object item : srvList == null ? new JSONArray() : srvList) {
                JSONObject s = (JSONObject) item;
                String key = Arrays.stream(SERVICES).filter(k -> k[0].equals(s.getString("type"))).map(k -> k[1]).findFirst().orElse(null);
                if (key == null || "1".equals(s.getString("status")) && amount(s.getString("price")) == null) {
                    throw new Fail("IB5801", "服务设置错误");
                }
                changes.fluentPut(key + "Status", "1".equals(s.getString("status")) ? "1" : "0").put(key + "Price", text(s, "price"));
            }
            details(store, r.userId()).putAll(changes);
            doctor(store, r.userId()).put("serviceCode", "1");
            return null;
        });
        server.op(IP + "v45/doctor/platPkg/list", true, AuthMode.NONE, r -> {
            gate(doctor(store, r.userId()), VERIFIED);
            JSONArray list = new JSONArray();
            packages(store, r.userId()).forEach(p -> {
                JSONObject row = p.clone().fluentPut("status", packStatus(p));
                row.remove("doctorId");
                list.add(row);
            });
            return new JSONObject().fluentPut("list", list);
        });
        server.op(IP + "v45/doctor/platPkg/add", true, AuthMode.NONE, r -> {
            String packType = r.pa.getString("packType");
            if (packages(store, r.userId()).anyMatch(p -> p.getString("packType").equals(packType) && packStatus(p) == 1)) {
                throw new Fail("IB5850", "该类型的服务包已存在");
            }
            if (amount(r.pa.getString("packPrice")) == null || text(r.pa, "endTime").compareTo(Store.now()) < 0 || r.pa.getJSONArray("typeList") == null) {
                throw new Fail("IB5801", "服务包参数错误");
            }
            store.list("platPackages").add(new JSONObject().fluentPut("id", "pp" + Store.newId().substring(0, 8)).fluentPut("doctorId", r.userId())
                    .fluentPut("packType", packType).fluentPut("packPrice", r.pa.getString("packPrice"))
                    .fluentPut("patientCount", r.pa.getString("patientCount")).fluentPut("peopleCount", "0")
                    .fluentPut("endTime", r.pa.getString("endTime")).fluentPut("status", 1).fluentPut("typeList", r.pa.getJSONArray("typeList")));
            doctor(store, r.userId()).put("serviceCode", "1");
            return null;
        });

        registerArticles(server, store);
    }

    private static void registerArticles(StandinServer server, Store store) {
        server.op(ART + "column/list", true, AuthMode.NONE, r -> new JSONObject()
                .fluentPut("patientList", columns(store, "patient", c -> !"1".equals(c.getString("stationary"))))
                .fluentPut("doctorList", columns(store, "doctor", c -> !"1".equals(c.getString("stationary")))));
        server.op(ART + "getColumnList", true, AuthMode.NONE, r -> {
            JSONArray mine = myColumns(store, r.userId());
            List<String> ids = mine.stream().map(c -> ((JSONObject) c).getString("columnId")).collect(Collectors.toList());
            return new JSONObject().fluentPut("stationaryColumn", columns(store, "doctor", c -> "1".equals(c.getString("stationary"))))
                    .fluentPut("myColumn", mine).fluentPut("moreColumn", columns(store, "doctor",
                            c -> !"1".equals(c.getString("stationary")) && !ids.contains(c.getString("columnId"))));
        });
        server.op(ART + "column/updateColumn", true, AuthMode.NONE, r -> {
            JSONArray ids = r.pa.getJSONArray("columnStr");
            JSONArray chosen = new JSONArray();
            for (Object id : ids == null ? new JSONArray() : ids) {
                JSONObject column = store.find("articleColumns", "columnId", id);
                if (column == null || "1".equals(column.getString("stationary")) || !"doctor".equals(column.getString("audience"))) {
                    throw new Fail("IB7A05", "栏目不存在");
                }
                chosen.add(column.getString("columnId"));
            }
            store.user(r.userId()).put("articleColumns", chosen);
            return null;
        });
        server.op(ART + "my/article/list", true, AuthMode.NONE, r -> {
            JSONObject cursor = cursor(store, r.pa.getString("articleId"));
            List<JSONObject> page = after(all(store, "articles").filter(a -> r.userId().equals(a.getString("authorId"))),
                    Comparator.comparing((JSONObject a) -> a.getString("createtime")).thenComparing(a -> a.getString("articleId")).reversed(), cursor);
            return new JSONObject().fluentPut("list", summaries(page, "createtime", "status", "expand", "wordsCount", "description"));
        });
        server.op(ART + "column/article/list", true, AuthMode.NONE, r -> {
            String columnId = r.pa.getString("columnId");
            List<JSONObject> page = after(all(store, "articles").filter(a -> a.getIntValue("status") == 1 && a.getJSONArray("columnList").contains(columnId)),
                    Comparator.comparing((JSONObject a) -> a.getString("effecttime")).thenComparing(a -> a.getString("articleId")).reversed(),
                    cursor(store, r.pa.getString("articleId")));
            return new JSONObject().fluentPut("list", summaries(page, "bigPicture", "effecttime"));
        });
        server.op(ART + "my/store/article/list", true, AuthMode.NONE, r -> {
            List<JSONObject> stores = after(all(store, "articleStores").filter(s -> r.userId().equals(s.getString("userId"))),
                    Comparator.comparing((JSONObject s) -> s.getString("storeTime")).thenComparing(s -> s.getString("articleId")).reversed(),
                    text(r.pa, "articleId").isEmpty() ? null : new JSONObject().fluentPut("storeTime", text(r.pa, "storeTime")).fluentPut("articleId", r.pa.getString("articleId")));
            JSONArray list = new JSONArray();
            for (JSONObject s : stores) {
                JSONObject a = store.find("articles", "articleId", s.getString("articleId"));
                if (a != null) {
                    list.add(summaries(List.of(a)).getJSONObject(0).fluentPut("storeTime", s.getString("storeTime")));
                }
            }
            return new JSONObject().fluentPut("list", list);
        });
        server.op(ART + "article/add", true, AuthMode.NONE, r -> {
            JSONObject a = new JSONObject().fluentPut("articleId", "a" + Store.newId().substring(0, 10)).fluentPut("authorId", r.userId())
                    .fluentPut("authorType", 1).fluentPut("type", 0).fluentPut("price", "0").fluentPut("readCount", 0)
                    .fluentPut("prideUsers", new JSONArray()).fluentPut("expand", "").fluentPut("createtime", Store.now());
            saveArticle(store, r, a);
            store.list("articles").add(a);
            return new JSONObject().fluentPut("articleId", a.getString("articleId")).fluentPut("updatetime", a.getString("updatetime"));
        });
        server.op(ART + "article/modify", true, AuthMode.NONE, r -> {
            JSONObject a = article(store, r.pa.getString("articleId"));
            if (!r.userId().equals(a.getString("authorId"))) {
                throw new Fail("IB7A01", "文章不存在");
            }
            saveArticle(store, r, a);
            return new JSONObject().fluentPut("articleId", a.getString("articleId")).fluentPut("updatetime", a.getString("updatetime"));
        });
        server.op(ART + "article/delete", true, AuthMode.NONE, r -> {
            JSONObject a = article(store, r.pa.getString("articleId"));
            if (!r.userId().equals(a.getString("authorId"))) {
                throw new Fail("IB7A01", "文章不存在");
            }
            store.list("articles").remove(a);
            store.list("articleStores").removeIf(s -> a.getString("articleId").equals(((JSONObject) s).getString("articleId")));
            return null;
        });
        server.op(IP + "v43/doctor/article/textArticle/info", true, AuthMode.NONE, r -> articleInfo(server, store, r, 0));
        server.op(ART + "videoArticle/info", true, AuthMode.NONE, r -> articleInfo(server, store, r, 1));
        server.op(ART + "article/pride", true, AuthMode.NONE, r -> {
            JSONArray users = article(store, r.pa.getString("articleId")).getJSONArray("prideUsers");
            if (users.contains(r.userId())) {
                throw new Fail("IB7A02", "您已赞过");
            }
            users.add(r.userId());
            return null;
        });
        server.op(ART + "article/store", true, AuthMode.NONE, r -> {
            String id = article(store, r.pa.getString("articleId")).getString("articleId");
            if (stored(store, r.userId(), id) == null) {
                store.list("articleStores").add(new JSONObject().fluentPut("userId", r.userId()).fluentPut("articleId", id).fluentPut("storeTime", Store.now()));
            }
            return null;
        });
        server.op(ART + "article/store/cancle", true, AuthMode.NONE, r -> {
            store.list("articleStores").remove(stored(store, r.userId(), r.pa.getString("articleId")));
            return null;
        });
        server.op(ART + "article/comment/add", true, AuthMode.NONE, r -> {
            String articleId = article(store, r.pa.getString("articleId")).getString("articleId");
            if (text(r.pa, "content").trim().isEmpty()) {
                throw new Fail("IB7A03", "评论内容不能为空");
            }
            String time = Store.now();
            JSONObject c = new JSONObject().fluentPut("commentId", "cm" + Store.newId().substring(0, 10)).fluentPut("articleId", articleId)
                    .fluentPut("userId", r.userId()).fluentPut("content", r.pa.getString("content")).fluentPut("createtime", time)
                    .fluentPut("prideUsers", new JSONArray());
            store.list("articleComments").add(c);
            return comment(store, server, c);
        });
        server.op(ART + "article/comment/list", true, AuthMode.NONE, r -> {
            JSONObject at = text(r.pa, "commentId").isEmpty() ? null : store.find("articleComments", "commentId", r.pa.getString("commentId"));
            return new JSONObject().fluentPut("list", comments(store, server, r.pa.getString("articleId"), at));
        });
        server.op(ART + "article/comment/pride", true, AuthMode.NONE, r -> {
            JSONObject c = store.find("articleComments", "commentId", r.pa.getString("commentId"));
            if (c == null) {
                throw new Fail("IB7A04", "评论不存在");
            }
            if (c.getJSONArray("prideUsers").contains(r.userId())) {
                throw new Fail("IB7A02", "您已赞过");
            }
            c.getJSONArray("prideUsers").add(r.userId());
            return null;
        });
        server.op(ART + "article/reward", true, AuthMode.NONE, r -> {
            JSONObject a = article(store, r.pa.getString("articleId"));
            BigDecimal price = amount(r.pa.getString("price"));
            if (!a.getString("authorId").equals(r.pa.getString("authorId")) || a.getString("authorId").equals(r.userId())) {
                throw new Fail("IB7A06", "不能打赏该文章");
            }
            pay(store, r.userId(), price);
            record(store, r.userId(), false, "打赏", a.getString("title"), price, "已支付");
            JSONObject author = store.user(a.getString("authorId"));
            if (author != null) {
                author.put("balance", Store.money(author.getString("balance")).add(price).toPlainString());
                record(store, author.getString("userId"), true, "打赏", a.getString("title"), price, "已到账");
            }
            store.list("rewards").add(new JSONObject().fluentPut("userId", r.userId()).fluentPut("articleId", a.getString("articleId"))
                    .fluentPut("authorId", a.getString("authorId")).fluentPut("price", price.toPlainString()).fluentPut("createTime", Store.now()));
            return null;
        });
    }

    // ---- traffic outside the form protocol

    /**
     * Answers an upload (multipart POST), a file download or an H5 page (GET); false for anything
     * else, which StandinServer then serves as a form post.
     */
    static boolean serveOther(StandinServer server, HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        boolean get = "GET".equals(exchange.getRequestMethod());
        if (!get && !type.startsWith("multipart/form-data")) {
            return false;
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Store store = server.store();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String contentType = "text/html;charset=UTF-8";
        byte[] out;
        synchronized (store) {
            if (!get) {
                contentType = "application/json;charset=UTF-8";
                out = upload(server, store, path, query, exchange.getRequestHeaders().getFirst("t"), type, body).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("api/File/\\w+DownLoad\\.do")) {
                JSONObject file = store.find("files", "fileName", query.get("fileName"));
                contentType = path.endsWith("ApkDownLoad.do") ? "application/vnd.android.package-archive" : "image/jpeg";
                out = file == null ? null : Base64.getDecoder().decode(file.getString("data"));
            } else {
                String html = page(store, path, query);
                out = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
            }
        }
        if (out == null) {
            status = 404;
            out = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
        return true;
    }

    /**
     * api-web/doctor/head/uploadV2 (the avatar: it becomes the doctor's avatar and original
     * avatar, the original answered as its download URL), doctor/qualifications/upload,
     * doctor/practice/upload: the token in the query; the
     * part "file" is the JPEG with N random digits before it and, when t ends in an even digit,
     * after it (N = t's second-to-last digit).
     */
    private static String upload(StandinServer server, Store store, String path, Map<String, String> query, String t, String type, byte[] body) {
        JSONObject reply = new JSONObject().fluentPut("code", "000000").fluentPut("msg", "").fluentPut("systime", Store.now());
        Store.Session session = store.sessions.get(query.get("token"));
        byte[] file = part(body, type.substring(type.indexOf("boundary=") + 9), "file");
        if (session == null || session.expired) {
            return reply.fluentPut("code", "000001").fluentPut("msg", "登录已过期").fluentPut("data", new JSONObject()).toJSONString();
        }
        if (session.kicked) {
            return reply.fluentPut("code", "100002").fluentPut("msg", "账号已在其他设备登录").fluentPut("data", new JSONObject()).toJSONString();
        }
        if (!path.matches("api/api-web/doctor/(head/uploadV2|qualifications/upload|practice/upload)")) {
            return reply.fluentPut("code", "IB6001").fluentPut("msg", "不支持的上传").fluentPut("data", new JSONObject()).toJSONString();
        }
        int pad = t == null || t.length() < 2 || !Character.isDigit(t.charAt(t.length() - 2)) ? -1 : t.charAt(t.length() - 2) - '0';
        int tail = pad > 0 && (t.charAt(t.length() - 1) - '0') % 2 == 0 ? pad : 0;
        if (file == null || pad < 0 || file.length <= pad + tail) {
            return reply.fluentPut("code", "IB6002").fluentPut("msg", "图片上传失败").fluentPut("data", new JSONObject()).toJSONString();
        }
        String name = Store.newId() + ".jpg";
        store.list("files").add(new JSONObject().fluentPut("fileName", name).fluentPut("userId", session.userId)
                .fluentPut("path", path.substring(IP.length())).fluentPut("createTime", Store.now())
                .fluentPut("data", Base64.getEncoder().encodeToString(Arrays.copyOfRange(file, pad, file.length - tail))));
        if (path.endsWith("uploadV2")) {
            JSONObject doctor = store.find("doctors", "uid", session.userId);
            if (doctor != null) {
                doctor.fluentPut("avatar", name).put("originalAvatar", name);
            }
            return reply.fluentPut("data", new JSONObject().fluentPut("originalAvatar", fileUrl(server, name))
                    .fluentPut("avatar", name)).toJSONString();
        }
        return reply.fluentPut("data", name).toJSONString();
    }

    /** The bytes of the multipart part with the given field name, or null. */
    private static byte[] part(byte[] body, String boundary, String field) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
            int next = indexOf(body, delimiter, at + delimiter.length);
            int start = indexOf(body, headerEnd, at);
            if (next < 0 || start < 0 || start > next) {
                return null;
            }
            String headers = new String(body, at, start - at, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + field + "\"")) {
                return Arrays.copyOfRange(body, start + 4, next - 2);
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The H5 pages, or null (404). Org notices and special services: the record with that id and a name, in whichever collection. */
    private static String page(Store store, String path, Map<String, String> query) {
        if (path.matches("api/(yibao|portal)-h5/(view|share)ArticleDetail/?")) {
            JSONObject a = store.find("articles", "articleId", query.get("articleId"));
            if (a == null) {
                return null;
            }
            String content = text(a, "content");
            // The app keeps an article's page in OSS and sends its key as content: the page's yibaoH5Description div is the body,
            // served in the div.article_containt where the app's reader and status screens collect the pictures.
            JSONObject page = store.find("ossObjects", "key", content);
            if (page != null) {
                content = new String(Base64.getDecoder().decode(page.getString("data")), StandardCharsets.UTF_8);
                content = content.substring(Math.max(0, content.indexOf("<div id=\"yibaoH5Description\">")), content.lastIndexOf("</div>") + 6);
            }
            // the reader follows doctordetail to a doctor author and orgdetail to an org author (authorType 3)
            return html(a.getString("title"), "<p><a href=\"" + (a.getIntValue("authorType") == 3 ? "orgdetail" : "doctordetail") + "\">" + esc(authorName(store, a)) + "</a> "
                    + esc(date(a.getString("createtime"))) + "</p><div class=\"article_containt\">" + (content.startsWith("<") ? content : "<p>" + esc(content) + "</p>") + "</div>");
        }
        if (path.matches("api/yibao-h5/noticeDetail/?")) {
            JSONObject n = anyWith(store, "noticeId", query.get("noticeId"), query.get("orgId"), "noticeName");
            return n == null ? null : html(text(n, "noticeName").isEmpty() ? text(n, "title") : n.getString("noticeName"),
                    "<p>" + esc(text(n, "title")) + " " + esc(date(text(n, "createTime"))) + "</p><p>" + esc(text(n, "content")) + "</p>");
        }
        if (path.matches("api/yibao-h5/serviceDetail/?")) {
            JSONObject s = anyWith(store, "serviceId", query.get("packageId"), query.get("orgId"), "serviceName");
            if (s == null) {
                return null;
            }
            StringBuilder prices = new StringBuilder("<p>" + esc(text(s, "servicePrice")) + "元 / " + esc(text(s, "validDays")) + "天</p><ul>");
            for (Object price : s.getJSONArray("priceList") == null ? new JSONArray() : s.getJSONArray("priceList")) {
                prices.append("<li>").append(esc(text((JSONObject) price, "typeName"))).append(" ").append(esc(text((JSONObject) price, "price"))).append("元</li>");
            }
            return html(text(s, "serviceName"), prices + "</ul>");
        }
        if (path.matches("api/yibao-h5/doctorCard/?")) {
            JSONObject d = store.find("doctors", "uid", query.get("doctorId"));
            return d == null ? null : html(d.getString("name"), "<p>" + esc(name(store, "titles", "titleId", d.getString("titleId"), "titleName")) + " "
                    + esc(name(store, "hospitals", "hospitalOrgId", d.getString("hospitalId"), "hospitalOrgName")) + " "
                    + esc(name(store, "rooms", "roomId", d.getString("roomId"), "roomName")) + "</p>");
        }
        if (path.equals("api/pay-core-web/netpay")) {
            // The bank's web pay page (CoreOps.payData): it takes no payment, so the order stays unpaid; its link closes it.
            JSONObject o = store.find("orders", "orderId", query.get("orderId"));
            return o == null ? null : html("网银支付", "<p>" + esc(o.getString("orderId")) + " " + esc(o.getString("amount"))
                    + "元：未支付</p><p><a href=\"?orderId=" + esc(o.getString("orderId")) + "&amp;closeNetPayPage\">返回商户</a></p>");
        }
        String help = path.equals("api/yibao-h5/doctorServiceTip") ? "doctorServiceTip"
                : path.equals("api/findServiceHelp.do") ? "findServiceHelp." + query.get("type") : null;
        JSONObject h = help == null ? null : store.find("helpPages", "page", help);
        return h == null ? null : html(h.getString("title"), "<p>" + esc(h.getString("content")).replace("\n", "</p><p>") + "</p>");
    }

    private static JSONObject anyWith(Store store, String key, String value, String orgId, String nameKey) {
        for (Object list : store.data.values()) {
            if (list instanceof JSONArray) {
                for (Object item : (JSONArray) list) {
                    if (item instanceof JSONObject && value != null && value.equals(((JSONObject) item).getString(key)) && ((JSONObject) item).containsKey(nameKey)
                            && (orgId == null || !((JSONObject) item).containsKey("orgId") || orgId.equals(((JSONObject) item).getString("orgId")))) {
                        return (JSONObject) item;
                    }
                }
            }
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- helpers


    /** "yyyy-MM-dd" of a compact time. */
    private static String date(String time) {
        return time == null || time.length() < 8 ? "" : time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);
    }

    /** The URL a stored doctor file is served at (File/DoctorDownLoad.do); "" for none. */
    private static String fileUrl(StandinServer server, String name) {
        return name.isEmpty() ? "" : server.baseUrl() + "api/File/DoctorDownLoad.do?fileName=" + name;
    }

    private static String text(JSONObject o, String key) {
        String value = o == null ? null : o.getString(key);
        return value == null ? "" : value;
    }

    private static Stream<JSONObject> all(Store store, String name) {
        return store.list(name).stream().map(o -> (JSONObject) o);
    }

    /** true when the request leaves the filter out, or the item's field equals it. */
    private static boolean same(JSONObject item, String field, JSONObject pa, String param) {
        return text(pa, param).isEmpty() || pa.getString(param).equals(item.getString(field));
    }

    /** One page of the items in the given order: those after the cursor (an item, or its sort keys), or from the top. */
    private static List<JSONObject> after(Stream<JSONObject> items, Comparator<JSONObject> order, JSONObject cursor) {
        return items.sorted(order).filter(i -> cursor == null || order.compare(i, cursor) > 0).limit(PAGE).collect(Collectors.toList());
    }

    private static JSONObject model(Req r) {
        JSONObject model = r.pa.getJSONObject("data").getJSONObject("model");
        return model == null ? new JSONObject() : model;
    }

    /** An article's author name: an org's (authorType 3) short name, else the doctor's name. */
    private static String authorName(Store store, JSONObject a) {
        return a.getIntValue("authorType") == 3 ? name(store, "orgs", "orgId", a.getString("authorId"), "orgShortName")
                : name(store, "doctors", "uid", a.getString("authorId"), "name");
    }

    private static String name(Store store, String list, String key, String id, String nameKey) {
        JSONObject o = id == null ? null : store.find(list, key, id);
        return o == null ? "" : o.getString(nameKey);
    }

    static JSONObject doctor(Store store, String uid) throws Fail {
        JSONObject doctor = store.find("doctors", "uid", uid);
        if (doctor == null) {
            throw new Fail("IB2001", "医生信息不存在");
        }
        return doctor;
    }

    private static JSONObject patient(Store store, String patientId) {
        JSONObject patient = store.find("patients", "patientId", patientId);
        return patient == null ? new JSONObject().fluentPut("name", "").fluentPut("avatar", "") : patient;
    }

    /** 500000 with the doctor's status unless it is one of allowed. */
    private static void gate(JSONObject doctor, String... allowed) throws Fail {
        if (!Arrays.asList(allowed).contains(doctor.getString("status"))) {
            throw new Fail("500000", "当前账号状态不能进行此操作", new JSONObject().fluentPut("status", doctor.getString("status")));
        }
    }

    /** A positive amount, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = Store.money(text);
            return amount.signum() > 0 ? amount : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Takes the amount from the user's wallet. */
    private static void pay(Store store, String userId, BigDecimal amount) throws Fail {
        if (amount == null) {
            throw new Fail("IB5001", "金额错误");
        }
        JSONObject user = store.user(userId);
        BigDecimal rest = Store.money(user.getString("balance")).subtract(amount);
        if (rest.signum() < 0) {
            throw new Fail("IB5011", "余额不足");
        }
        user.put("balance", rest.toPlainString());
    }

    /** A line of the income / payment bills (OrderListTask). */
    private static void record(Store store, String userId, boolean income, String typeName, String name, BigDecimal amount, String state) {
        store.list("accountRecords").add(new JSONObject().fluentPut("id", "ar" + Store.newId().substring(0, 10)).fluentPut("userId", userId)
                .fluentPut("income", income ? "1" : "0").fluentPut("createTime", Store.now()).fluentPut("totalView", amount.toPlainString())
                .fluentPut("paidAmount", amount.toPlainString()).fluentPut("serviceTypeName", typeName).fluentPut("serviceName", name)
                .fluentPut("balanceStatusName", state).fluentPut("isDetail", "0"));
    }

    /** id = the last bill shown (paging cursor). */
    private static Object accountRecords(Store store, Req r, boolean income) throws Fail {
        JSONObject at = text(r.pa, "id").isEmpty() ? null : store.find("accountRecords", "id", r.pa.getString("id"));
        JSONArray list = new JSONArray();
        for (JSONObject record : after(all(store, "accountRecords").filter(a -> r.userId().equals(a.getString("userId"))
                && (income ? "1" : "0").equals(a.getString("income"))), Comparator.comparing((JSONObject a) -> a.getString("createTime"))
                .thenComparing(a -> a.getString("id")).reversed(), at)) {
            JSONObject line = record.clone();
            line.remove("userId");
            line.remove("income");
            list.add(line);
        }
        return new JSONObject().fluentPut("orderList", list).fluentPut("doctor", new JSONObject()
                .fluentPut("headSculpture", text(store.find("doctors", "uid", r.userId()), "avatar"))
                .fluentPut("docAccount", store.user(r.userId()).getString("balance")));
    }

    private static JSONObject friendship(Store store, String from, String to, String status) {
        return all(store, "friends").filter(f -> from.equals(f.getString("doctorId")) && to.equals(f.getString("friendId"))
                && status.equals(f.getString("status"))).findFirst().orElse(null);
    }

    /** mon..sun: 3-bit masks (numbers) of the morning, afternoon and evening sessions, 0 when unset. */
    private static JSONObject departInfo(Store store, String doctorId) {
        JSONObject details = details(store, doctorId);
        if (details.getJSONObject("depart") == null) {
            JSONObject depart = new JSONObject(true);
            for (String day : WEEK) {
                depart.put(day, 0);
            }
            details.put("depart", depart);
        }
        return details.getJSONObject("depart");
    }

    private static JSONObject practice(Store store, String hospitalId, String roomId) {
        return new JSONObject().fluentPut("oneLevelId", hospitalId).fluentPut("oneLevelName", name(store, "hospitals", "hospitalOrgId", hospitalId, "hospitalOrgName"))
                .fluentPut("secLevelId", roomId).fluentPut("secLevelName", name(store, "rooms", "roomId", roomId, "roomName"));
    }

    /** The first practice is the doctor's hospital and room; a change waits for review (own view only). */
    private static Object practices(Store store, String doctorId, boolean own) throws Fail {
        JSONObject doctor = doctor(store, doctorId);
        JSONObject reply = new JSONObject().fluentPut("firstPractice", practice(store, doctor.getString("hospitalId"), doctor.getString("roomId")));
        JSONObject review = doctor.getJSONObject("practiceReview");
        if (own && review != null) {
            reply.put("inReview", practice(store, review.getString("hospitalId"), review.getString("roomId")));
        }
        JSONArray others = new JSONArray();
        all(store, "practices").filter(p -> doctorId.equals(p.getString("doctorId")))
                .forEach(p -> others.add(practice(store, p.getString("hospitalId"), p.getString("roomId"))));
        return reply.fluentPut("otherPractice", others);
    }

    private static JSONObject template(Store store, Req r, String id) {
        return all(store, "templates").filter(t -> t.getString("id").equals(id) && r.userId().equals(t.getString("doctorId"))).findFirst().orElse(null);
    }

    /** The doctor's services, visit days and evaluation counts (doctorDetails), made on first use. */
    private static JSONObject details(Store store, String doctorId) {
        JSONObject details = store.find("doctorDetails", "doctorId", doctorId);
        if (details == null) {
            details = new JSONObject().fluentPut("doctorId", doctorId);
            store.list("doctorDetails").add(details);
        }
        return details;
    }

    private static Stream<JSONObject> packages(Store store, String doctorId) {
        return all(store, "platPackages").filter(p -> doctorId.equals(p.getString("doctorId")));
    }

    /** 1 = on offer, 0 = past its end time (or withdrawn). */
    private static int packStatus(JSONObject pack) {
        return pack.getIntValue("status") == 1 && pack.getString("endTime").compareTo(Store.now()) >= 0 ? 1 : 0;
    }

    /** Another doctor's page (CollectDoctorVipInfoActivity): profile, packages on offer, evaluation counts. */
    private static Object doctorVO(Store store, Req r, String id) throws Fail {
        JSONObject d = doctor(store, id);
        boolean friend = friendship(store, r.userId(), id, "1") != null || friendship(store, id, r.userId(), "1") != null;
        JSONObject practice = d.getJSONObject("authentication") == null ? new JSONObject() : d.getJSONObject("authentication");
        JSONObject user = store.user(id);
        JSONObject info = new JSONObject().fluentPut("codeid", id).fluentPut("docName", d.getString("name")).fluentPut("sex", text(d, "sex"))
                .fluentPut("docHospitalid", text(d, "hospitalId")).fluentPut("cerType", text(practice, "cerType")).fluentPut("cerCode", text(practice, "cerCode"))
                .fluentPut("docRoomid", text(d, "roomId")).fluentPut("docTitle", text(d, "titleId")).fluentPut("docDescription", text(d, "doctorDescription"))
                .fluentPut("docAccount", user == null ? "" : user.getString("phone")).fluentPut("createBy", "").fluentPut("createTime", text(d, "createTime"))
                .fluentPut("docEmail", text(d, "doctorEmail")).fluentPut("birthday", text(d, "birthday")).fluentPut("headSculpture", text(d, "avatar"))
                .fluentPut("relationType", friend ? "1" : "0").fluentPut("qualificationCertificate", text(practice, "qualificationCertificate"))
                .fluentPut("qualificationCode", text(practice, "qualificationCode")).fluentPut("province", text(d, "provinceId"))
                .fluentPut("city", text(d, "cityId")).fluentPut("countries", "").fluentPut("tprovince", name(store, "areas", "areaId", d.getString("provinceId"), "areaName"))
                .fluentPut("tcity", name(store, "areas", "areaId", d.getString("cityId"), "areaName")).fluentPut("tcountries", "")
                .fluentPut("isValid", "1").fluentPut("id", id).fluentPut("hospital", name(store, "hospitals", "hospitalOrgId", d.getString("hospitalId"), "hospitalOrgName"))
                .fluentPut("troom", name(store, "rooms", "roomId", d.getString("roomId"), "roomName"))
                .fluentPut("title", name(store, "titles", "titleId", d.getString("titleId"), "titleName"))
                .fluentPut("usercode", user == null ? "" : user.getString("phone")).fluentPut("friendId", friend ? id : "").fluentPut("attention", friend ? "1" : "0")
                .fluentPut("exportDescription", text(d, "doctorExports"));
        for (String key : new String[]{"sz", "ly", "mz", "hz", "zz"}) {
            info.put(key + "Status", "1".equals(details(store, id).getString(key + "Status")) ? "1" : "0");
        }
        JSONArray packList = new JSONArray();
        packages(store, id).filter(p -> packStatus(p) == 1).forEach(p -> {
            JSONObject pack = new JSONObject().fluentPut("id", p.getString("id")).fluentPut("packType", p.getString("packType"))
                    .fluentPut("packPrice", p.getString("packPrice")).fluentPut("valid", "1").fluentPut("patientCount", p.getString("patientCount"));
            for (String[] count : PACK_COUNTS) {
                pack.put(count[1], p.getJSONArray("typeList").stream().map(t -> (JSONObject) t).filter(t -> count[0].equals(t.getString("type")))
                        .map(t -> t.getString("count")).findFirst().orElse("0"));
            }
            packList.add(pack);
        });
        JSONArray commentList = new JSONArray();
        for (int eva = 0; eva < EVALUATIONS.length; eva++) {
            String count = text(details(store, id), EVALUATIONS[eva]);
            commentList.add(new JSONObject().fluentPut("doctorEva", String.valueOf(eva)).fluentPut("commentCount", count.isEmpty() ? "0" : count));
        }
        return new JSONObject().fluentPut("doctorList", new JSONArray().fluentAdd(info)).fluentPut("packList", packList).fluentPut("commentList", commentList);
    }

    private static JSONArray columns(Store store, String audience, Predicate<JSONObject> which) {
        return new JSONArray(all(store, "articleColumns").filter(c -> audience.equals(c.getString("audience")) && which.test(c))
                .map(c -> new JSONObject().fluentPut("columnId", c.getString("columnId")).fluentPut("columnName", c.getString("columnName")))
                .collect(Collectors.toList()));
    }

    /** The user's chosen columns in their order; at first every column that is not stationary. */
    private static JSONArray myColumns(Store store, String userId) {
        JSONArray chosen = store.user(userId).getJSONArray("articleColumns");
        if (chosen == null) {
            return columns(store, "doctor", c -> !"1".equals(c.getString("stationary")));
        }
        JSONArray mine = new JSONArray();
        for (Object id : chosen) {
            JSONObject c = store.find("articleColumns", "columnId", id);
            mine.add(new JSONObject().fluentPut("columnId", c.getString("columnId")).fluentPut("columnName", c.getString("columnName")));
        }
        return mine;
    }

    private static JSONObject article(Store store, String articleId) throws Fail {
        JSONObject article = store.find("articles", "articleId", articleId);
        if (article == null) {
            throw new Fail("IB7A01", "文章不存在");
        }
        return article;
    }

    /** The article as a list cursor, or null. */
    private static JSONObject cursor(Store store, String articleId) {
        return articleId == null || articleId.isEmpty() ? null : store.find("articles", "articleId", articleId);
    }

    private static JSONObject stored(Store store, String userId, String articleId) {
        return all(store, "articleStores").filter(s -> userId.equals(s.getString("userId")) && s.getString("articleId").equals(articleId)).findFirst().orElse(null);
    }

    /** addType 1 = publish (goes to review: status 3), 2 = save as draft (status 2). */
    private static void saveArticle(Store store, Req r, JSONObject a) throws Fail {
        int addType = r.pa.getIntValue("addType");
        if (addType != 1 && addType != 2) {
            throw new Fail("IB7A07", "保存类型错误");
        }
        if (addType == 1 && (text(r.pa, "title").isEmpty() || text(r.pa, "bigPicture").isEmpty() || r.pa.getJSONArray("columnList").isEmpty())) {
            throw new Fail("IB7A08", "文章信息不完整");
        }
        for (Object id : r.pa.getJSONArray("columnList")) {
            if (store.find("articleColumns", "columnId", id) == null) {
                throw new Fail("IB7A05", "栏目不存在");
            }
        }
        String time = Store.now();
        a.fluentPut("title", text(r.pa, "title")).fluentPut("content", text(r.pa, "content")).fluentPut("bigPicture", text(r.pa, "bigPicture"))
                .fluentPut("titlePicture", text(r.pa, "bigPicture")).fluentPut("wordsCount", r.pa.getIntValue("wordsCount"))
                .fluentPut("description", text(r.pa, "description")).fluentPut("columnList", r.pa.getJSONArray("columnList"))
                .fluentPut("icdList", r.pa.getJSONArray("icdList")).fluentPut("status", addType == 1 ? 3 : 2).fluentPut("expand", "")
                .fluentPut("updatetime", time).put("effecttime", time);
    }

    /** List rows: the summary fields plus the given ones. */
    private static JSONArray summaries(List<JSONObject> articles, String... more) {
        JSONArray list = new JSONArray();
        for (JSONObject a : articles) {
            JSONObject row = new JSONObject().fluentPut("articleId", a.getString("articleId")).fluentPut("title", a.getString("title"))
                    .fluentPut("titlePicture", a.getString("titlePicture")).fluentPut("readCount", a.getIntValue("readCount"))
                    .fluentPut("type", a.getIntValue("type")).fluentPut("price", a.getString("price")).fluentPut("date", a.getString("effecttime"));
            for (String key : more) {
                row.put(key, a.get(key));
            }
            list.add(row);
        }
        return list;
    }

    private static Object articleInfo(StandinServer server, Store store, Req r, int type) throws Fail {
        JSONObject a = article(store, r.pa.getString("articleId"));
        if (a.getIntValue("type") != type) {
            throw new Fail("IB7A01", "文章不存在");
        }
        if (a.getIntValue("status") == 1 && !r.userId().equals(a.getString("authorId"))) {
            a.put("readCount", a.getIntValue("readCount") + 1);
        }
        JSONObject author = store.find("doctors", "uid", a.getString("authorId"));
        String id = a.getString("articleId");
        JSONObject reply = summaries(List.of(a), "bigPicture", "wordsCount", "expand", "description", "content", "authorId", "authorType",
                "createtime", "updatetime", "status").getJSONObject(0)
                .fluentPut("prideCount", a.getJSONArray("prideUsers").size()).fluentPut("isPride", a.getJSONArray("prideUsers").contains(r.userId()) ? 1 : 0)
                .fluentPut("commentCount", (int) all(store, "articleComments").filter(c -> id.equals(c.getString("articleId"))).count())
                .fluentPut("storeCount", (int) all(store, "articleStores").filter(s -> id.equals(s.getString("articleId"))).count())
                .fluentPut("isStore", stored(store, r.userId(), id) == null ? 0 : 1)
                .fluentPut("authorName", authorName(store, a)).fluentPut("avatar", author == null ? "" : author.getString("avatar"))
                .fluentPut("orgName", author == null ? "" : name(store, "hospitals", "hospitalOrgId", author.getString("hospitalId"), "hospitalOrgName"))
                .fluentPut("commentList", comments(store, server, id, null));
        JSONArray columns = new JSONArray(), icds = new JSONArray();
        for (Object columnId : a.getJSONArray("columnList")) {
            columns.add(new JSONObject().fluentPut("columnId", columnId).fluentPut("columnName", name(store, "articleColumns", "columnId", (String) columnId, "columnName")));
        }
        for (Object icdId : a.getJSONArray("icdList")) {
            icds.add(new JSONObject().fluentPut("icdId", icdId).fluentPut("icdName", name(store, "icds", "icdId", (String) icdId, "icdName")));
        }
        JSONArray others = new JSONArray();
        all(store, "articles").filter(o -> o.getIntValue("type") == 1 && o.getIntValue("status") == 1 && !id.equals(o.getString("articleId"))).forEach(o -> {
            JSONObject by = store.find("doctors", "uid", o.getString("authorId"));
            others.add(new JSONObject().fluentPut("articleId", o.getString("articleId")).fluentPut("title", o.getString("title"))
                    .fluentPut("titlePicture", o.getString("titlePicture")).fluentPut("readCount", o.getIntValue("readCount"))
                    .fluentPut("authorName", by == null ? "" : by.getString("name")).fluentPut("avatar", by == null ? "" : by.getString("avatar")));
        });
        return reply.fluentPut("columnList", columns).fluentPut("icdList", icds).fluentPut("otherList", others);
    }

    /** One page of an article's comments, newest first, after the cursor comment. */
    private static JSONArray comments(Store store, StandinServer server, String articleId, JSONObject at) {
        JSONArray list = new JSONArray();
        after(all(store, "articleComments").filter(c -> c.getString("articleId").equals(articleId)),
                Comparator.comparing((JSONObject c) -> c.getString("createtime")).thenComparing(c -> c.getString("commentId")).reversed(), at)
                .forEach(c -> list.add(comment(store, server, c)));
        return list;
    }

    /** A comment as the app reads it; avatar is a download URL (the app loads it as is). */
    private static JSONObject comment(Store store, StandinServer server, JSONObject c) {
        JSONObject by = store.find("doctors", "uid", c.getString("userId"));
        JSONObject patient = by == null ? patient(store, c.getString("userId")) : null;
        String avatar = by != null ? text(by, "avatar") : text(patient, "avatar");
        return new JSONObject().fluentPut("commentId", c.getString("commentId")).fluentPut("userId", c.getString("userId"))
                .fluentPut("userType", by != null ? 1 : 0).fluentPut("userName", by != null ? by.getString("name") : patient.getString("name"))
                .fluentPut("avatar", fileUrl(server, avatar))
                .fluentPut("createtime", c.getString("createtime")).fluentPut("commentTime", c.getString("createtime"))
                .fluentPut("prideCount", c.getJSONArray("prideUsers").size()).fluentPut("content", c.getString("content"));
    }
}
