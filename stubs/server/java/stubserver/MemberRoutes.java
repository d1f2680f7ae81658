// Stand-in for the app's back-end server (not served here): the people of a room. Code tables,
// family members and tenants, owner authorizations (agents), and household codes.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MemberRoutes {

    private MemberRoutes() {
    }

    static void register(BackendServer s) {
        final Store st = s.store;

        s.anon("/api-pre/base/queryCodevalue", r -> {
            List<Object> out = new ArrayList<>();
            String[][] rows = Store.CODES.get(r.str("typecode", ""));
            if (rows != null) {
                for (String[] row : rows) {
                    out.add(BackendServer.obj("value", row[0], "name", row[1]));
                }
            }
            return out;
        });

        s.anon("/api-pre/user/generateCodeForSaveFamilyMembers", r -> {
            st.sendSms(LoginRoutes.phone(r));
            return BackendServer.obj();
        });

        // familyMemberType 1: the owner's household; 2: tenants and their family.
        s.user("/api-pre/pre/familymem/findFamilyMemsList", r -> {
            String roomId = r.str("roomId");
            st.requireBinding(r.user, roomId);
            int[] types = "2".equals(r.str("familyMemberType")) ? new int[]{5, 6} : new int[]{2, 3};
            List<Object> out = new ArrayList<>();
            for (Store.Binding b : st.bindings) {
                if (b.roomId.equals(roomId) && (b.accountType == types[0] || b.accountType == types[1])) {
                    out.add(member(st, b, r.user));
                }
            }
            return Store.page(out, r.num("pageNum", 1), r.num("pageSize", 100));
        });

        s.user("/api-pre/pre/familymem/addFamilyMemInfo", r -> {
            Store.Binding mine = st.requireBinding(r.user, r.str("roomId"));
            int type;
            if ("2".equals(r.str("familyMemberType"))) {
                if (mine.accountType != 2 && mine.accountType != 5 && mine.accountType != 6) {
                    throw new BackendServer.Fail("您没有权限添加租客");
                }
                type = mine.accountType == 2 ? 5 : 6;
            } else {
                if (mine.accountType != 2 && mine.accountType != 3) {
                    throw new BackendServer.Fail("您没有权限添加家庭成员");
                }
                type = 3;
            }
            JsonObject info = r.obj("info");
            Store.User u = addPerson(st, r, info, mine.roomId);
            Store.Binding b = st.addBinding(u, st.rooms.get(mine.roomId), type, str(info, "relationCode"), 1);
            b.validStart = num(info, "validityStartTime");
            b.validEnd = num(info, "validityEndTime");
            st.approve(b);
            return BackendServer.obj("familyMemberUuid", b.bindUuid);
        });

        s.user("/api-pre/pre/familymem/findFamilyMemDetail", r -> {
            st.requireBinding(r.user, r.str("roomId"));
            return member(st, memberBinding(st, r.str("roomId"), r.str("familyMemberUuid")), r.user);
        });

        s.user("/api-pre/pre/familymem/modifyFamilyMemInfo", r -> {
            Store.Binding mine = st.requireBinding(r.user, r.str("roomId"));
            JsonObject info = r.obj("info");
            Store.Binding b = memberBinding(st, r.str("roomId"), str(info, "familyMemberUuid"));
            if (b != mine && !manages(mine, b)) {
                throw new BackendServer.Fail("您没有权限修改该成员信息哦");
            }
            updatePerson(st, st.users.get(b.userUuid), info);
            if (!str(info, "relationCode").isEmpty() && b.accountType != 2 && b.accountType != 5) {
                b.relationCode = str(info, "relationCode");
            }
            if (num(info, "validityStartTime") > 0) {
                b.validStart = num(info, "validityStartTime");
            }
            if (num(info, "validityEndTime") > 0) {
                b.validEnd = num(info, "validityEndTime");
            }
            return BackendServer.obj();
        });

        s.user("/api-pre/pre/familymem/removeFamilyMemInfo", r -> {
            Store.Binding mine = st.requireBinding(r.user, r.str("roomId"));
            Store.Binding b = memberBinding(st, r.str("roomId"), r.str("familyMemberUuid"));
            if (b == mine) {
                throw new BackendServer.Fail("不能删除自己");
            }
            if (!manages(mine, b)) {
                throw new BackendServer.Fail("您没有权限删除该成员");
            }
            st.removeBinding(b);
            return BackendServer.obj();
        });

        s.user("/api-pre/pre/ownerauth/findOwnerAuthList", r -> {
            String roomId = r.str("roomId");
            st.requireBinding(r.user, roomId);
            List<Object> out = new ArrayList<>();
            for (Store.Binding b : st.bindings) {
                if (b.roomId.equals(roomId) && b.accountType == 4) {
                    Map<String, Object> m = member(st, b, r.user);
                    out.add(BackendServer.obj("authUuid", b.bindUuid, "faceImageId", m.get("faceImageId"),
                            "identityBackImageId", m.get("identityBackImageId"), "identityCardNum", m.get("identityCardNum"),
                            "identityFrontImageId", m.get("identityFrontImageId"), "name", m.get("name"),
                            "phone", m.get("phone"), "relationCode", b.relationCode, "relationName", m.get("relationName"),
                            "validityEndTime", m.get("validityEndTime"), "validityStartTime", m.get("validityStartTime")));
                }
            }
            return Store.page(out, r.num("pageNum", 1), r.num("pageSize", 100));
        });

        s.user("/api-pre/pre/ownerauth/addOwnerAuth", r -> {
            Store.Binding mine = st.requireBinding(r.user, r.str("roomId"));
            if (mine.accountType != 2) {
                throw new BackendServer.Fail("该功能只针对业主开发");
            }
            JsonObject info = r.obj("info");
            if (str(info, "phone").isEmpty()) {
                throw new BackendServer.Fail("请输入手机号码");
            }
            Store.User u = addPerson(st, r, info, mine.roomId);
            Store.Binding b = st.addBinding(u, st.rooms.get(mine.roomId), 4, str(info, "relationCode"), 1);
            b.validStart = num(info, "validityStartTime");
            b.validEnd = num(info, "validityEndTime");
            st.approve(b);
            return BackendServer.obj("authUuid", b.bindUuid);
        });

        s.user("/api-pre/pre/ownerauth/modifyOwnerAuth", r -> {
            JsonObject info = r.obj("info");
            Store.Binding b = agent(st, r, str(info, "authUuid"));
            updatePerson(st, st.users.get(b.userUuid), info);
            if (!str(info, "relationCode").isEmpty()) {
                b.relationCode = str(info, "relationCode");
            }
            if (num(info, "validityStartTime") > 0) {
                b.validStart = num(info, "validityStartTime");
            }
            if (num(info, "validityEndTime") > 0) {
                b.validEnd = num(info, "validityEndTime");
            }
            return BackendServer.obj();
        });

        s.user("/api-pre/pre/ownerauth/unboundAgentOwner", r -> {
            st.removeBinding(agent(st, r, r.str("authUuid")));
            return BackendServer.obj();
        });

        // Household codes: one per person (identity) and room, made on request.
        s.user("/api-pre/qr-code/queryHouseholdQrCodeUrl", r -> {
            String code = st.qrCodes.get(r.str("houseCode") + "#" + r.str("uuid"));
            return code == null ? null : r.base + "/api-pre/qr-code/image?code=" + code;
        });

        s.user("/api-pre/qr-code/genHouseholdQrCode", r -> {
            String house = r.str("houseCode");
            st.requireBinding(r.user, house);
            String uuid = r.str("uuid", "");
            if (st.bindingByUuid(house, uuid) == null) {
                throw new BackendServer.Fail("该人员不属于此房屋");
            }
            String code = "HC" + st.digits(12);
            st.qrCodes.put(house + "#" + uuid, code);
            return r.base + "/api-pre/qr-code/image?code=" + code;
        });

        s.anon("/api-pre/qr-code/image", r -> {
            String code = r.str("code", "");
            if (!st.qrCodes.containsValue(code)) {
                return new BackendServer.Raw(404, "text/plain", "no such code".getBytes("UTF-8"));
            }
            return new BackendServer.Raw(200, "image/png", Images.codePicture(code));
        });
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static long num(JsonObject o, String key) {
        try {
            return (long) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The person a member or agent form describes: found by phone, or new. */
    private static Store.User addPerson(Store st, BackendServer.Req r, JsonObject info, String roomId) {
        if (str(info, "name").isEmpty()) {
            throw new BackendServer.Fail("请输入姓名");
        }
        String phone = str(info, "phone");
        if (!phone.isEmpty() && !phone.matches("1\\d{10}")) {
            throw new BackendServer.Fail("请输入正确的手机号码");
        }
        if (!str(info, "authCode").isEmpty()) {
            st.checkSms(phone, str(info, "authCode"));
        }
        Store.User u = phone.isEmpty() ? st.newUser("") : st.userOrNew(phone);
        if (u == r.user) {
            throw new BackendServer.Fail("不能添加自己");
        }
        if (st.binding(roomId, u) != null) {
            throw new BackendServer.Fail("该成员已在此房屋中");
        }
        updatePerson(st, u, info);
        return u;
    }

    private static void updatePerson(Store st, Store.User u, JsonObject info) {
        if (!str(info, "name").isEmpty()) {
            u.name = str(info, "name");
        }
        String phone = str(info, "phone");
        if (!phone.isEmpty() && !phone.equals(u.phone)) {
            if (st.userByPhone(phone) != null) {
                throw new BackendServer.Fail("该手机号已被使用");
            }
            u.phone = phone;
        }
        String face = st.imageRef(str(info, "faceImageId"));
        if (!face.isEmpty()) {
            u.faceImage = face;
        }
        if (!str(info, "identityCardNum").isEmpty() || !str(info, "identityFrontImageId").isEmpty()) {
            UserRoutes.saveCard(st, u, u.name, str(info, "identityCardNum"), str(info, "sex"), str(info, "birthday"),
                    str(info, "address"), str(info, "issueOrg"), str(info, "validDate"),
                    st.imageRef(str(info, "identityFrontImageId")), st.imageRef(str(info, "identityBackImageId")));
            if (!str(info, "nation").isEmpty()) {
                u.card.nation = str(info, "nation");
            }
        }
    }

    /** Owners manage everyone but owners; owner family manage owner family; tenants their family. */
    private static boolean manages(Store.Binding mine, Store.Binding b) {
        if (b.accountType == 2) {
            return false;
        }
        return mine.accountType == 2 || (mine.accountType == 3 && b.accountType == 3)
                || (mine.accountType == 5 && b.accountType == 6);
    }

    private static Store.Binding memberBinding(Store st, String roomId, String uuid) {
        Store.Binding b = roomId == null ? null : st.bindingByUuid(roomId, uuid == null ? "" : uuid);
        if (b == null) {
            throw new BackendServer.Fail("该成员不存在");
        }
        return b;
    }

    private static Store.Binding agent(Store st, BackendServer.Req r, String authUuid) {
        Store.Binding mine = st.requireBinding(r.user, r.str("roomId"));
        if (mine.accountType != 2) {
            throw new BackendServer.Fail("该功能只针对业主开发");
        }
        Store.Binding b = memberBinding(st, mine.roomId, authUuid);
        if (b.accountType != 4) {
            throw new BackendServer.Fail("该授权不存在");
        }
        return b;
    }

    /** A binding in the MemberEntity shape. */
    static Map<String, Object> member(Store st, Store.Binding b, Store.User me) {
        Store.User u = st.users.get(b.userUuid);
        Store.Card c = u.card == null ? new Store.Card() : u.card;
        String relation;
        if (b.accountType == 2 || b.accountType == 5) {
            relation = Store.typeName(b.accountType);
        } else if (b.accountType == 4) {
            relation = Store.codeName("114", b.relationCode);
        } else {
            relation = Store.codeName("115", b.relationCode);
        }
        if (relation.isEmpty()) {
            relation = Store.typeName(b.accountType);
        }
        Map<String, Object> m = BackendServer.obj("faceImageId", u.faceImage, "identityBackImageId", c.backId,
                "identityCardNum", c.idcode, "identityFrontImageId", c.frontId, "name", u.name, "phone", u.phone,
                "relationCode", b.relationCode, "relationCount", "", "relationName", relation,
                "status", String.valueOf(b.authType), "isSelf", u == me, "uuid", b.bindUuid,
                "validityEndTime", b.validEnd > 0 ? String.valueOf(b.validEnd) : "",
                "validityStartTime", b.validStart > 0 ? String.valueOf(b.validStart) : "",
                "familyMemberUuid", b.bindUuid);
        return m;
    }
}
