// Stand-in for the app's back-end server (not served here): messages (type 1 authorization,
// 2 video intercom, 3 property; read, processed, deleted) and visitor invitations.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class MessageRoutes {

    private static final String[] STATUS = {"已删除", "已访问", "已同意", "待审批", "拒绝", "失效", "待同意", "已同意"};

    private MessageRoutes() {
    }

    static void register(BackendServer s) {
        final Store st = s.store;

        // informationType "1".."3" filters; anything else ("" or "4") means every type.
        s.user("/api-pre/pre/notification/informationList", r -> {
            String roomId = r.str("roomId", "");
            String type = r.str("informationType", "");
            long start = r.num("startTime", 0);
            long end = r.num("endTime", Long.MAX_VALUE);
            boolean oneType = type.equals("1") || type.equals("2") || type.equals("3");
            List<Store.Message> found = new ArrayList<>();
            int unread = 0;
            for (Store.Message m : st.messages) {
                if (m.userUuid.equals(r.user.uuid) && (m.roomId == null || roomId.isEmpty() || m.roomId.equals(roomId))
                        && (!oneType || m.type.equals(type)) && m.time >= start && m.time <= end) {
                    found.add(m);
                    unread += "0".equals(m.isStatus) ? 1 : 0;
                }
            }
            found.sort((a, b) -> Long.compare(b.time, a.time));
            List<Object> data = new ArrayList<>();
            for (Store.Message m : found) {
                data.add(BackendServer.obj("msgId", m.id, "isStatus", m.isStatus, "msgHeadPicUrl", m.senderHead,
                        "name", m.senderName, "msgTitle", m.title, "msgContent", m.content,
                        "msgTime", String.valueOf(m.time), "informationType", m.type, "isOperation", m.isOperation,
                        "msgType", m.msgType, "businessCode", m.businessCode, "roomId", m.roomId));
            }
            Map<String, Object> page = Store.page(data, r.num("pageNum", 1), r.num("pageSize", 1000));
            page.put("data", page.remove("body"));
            page.put("unreadCount", unread);
            return page;
        });

        s.user("/api-pre/pre/notification/updinformationParam", r -> {
            mine(st, r).isStatus = String.valueOf(r.num("isStatus", 1));
            return BackendServer.obj();
        });

        s.user("/api-pre/notification/app/delAPPInformation", r -> {
            st.messages.remove(mine(st, r));
            return BackendServer.obj();
        });

        s.user("/api-pre/pre/visitRecord/addVisitRecord", r -> {
            Store.Binding b = st.requireBinding(r.user, r.str("roomId"));
            JsonObject info = r.obj("info");
            if (MemberRoutes.str(info, "name").isEmpty()) {
                throw new BackendServer.Fail("请输入访客姓名");
            }
            long startTime = MemberRoutes.num(info, "startTime");
            long endTime = MemberRoutes.num(info, "endTime");
            if (startTime <= 0 || endTime <= startTime) {
                throw new BackendServer.Fail("请选择正确的来访时间");
            }
            Store.Room room = st.rooms.get(b.roomId);
            Store.Visit v = new Store.Visit();
            v.id = st.newId("V");
            v.roomId = b.roomId;
            v.inviter = r.user.uuid;
            v.name = MemberRoutes.str(info, "name");
            v.phone = MemberRoutes.str(info, "phone");
            v.carNumber = MemberRoutes.str(info, "carNumber");
            v.address = MemberRoutes.str(info, "address");
            if (v.address.isEmpty()) {
                v.address = st.communities.get(room.community).name + room.buildName + room.unitName + room.doorName;
            }
            v.cause = MemberRoutes.str(info, "visitCause");
            v.causeCode = MemberRoutes.str(info, "visitCauseCode");
            v.accompany = MemberRoutes.str(info, "accompanyCount");
            v.inviteCode = r.str("inviteCode", st.digits(6));
            // an invitation the resident makes is agreed (2); the request's own "status" is not the visit's
            v.status = "2";
            v.startTime = startTime;
            v.endTime = endTime;
            v.created = System.currentTimeMillis();
            st.visits.add(0, v);
            return BackendServer.obj("inviteCode", v.inviteCode, "visitRecordId", v.id);
        });

        // status 0 or 99: all; 98: agreed (2 and 7); else that status. Past visits read as 5.
        s.user("/api-pre/pre/visitRecord/visitRecordList", r -> {
            String roomId = r.str("roomId", "");
            long status = r.num("status", 0);
            long start = r.num("startTime", 0);
            long end = r.num("endTime", Long.MAX_VALUE);
            List<Object> out = new ArrayList<>();
            for (Store.Visit v : st.visits) {
                boolean mineOrRoom = roomId.isEmpty() ? v.inviter.equals(r.user.uuid) : v.roomId.equals(roomId);
                String shown = status(v);
                boolean statusOk = status == 0 || status == 99
                        || (status == 98 ? shown.equals("2") || shown.equals("7") : shown.equals(String.valueOf(status)));
                if (mineOrRoom && statusOk && v.startTime < end && v.endTime > start) {
                    Store.Room room = st.rooms.get(v.roomId);
                    Store.User host = st.users.get(v.inviter);
                    out.add(BackendServer.obj("accompanyCount", v.accompany, "appointmentEndTime", String.valueOf(v.endTime),
                            "appointmentStartTime", String.valueOf(v.startTime), "carNumber", v.carNumber,
                            "doorCode", room.unitCode, "doorCodeName", room.buildName + room.unitName,
                            "doorNumber", room.doorNumber, "doorNumberName", room.doorName, "phone", v.phone,
                            "picUrl", v.picUrl, "respondentsName", host.name, "respondentsPhone", host.phone,
                            "startTime", String.valueOf(v.created), "status", shown, "visitCause", v.cause,
                            "visitCauseCode", v.causeCode, "visitName", v.name, "visitRecordId", v.id));
                }
            }
            return Store.page(out, r.num("pageNum", 1), r.num("pageSize", 20));
        });

        // Answer to a visitor's request: status 1 agrees, 2 refuses with a reason.
        s.user("/api-pre/pre/visitRecord/uptVisitRecord", r -> {
            Store.Visit v = visit(st, r);
            if (!"6".equals(v.status) && !"3".equals(v.status)) {
                throw new BackendServer.Fail("该访客申请已处理");
            }
            boolean agree = r.num("status", 0) == 1;
            v.status = agree ? "2" : "4";
            v.refuseMsg = agree ? "" : r.str("refuseMsg", "");
            for (Store.Message m : st.messages) {
                if (m.businessCode.equals(v.id)) {
                    m.isOperation = "1";
                    m.isStatus = "1";
                }
            }
            return BackendServer.obj();
        });

        s.user("/api-pre/pre/visitRecord/delVisitRecord", r -> {
            st.visits.remove(visit(st, r));
            return BackendServer.obj();
        });

        // The page the invitation link opens: the visit and a form for the visitor's photo.
        final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        BackendServer.Handler page = r -> {
            Store.Visit v = visitByLink(st, r.str("recordId", ""));
            if (v == null) {
                return BackendServer.Raw.html(MainRoutes.page("访客登记", "<p>邀请不存在或已失效。</p>"));
            }
            Store.User host = st.users.get(v.inviter);
            String body = "<p>访客：" + MainRoutes.esc(v.name) + "</p><p>受访人：" + MainRoutes.esc(host.name)
                    + "</p><p>地址：" + MainRoutes.esc(v.address) + "</p><p>来访时间：" + time.format(new Date(v.startTime))
                    + " 至 " + time.format(new Date(v.endTime)) + "</p><p>邀请码：" + v.inviteCode + "</p><p>状态："
                    + STATUS[Integer.parseInt(status(v))] + "</p>"
                    + (v.refuseMsg.isEmpty() ? "" : "<p>拒绝原因：" + MainRoutes.esc(v.refuseMsg) + "</p>") + (v.picUrl.isEmpty() ? "" : "<p>已登记照片</p>")
                    + "<form method='post' enctype='multipart/form-data' action='register'>"
                    + "<input type='hidden' name='recordId' value='" + MainRoutes.esc(r.str("recordId", "")) + "'>"
                    + "<input type='file' name='photo' accept='image/*'> <button type='submit'>登记照片</button></form>";
            return BackendServer.Raw.html(MainRoutes.page("访客登记", body));
        };
        s.anon("/visitor/fk/index.html", page);
        s.anon("/fk/index.html", page);
        BackendServer.Handler register = r -> {
            Store.Visit v = visitByLink(st, r.str("recordId", ""));
            BackendServer.Part photo = r.parts.get("photo");
            if (v == null || photo == null || Images.decode(photo.data) == null) {
                return BackendServer.Raw.html(MainRoutes.page("访客登记", "<p>登记失败：请选择一张照片。</p>"));
            }
            v.picUrl = st.putImage(photo.data);
            return BackendServer.Raw.html(MainRoutes.page("访客登记", "<p>登记成功，请在来访时间内刷脸通行。</p>"));
        };
        s.anon("/visitor/fk/register", register);
        s.anon("/fk/register", register);
    }

    private static Store.Message mine(Store st, BackendServer.Req r) {
        for (Store.Message m : st.messages) {
            if (m.id.equals(r.str("msgId")) && m.userUuid.equals(r.user.uuid)) {
                return m;
            }
        }
        throw new BackendServer.Fail("消息不存在");
    }

    private static Store.Visit visit(Store st, BackendServer.Req r) {
        for (Store.Visit v : st.visits) {
            if (v.id.equals(r.str("visitRecordId")) && st.binding(v.roomId, r.user) != null) {
                return v;
            }
        }
        throw new BackendServer.Fail("访客记录不存在");
    }

    /** The link carries the record id in Base64. */
    private static Store.Visit visitByLink(Store st, String recordId) {
        String id;
        try {
            id = new String(Base64.getMimeDecoder().decode(recordId.replace(' ', '+')), "UTF-8");
        } catch (Exception e) {
            id = recordId;
        }
        for (Store.Visit v : st.visits) {
            if (v.id.equals(id) || v.id.equals(recordId)) {
                return v;
            }
        }
        return null;
    }

    private static String status(Store.Visit v) {
        boolean open = v.status.equals("2") || v.status.equals("3") || v.status.equals("6") || v.status.equals("7");
        return open && v.endTime < System.currentTimeMillis() ? "5" : v.status;
    }
}
