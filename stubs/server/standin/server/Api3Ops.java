/*
 * Stand-in for the app's backend server, which can't be had: the operations of com/zenvator/doctor/api3, gradetreat, login, message, message2, prescription and profile.
 * Doctors are shown from the shared doctors, hospitals, rooms and titles with their doctorExperts (specialities)
 * and doctorDetails (services, schedule, praise), a profile's online times being the doctor's weekendInfo as JSON text; friends are the friends records of status "1" either way round
 * ("0" = an application to friendId, "2" = an application ignored); an org's rooms are its members' rooms.
 * Referrals (gradeTreat) have status "0" pending, "1" accepted, "2" refused, with their statusList history.
 * Messages are kept per receiving doctor (sendTo); "received" says whether getUnSendMessageList delivered them and
 * messageReceived acknowledged them. Profile edits are written onto the doctor record (doctorName -> name,
 * doctorTitle -> titleId, other keys as sent; a certification as "authentication", putting the doctor in audit) and
 * its doctorExperts rows; status "8" (in audit) refuses them (IC2103). A report interpretation's reply also joins
 * reportInters (by its healthRecordId). The face-diagnosis addresses are the doctor's hospital and room, then practices.
 */
package standin.server;

import app.util.AuthConstants.AuthMode;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import standin.server.StandinServer.Fail;
import standin.server.StandinServer.Handler;
import standin.server.StandinServer.Req;

class Api3Ops {

    private static final int PAGE = 20;
    private static final String[] MEDICINE_LISTS = {"chinaList", "middleList", "westList"};
    private static final String[] PRESC_NODES = {"chinaNode", "middleNode", "westNode"};

    private final Store store;

    private Api3Ops(Store store) {
        this.store = store;
    }

    static void register(StandinServer server, Store store) {
        Api3Ops o = new Api3Ops(store);
        Map<String, Handler> ops = new LinkedHashMap<>();

        // com/zenvator/doctor/api3
        ops.put("api-web/doctor/search/findDoctorByRoomName", r -> new JSONObject().fluentPut("listDoctor", rows(page(
                o.doctors(r, v -> v.getString("roomName").contains(s(r.pa, "roomName"))), r.pa.getIntValue("curPage"), PAGE),
                "doctorId", "doctorName", "avatar", "hospitalName", "troom:roomName", "doctorTitle:title", "doctorExports:exports")));
        ops.put("api-web/doctor/search/findDoctorByRoomId", r -> new JSONObject().fluentPut("list", rows(o.doctors(r,
                v -> matches(v, "hospitalId", s(r.pa, "hospitalId")) && matches(v, "roomId", s(r.pa, "roomId"))),
                "doctorId", "doctorName", "hospitalName", "roomName", "title", "avatar", "exportDescription:exports")));
        ops.put("api-web/v32/doctor/see/doctorDetail", o::doctorDetail);
        ops.put("DoctorClient/Control.do IDoctorRelationService_findDoctor", r -> {
            JSONObject data = r.pa.getJSONObject("data"), model = data.getJSONObject("model"), page = data.getJSONObject("page");
            List<JSONObject> found = o.doctors(r, v -> matches(v, "roomId", s(model, "roomid"))
                    && v.getString("doctorName").contains(s(model, "docName"))
                    && (s(model, "export").isEmpty() || o.experts(v.getString("doctorId")).stream().anyMatch(e -> s(model, "export").equals(e.getString("icdId")))));
            return new JSONObject().fluentPut("doctorList", rows(page(found, page.getIntValue("curpage"), page.getIntValue("pagesize") > 0 ? page.getIntValue("pagesize") : PAGE),
                    "id:doctorId", "docName:doctorName", "hospital:hospitalName", "troom:roomName", "title", "headSculpture:avatar",
                    "exportDescription:exports", "zzStatus", "hzStatus", "lyStatus"));
        });
        ops.put("api-web/doctor/search/searchDoctorByName", r -> new JSONObject().fluentPut("list", rows(
                o.doctors(r, v -> v.getString("doctorName").contains(s(r.pa, "doctorName"))),
                "doctorName", "roomName", "title", "doctorId", "hospitalName", "avatar", "exportDescription:exports")));
        ops.put("DoctorClient/Control.do IFriendService_findAllFriend", r -> new JSONObject().fluentPut("friends", rows(
                o.doctors(r, v -> o.isFriend(r.userId(), v.getString("doctorId"))), "friendName:doctorName", "troom:roomName",
                "friendId:doctorId", "doctorTitle:title", "doctorExports:exports", "hosName:hospitalName", "pictureName:avatar",
                "zzStatus", "hzStatus", "lyStatus")));
        ops.put("api-web/doctor/search/findHospitalByCity", r -> new JSONObject().fluentPut("list",
                rows(o.all("hospitals", h -> matches(h, "cityId", s(r.pa, "cityId"))), "hospitalOrgId", "hospitalOrgName")));
        ops.put("api-web/doctor/find/hospitallist",
                r -> rows(o.all("hospitals", h -> matches(h, "cityId", s(r.pa, "cityId"))), "hospitalOrgName", "hospitalOrgId"));
        ops.put("BaseClient/Control.do IDoctorExportService_findDistinct", r -> {
            Map<String, JSONObject> icds = new LinkedHashMap<>();
            for (JSONObject e : o.all("doctorExperts", e -> true)) {
                JSONObject icd = icds.computeIfAbsent(e.getString("icdId"), id -> new JSONObject()
                        .fluentPut("doctorcount", 0).fluentPut("icdid", id).fluentPut("icdname", e.getString("icdName")));
                icd.put("doctorcount", icd.getIntValue("doctorcount") + 1);
            }
            return new JSONArray(new ArrayList<>(icds.values()));
        });
        ops.put("api-web/doctor/search/findRoomByHospital", r -> new JSONObject().fluentPut("list",
                rows(o.all("rooms", m -> s(r.pa, "hospitalId").equals(m.getString("roomOrgId"))), "roomOrgId:roomId", "roomOrgName:roomName")));
        ops.put("api-web/doctor/rooms/getSecondRooms", r -> new JSONObject().fluentPut("list", rows(o.all("rooms", m -> true), "roomName", "roomId")));
        ops.put("api-web/doctor/myFriends/dealApply", o::dealApply);
        ops.put("api-web/doctor/myFriends/findApplyList", r -> {
            List<JSONObject> applies = new ArrayList<>();
            for (JSONObject f : o.all("friends", f -> r.userId().equals(f.getString("friendId")) && "0".equals(f.getString("status")))) {
                applies.add(o.view(o.doctor(f.getString("doctorId"))).fluentPut("message", s(f, "applyMessage"))
                        .fluentPut("applyTime", s(f, "applyTime")).fluentPut("messId", s(f, "messId")));
            }
            return new JSONObject().fluentPut("applyList", rows(applies, "IMID", "doctorName", "avatar", "message", "applyTime", "messId", "doctorId"));
        });
        ops.put("api-web/doctor/icd/findIcdListByRoomId", r -> {
            List<JSONObject> icds = new ArrayList<>();
            for (JSONObject i : o.all("icds", i -> matches(i, "roomId", s(r.pa, "roomId")) && i.getString("icdName").contains(s(r.pa, "icdName")))) {
                icds.add(new JSONObject().fluentPut("icdId", i.getString("icdId")).fluentPut("icdName", i.getString("icdName"))
                        .fluentPut("icdNameWithRoom", i.getString("icdName") + "(" + s(store.find("rooms", "roomId", i.getString("roomId")), "roomName") + ")"));
            }
            return new JSONArray(new ArrayList<>(page(icds, r.pa.getIntValue("page"), PAGE)));
        });
        ops.put("DoctorClient/Control.do IDoctorPatientService_addRenames", r -> {
            JSONObject model = r.pa.getJSONObject("data").getJSONObject("model");
            List<JSONObject> mine = o.all("doctorPatients", p -> r.userId().equals(p.getString("doctorId")) && s(model, "patientid").equals(p.getString("patientId")));
            if (mine.isEmpty()) {
                throw new Fail("IB3001", "该患者不是您的患者");
            }
            mine.get(0).put("remark", s(model, "renames"));
            return null;
        });
        ops.put("api-web/doctor/transfer/recommendDoctor", r -> {
            if (o.doctor(s(r.pa, "doctorId")) == null || store.find("patients", "patientId", s(r.pa, "patientId")) == null) {
                throw new Fail("IB3002", "医生或患者不存在");
            }
            store.list("recommendations").add(new JSONObject().fluentPut("recommendId", Store.newId()).fluentPut("fromDoctorId", r.userId())
                    .fluentPut("doctorId", s(r.pa, "doctorId")).fluentPut("patientId", s(r.pa, "patientId")).fluentPut("createTime", Store.now()));
            return null;
        });
        ops.put("api-web/doctor/myFriends/findFriendsList", r -> new JSONObject().fluentPut("friendList", rows(
                o.doctors(r, v -> o.isFriend(r.userId(), v.getString("doctorId"))),
                "doctorName", "roomName", "hospitalName", "doctorId", "title", "exportDescription:exports", "avatar", "IMID")));

        // com/zenvator/doctor/gradetreat
        ops.put("api-web/doctor/myOrg/allOrg", r -> new JSONObject().fluentPut("list", rows(o.myOrgs(r),
                "orgId", "orgFullName", "orgShortName", "orgRealName", "orgLogo", "orgType", "status")));
        // A ward's id is its organisation's id and its room's id joined by "-"; the colleagues are those of the org or of the ward.
        ops.put("api-web/guide/colleague/doctor", r -> {
            String[] ward = s(r.pa, "orgId").split("-", 2);
            List<JSONObject> doctors = o.members(r, ward[0], true);
            doctors.removeIf(v -> ward.length > 1 && !ward[1].equals(v.getString("roomId")));
            return new JSONObject().fluentPut("list", rows(page(doctors, r.pa.getIntValue("currentPage"), PAGE), "doctorId", "doctorName",
                    "avatar", "hospitalName", "roomName", "doctorTitle:title", "doctorExports:exports", "orgId"));
        });
        ops.put("api-web/guide/colleague/org", r -> new JSONObject().fluentPut("list", rows(o.myOrgs(r),
                "orgType", "orgId", "orgFullName", "orgShortName", "orgRealName", "orgLogo", "status", "isOpenRoom")));
        ops.put("api-web/guide/colleague/room", r -> {
            o.myOrg(r, s(r.pa, "hospitalId"));
            List<JSONObject> rooms = o.orgRooms(s(r.pa, "hospitalId"));
            rooms.forEach(m -> m.put("id", s(r.pa, "hospitalId") + "-" + m.getString("roomId")));
            return new JSONObject().fluentPut("list", rows(rooms, "id", "orgRealName:roomName", "status"));
        });
        ops.put("api-web/v38/doctor/disSrv/patientList", r -> new JSONObject().fluentPut("list", rows(before(o.discharged(r), "opTime",
                s(r.pa, "opTime")), "avatar", "patientName", "patientId", "opTime")));
        ops.put("api-web/v33/doctor/gradeTreat/start", o::startReferral);
        ops.put("api-web/v47-2/doctor/getOrgBooks", r -> {
            o.myOrg(r, s(r.pa, "orgId"));
            String today = Store.now().substring(0, 8);
            List<JSONObject> books = new ArrayList<>();
            for (JSONObject b : o.all("orgBooks", b -> s(r.pa, "orgId").equals(b.getString("orgId"))
                    && ("1".equals(s(r.pa, "isAll")) || s(b, "faceTime").compareTo(today) >= 0))) {
                books.add(o.patient(b.getString("patientId")).fluentPutAll(b).fluentPut("cursor", s(b, "createTime") + s(b, "faceTime")));
            }
            String cursor = s(r.pa, "createTime") + s(r.pa, "faceTime");
            return new JSONObject().fluentPut("list", rows(before(books, "cursor", cursor), "id", "patientId", "patientName", "avatar",
                    "apptType", "place", "createTime", "faceTime", "isHour", "fileId", "orgId", "clinicName", "status", "takeStatus"));
        });
        ops.put("api-web/v32/doctor/org/list", r -> new JSONObject().fluentPut("list", rows(o.myOrgs(r), "orgId", "orgShortName", "orgLogo", "peopleCount")));
        ops.put("api-web/doctor/notice/orgNoticeList", r -> {
            JSONObject org = o.myOrg(r, s(r.pa, "orgId"));
            List<JSONObject> notices = newest(o.all("notices", n -> org.getString("orgId").equals(n.getString("orgId"))
                    && matches(n, "type", s(r.pa, "type"))), "createTime");
            notices.replaceAll(n -> new JSONObject().fluentPutAll(n).fluentPut("orgLogo", s(org, "orgLogo")));
            return new JSONObject().fluentPut("noticeList", rows(notices, "createTime", "noticeName", "orgId", "noticeId", "orgLogo", "title", "isDetail"));
        });
        ops.put("api-web/v33/doctor/gradeTreat/orgPlatList", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject org : o.myOrgs(r)) {
                List<JSONObject> plats = o.all("gradePlats", p -> p.getJSONArray("orgIds").contains(org.getString("orgId")));
                if (!plats.isEmpty()) {
                    list.add(new JSONObject().fluentPut("orgId", org.getString("orgId")).fluentPut("orgShortName", org.getString("orgShortName"))
                            .fluentPut("platList", rows(plats, "platId", "platName")));
                }
            }
            return new JSONObject().fluentPut("list", list);
        });
        ops.put("api-web/v33/doctor/gradeTreat/orgRoomList", r -> new JSONObject().fluentPut("list",
                rows(o.orgRooms(s(r.pa, "orgId")), "roomId", "roomName")));
        ops.put("api-web/doctor/disPatient/patientList", r -> new JSONObject().fluentPut("list",
                rows(o.discharged(r), "avatar", "patientName", "patientId")));
        ops.put("api-web/v33/doctor/gradeTreat/pendingList", r -> new JSONObject().fluentPut("list", rows(o.referrals(r,
                f -> "0".equals(f.getString("status")) && o.member(f.getString("recOrgId"), r.userId()) && !r.userId().equals(f.getString("refDoctorId"))),
                "refId", "createTime", "intBookTypeKey", "intBookTypeValue", "patientName", "avatar", "patientId")));
        ops.put("api-web/v33/doctor/gradeTreat/platOrgList", r -> {
            JSONObject plat = o.plat(s(r.pa, "platId"));
            List<JSONObject> orgs = o.all("orgs", g -> plat.getJSONArray("orgIds").contains(g.getString("orgId"))
                    && !g.getString("orgId").equals(s(r.pa, "orgId")) && g.getString("orgShortName").contains(s(r.pa, "orgShortName")));
            return new JSONObject().fluentPut("list", rows(page(orgs, r.pa.getIntValue("curPage"), PAGE), "orgId", "orgShortName", "orgLogo", "orgLevel"));
        });
        ops.put("api-web/v33/doctor/gradeTreat/refDetail", r -> new JSONObject().fluentPut("ref", o.referralDetail(r)));
        ops.put("api-web/v33/doctor/gradeTreat/recRefList", r -> o.referralList(r, f -> !"0".equals(f.getString("status"))
                && o.member(f.getString("recOrgId"), r.userId()) && !r.userId().equals(f.getString("refDoctorId"))));
        ops.put("api-web/v33/doctor/gradeTreat/traRefList", r -> o.referralList(r, f -> r.userId().equals(f.getString("refDoctorId"))));
        ops.put("api-web/v33/doctor/gradeTreat/statusList", r -> new JSONObject().fluentPut("list",
                rows(o.referral(r, false).getJSONArray("statusList").toJavaList(JSONObject.class), "curDesc", "curTime", "refuseDesc")));
        ops.put("api-web/v33/doctor/gradeTreat/refuseRef", r -> {
            JSONObject ref = o.referral(r, true);
            ref.put("refuseDesc", s(r.pa, "refuseDesc"));
            return o.settle(r, ref, "2", "已拒绝");
        });
        ops.put("api-web/v33/doctor/gradeTreat/acceptOutPatRef", r -> {
            JSONObject ref = o.referral(r, true);
            JSONObject doctor = o.colleague(ref, s(r.pa, "doctorId"));
            ref.fluentPut("recDoctorId", s(r.pa, "doctorId")).fluentPut("recBookTypeKey", "10").fluentPut("recBookTypeValue", "门诊");
            return o.settle(r, o.accept(r, ref, doctor), "1", "已接诊");
        });
        ops.put("api-web/v33/doctor/gradeTreat/acceptHosRef", r -> {
            JSONObject ref = o.referral(r, true);
            JSONObject doctor = o.colleague(ref, s(r.pa, "attDoctorId"));
            o.colleague(ref, s(r.pa, "tubDoctorId"));
            ref.fluentPut("attDoctorId", s(r.pa, "attDoctorId")).fluentPut("tubDoctorId", s(r.pa, "tubDoctorId"))
                    .fluentPut("recBookTypeKey", "20").fluentPut("recBookTypeValue", "住院");
            return o.settle(r, o.accept(r, ref, doctor), "1", "已接诊");
        });
        ops.put("api-web/doctor/reportInter/reply", r -> o.reportInter(r, false));
        ops.put("api-web/doctor/reportInter/refuse", r -> o.reportInter(r, true));
        ops.put("api-web/v33/doctor/gradeTreat/roomDoctorList", r -> new JSONObject().fluentPut("list", rows(page(o.members(r, s(r.pa, "orgId"), false)
                        .stream().filter(v -> matches(v, "roomId", s(r.pa, "roomId")) && !v.getString("doctorId").equals(s(r.pa, "doctorId")))
                        .collect(Collectors.toList()), r.pa.getIntValue("curPage"), PAGE),
                "doctorId", "doctorName", "avatar", "hospitalName", "roomName", "doctorTitle:title", "doctorExports:exports")));
        ops.put("api-web/v37/doctor/pkg/list", r -> new JSONObject().fluentPut("list", rows(o.all("servicePackages",
                p -> s(r.pa, "orgId").equals(p.getString("orgId"))), "pkgId", "pkgName", "serviceDays", "price", "serviceList")));
        ops.put("api-web/doctor/specialService/list", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject service : o.all("specialServices", p -> s(r.pa, "orgId").equals(p.getString("orgId")))) {
                list.add(new JSONObject().fluentPut("priceList", service.getJSONArray("priceList"))
                        .fluentPut("service", rows(List.of(service), "validDays", "serviceId", "servicePrice", "serviceName").get(0)));
            }
            return new JSONObject().fluentPut("serviceList", list);
        });
        ops.put("api-web/doctor/specialService/patientList", r -> {
            if (!o.member(s(r.pa, "orgId"), r.userId())) {
                throw new Fail("IBB021", "您已不在该机构");
            }
            if (o.all("specialServices", p -> s(r.pa, "orgId").equals(p.getString("orgId")) && s(r.pa, "serviceId").equals(p.getString("serviceId"))).isEmpty()) {
                throw new Fail("IBB020", "该服务已下架");
            }
            List<JSONObject> patients = new ArrayList<>();
            for (JSONObject p : o.all("specialServicePatients", p -> s(r.pa, "orgId").equals(p.getString("orgId")) && s(r.pa, "serviceId").equals(p.getString("serviceId")))) {
                patients.add(o.patient(p.getString("patientId")).fluentPutAll(p));
            }
            return new JSONObject().fluentPut("list", rows(patients, "startTime", "patientId", "patientName", "endTime", "avatar"));
        });

        // com/zenvator/doctor/message, message2
        ops.put("api-web/doctor/home/msgHome", r -> {
            Map<Integer, JSONObject> latest = new LinkedHashMap<>();
            for (JSONObject m : newest(o.messages(r, m -> true), "createTime")) {
                latest.putIfAbsent(m.getIntValue("msgBiztype"), m);
            }
            return new JSONObject().fluentPut("list", rows(new ArrayList<>(latest.values()), "createTime", "msgDesc", "msgId", "msgBiztype"));
        });
        String[] msgLists = {"1 doctor/referralCommend", "2 doctor/followUp", "3 doctor/consultation", "4 doctor/faceDiagnose",
                "7 doctor/packageService", "8 doctor/system", "20 doctor/reportInter", "21 doctor/specialService", "22 v32/doctor/book",
                "25 doctor/notice", "26 v33/doctor/gradeTreat"};
        for (String msgList : msgLists) {
            int type = Integer.parseInt(msgList.split(" ")[0]);
            ops.put("api-web/" + msgList.split(" ")[1] + "/msgList", r -> {
                List<JSONObject> messages = o.messages(r, m -> m.getIntValue("msgBiztype") == type || (type == 8 && m.getIntValue("msgBiztype") == 11));
                if (type == 4) {  // the face consultations' messages tell each one's last change
                    for (JSONObject face : o.all("faceDiagnoses", f -> r.userId().equals(f.getString("doctorId")))) {
                        messages.add(Api2Ops.faceMessage(store, face));
                    }
                }
                // oldest first: the app keeps one row per patient for face consultations, the one stored last
                messages.sort(Comparator.comparing((JSONObject m) -> s(m, "createTime")));
                return new JSONObject().fluentPut("list", rows(messages,
                        "createBy", "createName", "createTime", "msgId", "msgDesc", "avatar", "patientId", "patientName", "bizId", "msgCode",
                        "msgTitle", "msgContent", "msgBiztype", "msgIsoperat", "sendTo"));
            });
        }
        ops.put("api-web/doctor/facediagnose/faceAddressList", r -> {
            JSONObject me = o.doctor(r.userId());
            List<JSONObject> others = o.all("practices", p -> r.userId().equals(p.getString("doctorId")));
            others.replaceAll(p -> o.practice(p));
            return new JSONObject().fluentPut("firstPractice", o.practice(me)).fluentPut("otherPractice", new JSONArray(new ArrayList<>(others)));
        });
        ops.put("message-controller-web/message/doctor/messageReceived", r -> {
            // The app puts a Java List into its JSON, which may arrive as an array or as its text "[a, b]".
            Object ids = r.pa.get("msgIds");
            List<String> msgIds = ids instanceof JSONArray ? ((JSONArray) ids).toJavaList(String.class)
                    : List.of(String.valueOf(ids).replaceAll("[\\[\\]\" ]", "").split(","));
            o.messages(r, m -> msgIds.contains(m.getString("msgId"))).forEach(m -> m.put("received", true));
            return null;
        });
        ops.put("message-controller-web/message/doctor/getUnSendMessageList", r -> {
            if (!s(r.pa, "doctorId").isEmpty() && !r.userId().equals(s(r.pa, "doctorId"))) {
                throw new Fail("IB0003", "无权查看该医生的消息");
            }
            List<JSONObject> unsent = o.messages(r, m -> !m.getBooleanValue("received"));
            unsent.sort(Comparator.comparing(m -> s(m, "createTime")));
            String[] keys = {"msgId", "createTime", "msgBiztype", "bizId", "msgCode", "createBy", "createName", "msgDesc", "msgContent", "avatar", "msgTitle", "msgIsoperat", "sendTo"};
            return new JSONObject()
                    .fluentPut("noticeMsgs", rows(unsent.stream().filter(m -> !"1".equals(m.getString("msgIsoperat"))).collect(Collectors.toList()), keys))
                    .fluentPut("operMsgs", rows(unsent.stream().filter(m -> "1".equals(m.getString("msgIsoperat"))).collect(Collectors.toList()), keys));
        });

        // com/zenvator/doctor/prescription
        ops.put("api-web/v34/doctor/search/medicine", r -> {
            int type = r.pa.getIntValue("medicineType");
            if (type < 1 || type > 3) {
                throw new Fail("IB9001", "药品类型错误");
            }
            return new JSONObject().fluentPut(MEDICINE_LISTS[type - 1], rows(o.all("medicines", m -> m.getIntValue("medicineType") == type
                    && (s(m, "orgId").isEmpty() || s(m, "orgId").equals(s(r.pa, "orgId")))
                    && (m.getString("medicineName").contains(s(r.pa, "keyWords")) || m.getString("displayName").contains(s(r.pa, "keyWords")))),
                    "id", "displayName", "medicineName", "medicineType", "medicineSort", "otcType", "specification", "packageName", "dosage",
                    "price", "usage", "prescLimit", "isPoison", "unit"));
        });
        ops.put("api-web/v45/doctor/prescription/get", r -> {
            JSONObject presc = o.prescription(r, s(r.pa, "prescriptionId"));
            int type = presc.getIntValue("prescType");
            List<JSONObject> medicines = new ArrayList<>();
            for (JSONObject m : presc.getJSONArray("medicineList").toJavaList(JSONObject.class)) {
                JSONObject stock = store.find("medicines", "id", m.getString("medicineId"));
                medicines.add(new JSONObject().fluentPutAll(m).fluentPut("id", m.getString("medicineId")).fluentPut("conflictsNum", 0)
                        .fluentPut("displayName", stock == null ? s(m, "medicineName") : stock.getString("displayName"))
                        .fluentPut("medicineType", String.valueOf(type)).fluentPut("prescLimit", stock == null ? 0 : stock.get("prescLimit")));
            }
            JSONObject node = rows(List.of(presc), "doctorAdvice", "medicineForm", "prescNum", "dayTimes", "usage").getJSONObject(0)
                    .fluentPut("medicineList", rows(medicines, "displayName", "medicineName", "medicineNum", "price", "medicineType", "id",
                            "package", "specification", "unit", "speciaDesc", "conflictsNum", "prescLimit", "usage"));
            return new JSONObject().fluentPut("prescriptionId", presc.getString("id")).fluentPut("prescType", type).fluentPut(PRESC_NODES[type - 1], node);
        });
        ops.put("api-web/v38/doctor/precription/list", r -> {
            List<JSONObject> list = newest(o.all("prescriptions", p -> r.userId().equals(p.getString("doctorId"))
                    && matches(p, "patientId", s(r.pa, "patientId"))), "createTime");
            int from = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getString("id").equals(s(r.pa, "id"))) {
                    from = i + 1;
                }
            }
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject p : list.subList(from, Math.min(from + PAGE, list.size()))) {
                items.add(new JSONObject().fluentPutAll(p).fluentPut("patientName", o.patient(p.getString("patientId")).getString("patientName"))
                        .fluentPut("medicineName", p.getJSONArray("medicineList").stream().map(m -> ((JSONObject) m).getString("medicineName"))
                                .collect(Collectors.joining("、"))));
            }
            return new JSONObject().fluentPut("precriptionList", rows(items, "id", "patientName", "prescType", "doctorAdvice", "medicineName", "createTime"));
        });
        ops.put("api-web/v45/doctor/prep/view", o::prescriptionPreview);

        // com/zenvator/doctor/profile
        ops.put("api-web/doctor/practice/certification", r -> {
            JSONObject doctor = o.editableDoctor(r);
            doctor.fluentPut("authentication", r.pa.getJSONObject("authentication")).fluentPut("status", "8");
            return new JSONObject().fluentPut("status", "8");
        });
        ops.put("api-web/doctor/base/perfect", r -> {
            JSONObject doctor = o.editableDoctor(r);
            o.updateDoctor(doctor, r.pa.getJSONObject("doctor"));
            o.replaceExperts(r.userId(), r.pa.getJSONArray("export"));
            if ("0".equals(doctor.getString("status"))) {
                doctor.put("status", "1");
            }
            return new JSONObject().fluentPut("status", doctor.getString("status"));
        });
        ops.put("api-web/doctor/base/update", r -> {
            JSONObject doctor = o.editableDoctor(r);
            JSONObject fields = r.pa.getJSONObject("doctor");
            // the birthday comes as "yyyy-MM-dd" (EditBirthdayInfoActivity) and is kept in the store's form
            if (fields != null && fields.containsKey("birthday")) {
                fields.put("birthday", fields.getString("birthday").replace("-", "") + "000000000");
            }
            o.updateDoctor(doctor, fields);
            if (r.pa.containsKey("experts")) {
                o.replaceExperts(r.userId(), JSON.parseArray(r.pa.getString("experts")));
            }
            return null;
        });

        ops.forEach((key, handler) -> server.op("api/" + key, true, AuthMode.NONE, handler));
    }

    // ---- doctors, friends

    private JSONObject doctor(String id) {
        return store.find("doctors", "uid", id);
    }

    private List<JSONObject> experts(String doctorId) {
        return all("doctorExperts", e -> doctorId.equals(e.getString("doctorId")));
    }

    /** One doctor under the keys the lists pick from. */
    private JSONObject view(JSONObject d) {
        String id = d.getString("uid");
        JSONObject detail = store.find("doctorDetails", "doctorId", id);
        String exports = d.containsKey("doctorExports") ? d.getString("doctorExports")
                : experts(id).stream().map(e -> e.getString("icdName")).collect(Collectors.joining(" "));
        return new JSONObject().fluentPut("doctorId", id).fluentPut("doctorName", s(d, "name")).fluentPut("avatar", s(d, "avatar"))
                .fluentPut("hospitalId", s(d, "hospitalId")).fluentPut("hospitalName", s(store.find("hospitals", "hospitalOrgId", s(d, "hospitalId")), "hospitalOrgName"))
                .fluentPut("roomId", s(d, "roomId")).fluentPut("roomName", s(store.find("rooms", "roomId", s(d, "roomId")), "roomName"))
                .fluentPut("title", s(store.find("titles", "titleId", s(d, "titleId")), "titleName")).fluentPut("exports", exports)
                .fluentPut("IMID", s(d, "imid")).fluentPut("zzStatus", s(detail, "zzStatus")).fluentPut("hzStatus", s(detail, "hzStatus"))
                .fluentPut("lyStatus", s(detail, "lyStatus"));
    }

    /** Every other doctor that passes the filter. */
    private List<JSONObject> doctors(Req r, Predicate<JSONObject> filter) {
        return all("doctors", d -> !r.userId().equals(d.getString("uid"))).stream().map(this::view).filter(filter).collect(Collectors.toList());
    }

    private boolean isFriend(String a, String b) {
        return !all("friends", f -> "1".equals(f.getString("status")) && (a.equals(f.getString("doctorId")) && b.equals(f.getString("friendId"))
                || b.equals(f.getString("doctorId")) && a.equals(f.getString("friendId")))).isEmpty();
    }

    private Object doctorDetail(Req r) throws Fail {
        JSONObject d = doctor(s(r.pa, "doctorId"));
        if (d == null) {
            throw new Fail("IB2001", "医生信息不存在");
        }
        JSONObject detail = store.find("doctorDetails", "doctorId", d.getString("uid"));
        detail = detail == null ? new JSONObject() : detail;
        JSONObject v = view(d).fluentPut("doctorDescription", s(d, "doctorDescription"))
                .fluentPut("relation", isFriend(r.userId(), d.getString("uid")) ? "1" : "0").fluentPutAll(detail);
        return new JSONObject()
                .fluentPut("doctor", rows(List.of(v), "doctorName", "hospitalId", "doctorDescription", "avatar", "doctorId", "hospitalName",
                        "secondaryRoomName:roomName", "doctorTitle:title", "doctorExports:exports", "IMId:IMID", "relation", "positive", "moderate", "negative").get(0))
                .fluentPut("service", rows(List.of(detail), "szStatus", "szPrice", "lyStatus", "lyPrice", "mzStatus", "mzPrice", "hzStatus", "hzPrice").get(0))
                .fluentPut("consultationtime", d.containsKey("weekendInfo") ? new JSONObject().fluentPut("weekendInfo", d.getJSONObject("weekendInfo")).toJSONString() : "")
                .fluentPut("depart", detail.containsKey("depart") ? detail.getJSONObject("depart") : new JSONObject());
    }

    /** IB4010: already friends (2002); IB4030: the application was ignored already (2009). */
    private Object dealApply(Req r) throws Fail {
        String applicant = s(r.pa, "friendId");
        List<JSONObject> applies = all("friends", f -> r.userId().equals(f.getString("friendId")) && applicant.equals(f.getString("doctorId"))
                && (s(r.pa, "messId").isEmpty() || s(f, "messId").isEmpty() || s(r.pa, "messId").equals(f.getString("messId"))));
        if (isFriend(r.userId(), applicant)) {
            throw new Fail("IB4010", "你们已经是好友了");
        }
        if (applies.isEmpty()) {
            throw new Fail("IB4001", "好友申请不存在");
        }
        JSONObject apply = applies.stream().filter(f -> "0".equals(f.getString("status"))).findFirst().orElse(applies.get(0));
        if (!"0".equals(apply.getString("status"))) {
            throw new Fail("IB4030", "该申请已忽略");
        }
        apply.put("status", "0".equals(s(r.pa, "isAgree")) ? "1" : "2");
        return null;
    }

    // ---- orgs and referrals

    private List<JSONObject> myOrgs(Req r) {
        List<JSONObject> orgs = new ArrayList<>();
        for (JSONObject g : all("orgs", g -> member(g.getString("orgId"), r.userId()))) {
            orgs.add(new JSONObject().fluentPutAll(g).fluentPut("peopleCount", String.valueOf(g.getJSONArray("members").size())));
        }
        return orgs;
    }

    private boolean member(String orgId, String doctorId) {
        JSONObject org = store.find("orgs", "orgId", orgId);
        return org != null && org.getJSONArray("members").contains(doctorId);
    }

    private JSONObject myOrg(Req r, String orgId) throws Fail {
        if (!member(orgId, r.userId())) {
            throw new Fail("IB6001", "您不是该机构的成员");
        }
        return store.find("orgs", "orgId", orgId);
    }

    /** The org's doctors (with orgId), without or with the caller. */
    private List<JSONObject> members(Req r, String orgId, boolean others) throws Fail {
        JSONObject org = myOrg(r, orgId);
        List<JSONObject> members = new ArrayList<>();
        for (Object id : org.getJSONArray("members")) {
            if (doctor((String) id) != null && !(others && r.userId().equals(id))) {
                members.add(view(doctor((String) id)).fluentPut("orgId", orgId));
            }
        }
        return members;
    }

    private List<JSONObject> orgRooms(String orgId) {
        Map<String, JSONObject> rooms = new LinkedHashMap<>();
        for (JSONObject v : all("doctors", d -> member(orgId, d.getString("uid"))).stream().map(this::view).collect(Collectors.toList())) {
            rooms.putIfAbsent(v.getString("roomId"), new JSONObject().fluentPut("roomId", v.getString("roomId"))
                    .fluentPut("roomName", v.getString("roomName")).fluentPut("status", "1"));
        }
        return new ArrayList<>(rooms.values());
    }

    private List<JSONObject> discharged(Req r) throws Fail {
        myOrg(r, s(r.pa, "orgId"));
        List<JSONObject> patients = new ArrayList<>();
        for (JSONObject p : all("dischargedPatients", p -> s(r.pa, "orgId").equals(p.getString("orgId")))) {
            patients.add(patient(p.getString("patientId")).fluentPut("opTime", p.getString("opTime")));
        }
        return patients;
    }

    private JSONObject patient(String patientId) {
        JSONObject p = store.find("patients", "patientId", patientId);
        return new JSONObject().fluentPut("patientId", patientId).fluentPut("patientName", s(p, "name")).fluentPut("avatar", s(p, "avatar"));
    }

    private JSONObject plat(String platId) throws Fail {
        JSONObject plat = store.find("gradePlats", "platId", platId);
        if (plat == null) {
            throw new Fail("IB7001", "分级诊疗平台不存在");
        }
        return plat;
    }

    private Object startReferral(Req r) throws Fail {
        JSONObject plat = plat(s(r.pa, "platId"));
        String tra = s(r.pa, "traOrgId"), rec = s(r.pa, "recOrgId"), bookType = s(r.pa, "intBookType");
        myOrg(r, tra);
        if (tra.equals(rec) || !plat.getJSONArray("orgIds").contains(tra) || !plat.getJSONArray("orgIds").contains(rec)) {
            throw new Fail("IB7002", "接诊机构不在该平台");
        }
        if (store.find("patients", "patientId", s(r.pa, "patientId")) == null) {
            throw new Fail("IB7003", "患者不存在");
        }
        if (!"10".equals(bookType) && !"20".equals(bookType)) {
            throw new Fail("IB7004", "请选择转诊意向");
        }
        String time = Store.now();
        store.list("referrals").add(new JSONObject().fluentPut("refId", "ref" + Store.newId().substring(0, 8)).fluentPut("platId", plat.getString("platId"))
                .fluentPut("patientId", s(r.pa, "patientId")).fluentPut("traOrgId", tra).fluentPut("recOrgId", rec).fluentPut("refDoctorId", r.userId())
                .fluentPut("sugRoomName", s(r.pa, "sugRoomName")).fluentPut("intBookTypeKey", bookType)
                .fluentPut("intBookTypeValue", "10".equals(bookType) ? "门诊" : "住院").fluentPut("refExplain", s(r.pa, "refExplain"))
                .fluentPut("status", "0").fluentPut("createTime", time)
                .fluentPut("statusList", new JSONArray().fluentAdd(new JSONObject().fluentPut("curDesc", "待接诊").fluentPut("curTime", time).fluentPut("refuseDesc", ""))));
        return null;
    }

    /** The referral of pa.refId that the caller may see; to handle it, it must be pending at one of the caller's orgs. */
    private JSONObject referral(Req r, boolean handle) throws Fail {
        JSONObject ref = store.find("referrals", "refId", s(r.pa, "refId"));
        if (ref == null || !r.userId().equals(ref.getString("refDoctorId")) && !member(ref.getString("recOrgId"), r.userId())
                && !member(ref.getString("traOrgId"), r.userId())) {
            throw new Fail("IB7005", "转诊记录不存在");
        }
        if (handle && (!"0".equals(ref.getString("status")) || !member(ref.getString("recOrgId"), r.userId()))) {
            throw new Fail("IB7006", "该转诊已处理");
        }
        return ref;
    }

    private List<JSONObject> referrals(Req r, Predicate<JSONObject> filter) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : newest(all("referrals", filter), "createTime")) {
            list.add(patient(f.getString("patientId")).fluentPutAll(f).fluentPut("curDesc", last(f).getString("curDesc")));
        }
        return list;
    }

    private Object referralList(Req r, Predicate<JSONObject> filter) {
        return new JSONObject().fluentPut("list", rows(before(referrals(r, filter), "createTime", s(r.pa, "createTime")),
                "refId", "createTime", "patientName", "avatar", "patientId", "status", "curDesc"));
    }

    private static JSONObject last(JSONObject ref) {
        JSONArray history = ref.getJSONArray("statusList");
        return history.getJSONObject(history.size() - 1);
    }

    /** msgCode as the detail screen reads it: 0126070 may be handled by the caller, 0126010 waits, 0126090/0126100 accepted, 0126020 refused. */
    private JSONObject referralDetail(Req r) throws Fail {
        JSONObject ref = referral(r, false);
        JSONObject view = patient(ref.getString("patientId")).fluentPutAll(ref);
        JSONObject patient = store.find("patients", "patientId", ref.getString("patientId"));
        String code = "0".equals(ref.getString("status"))
                ? (member(ref.getString("recOrgId"), r.userId()) && !r.userId().equals(ref.getString("refDoctorId")) ? "0126070" : "0126010")
                : "2".equals(ref.getString("status")) ? "0126020" : "10".equals(ref.getString("recBookTypeKey")) ? "0126090" : "0126100";
        JSONObject recOrg = store.find("orgs", "orgId", ref.getString("recOrgId"));
        view.fluentPut("traOrgShortName", s(store.find("orgs", "orgId", ref.getString("traOrgId")), "orgShortName"))
                .fluentPut("recOrgShortName", s(recOrg, "orgShortName")).fluentPut("recOrgLogo", s(recOrg, "orgLogo"))
                .fluentPut("patientCard", s(patient, "patientCard")).fluentPut("identityCard", s(patient, "identityCard")).fluentPut("medCode", s(patient, "medCode"))
                .fluentPut("msgCode", code).fluentPut("msgDesc", last(ref).getString("curDesc"))
                .fluentPut("curDesc", last(ref).getString("curDesc")).fluentPut("curTime", last(ref).getString("curTime"));
        for (String who : new String[]{"ref", "rec", "att", "tub"}) {
            view.put(who + "DoctorName", s(doctor(s(ref, who + "DoctorId")), "name"));
        }
        return rows(List.of(view), "refId", "platId", "patientId", "patientName", "avatar", "patientCard", "identityCard", "medCode", "traOrgId",
                "traOrgShortName", "recOrgId", "recOrgShortName", "recOrgLogo", "refDoctorId", "refDoctorName", "recDoctorId", "recDoctorName",
                "attDoctorId", "attDoctorName", "tubDoctorId", "tubDoctorName", "recRoomName", "roomId", "sugRoomName", "intBookTypeKey",
                "intBookTypeValue", "recBookTypeKey", "recBookTypeValue", "bookTime", "isHour", "recSuggest", "refExplain", "msgCode", "msgDesc",
                "curDesc", "curTime").getJSONObject(0);
    }

    /** A doctor of the receiving org. */
    private JSONObject colleague(JSONObject ref, String doctorId) throws Fail {
        if (doctor(doctorId) == null || !member(ref.getString("recOrgId"), doctorId)) {
            throw new Fail("IB7007", "接诊医生不在接诊机构");
        }
        return view(doctor(doctorId));
    }

    private JSONObject accept(Req r, JSONObject ref, JSONObject doctor) {
        return ref.fluentPut("recRoomName", doctor.getString("roomName")).fluentPut("roomId", doctor.getString("roomId"))
                .fluentPut("recSuggest", s(r.pa, "recSuggest")).fluentPut("bookTime", s(r.pa, "bookTime")).fluentPut("isHour", s(r.pa, "isHour"));
    }

    private Object settle(Req r, JSONObject ref, String status, String desc) {
        ref.fluentPut("status", status).fluentPut("handleDoctorId", r.userId());
        ref.getJSONArray("statusList").add(new JSONObject().fluentPut("curDesc", desc).fluentPut("curTime", Store.now())
                .fluentPut("refuseDesc", "2".equals(status) ? s(r.pa, "refuseDesc") : ""));
        return null;
    }

    /** IBA030/IBA040: the application timed out; IBA031/IBA041: it was handled already. */
    private Object reportInter(Req r, boolean refuse) throws Fail {
        JSONObject apply = store.find("reportInterApplies", "reportInterId", s(r.pa, "reportInterId"));
        if (apply == null || !r.userId().equals(apply.getString("doctorId")) || !s(r.pa, "patientId").equals(apply.getString("patientId"))) {
            throw new Fail("IBA001", "解读申请不存在");
        }
        if (!"0".equals(apply.getString("status"))) {
            throw new Fail(refuse ? "IBA041" : "IBA031", "该申请已处理");
        }
        if (apply.getLongValue("deadline") < System.currentTimeMillis()) {
            throw new Fail(refuse ? "IBA040" : "IBA030", "该申请已超时");
        }
        apply.fluentPut("status", refuse ? "2" : "1").fluentPut("reportInterTime", Store.now())
                .fluentPut(refuse ? "refuse" : "reportInterContent", s(r.pa, refuse ? "messRefuse" : "content"));
        String patientName = s(store.find("patients", "patientId", apply.getString("patientId")), "name");
        Api2Ops.handled(store, r.userId(), 20, apply.getString("reportInterId"), refuse ? "0000001" : "0000002",
                "您已" + (refuse ? "拒绝" : "接受") + "患者" + patientName + "的报告解读邀请", refuse ? "refuse" : null, apply.getString("refuse"));
        if (!refuse) {  // the reply joins the health record's interpretations
            store.list("reportInters").add(new JSONObject().fluentPut("reportInterId", apply.getString("reportInterId"))
                    .fluentPut("recordId", apply.getString("healthRecordId")).fluentPut("doctorId", r.userId())
                    .fluentPut("reportInterContent", apply.getString("reportInterContent")).fluentPut("reportInterTime", apply.getString("reportInterTime")));
        }
        return null;
    }

    // ---- messages, prescriptions, profile

    /** A place of practice (a doctor record or a practices row): hospital, then room. */
    private JSONObject practice(JSONObject at) {
        return new JSONObject().fluentPut("oneLevelId", s(at, "hospitalId"))
                .fluentPut("oneLevelName", s(store.find("hospitals", "hospitalOrgId", s(at, "hospitalId")), "hospitalOrgName"))
                .fluentPut("secLevelId", s(at, "roomId")).fluentPut("secLevelName", s(store.find("rooms", "roomId", s(at, "roomId")), "roomName"));
    }

    private List<JSONObject> messages(Req r, Predicate<JSONObject> filter) {
        return all("messages", m -> r.userId().equals(m.getString("sendTo")) && filter.test(m));
    }

    private JSONObject prescription(Req r, String id) throws Fail {
        JSONObject presc = store.find("prescriptions", "id", id);
        if (presc == null || !r.userId().equals(presc.getString("doctorId"))) {
            throw new Fail("IB9002", "处方不存在");
        }
        return presc;
    }

    /** The preview page (HTML) of the Chinese-medicine prescriptions sent. */
    private Object prescriptionPreview(Req r) throws Fail {
        JSONObject model = r.pa.getJSONObject("model");
        JSONArray groups = r.pa.getJSONArray("chinaList");
        JSONObject patient = store.find("patients", "patientId", s(model, "patientId"));
        if (patient == null) {
            throw new Fail("IB7003", "患者不存在");
        }
        if (groups == null || groups.isEmpty()) {
            throw new Fail("IB9003", "处方中没有药品");
        }
        StringBuilder html = new StringBuilder("<html><body><h3>处方笺</h3><p>患者：").append(patient.getString("name"))
                .append("</p><p>医生：").append(s(doctor(r.userId()), "name")).append("</p>");
        for (JSONObject group : groups.toJavaList(JSONObject.class)) {
            html.append("<ul>");
            for (JSONObject m : group.getJSONArray("medicineList").toJavaList(JSONObject.class)) {
                html.append("<li>").append(s(m, "medicineName")).append(" ").append(s(m, "medicineNum")).append(s(m, "unit"))
                        .append(" ").append(s(m, "speciaDesc")).append("</li>");
            }
            html.append("</ul><p>共").append(s(group, "prescNum")).append("剂，每日").append(s(group, "dayTimes")).append("次，")
                    .append(s(group, "usage")).append("</p><p>医嘱：").append(s(group, "doctorAdvice")).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** The caller's doctor record, unless it is in audit (IC2103). */
    private JSONObject editableDoctor(Req r) throws Fail {
        JSONObject doctor = doctor(r.userId());
        if (doctor == null) {
            throw new Fail("IB2001", "医生信息不存在");
        }
        if ("8".equals(doctor.getString("status"))) {
            throw new Fail("IC2103", "资料审核中，暂不能修改");
        }
        return doctor;
    }

    private void updateDoctor(JSONObject doctor, JSONObject fields) {
        if (fields != null) {
            fields.forEach((key, value) -> doctor.put("doctorName".equals(key) ? "name" : "doctorTitle".equals(key) ? "titleId" : key, value));
        }
    }

    private void replaceExperts(String doctorId, JSONArray experts) {
        if (experts != null) {
            store.list("doctorExperts").removeIf(e -> doctorId.equals(((JSONObject) e).getString("doctorId")));
            experts.toJavaList(JSONObject.class).forEach(e -> store.list("doctorExperts").add(new JSONObject().fluentPut("doctorId", doctorId)
                    .fluentPut("icdId", e.getString("icdId")).fluentPut("icdName", e.getString("icdName"))));
        }
    }

    // ---- helpers

    private List<JSONObject> all(String name, Predicate<JSONObject> filter) {
        return store.list(name).stream().map(o -> (JSONObject) o).filter(filter).collect(Collectors.toList());
    }

    private static String s(JSONObject o, String key) {
        String value = o == null ? null : o.getString(key);
        return value == null ? "" : value;
    }

    /** An empty wanted value matches everything. */
    private static boolean matches(JSONObject o, String key, String wanted) {
        return wanted.isEmpty() || wanted.equals(o.getString(key));
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> page(List<JSONObject> items, int curpage, int pagesize) {
        return (List<JSONObject>) (List<?>) Store.page(items, curpage, pagesize);
    }

    private static List<JSONObject> newest(List<JSONObject> items, String key) {
        items.sort(Comparator.comparing((JSONObject o) -> s(o, key)).reversed());
        return items;
    }

    /** One page of the items, newest first, that come after the cursor (an empty cursor = from the start). */
    private static List<JSONObject> before(List<JSONObject> items, String key, String cursor) {
        return newest(items, key).stream().filter(o -> cursor.isEmpty() || s(o, key).compareTo(cursor) < 0).limit(PAGE).collect(Collectors.toList());
    }

    /** The items under the given keys, "out:in" renaming; missing values are "". */
    private static JSONArray rows(List<JSONObject> items, String... keys) {
        JSONArray rows = new JSONArray();
        for (JSONObject item : items) {
            JSONObject row = new JSONObject(true);
            for (String key : keys) {
                Object value = item.get(key.substring(key.indexOf(':') + 1));
                row.put(key.split(":")[0], value == null ? "" : value);
            }
            rows.add(row);
        }
        return rows;
    }

}
