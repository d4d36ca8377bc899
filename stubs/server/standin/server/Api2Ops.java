/*
 * Stand-in for the app's backend server, which can't be had: the operations of com/zenvator/doctor/api2
 * (follow-ups, consultations, face consultations, leave messages, health records, patients, chat dialogs).
 * Times are "yyyyMMddHHmmssSSS" text in Asia/Shanghai; expireTime is epoch milliseconds.
 * Collections: followUps (status "0" applied, "1" in progress, "2" completed, "3" refused),
 * consultations (members[].status "0" invited, "1" accepted, "2" refused, "3" done),
 * chatDialogs (per doctor and patient: status 1 = open; type 1 follow-up, 3 consultation, 5 triage,
 * 6 help; a chat with a doctor is type 4), faceDiagnoses (applications: status "0" applied, "1" accepted,
 * "2" arranged, "3" refused; an arranged visit is also an orgBooks booking of apptType 0), leaveMessages,
 * healthRecords, recordApprovals, reportInters (past interpretations, shaped as the reportInterApplies
 * whose status "1" are interpretations too), healthInfos, specialRecords, patientMessages, packageApplies
 * (status "0" open, "1" agreed, "2" refused), patientVips. doctorPatients' group is the patient's relation;
 * consultation prices are doctorDetails' hzStatus/hzPrice; completed follow-ups add to prescriptions.
 */
package standin.server;

import app.util.AuthConstants.AuthMode;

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
import standin.server.StandinServer.Req;

class Api2Ops {

    private static final String AW = "api/api-web/";
    private static final String CD = "api/DoctorClient/Control.do ";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    static void register(StandinServer server, Store store) {
        // Follow-ups
        server.op(CD + "IFollowUpService_acceptFollowUp", true, AuthMode.NONE, r -> replyFollowUp(store, r, true));
        server.op(CD + "IFollowUpService_sendRefuseMsg", true, AuthMode.NONE, r -> replyFollowUp(store, r, false));
        server.op(CD + "IFollowUpService_validFollowUp", true, AuthMode.NONE, r -> {
            JSONObject model = data(r).getJSONObject("model");
            JSONObject followUp = openFollowUp(store, r, model.getString("id"), model.getString("patientId"));
            // "11": a referral of the patient is pending; "21": a consultation of the follow-up is open.
            boolean referral = first(store, "referrals", f -> followUp.getString("patientId").equals(f.getString("patientId"))
                    && "0".equals(f.getString("status"))) != null;
            return new JSONObject().fluentPut("type", referral ? "11" : openConsult(store, followUp.getString("followUpId")) ? "21" : "0");
        });
        server.op(AW + "v38/doctor/followup/initComplete", true, AuthMode.NONE, r -> {
            JSONObject followUp = first(store, "followUps", f -> r.userId().equals(f.getString("doctorId"))
                    && "1".equals(f.getString("status")) && f.getString("patientId").equals(r.pa.getString("patientId")));
            if (followUp == null) {
                throw new Fail("IB6002", "没有进行中的随诊");
            }
            JSONObject patient = patient(store, followUp.getString("patientId"));
            JSONObject link = link(store, r.userId(), patient.getString("patientId"));
            JSONArray consults = new JSONArray();
            for (JSONObject consult : all(store, "consultations", c -> followUp.getString("followUpId").equals(c.getString("followupId")))) {
                for (Object member : consult.getJSONArray("members")) {
                    consults.add(new JSONObject().fluentPut("doctorName", doctorName(store, ((JSONObject) member).getString("doctorId")))
                            .fluentPut("suggestion", ((JSONObject) member).getString("suggestion")));
                }
            }
            return new JSONObject().fluentPut("patient", new JSONObject().fluentPut("id", patient.getString("patientId"))
                            .fluentPut("name", patient.getString("name")).fluentPut("avatar", patient.getString("avatar"))
                            .fluentPut("relation", link == null ? "" : link.getString("group")).fluentPut("attention", link == null ? "0" : "1"))
                    .fluentPut("followup", new JSONObject().fluentPut("followupName", followUp.getString("followupName"))
                            .fluentPut("followupTime", followUp.getString("startTime")).fluentPut("orgId", followUp.getString("orgId"))
                            .fluentPut("isCommitPrescription", followUp.getString("isCommitPrescription")))
                    .fluentPut("consulationList", consults);
        });
        server.op(AW + "v45/doctor/followup/doComplete", true, AuthMode.NONE, r -> {
            JSONObject model = r.pa.getJSONObject("model");
            JSONObject followUp = openFollowUp(store, r, model.getString("id"), model.getString("patientId"));
            JSONArray prescriptions = new JSONArray();
            for (String key : new String[]{"chinaList", "middleList", "westList"}) {
                prescriptions.addAll(r.pa.getJSONArray(key) == null ? new JSONArray() : r.pa.getJSONArray(key));
            }
            if (!prescriptions.isEmpty() && !"1".equals(followUp.getString("isCommitPrescription"))) {
                throw new Fail("IB6004", "该随诊不能开具处方");
            }
            for (Object prescription : prescriptions) {
                store.list("prescriptions").add(((JSONObject) prescription).fluentPut("id", "pr" + Store.newId().substring(0, 8))
                        .fluentPut("doctorId", r.userId()).fluentPut("patientId", followUp.getString("patientId"))
                        .fluentPut("followUpId", followUp.getString("followUpId")).fluentPut("createTime", Store.now()));
            }
            followUp.fluentPut("status", "2").fluentPut("endTime", Store.now()).fluentPut("suggestion", model.getString("suggestion"))
                    .fluentPut("patientEva", model.getIntValue("patientEva")).fluentPut("havePresc", prescriptions.isEmpty() ? 0 : 1);
            closeDialog(store, r.userId(), followUp.getString("patientId"), 1, followUp.getString("followUpId"));
            return null;
        });
        server.op(AW + "v39/doctor/healthInfo/followUp/list", true, AuthMode.NONE,
                r -> new JSONObject().fluentPut("followUpList", followUps(store, patient(store, r.pa.getString("patientId")), Integer.MAX_VALUE)));

        // Consultations: the logged-in doctor starts them for an open follow-up, or is invited to them
        server.op(CD + "IConsulationService_judgeStartConsulation", true, AuthMode.NONE, r -> {
            JSONObject data = data(r);
            checkConsultStart(store, r, data.getJSONObject("followUp").getString("id"), data.getJSONObject("model").getString("id"));
            return null;
        });
        server.op(CD + "IConsulationService_findConsulationZZPrice", true, AuthMode.NONE, r -> {
            JSONArray prices = new JSONArray();
            for (Object item : data(r).getJSONArray("list")) {
                String doctorId = ((JSONObject) item).getString("id");
                JSONObject price = store.find("doctorDetails", "doctorId", doctorId);
                if (price == null || !"1".equals(price.getString("hzStatus"))) {
                    throw new Fail("IB3005", "该医生未开通会诊服务");
                }
                prices.add(new JSONObject().fluentPut("doctorName", doctorName(store, doctorId)).fluentPut("doctorid", doctorId)
                        .fluentPut("hzPrice", price.getString("hzPrice")));
            }
            return prices;
        });
        server.op(CD + "IConsulationService_addConsulation", true, AuthMode.NONE, r -> {
            JSONObject model = data(r).getJSONObject("model");
            JSONObject followUp = checkConsultStart(store, r, model.getString("followupId"), model.getString("patientId"));
            JSONArray members = new JSONArray();
            for (Object item : data(r).getJSONArray("list")) {
                String doctorId = ((JSONObject) item).getString("id");
                if (store.find("doctors", "uid", doctorId) == null || doctorId.equals(r.userId())) {
                    throw new Fail("IB3005", "会诊医生不存在");
                }
                members.add(new JSONObject().fluentPut("doctorId", doctorId).fluentPut("total", ((JSONObject) item).getString("total"))
                        .fluentPut("status", "0").fluentPut("suggestion", "").fluentPut("messRefuse", ""));
            }
            if (members.isEmpty()) {
                throw new Fail("IB3004", "请选择会诊医生");
            }
            store.list("consultations").add(new JSONObject().fluentPut("id", "c" + Store.newId().substring(0, 8))
                    .fluentPut("followupId", followUp.getString("followUpId")).fluentPut("doctorId", r.userId())
                    .fluentPut("patientId", followUp.getString("patientId")).fluentPut("description", model.getString("description"))
                    .fluentPut("createTime", Store.now()).fluentPut("expireTime", System.currentTimeMillis() + DAY).fluentPut("members", members));
            return null;
        });
        server.op(CD + "IConsulationService_updateConsulStatus", true, AuthMode.NONE, r -> {
            JSONObject consult = consult(store, r);
            invited(consult, r).put("status", "1");
            handled(store, r.userId(), 3, consult.getString("id"), "0000002", "您已接受会诊邀请", null, null);
            JSONObject followUp = store.find("followUps", "followUpId", consult.getString("followupId"));
            openDialog(store, r.userId(), consult.getString("patientId"), 3, consult.getString("id"),
                    followUp == null ? "" : followUp.getString("orgId"));
            return null;
        });
        server.op(CD + "IConsulationService_doctorRefuseConsultation", true, AuthMode.NONE, r -> {
            JSONObject consult = consult(store, r);
            invited(consult, r).fluentPut("status", "2").fluentPut("messRefuse", data(r).getJSONObject("doctorMessage").getString("messRefuse"));
            handled(store, r.userId(), 3, consult.getString("id"), "0000001", "您已拒绝会诊邀请", "refuseContent", member(consult, r).getString("messRefuse"));
            return null;
        });
        server.op(CD + "IConsulationService_replyConsultation", true, AuthMode.NONE, r -> {
            JSONObject consult = consult(store, r);
            JSONObject member = member(consult, r);
            if (!"0".equals(member.getString("status")) && !"1".equals(member.getString("status"))) {
                throw new Fail("102", "会诊已处理");
            }
            member.fluentPut("status", "3").fluentPut("suggestion", data(r).getJSONObject("model").getString("suggestion"));
            handled(store, r.userId(), 3, consult.getString("id"), "0000003", "您已回复会诊意见", "replyContent", member.getString("suggestion"));
            closeDialog(store, r.userId(), consult.getString("patientId"), 3, consult.getString("id"));
            return null;
        });
        server.op(CD + "IConsulationService_CompleteConsultation", true, AuthMode.NONE, r -> {
            JSONObject consult = consult(store, r);
            JSONObject member = member(consult, r);
            if (!"1".equals(member.getString("status"))) {
                throw new Fail("102", "会诊未接受或已处理");
            }
            member.fluentPut("status", "3").fluentPut("suggestion", data(r).getJSONObject("model").getString("suggestion"));
            closeDialog(store, r.userId(), consult.getString("patientId"), 3, consult.getString("id"));
            return null;
        });

        // Chat dialogs
        server.op(AW + "v41/doctor/chat/dialog", true, AuthMode.NONE, r -> {
            JSONObject patient = store.find("patients", "imid", r.pa.getString("IMID"));
            if (patient == null) {
                JSONObject doctor = store.find("doctors", "imid", r.pa.getString("IMID"));
                if (doctor == null) {
                    throw new Fail("IB6101", "会话不存在");
                }
                return dialogJson(store, null, 4, doctor.getString("name"), doctor.getString("uid"));
            }
            JSONObject dialog = dialog(store, r.userId(), patient.getString("patientId"));
            return dialogJson(store, dialog, 0, patient.getString("name"), patient.getString("patientId"));
        });
        server.op(AW + "v41/doctor/followup/consultingList", true, AuthMode.NONE, r -> {
            JSONArray list = new JSONArray();
            for (JSONObject dialog : all(store, "chatDialogs", d -> r.userId().equals(d.getString("doctorId")) && d.getIntValue("status") == 1)) {
                JSONObject patient = patient(store, dialog.getString("patientId"));
                list.add(dialogJson(store, dialog, 0, patient.getString("name"), patient.getString("patientId"))
                        .fluentPut("IMID", patient.getString("imid")).fluentPut("avatar", patient.getString("avatar")));
            }
            for (JSONObject friend : all(store, "friends", f -> "1".equals(f.getString("status"))
                    && (r.userId().equals(f.getString("doctorId")) || r.userId().equals(f.getString("friendId"))))) {
                JSONObject doctor = store.find("doctors", "uid",
                        r.userId().equals(friend.getString("doctorId")) ? friend.getString("friendId") : friend.getString("doctorId"));
                list.add(dialogJson(store, null, 4, doctor.getString("name"), doctor.getString("uid"))
                        .fluentPut("IMID", doctor.getString("imid")).fluentPut("avatar", doctor.getString("avatar")));
            }
            return new JSONObject().fluentPut("list", list);
        });
        server.op(AW + "v47-2/doctor/chat/disPatientList", true, AuthMode.NONE, r -> {
            // The patients among the chats whose service with this doctor (in that org) has stopped.
            JSONArray list = new JSONArray();
            for (Object item : r.pa.getJSONArray("IMIDList")) {
                JSONObject query = (JSONObject) item;
                JSONObject patient = store.find("patients", "imid", query.getString("IMID"));
                JSONObject dialog = patient == null ? null : dialog(store, r.userId(), patient.getString("patientId"));
                if (patient != null && (dialog == null || dialog.getIntValue("status") != 1
                        || !blank(query.getString("orgId")) && !query.getString("orgId").equals(dialog.getString("orgId")))) {
                    list.add(query.getString("IMID"));
                }
            }
            return new JSONObject().fluentPut("list", list);
        });
        server.op(AW + "v34/doctor/triageGuide/complete", true, AuthMode.NONE, r -> {
            if (!closeDialog(store, r.userId(), r.pa.getString("patientId"), 5, null)) {
                throw new Fail("IB7520", "导医已结束");
            }
            return null;
        });
        server.op(AW + "v34/doctor/help/complete", true, AuthMode.NONE, r -> {
            if (!closeDialog(store, r.userId(), r.pa.getString("patientId"), 6, null)) {
                throw new Fail("IB7620", "呼叫已结束");
            }
            return null;
        });

        // Face consultations
        server.op(AW + "facediagnose/doctor/calendar", true, AuthMode.NONE, r -> {
            Map<String, int[]> days = new LinkedHashMap<>();
            // The doctor's bookings that stand (orgBooks status not "0"), counted per day and period.
            for (JSONObject book : all(store, "orgBooks", b -> r.userId().equals(b.getString("doctorId")) && !"0".equals(b.getString("status")))) {
                String time = book.getString("faceTime");
                int hour = Integer.parseInt(time.substring(8, 10));
                days.computeIfAbsent(time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8),
                        k -> new int[3])[hour < 12 ? 0 : hour < 17 ? 1 : 2]++;
            }
            JSONObject calendar = new JSONObject();
            days.forEach((day, n) -> calendar.put(day, n[0] + "," + n[1] + "," + n[2]));
            return new JSONObject().fluentPut("calendar", calendar);
        });
        server.op(AW + "facediagnose/doctor/canStart", true, AuthMode.NONE, r -> {
            checkNoOpenFace(store, r, patient(store, r.pa.getString("patientId")).getString("patientId"));
            return null;
        });
        server.op(AW + "facediagnose/doctor/accept", true, AuthMode.NONE, r -> {
            JSONObject face = face(store, r, r.pa.getString("messageId"));
            if (!"0".equals(face.getString("status"))) {
                throw new Fail("IB7451", "该门诊申请已被处理");
            }
            if (face.getLongValue("expireTime") < System.currentTimeMillis()) {
                throw new Fail("IB7450", "门诊申请已超时");
            }
            face.fluentPut("status", "1").fluentPut("createTime", Store.now());
            return null;
        });
        server.op(AW + "facediagnose/doctor/refuse", true, AuthMode.NONE, r -> {
            JSONObject face = face(store, r, r.pa.getString("messageId"));
            if (!"0".equals(face.getString("status")) && !"1".equals(face.getString("status"))) {
                throw new Fail("IB7441", "该门诊申请已被处理");
            }
            if (face.getLongValue("expireTime") < System.currentTimeMillis()) {
                throw new Fail("IB7440", "门诊申请已超时");
            }
            face.fluentPut("status", "3").fluentPut("refuse", r.pa.getString("messRefuse")).fluentPut("createTime", Store.now());
            return null;
        });
        server.op(AW + "v32/facediagnose/doctor/doSave", true, AuthMode.NONE, r -> {
            JSONObject model = r.pa.getJSONObject("model");
            JSONObject message = r.pa.getJSONObject("message");
            JSONObject face;
            if (model.getString("faceTime").compareTo(Store.now()) <= 0) {
                throw new Fail("IB7462", "看诊时间已过");
            }
            if (message != null) {
                face = face(store, r, message.getString("id"));
                if (!"0".equals(face.getString("status")) && !"1".equals(face.getString("status"))) {
                    throw new Fail("IB7461", "该门诊申请已被处理");
                }
                if (face.getLongValue("expireTime") < System.currentTimeMillis()) {
                    throw new Fail("IB7460", "门诊申请已超时");
                }
            } else {
                checkNoOpenFace(store, r, patient(store, model.getString("patientId")).getString("patientId"));
                face = new JSONObject().fluentPut("id", "fd" + Store.newId().substring(0, 8)).fluentPut("doctorId", r.userId())
                        .fluentPut("patientId", model.getString("patientId")).fluentPut("bookType", 2)
                        .fluentPut("msgId", "m" + Store.newId().substring(0, 8)).fluentPut("applyTime", Store.now())
                        .fluentPut("expireTime", System.currentTimeMillis() + DAY);
                store.list("faceDiagnoses").add(face);
            }
            face.fluentPut("status", "2").fluentPut("faceTime", model.getString("faceTime")).fluentPut("isHour", model.getString("isHour"))
                    .fluentPut("address", model.getString("address")).fluentPut("remark", model.getString("remark"))
                    .fluentPut("selectOrgId", model.getString("selectOrgId")).fluentPut("createTime", Store.now());
            store.list("orgBooks").add(new JSONObject().fluentPut("id", face.getString("id")).fluentPut("orgId", blank(model.getString("selectOrgId")) ? "" : model.getString("selectOrgId"))
                    .fluentPut("doctorId", r.userId()).fluentPut("patientId", face.getString("patientId")).fluentPut("apptType", 0)
                    .fluentPut("place", model.getString("address")).fluentPut("createTime", Store.now()).fluentPut("faceTime", model.getString("faceTime"))
                    .fluentPut("isHour", model.getString("isHour")).fluentPut("clinicName", "").fluentPut("status", "1").fluentPut("takeStatus", 0)
                    .fluentPut("remark", model.getString("remark")).fluentPut("familyName", ""));
            return new JSONObject().fluentPut("faceDiagnose", new JSONObject().fluentPut("id", face.getString("id"))
                    .fluentPut("patientId", face.getString("patientId")).fluentPut("patientName", patient(store, face.getString("patientId")).getString("name"))
                    .fluentPut("bookType", face.getIntValue("bookType")));
        });
        server.op(AW + "doctor/faceDiagnose/msgNew", true, AuthMode.NONE, r -> {
            List<JSONObject> faces = all(store, "faceDiagnoses", f -> r.userId().equals(f.getString("doctorId"))
                    && f.getString("patientId").equals(r.pa.getString("patientId")));
            faces.sort(Comparator.comparing((JSONObject f) -> f.getString("createTime")).reversed());
            return faces.isEmpty() ? null : new JSONObject().fluentPut("faceDiagnose", faceMessage(store, faces.get(0)));
        });

        // Leave messages
        server.op(AW + "doctor/leavemessage/firstLevelList", true, AuthMode.NONE, r -> {
            Map<String, JSONObject> latest = new LinkedHashMap<>();
            for (JSONObject message : sorted(all(store, "leaveMessages", m -> r.userId().equals(m.getString("doctorId"))), "leaveTime")) {
                latest.putIfAbsent(message.getString("patientId"), message);
            }
            JSONArray list = new JSONArray();
            for (JSONObject message : latest.values()) {
                JSONObject patient = patient(store, message.getString("patientId"));
                list.add(new JSONObject().fluentPut("avatar", patient.getString("avatar")).fluentPut("patientId", patient.getString("patientId"))
                        .fluentPut("patientName", patient.getString("name")).fluentPut("content", message.getString("content"))
                        .fluentPut("replyTime", message.getString("replyTime")).fluentPut("leaveTime", message.getString("leaveTime")));
            }
            return new JSONObject().fluentPut("list", list);
        });
        server.op(AW + "leavemessage/doctor/second-level-list", true, AuthMode.NONE, r -> {
            JSONObject patient = patient(store, r.pa.getString("patientId"));
            JSONArray list = new JSONArray();
            for (JSONObject message : after(sorted(all(store, "leaveMessages", m -> r.userId().equals(m.getString("doctorId"))
                    && patient.getString("patientId").equals(m.getString("patientId"))), "leaveTime"), "id", r.pa.getString("id"), 10)) {
                list.add(leaveMessage(message).fluentPut("id", message.getString("id")).fluentPut("patientId", patient.getString("patientId"))
                        .fluentPut("patientName", patient.getString("name")).fluentPut("avatar", patient.getString("avatar"))
                        .fluentPut("content", message.getString("content")).fluentPut("leavePicture", message.getString("leavePicture"))
                        .fluentPut("thumbnailPicture", message.getString("thumbnailPicture")));
            }
            return new JSONObject().fluentPut("list", list);
        });
        server.op(AW + "leavemessage/doctor/reply", true, AuthMode.NONE, r -> {
            JSONObject message = store.find("leaveMessages", "id", r.pa.getString("id"));
            if (message == null || !r.userId().equals(message.getString("doctorId")) || !message.getString("patientId").equals(r.pa.getString("patientId"))) {
                throw new Fail("IB7911", "留言不存在");
            }
            if (!blank(message.getString("replyContent"))) {
                throw new Fail("IB7913", "该留言已回复");
            }
            if (message.getLongValue("expireTime") < System.currentTimeMillis()) {
                throw new Fail("IB7912", "留言已超时");
            }
            message.fluentPut("replyContent", r.pa.getString("content")).fluentPut("replyTime", Store.now());
            return leaveMessage(message);
        });

        // Health records
        server.op(AW + "v39/doctor/healthInfo/home", true, AuthMode.NONE, r -> {
            JSONObject patient = patient(store, r.pa.getString("patientId"));
            JSONArray records = new JSONArray();
            for (JSONObject record : records(store, patient.getString("patientId"), 5).stream().limit(3).collect(Collectors.toList())) {
                records.add(recordJson(record).fluentPut("havePic", record.getJSONArray("pics").isEmpty() ? 0 : 1));
            }
            return new JSONObject().fluentPut("patient", new JSONObject().fluentPut("patientId", patient.getString("patientId"))
                            .fluentPut("patientName", patient.getString("name")).fluentPut("sex", patient.getString("sex"))
                            .fluentPut("age", patient.getString("age")).fluentPut("avatar", patient.getString("avatar")))
                    .fluentPut("followUpList", followUps(store, patient, 3)).fluentPut("recordList", records);
        });
        server.op(AW + "v39/doctor/healthInfo/list", true, AuthMode.NONE, r -> {
            JSONArray files = new JSONArray();
            for (JSONObject record : after(records(store, r.pa.getString("patientId"), r.pa.getIntValue("type")), "recordId", r.pa.getString("recordId"), 20)) {
                files.add(recordJson(record).fluentPut("havePic", record.getJSONArray("pics").isEmpty() ? "0" : "1"));
            }
            return new JSONObject().fluentPut("fileList", files);
        });
        server.op(AW + "v41/doctor/healthInfo/findById", true, AuthMode.NONE, r -> {
            JSONObject record = record(store, r.pa.getString("recordId"), r.pa.getString("patientId"), "IBA060");
            List<JSONObject> mine = sorted(all(store, "recordApprovals", a -> record.getString("recordId").equals(a.getString("recordId"))
                    && r.userId().equals(a.getString("doctorId"))), "createTime");
            return new JSONObject().fluentPut("medicalPicList", record.getJSONArray("pics"))
                    .fluentPut("record", recordJson(record).fluentPut("description", record.getString("description"))
                            .fluentPut("reportCount", String.valueOf(inters(store, record).size()))
                            .fluentPut("approvaId", mine.isEmpty() ? "" : mine.get(0).getString("approvaId"))
                            .fluentPut("approvaContent", mine.isEmpty() ? "" : mine.get(0).getString("approvaContent")));
        });
        server.op(AW + "v34/doctor/healthInfo/approvaList", true, AuthMode.NONE, r -> {
            JSONObject record = record(store, r.pa.getString("healthRecordId"), r.pa.getString("patientId"), "IBA060");
            JSONArray list = new JSONArray();
            for (JSONObject approval : after(sorted(all(store, "recordApprovals", a -> record.getString("recordId").equals(a.getString("recordId"))),
                    "createTime"), "approvaId", r.pa.getString("approvaId"), 20)) {
                list.add(new JSONObject().fluentPut("approvaContent", approval.getString("approvaContent"))
                        .fluentPut("approvaId", approval.getString("approvaId")).fluentPut("doctorId", approval.getString("doctorId"))
                        .fluentPut("doctorName", doctorName(store, approval.getString("doctorId"))));
            }
            return new JSONObject().fluentPut("approvalList", list);
        });
        server.op(CD + "IRecorderDiagnoseService_add", true, AuthMode.NONE, r -> {
            // model.id names one of this doctor's approvals to change; else model.fileId is the record to add one to.
            JSONObject model = data(r).getJSONObject("model");
            String patientId = data(r).getJSONObject("patient").getString("id");
            JSONObject approval = blank(model.getString("id")) ? null : store.find("recordApprovals", "approvaId", model.getString("id"));
            if (!blank(model.getString("id")) && (approval == null || !r.userId().equals(approval.getString("doctorId")))) {
                throw new Fail("IB8102", "批注不存在");
            }
            JSONObject record = record(store, approval != null ? approval.getString("recordId") : model.getString("fileId"), patientId, "01");
            if (approval == null) {
                approval = new JSONObject().fluentPut("approvaId", "a" + Store.newId().substring(0, 8)).fluentPut("recordId", record.getString("recordId"))
                        .fluentPut("patientId", patientId).fluentPut("doctorId", r.userId());
                store.list("recordApprovals").add(approval);
            }
            approval.fluentPut("approvaContent", model.getString("content")).fluentPut("createTime", Store.now());
            return null;
        });
        server.op(AW + "v34/doctor/reportInter/list", true, AuthMode.NONE, r -> {
            JSONObject record = record(store, r.pa.getString("healthRecordId"), r.pa.getString("patientId"), "IBA090");
            JSONArray list = new JSONArray();
            for (JSONObject inter : after(sorted(inters(store, record), "reportInterTime"), "reportInterId", r.pa.getString("reportInterId"), 20)) {
                JSONObject doctor = store.find("doctors", "uid", inter.getString("doctorId"));
                JSONObject hospital = store.find("hospitals", "hospitalOrgId", doctor.getString("hospitalId"));
                JSONObject room = store.find("rooms", "roomId", doctor.getString("roomId"));
                JSONObject title = store.find("titles", "titleId", doctor.getString("titleId"));
                list.add(new JSONObject().fluentPut("reportInterId", inter.getString("reportInterId")).fluentPut("avatar", doctor.getString("avatar"))
                        .fluentPut("doctorName", doctor.getString("name")).fluentPut("doctorId", doctor.getString("uid"))
                        .fluentPut("hospitalName", hospital == null ? "" : hospital.getString("hospitalOrgName"))
                        .fluentPut("roomName", room == null ? "" : room.getString("roomName"))
                        .fluentPut("doctorTitle", title == null ? "" : title.getString("titleName"))
                        .fluentPut("doctorExports", doctor.containsKey("doctorExports") ? doctor.getString("doctorExports")
                                : all(store, "doctorExperts", e -> doctor.getString("uid").equals(e.getString("doctorId"))).stream()
                                        .map(e -> e.getString("icdName")).collect(Collectors.joining(" ")))
                        .fluentPut("reportInterContent", inter.getString("reportInterContent"))
                        .fluentPut("reportInterTime", inter.getString("reportInterTime")));
            }
            return new JSONObject().fluentPut("list", list);
        });
        server.op(AW + "v39/doctor/reportInter/allList", true, AuthMode.NONE, r -> {
            // The patient's records that have interpretations, latest interpretation (opTime) first, before the opTime cursor.
            List<JSONObject> read = new ArrayList<>();
            for (JSONObject record : records(store, patient(store, r.pa.getString("patientId")).getString("patientId"), 5)) {
                String opTime = inters(store, record).stream().map(i -> i.getString("reportInterTime")).max(String::compareTo).orElse(null);
                if (opTime != null && (blank(r.pa.getString("opTime")) || opTime.compareTo(r.pa.getString("opTime")) < 0)) {
                    read.add(recordJson(record).fluentPut("opTime", opTime).fluentPut("havePic", record.getJSONArray("pics").isEmpty() ? "0" : "1"));
                }
            }
            return new JSONObject().fluentPut("list", Store.page(sorted(read, "opTime"), 1, 20));
        });
        server.op(AW + "v39/doctor/healthInfo/patient/info", true, AuthMode.NONE, r -> {
            JSONObject patient = patient(store, r.pa.getString("patientId"));
            JSONObject info = store.find("healthInfos", "patientId", patient.getString("patientId"));
            JSONObject reply = new JSONObject().fluentPut("age", patient.getString("age")).fluentPut("sex", patient.getString("sex"));
            for (String key : new String[]{"currentResult", "drugAllergy", "isMarry", "height", "weight", "birthAddress",
                    "obstericalHistory", "familyHistory", "pastHistory", "persionHistory"}) {
                reply.put(key, info == null || info.getString(key) == null ? "" : info.getString(key));
            }
            return reply;
        });

        // Patients
        server.op(AW + "v40/doctor/user/isPatient", true, AuthMode.NONE,
                r -> link(store, r.userId(), r.pa.getString("relPatientId")) == null ? "0" : "1");
        server.op(AW + "doctor/patient/simpleInfo", true, AuthMode.NONE, r -> {
            JSONObject patient = patient(store, r.pa.getString("patientId"));
            JSONObject link = link(store, r.userId(), patient.getString("patientId"));
            return new JSONObject().fluentPut("patient", patientJson(patient, link).fluentPut("age", patient.getString("age"))
                    .fluentPut("sex", patient.getString("sex")));
        });
        server.op("api/mypatient/findPatientByPID", true, AuthMode.NONE, r -> {
            JSONObject patient = patient(store, r.pa.getString("patientId"));
            JSONObject link = link(store, r.userId(), patient.getString("patientId"));
            int[] evaluations = new int[3];
            all(store, "followUps", f -> patient.getString("patientId").equals(f.getString("patientId")) && "2".equals(f.getString("status")))
                    .forEach(f -> evaluations[Math.min(2, Math.max(0, f.getIntValue("patientEva")))]++);
            JSONArray vips = new JSONArray();
            for (JSONObject vip : all(store, "patientVips", v -> r.userId().equals(v.getString("doctorId")) && patient.getString("patientId").equals(v.getString("patientId")))) {
                JSONObject item = vip.clone();
                item.keySet().removeAll(java.util.Arrays.asList("doctorId", "patientId"));
                long left = Math.max(0, (Store.parse(vip.getString("validTo")) - System.currentTimeMillis() + DAY - 1) / DAY);
                // The card shows the validity as it comes: days, not compact times.
                for (String key : new String[]{"validFrom", "validTo"}) {
                    item.put(key, vip.getString(key).replaceFirst("(\\d{4})(\\d{2})(\\d{2}).*", "$1-$2-$3"));
                }
                vips.add(item.fluentPut("vipLeftDays", String.valueOf(left)).fluentPut("leftDays", String.valueOf(left)));
            }
            return new JSONObject().fluentPut("patient", patientJson(patient, link).fluentPut("IMID", patient.getString("imid"))
                    .fluentPut("positive", String.valueOf(evaluations[0])).fluentPut("moderate", String.valueOf(evaluations[1]))
                    .fluentPut("negative", String.valueOf(evaluations[2])).fluentPut("groupName", link == null ? "" : groupName(link.getString("group")))
                    .fluentPut("vipList", vips));
        });
        server.op(CD + "IDoctorService_findPatientDetail", true, AuthMode.NONE, r -> {
            JSONObject patient = patient(store, data(r).getJSONObject("model").getString("id"));
            JSONObject link = link(store, r.userId(), patient.getString("patientId"));
            JSONObject reply = new JSONObject().fluentPut("patient", new JSONArray().fluentAdd(new JSONObject()
                    .fluentPut("id", patient.getString("patientId")).fluentPut("patName", patient.getString("name"))
                    .fluentPut("headSculpture", patient.getString("avatar"))));
            return link == null ? reply : reply.fluentPut("relation", new JSONObject().fluentPut("relationType", link.getString("group"))
                    .fluentPut("renames", link.getString("remark")));
        });
        server.op("api/mypatient/findPatientGroup", true, AuthMode.NONE, r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            all(store, "doctorPatients", l -> r.userId().equals(l.getString("doctorId"))).forEach(l -> counts.merge(l.getString("group"), 1, Integer::sum));
            // The app's groups beside the relations: "11" all VIP patients (relations 0, 1, 2), "12" the patients of the doctor's orgs.
            counts.put("11", counts.getOrDefault("0", 0) + counts.getOrDefault("1", 0) + counts.getOrDefault("2", 0));
            List<String> orgs = all(store, "orgs", o -> o.getJSONArray("members").contains(r.userId())).stream().map(o -> o.getString("orgId"))
                    .collect(Collectors.toList());
            counts.put("12", (int) all(store, "followUps", f -> orgs.contains(f.getString("orgId"))).stream().map(f -> f.getString("patientId")).distinct().count());
            JSONArray groups = new JSONArray();
            counts.forEach((relation, count) -> groups.add(new JSONObject().fluentPut("relation", relation).fluentPut("peopleCount", count)));
            return groups;
        });
        server.op("api/mypatient/findPatientByType", true, AuthMode.NONE, r -> {
            String relation = r.pa.getString("relation"), name = r.pa.getString("patientName");
            JSONArray list = new JSONArray();
            for (JSONObject link : all(store, "doctorPatients", l -> r.userId().equals(l.getString("doctorId"))
                    && (blank(relation) || relation.equals(l.getString("group")) || "11".equals(relation) && java.util.Arrays.asList("0", "1", "2").contains(l.getString("group"))))) {
                JSONObject patient = patient(store, link.getString("patientId"));
                if (blank(name) || patient.getString("name").contains(name)) {
                    list.add(new JSONObject().fluentPut("patientId", patient.getString("patientId")).fluentPut("patientName", patient.getString("name"))
                            .fluentPut("avatar", patient.getString("avatar")).fluentPut("cityName", "").fluentPut("reMark", link.getString("remark"))
                            .fluentPut("IMID", patient.getString("imid")));
                }
            }
            return list;
        });
        server.op(AW + "doctor/org/patients", true, AuthMode.NONE, r -> {
            // An org's patients are those with follow-ups in it; only its members may list them.
            JSONObject org = store.find("orgs", "orgId", r.pa.getString("orgId"));
            if (org == null || !org.getJSONArray("members").contains(r.userId())) {
                throw new Fail("IB9001", "您不是该机构的成员");
            }
            JSONArray list = new JSONArray();
            all(store, "followUps", f -> org.getString("orgId").equals(f.getString("orgId"))).stream().map(f -> f.getString("patientId"))
                    .distinct().forEach(id -> {
                        JSONObject patient = store.find("patients", "patientId", id);
                        JSONObject link = link(store, r.userId(), id);
                        list.add(new JSONObject().fluentPut("patientId", id).fluentPut("patientName", patient.getString("name"))
                                .fluentPut("reMark", link == null ? "" : link.getString("remark")).fluentPut("avatar", patient.getString("avatar")));
                    });
            return new JSONObject().fluentPut("list", list);
        });
        server.op(CD + "IPatientMessageService_pushMessageToPatient", true, AuthMode.NONE, r -> {
            JSONObject patient = patient(store, data(r).getJSONObject("patient").getString("id"));
            store.list("patientMessages").add(new JSONObject().fluentPut("id", Store.newId()).fluentPut("doctorId", r.userId())
                    .fluentPut("patientId", patient.getString("patientId")).fluentPut("messContent", data(r).getJSONObject("model").getString("messContent"))
                    .fluentPut("createTime", Store.now()));
            return null;
        });
        server.op(CD + "ISpecialRecordService_add", true, AuthMode.NONE, r -> {
            String patientId = patient(store, data(r).getJSONObject("model").getString("patientId")).getString("patientId");
            if (first(store, "specialRecords", s -> r.userId().equals(s.getString("doctorId")) && patientId.equals(s.getString("patientId"))) != null) {
                throw new Fail("IB8201", "该患者已在特需病历中");
            }
            store.list("specialRecords").add(new JSONObject().fluentPut("id", "s" + Store.newId().substring(0, 8))
                    .fluentPut("doctorId", r.userId()).fluentPut("patientId", patientId).fluentPut("createTime", Store.now()));
            return null;
        });
        server.op(CD + "ISpecialRecordService_myRecordList", true, AuthMode.NONE, r -> {
            JSONObject page = data(r).getJSONObject("page");
            JSONArray list = new JSONArray();
            for (Object item : Store.page(sorted(all(store, "specialRecords", s -> r.userId().equals(s.getString("doctorId"))), "createTime"),
                    page.getIntValue("curpage"), page.getIntValue("pagesize"))) {
                JSONObject record = (JSONObject) item;
                JSONObject patient = patient(store, record.getString("patientId"));
                JSONObject link = link(store, r.userId(), patient.getString("patientId"));
                list.add(new JSONObject().fluentPut("id", record.getString("id")).fluentPut("renames", link == null ? "" : link.getString("remark"))
                        .fluentPut("createTime", record.getString("createTime")).fluentPut("patientId", patient.getString("patientId"))
                        .fluentPut("patientName", patient.getString("name")).fluentPut("headSculpture", patient.getString("avatar"))
                        .fluentPut("doctorId", r.userId()).fluentPut("relation", link == null ? "" : link.getString("group")).fluentPut("tprovince", ""));
            }
            return new JSONObject().fluentPut("list", list);
        });
        server.op(CD + "IPackageService_agreeBuyPackage", true, AuthMode.NONE, r -> replyPackage(store, r, true));
        server.op(CD + "IPackageService_refuseBuyPackage", true, AuthMode.NONE, r -> replyPackage(store, r, false));
    }

    private static JSONObject data(Req r) {
        return r.pa.getJSONObject("data");
    }

    private static boolean blank(String text) {
        return text == null || text.isEmpty();
    }

    private static List<JSONObject> all(Store store, String name, Predicate<JSONObject> filter) {
        return store.list(name).stream().map(o -> (JSONObject) o).filter(filter).collect(Collectors.toList());
    }

    private static JSONObject first(Store store, String name, Predicate<JSONObject> filter) {
        List<JSONObject> found = all(store, name, filter);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Newest first by the time key. */
    private static List<JSONObject> sorted(List<JSONObject> items, String timeKey) {
        items.sort(Comparator.comparing((JSONObject o) -> o.getString(timeKey) == null ? "" : o.getString(timeKey)).reversed());
        return items;
    }

    /** At most size items after the one whose key equals cursor (from the start when cursor is blank). */
    private static List<JSONObject> after(List<JSONObject> items, String key, String cursor, int size) {
        int from = 0;
        for (int i = 0; !blank(cursor) && i < items.size(); i++) {
            if (cursor.equals(items.get(i).getString(key))) {
                from = i + 1;
            }
        }
        return items.subList(from, Math.min(from + size, items.size()));
    }

    private static JSONObject patient(Store store, String patientId) throws Fail {
        JSONObject patient = store.find("patients", "patientId", patientId);
        if (patient == null) {
            throw new Fail("IB2002", "患者不存在");
        }
        return patient;
    }

    private static JSONObject link(Store store, String doctorId, String patientId) {
        return first(store, "doctorPatients", l -> doctorId.equals(l.getString("doctorId")) && String.valueOf(patientId).equals(l.getString("patientId")));
    }

    private static String doctorName(Store store, String doctorId) {
        JSONObject doctor = store.find("doctors", "uid", doctorId);
        return doctor == null ? "" : doctor.getString("name");
    }

    private static String groupName(String relation) {
        switch (String.valueOf(relation)) {
            case "0": return "月度VIP";
            case "1": return "季度VIP";
            case "2": return "年度VIP";
            default: return "普通患者";
        }
    }

    private static JSONObject patientJson(JSONObject patient, JSONObject link) {
        return new JSONObject().fluentPut("patientId", patient.getString("patientId")).fluentPut("patientName", patient.getString("name"))
                .fluentPut("avatar", patient.getString("avatar")).fluentPut("attention", link == null ? "0" : "1")
                .fluentPut("relation", link == null ? "" : link.getString("group")).fluentPut("reMark", link == null ? "" : link.getString("remark"));
    }

    private static JSONObject dialog(Store store, String doctorId, String patientId) {
        return first(store, "chatDialogs", d -> doctorId.equals(d.getString("doctorId")) && patientId.equals(d.getString("patientId")));
    }

    private static JSONObject dialogJson(Store store, JSONObject dialog, int type, String name, String uid) {
        String orgId = dialog == null ? "" : dialog.getString("orgId");
        JSONObject org = store.find("orgs", "orgId", orgId);
        return new JSONObject().fluentPut("name", name).fluentPut("uid", uid)
                .fluentPut("status", dialog == null ? (type == 4 ? 1 : 0) : dialog.getIntValue("status"))
                .fluentPut("type", dialog == null ? type : dialog.getIntValue("type")).fluentPut("bizId", dialog == null ? "" : dialog.getString("bizId"))
                .fluentPut("orgId", orgId).fluentPut("orgShortName", org == null ? "" : org.getString("orgShortName"));
    }

    private static void openDialog(Store store, String doctorId, String patientId, int type, String bizId, String orgId) {
        JSONObject dialog = dialog(store, doctorId, patientId);
        if (dialog == null) {
            dialog = new JSONObject().fluentPut("doctorId", doctorId).fluentPut("patientId", patientId);
            store.list("chatDialogs").add(dialog);
        }
        dialog.fluentPut("status", 1).fluentPut("type", type).fluentPut("bizId", bizId).fluentPut("orgId", orgId);
    }

    /** Ends the open dialog of that type (and business id, if given); false when there is none. */
    private static boolean closeDialog(Store store, String doctorId, String patientId, int type, String bizId) {
        JSONObject dialog = dialog(store, doctorId, String.valueOf(patientId));
        if (dialog == null || dialog.getIntValue("status") != 1 || dialog.getIntValue("type") != type
                || bizId != null && !bizId.equals(dialog.getString("bizId"))) {
            return false;
        }
        dialog.put("status", 0);
        return true;
    }

    /** data{model{id, patientId}, doctorMessage{id, messRefuse?, uid}}: 101 = the application timed out, 102 = already handled. */
    private static Object replyFollowUp(Store store, Req r, boolean accept) throws Fail {
        JSONObject model = data(r).getJSONObject("model");
        JSONObject followUp = store.find("followUps", "followUpId", model.getString("id"));
        if (followUp == null || !r.userId().equals(followUp.getString("doctorId")) || !followUp.getString("patientId").equals(model.getString("patientId"))) {
            throw new Fail("IB6001", "随诊申请不存在");
        }
        if (!"0".equals(followUp.getString("status"))) {
            throw new Fail("102", "随诊申请已被处理");
        }
        if (followUp.getLongValue("expireTime") < System.currentTimeMillis()) {
            throw new Fail("101", "随诊申请已超时");
        }
        String patientName = patient(store, followUp.getString("patientId")).getString("name");
        if (accept) {
            followUp.fluentPut("status", "1").fluentPut("startTime", Store.now());
            openDialog(store, r.userId(), followUp.getString("patientId"), 1, followUp.getString("followUpId"), followUp.getString("orgId"));
            handled(store, r.userId(), 2, followUp.getString("followUpId"), "0000002", "您已接受患者" + patientName + "的随诊申请", null, null);
        } else {
            followUp.fluentPut("status", "3").fluentPut("messRefuse", data(r).getJSONObject("doctorMessage").getString("messRefuse"));
            handled(store, r.userId(), 2, followUp.getString("followUpId"), "0000001", "您已拒绝患者" + patientName + "的随诊申请",
                    "messRefuse", followUp.getString("messRefuse"));
        }
        return null;
    }

    private static JSONObject openFollowUp(Store store, Req r, String followUpId, String patientId) throws Fail {
        JSONObject followUp = store.find("followUps", "followUpId", followUpId);
        if (followUp == null || !r.userId().equals(followUp.getString("doctorId")) || !followUp.getString("patientId").equals(patientId)) {
            throw new Fail("IB6001", "随诊不存在");
        }
        if (!"1".equals(followUp.getString("status"))) {
            throw new Fail("IB6002", "随诊已结束");
        }
        return followUp;
    }

    /** Whether a consultation of the follow-up still has invited or accepted members. */
    private static boolean openConsult(Store store, String followUpId) {
        return first(store, "consultations", c -> followUpId.equals(c.getString("followupId")) && c.getJSONArray("members").stream()
                .anyMatch(m -> "0".equals(((JSONObject) m).getString("status")) || "1".equals(((JSONObject) m).getString("status")))) != null;
    }

    private static JSONObject checkConsultStart(Store store, Req r, String followUpId, String patientId) throws Fail {
        JSONObject followUp = openFollowUp(store, r, followUpId, patientId);
        if (openConsult(store, followUpId)) {
            throw new Fail("IB3003", "会诊正在进行");
        }
        return followUp;
    }

    /** The consultation of data.model.id; 101 = timed out while still open. */
    private static JSONObject consult(Store store, Req r) throws Fail {
        JSONObject consult = store.find("consultations", "id", data(r).getJSONObject("model").getString("id"));
        JSONObject member = consult == null ? null : (JSONObject) consult.getJSONArray("members").stream()
                .filter(m -> r.userId().equals(((JSONObject) m).getString("doctorId"))).findFirst().orElse(null);
        if (member == null) {
            throw new Fail("IB3001", "会诊不存在");
        }
        if (consult.getLongValue("expireTime") < System.currentTimeMillis()
                && ("0".equals(member.getString("status")) || "1".equals(member.getString("status")))) {
            throw new Fail("101", "会诊已超时");
        }
        return consult;
    }

    private static JSONObject member(JSONObject consult, Req r) {
        return (JSONObject) consult.getJSONArray("members").stream().filter(m -> r.userId().equals(((JSONObject) m).getString("doctorId"))).findFirst().get();
    }

    /** The logged-in doctor's invitation, still unanswered (else 102). */
    private static JSONObject invited(JSONObject consult, Req r) throws Fail {
        JSONObject member = member(consult, r);
        if (!"0".equals(member.getString("status"))) {
            throw new Fail("102", "会诊已处理");
        }
        return member;
    }

    private static JSONArray followUps(Store store, JSONObject patient, int limit) {
        JSONArray list = new JSONArray();
        List<JSONObject> followUps = all(store, "followUps", f -> patient.getString("patientId").equals(f.getString("patientId"))
                && ("1".equals(f.getString("status")) || "2".equals(f.getString("status"))));
        followUps.sort(Comparator.comparing((JSONObject f) -> blank(f.getString("endTime")) ? f.getString("startTime") : f.getString("endTime")).reversed());
        for (JSONObject followUp : followUps.stream().limit(limit).collect(Collectors.toList())) {
            JSONObject org = store.find("orgs", "orgId", followUp.getString("orgId"));
            list.add(new JSONObject().fluentPut("followUpId", followUp.getString("followUpId")).fluentPut("endTime", followUp.getString("endTime"))
                    .fluentPut("suggestion", followUp.getString("suggestion")).fluentPut("doctorName", doctorName(store, followUp.getString("doctorId")))
                    .fluentPut("orgName", org == null ? "" : org.getString("orgShortName")).fluentPut("status", followUp.getString("status"))
                    .fluentPut("havePresc", followUp.getIntValue("havePresc")));
        }
        return list;
    }

    private static JSONObject face(Store store, Req r, String msgId) throws Fail {
        JSONObject face = store.find("faceDiagnoses", "msgId", msgId);
        if (face == null || !r.userId().equals(face.getString("doctorId"))
                || r.pa.getString("patientId") != null && !face.getString("patientId").equals(r.pa.getString("patientId"))) {
            throw new Fail("IB7400", "门诊申请不存在");
        }
        return face;
    }

    /** IB7463 when the patient already has an open application or a face visit booked to come with this doctor. */
    private static void checkNoOpenFace(Store store, Req r, String patientId) throws Fail {
        String now = Store.now();
        if (first(store, "faceDiagnoses", f -> r.userId().equals(f.getString("doctorId")) && patientId.equals(f.getString("patientId"))
                && ("0".equals(f.getString("status")) && f.getLongValue("expireTime") > System.currentTimeMillis() || "1".equals(f.getString("status")))) != null
                || first(store, "orgBooks", b -> r.userId().equals(b.getString("doctorId")) && patientId.equals(b.getString("patientId"))
                && b.getIntValue("apptType") == 0 && "1".equals(b.getString("status")) && b.getString("faceTime").compareTo(now) > 0) != null) {
            throw new Fail("IB7463", "该患者已有未完成的门诊预约");
        }
    }

    /**
     * The doctor's message about an application (type, business id) tells from now on how it was handled:
     * msgCode 0000001 refused, 0000002 accepted, 0000003 replied; contentKey (if any) joins its msgContent.
     */
    static void handled(Store store, String doctorId, int biztype, String bizId, String msgCode, String msgDesc,
            String contentKey, String contentValue) {
        for (JSONObject m : all(store, "messages", m -> doctorId.equals(m.getString("sendTo")) && m.getIntValue("msgBiztype") == biztype
                && bizId.equals(m.getString("bizId")))) {
            m.fluentPut("msgCode", msgCode).fluentPut("msgDesc", msgDesc).fluentPut("msgIsoperat", "0").fluentPut("createTime", Store.now());
            if (contentKey != null) {
                JSONObject content = m.getJSONObject("msgContent");
                m.put("msgContent", (content == null ? new JSONObject() : content).fluentPut(contentKey, contentValue));
            }
        }
    }

    /** The message a face consultation's last change sent, as the push carries it (msgContent is JSON text). */
    static JSONObject faceMessage(Store store, JSONObject face) throws Fail {
        JSONObject patient = patient(store, face.getString("patientId"));
        String status = face.getString("status");
        String code = "0".equals(status) ? "0104010" : "1".equals(status) ? "0104020" : "2".equals(status) ? "0104040" : "0104030";
        String desc = "0".equals(status) ? "申请门诊" : "1".equals(status) ? "您已同意预约门诊" : "2".equals(status) ? "您已为患者安排门诊" : "您已拒绝门诊申请";
        JSONObject content = new JSONObject().fluentPut("id", face.getString("id")).fluentPut("patientId", patient.getString("patientId"))
                .fluentPut("patientName", patient.getString("name")).fluentPut("address", face.getString("address"))
                .fluentPut("applyTime", face.getString("applyTime")).fluentPut("bookType", face.getIntValue("bookType"))
                .fluentPut("faceTime", face.getString("faceTime")).fluentPut("isHour", face.getString("isHour"))
                .fluentPut("remark", face.getString("remark")).fluentPut("refuse", face.getString("refuse"))
                .fluentPut("orgId", face.getString("orgId")).fluentPut("selectOrgId", face.getString("selectOrgId"));
        return new JSONObject().fluentPut("createTime", face.getString("createTime")).fluentPut("bizId", face.getString("id"))
                .fluentPut("msgId", face.getString("msgId")).fluentPut("createBy", patient.getString("patientId"))
                .fluentPut("createName", patient.getString("name")).fluentPut("msgDesc", desc).fluentPut("msgContent", content.toJSONString())
                .fluentPut("msgTitle", "门诊").fluentPut("msgCode", code).fluentPut("msgBiztype", 4)
                .fluentPut("msgIsoperat", "0".equals(status) ? "1" : "0").fluentPut("sendTo", face.getString("doctorId"))
                .fluentPut("avatar", patient.getString("avatar"));
    }

    private static JSONObject leaveMessage(JSONObject message) {
        boolean expired = blank(message.getString("replyContent")) && message.getLongValue("expireTime") < System.currentTimeMillis();
        return new JSONObject().fluentPut("replyContent", message.getString("replyContent")).fluentPut("replyTime", message.getString("replyTime"))
                .fluentPut("leaveTime", message.getString("leaveTime")).fluentPut("isExpire", expired ? "1" : "0");
    }

    /** The patient's records of one type (5 = all), newest check first. */
    private static List<JSONObject> records(Store store, String patientId, int type) {
        return sorted(all(store, "healthRecords", h -> h.getString("patientId").equals(patientId) && !h.getBooleanValue("deleted")
                && (type == 5 || h.getIntValue("type") == type)), "checkTime");
    }

    /** The patient's record, else the caller's code for a deleted one. */
    private static JSONObject record(Store store, String recordId, String patientId, String deletedCode) throws Fail {
        JSONObject record = store.find("healthRecords", "recordId", recordId);
        if (record == null || record.getBooleanValue("deleted") || !record.getString("patientId").equals(patientId)) {
            throw new Fail(deletedCode, "该档案已被删除");
        }
        return record;
    }

    /** The record's interpretations: the past ones and the answered applications. */
    private static List<JSONObject> inters(Store store, JSONObject record) {
        Predicate<JSONObject> filter = i -> record.getString("recordId").equals(i.getString("healthRecordId")) && "1".equals(i.getString("status"));
        List<JSONObject> inters = all(store, "reportInters", filter);
        inters.addAll(all(store, "reportInterApplies", filter));
        return inters;
    }

    private static JSONObject recordJson(JSONObject record) {
        return new JSONObject().fluentPut("recordId", record.getString("recordId")).fluentPut("filename", record.getString("filename"))
                .fluentPut("hospitalName", record.getString("hospitalName")).fluentPut("roomName", record.getString("roomName"))
                .fluentPut("checkTime", record.getString("checkTime")).fluentPut("type", record.getIntValue("type"));
    }

    /**
     * data{model{id: application}, patient{id}, doctorMessage{id, uid, messRefuse?}, order{id}}: 102 = already handled,
     * 101 = timed out, 01 = the patient's purchase failed. Agreeing makes the patient a VIP of that type.
     */
    private static Object replyPackage(Store store, Req r, boolean agree) throws Fail {
        JSONObject data = data(r);
        JSONObject apply = store.find("packageApplies", "id", data.getJSONObject("model").getString("id"));
        if (apply == null || !r.userId().equals(apply.getString("doctorId")) || !apply.getString("patientId").equals(data.getJSONObject("patient").getString("id"))) {
            throw new Fail("IB5101", "服务包申请不存在");
        }
        if (!"0".equals(apply.getString("status"))) {
            throw new Fail("102", "服务包申请已被处理");
        }
        if (apply.getLongValue("expireTime") < System.currentTimeMillis()) {
            throw new Fail("101", "服务包申请已超时");
        }
        if (!agree) {
            apply.fluentPut("status", "2").fluentPut("messRefuse", data.getJSONObject("doctorMessage").getString("messRefuse"));
            handled(store, r.userId(), 7, apply.getString("id"), "0000001", "您已拒绝VIP服务申请", null, null);
            return null;
        }
        if (!"paid".equals(apply.getString("orderStatus")) || !apply.getString("orderId").equals(data.getJSONObject("order").getString("id"))) {
            throw new Fail("01", "服务包购买失败");
        }
        apply.put("status", "1");
        handled(store, r.userId(), 7, apply.getString("id"), "0000002", "您已接受VIP服务申请", null, null);
        JSONObject link = link(store, r.userId(), apply.getString("patientId"));
        if (link == null) {
            link = new JSONObject().fluentPut("doctorId", r.userId()).fluentPut("patientId", apply.getString("patientId")).fluentPut("remark", "");
            store.list("doctorPatients").add(link);
        }
        link.put("group", apply.getString("type"));
        JSONObject vip = new JSONObject().fluentPut("doctorId", r.userId()).fluentPut("patientId", apply.getString("patientId"))
                .fluentPut("price", apply.getString("price")).fluentPut("validFrom", Store.now())
                .fluentPut("validTo", Store.format(System.currentTimeMillis() + apply.getIntValue("days") * DAY));
        for (String service : new String[]{"sz", "ly", "hz", "zz", "brmz", "qymz"}) {
            vip.fluentPut(service + "Total", apply.getString(service + "Total")).fluentPut(service + "Count", "0");
        }
        store.list("patientVips").add(vip);
        return null;
    }
}
