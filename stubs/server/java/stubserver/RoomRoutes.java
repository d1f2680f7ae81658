// Stand-in for the app's back-end server (not served here): housing. City, community, building
// and room pickers, the user's rooms, house certification (apply, owner approval), gates, one-tap
// door opening, and pass / door-open records.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class RoomRoutes {

    private RoomRoutes() {
    }

    static void register(BackendServer s) {
        final Store st = s.store;

        s.anon("/api-pre/housing/selectCityListByCommunity", r -> {
            List<Object> out = new ArrayList<>();
            for (String[] c : Store.CITIES) {
                for (Store.Community co : st.communities.values()) {
                    if (co.city.equals(c[0])) {
                        out.add(BackendServer.obj("city", c[0], "cityName", c[1]));
                        break;
                    }
                }
            }
            return out;
        });

        s.anon("/api-pre/housing/queryCommunityList", r -> {
            String city = r.str("city", "");
            String name = r.str("communityName", "");
            List<Object> out = new ArrayList<>();
            for (Store.Community c : st.communities.values()) {
                if ((city.isEmpty() || c.city.equals(city)) && (name.isEmpty() || c.name.contains(name))) {
                    out.add(BackendServer.obj("communityCode", c.code, "communityName", c.name,
                            "companyCode", c.company, "isApprove", c.isApprove, "checkOCR", c.checkOCR));
                }
            }
            return out;
        });

        s.anon("/api-pre/housing/queryBuildUnitList", r -> {
            String community = r.str("communityCode", "");
            List<Object> out = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Store.Room room : st.rooms.values()) {
                if (room.community.equals(community) && !seen.contains(room.unitCode)) {
                    seen.add(room.unitCode);
                    out.add(BackendServer.obj("buildCode", room.buildCode, "treeUnitName", room.buildName + room.unitName,
                            "unitCode", room.unitCode, "unitName", room.unitName, "doorCode", ""));
                }
            }
            return out;
        });

        s.anon("/api-pre/housing/queryHouseDoorList", r -> {
            String build = r.str("buildCode", "");
            String unit = r.str("unitCode", "");
            List<Object> out = new ArrayList<>();
            for (Store.Room room : st.rooms.values()) {
                if ((build.isEmpty() || room.buildCode.equals(build)) && (unit.isEmpty() || room.unitCode.equals(unit))
                        && !(build.isEmpty() && unit.isEmpty())) {
                    List<Store.Binding> owners = st.owners(room.id);
                    out.add(BackendServer.obj("houseCode", room.id, "doorCode", room.doorNumber,
                            "ownerId", owners.isEmpty() ? "" : owners.get(0).bindUuid, "doorName", room.doorName));
                }
            }
            return out;
        });

        s.anon("/api-pre/housing/queryOwnerPhoneByHouseCode", r -> {
            List<Object> out = new ArrayList<>();
            for (Store.Binding b : st.owners(st.room(r.str("houseCode")).id)) {
                out.add(BackendServer.obj("ownerUuid", b.bindUuid, "phone", st.users.get(b.userUuid).phone));
            }
            return out;
        });

        s.anon("/api-pre/housing/queryRelationShip", r -> {
            List<Object> out = new ArrayList<>();
            for (int type : new int[]{2, 3, 5}) {
                out.add(BackendServer.obj("relationCode", String.valueOf(type), "relationName", Store.typeName(type)));
            }
            return out;
        });

        // All rooms of the signed-in user, in every role, pending ones included (auth_type 0).
        s.user("/api-pre/user/getAllRoomInfo", r -> {
            List<Object> out = new ArrayList<>();
            for (Store.Binding b : st.bindingsOf(r.user)) {
                Store.Room room = st.rooms.get(b.roomId);
                Store.Community c = st.communities.get(room.community);
                out.add(BackendServer.obj("account_type", b.accountType, "auth_type", b.authType,
                        "build_code", room.buildCode, "build_name", room.buildName,
                        "community_code", c.code, "community_name", c.name,
                        "door_number", room.doorNumber, "door_name", room.doorName,
                        "periods_code", room.periodsCode, "periods_name", room.periodsName,
                        "relation_code", b.relationCode, "room_id", room.id,
                        "unit_code", room.unitCode, "unit_name", room.unitName,
                        "isApprove", c.isApprove, "checkOCR", c.checkOCR));
            }
            return out;
        });

        // House certification: the applicant is the person whose phone is sent (the user, or a
        // member the owner adds). In a community whose isApprove is "Y" the property reviews it: this
        // stand-in does the property's part and certifies it. Elsewhere another person's request
        // waits for the room's owner's answer; the owner's own, or one the owner makes, is certified.
        s.user("/api-pre/pre/ownerApproval/addOwnerApprovalInfo", r -> {
            Store.Room room = findRoom(st, r);
            Store.Community c = st.communities.get(room.community);
            int type = (int) r.num("appType", 0);
            if (type < 2 || type > 6) {
                throw new BackendServer.Fail("请选择身份");
            }
            String phone = r.str("phone", r.user.phone);
            Store.User applicant = st.userOrNew(phone);
            if (st.binding(room.id, applicant) != null) {
                throw new BackendServer.Fail("已提交过该房屋的认证，请勿重复提交");
            }
            List<Store.Binding> owners = st.owners(room.id);
            if (type == 2 && !owners.isEmpty()) {
                throw new BackendServer.Fail("该房屋已有业主");
            }
            if (type != 2 && owners.isEmpty()) {
                throw new BackendServer.Fail("暂无业主数据，请重新选择");
            }
            if (applicant.name.isEmpty()) {
                applicant.name = r.str("ownerName", "");
            }
            String face = st.imageRef(r.str("facePic"));
            if (!face.isEmpty()) {
                applicant.faceImage = face;
            }
            if (!r.str("idNumber", "").isEmpty()) {
                UserRoutes.saveCard(st, applicant, r.str("ownerName", ""), r.str("idNumber", ""), r.str("sex", ""),
                        r.str("birthday", ""), r.str("address", ""), r.str("issueOrg", ""), r.str("validDate", ""),
                        st.imageRef(r.str("idPhotoFrontPic")), st.imageRef(r.str("idPhotoBackPic")));
            }
            Store.Binding b = st.addBinding(applicant, room, type, r.str("relationCode", String.valueOf(type)), 0);
            b.validStart = r.num("validityStartTime", 0);
            b.validEnd = r.num("validityEndTime", 0);
            boolean byOwner = false;
            for (Store.Binding o : owners) {
                byOwner |= o.userUuid.equals(r.user.uuid);
            }
            if (!"Y".equals(c.isApprove) && !owners.isEmpty() && !byOwner) {
                for (Store.Binding o : owners) {
                    Store.Message m = st.message(st.users.get(o.userUuid), room.id, "1", "1",
                            r.str("title", "授权通知"), r.str("informationContent", "用户" + phone + "请求成为"
                                    + room.doorName + "的" + Store.typeName(type)),
                            applicant.name.isEmpty() ? phone : applicant.name, "2", b.id);
                    m.senderHead = applicant.faceImage;
                }
            } else {
                st.approve(b);
            }
            return BackendServer.obj("approvalId", b.id, "authType", b.authType);
        });

        // The older path: only a certification message to the owner, the request stays pending.
        s.user("/api-pre/notification/SaveAPPInformation", r -> {
            Store.Room room = st.room(r.str("houseCode"));
            List<Store.Binding> owners = st.owners(room.id);
            if (owners.isEmpty()) {
                throw new BackendServer.Fail("暂无业主数据，请重新选择");
            }
            if (st.binding(room.id, r.user) != null) {
                throw new BackendServer.Fail("已提交过该房屋的认证，请勿重复提交");
            }
            int type = (int) r.num("relationCode", 5);
            Store.Binding b = st.addBinding(r.user, room, type < 2 || type > 6 ? 5 : type, r.str("relationCode", ""), 0);
            for (Store.Binding o : owners) {
                st.message(st.users.get(o.userUuid), room.id, r.str("informationType", "1"), r.str("msgType", "1"),
                        r.str("title", "授权通知"), r.str("informationContent", ""), r.user.phone, "2", b.id);
            }
            return BackendServer.obj();
        });

        s.user("/api-pre/housing/HouseCertificationAudit", r -> {
            Store.Binding b = st.bindingById(r.str("businessCode", ""));
            if (b == null) {
                throw new BackendServer.Fail("该认证申请不存在或已撤销");
            }
            boolean owner = false;
            for (Store.Binding o : st.owners(b.roomId)) {
                owner |= o.userUuid.equals(r.user.uuid);
            }
            if (!owner) {
                throw new BackendServer.Fail("只有业主可以审核该申请");
            }
            if (b.authType != 0) {
                throw new BackendServer.Fail("该申请已处理");
            }
            Store.Room room = st.rooms.get(b.roomId);
            Store.User applicant = st.users.get(b.userUuid);
            boolean agree = r.num("operationType", 0) == 1;
            if (agree) {
                st.approve(b);
            } else {
                st.removeBinding(b);
            }
            st.message(applicant, null, "1", "3", "认证结果", "您申请成为" + st.communities.get(room.community).name
                    + room.doorName + "的" + Store.typeName(b.accountType) + (agree ? "已通过。" : "未通过。"), "业主", "1", "");
            for (Store.Message m : st.messages) {
                if (m.businessCode.equals(b.id)) {
                    m.isOperation = "1";
                    m.isStatus = "1";
                }
            }
            return BackendServer.obj();
        });

        // Gates of the communities where the user (in the current identity) has a certified room.
        s.user("/api-pre/app/housing/queryGateListForOneOpen", r -> {
            List<String> communities = new ArrayList<>();
            for (Store.Binding b : doorBindings(st, r)) {
                String c = st.rooms.get(b.roomId).community;
                if (!communities.contains(c)) {
                    communities.add(c);
                }
            }
            List<Object> out = new ArrayList<>();
            for (Store.Gate g : st.gates) {
                if (communities.contains(g.community)) {
                    out.add(BackendServer.obj("doorId", g.id, "doorName", g.name,
                            "communityName", st.communities.get(g.community).name, "onlineOfflineStatus", g.online ? 1 : 0));
                }
            }
            return out;
        });

        // A gate of that list opens through the user's certified room in its community (the current
        // room, when it is there); it is a passage at the gate, and the door unit answers (intercom).
        s.user("/api-im/OneOpen/openDoor", r -> {
            Store.Gate gate = null;
            for (Store.Gate g : st.gates) {
                if (g.id.equals(r.str("doorId"))) {
                    gate = g;
                }
            }
            Store.Binding b = null;
            for (Store.Binding c : doorBindings(st, r)) {
                if (gate != null && gate.community.equals(st.rooms.get(c.roomId).community)
                        && (b == null || c.roomId.equals(r.str("roomId")))) {
                    b = c;
                }
            }
            if (b == null) {
                throw new BackendServer.Fail("门禁不存在");
            }
            if (!gate.online) {
                throw new BackendServer.Fail("门禁设备离线，请稍后再试");
            }
            if (b.validEnd > 0 && b.validEnd < System.currentTimeMillis()) {
                throw new BackendServer.Fail("您的通行权限已过期");
            }
            Store.OpenRecord o = new Store.OpenRecord();
            o.id = st.newId("OR");
            o.userUuid = r.user.uuid;
            o.bindUuid = b.bindUuid;
            o.roomId = b.roomId;
            o.gateId = gate.id;
            o.gateName = gate.name;
            o.image = r.user.faceImage;
            o.time = System.currentTimeMillis();
            st.openRecords.add(0, o);
            Store.PassRecord p = new Store.PassRecord();
            p.id = st.newId("PR");
            p.userUuid = r.user.uuid;
            p.community = gate.community;
            p.gateId = gate.id;
            p.gateName = gate.name;
            p.inOut = 1;
            p.userType = Store.typeName(b.accountType);
            p.time = o.time;
            st.passRecords.add(p);
            IntercomServer.doors().forEach(door -> door.accept(r.user.uuid, o.gateId));
            return BackendServer.obj("doorId", gate.id, "doorName", gate.name, "roomId", b.roomId,
                    "recordId", o.id, "openTime", String.valueOf(o.time));
        });

        s.user("/api-im/OneOpen/queryOneOpenRecordPage", r -> {
            JsonObject filter = r.obj("body");
            String roomId = filter.has("roomId") ? filter.get("roomId").getAsString() : r.str("roomId");
            List<Object> out = new ArrayList<>();
            for (Store.OpenRecord o : st.openRecords) {
                if (o.userUuid.equals(r.user.uuid) && (roomId == null || roomId.equals(o.roomId))) {
                    out.add(BackendServer.obj("doorCode", o.gateId, "doorName", o.gateName, "passImage", o.image,
                            "passTime", String.valueOf(o.time), "roomId", o.roomId, "uuid", o.bindUuid));
                }
            }
            return Store.page(out, r.num("pageNum", 1), r.num("pageSize", 20));
        });

        s.user("/api-pre/pre/currentrecord/queryCurrentRecord", r -> {
            String community = r.str("community_code", "");
            long start = r.num("startTime", 0);
            long end = r.num("endTime", Long.MAX_VALUE);
            List<Store.PassRecord> found = new ArrayList<>();
            for (Store.PassRecord p : st.passRecords) {
                if (p.userUuid.equals(r.user.uuid) && (community.isEmpty() || p.community.equals(community))
                        && p.time >= start && p.time <= end) {
                    found.add(p);
                }
            }
            found.sort((a, b) -> Long.compare(b.time, a.time));
            List<Object> out = new ArrayList<>();
            for (Store.PassRecord p : found) {
                out.add(BackendServer.obj("recordId", p.id, "passType", p.passType, "doorCode", p.gateId,
                        "doorName", p.gateName, "title", p.gateName, "passTime", p.time, "userType", p.userType,
                        "viewType", 0, "inOutFlag", p.inOut));
            }
            return Store.page(out, r.num("pageNum", 1), r.num("pageSize", 20));
        });
    }

    /** The user's certified rooms, of the current identity when the request names one: the gates of their communities open. */
    private static List<Store.Binding> doorBindings(Store st, BackendServer.Req r) {
        String identity = r.str("uuid", "");
        List<Store.Binding> out = new ArrayList<>();
        for (Store.Binding b : st.bindingsOf(r.user)) {
            if (b.authType == 1 && (identity.isEmpty() || identity.equals(b.bindUuid))) {
                out.add(b);
            }
        }
        return out;
    }

    /** The room of a certification request: houseCode, or the community plus door number. */
    private static Store.Room findRoom(Store st, BackendServer.Req r) {
        String house = r.str("houseCode", "");
        if (!house.isEmpty()) {
            return st.room(house);
        }
        String roomId = r.str("roomId", "");
        if (!roomId.isEmpty()) {
            return st.room(roomId);
        }
        Store.Room any = null;
        for (Store.Room room : st.rooms.values()) {
            if (room.community.equals(r.str("communityCode")) && room.doorNumber.equals(r.str("doorCode"))) {
                if (st.binding(room.id, r.user) != null) {
                    return room;
                }
                any = any == null ? room : any;
            }
        }
        if (any != null) {
            return any;
        }
        throw new BackendServer.Fail("请选择房屋");
    }
}
