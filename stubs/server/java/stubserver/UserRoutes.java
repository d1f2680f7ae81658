// Stand-in for the app's back-end server (not served here): the user's own data. Profile, head and
// face pictures, ID card, and the picture checks (face / ID card). The checks are plain: they
// verify that a picture was sent and decodes; an ID card is "read" by matching the picture against
// cards stored before (average hash) and giving back that stored data, otherwise empty fields.
package stubserver;

import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

final class UserRoutes {

    private UserRoutes() {
    }

    static void register(BackendServer s) {
        final Store st = s.store;

        s.user("/api-pre/user/getUserInfo", r -> {
            Store.User u = r.user;
            String roomId = r.str("roomId", "");
            int family = 0, tenants = 0, agents = 0, unread = 0, opens = 0;
            String relation = "";
            for (Store.Binding b : st.bindings) {
                if (b.roomId.equals(roomId)) {
                    family += b.accountType == 2 || b.accountType == 3 ? 1 : 0;
                    tenants += b.accountType == 5 || b.accountType == 6 ? 1 : 0;
                    agents += b.accountType == 4 ? 1 : 0;
                    relation = b.userUuid.equals(u.uuid) ? b.relationCode : relation;
                }
            }
            for (Store.Message m : st.messages) {
                unread += m.userUuid.equals(u.uuid) && "0".equals(m.isStatus) ? 1 : 0;
            }
            for (Store.OpenRecord o : st.openRecords) {
                opens += o.userUuid.equals(u.uuid) ? 1 : 0;
            }
            Store.Card c = u.card;
            Map<String, Object> m = BackendServer.obj("birthday", u.birthday, "email", u.email,
                    "face_image_id", u.faceImage, "family_members_number", String.valueOf(family),
                    "tenant_menbers_number", String.valueOf(tenants), "owner_auth_menbers_number", String.valueOf(agents),
                    "head_pic", u.headPic, "msg_count", String.valueOf(unread), "name", u.name, "nickname", u.nickname,
                    "openid", u.openid, "phone", u.phone, "relation_code", relation, "sex", u.sex,
                    "unionid", u.unionid, "visit_record_count", String.valueOf(opens));
            if (c != null) {
                if (!c.frontId.isEmpty()) {
                    m.put("identity_front_image_id", c.frontId);
                }
                if (!c.backId.isEmpty()) {
                    m.put("identity_back_image_id", c.backId);
                }
                m.put("address", c.address);
                m.put("identity_card_num", c.idcode);
                m.put("validDate", c.validStart + "-" + c.validEnd);
                m.put("regist_institution", c.issueOrg);
            }
            return m;
        });

        s.user("/api-pre/user/updateUserInfo", r -> {
            Store.User u = r.user;
            u.birthday = r.str("birthday", u.birthday);
            u.email = r.str("email", u.email);
            u.name = r.str("name", u.name);
            u.nickname = r.str("nickname", u.nickname);
            u.sex = r.str("sex", u.sex);
            return BackendServer.obj();
        });

        s.user("/api-pre/user/updateFaceImage", r -> {
            r.user.faceImage = picture(st, r.str("face_image_id"), "请上传人脸照片");
            return BackendServer.obj("face_image_id", r.user.faceImage);
        });

        s.user("/api-pre/user/updateHeadImage", r -> {
            r.user.headPic = picture(st, r.str("head_image_id"), "请上传头像");
            return BackendServer.obj("head_pic", r.user.headPic);
        });

        s.user("/api-pre/user/getIdCardInfo", r -> {
            Store.Card c = r.user.card;
            if (c == null) {
                throw new BackendServer.Fail("暂无身份证信息");
            }
            return BackendServer.obj("name", c.name, "identity_card_num", c.idcode, "sex", sexText(c.sex),
                    "birthday", birthdayText(c.birthday), "address", c.address, "regist_institution", c.issueOrg,
                    "valid_start_date", c.validStart, "valid_end_date", c.validEnd,
                    "identity_front_image_id", c.frontId, "identity_back_image_id", c.backId);
        });

        // Either the full card, or (getIDCardPicBase64) only new pictures of it.
        s.user("/api-pre/user/uploadIdcard", r -> {
            String front = st.imageRef(r.str("identity_front_image_id"));
            String back = st.imageRef(r.str("identity_back_image_id"));
            Store.Card c = r.user.card;
            if (r.str("identity_card_num", "").isEmpty()) {
                if (c == null || (front.isEmpty() && back.isEmpty())) {
                    throw new BackendServer.Fail("请输入身份证号码");
                }
                saveCard(st, r.user, c.name, c.idcode, c.sex, c.birthday, c.address, c.issueOrg,
                        c.validStart + "-" + c.validEnd, front.isEmpty() ? c.frontId : front, back.isEmpty() ? c.backId : back);
                return BackendServer.obj();
            }
            if (r.str("name", "").isEmpty()) {
                throw new BackendServer.Fail("请输入姓名");
            }
            saveCard(st, r.user, r.str("name"), r.str("identity_card_num"), r.str("sex", ""), r.str("birthday", ""),
                    r.str("address", ""), r.str("regist_institution", ""),
                    r.str("valid_start_date", "") + "-" + r.str("valid_end_date", ""), front, back);
            return BackendServer.obj();
        });

        // type 1 face; type 2 ID front, or back when identity_back_image_id is sent.
        s.user("/api-pre/user/sendSaveIdcardImag", r -> {
            if (r.num("type", 0) == 1) {
                byte[] face = Store.base64Image(r.str("face_image_id"));
                if (face == null) {
                    return new BackendServer.Answer("500", "未检测到人脸，请重新拍摄", BackendServer.obj("flag", "0"));
                }
                // the face found, also as Base64 for the app to show
                return BackendServer.obj("flag", "1", "face_image_id", st.putImage(face),
                        "image_base64", java.util.Base64.getEncoder().encodeToString(face));
            }
            byte[] front = Store.base64Image(r.str("identity_front_image_id"));
            byte[] back = Store.base64Image(r.str("identity_back_image_id"));
            boolean backSide = r.str("identity_back_image_id") != null;
            if ((backSide && back == null) || (!backSide && front == null)) {
                return new BackendServer.Answer("500", "相片验证失败，请重新拍摄上传", BackendServer.obj("flag", "0"));
            }
            Store.Card known = front == null ? null : cardOf(st, Images.decode(front));
            Store.Card c = known == null ? new Store.Card() : known;
            Map<String, Object> idCard = BackendServer.obj("name", c.name, "idcode", c.idcode, "sex", sexText(c.sex),
                    "nation", c.nation, "birthday", birthdayText(c.birthday), "address", c.address,
                    "reliability", known == null ? "0" : "1", "front_name", "front.jpg");
            if (backSide) {
                idCard.put("issue_org", c.issueOrg);
                idCard.put("valid_date", c.validStart.isEmpty() ? "" : c.validStart + "-" + c.validEnd);
                idCard.put("back_name", "back.jpg");
            }
            String read = BackendServer.GSON.toJson(BackendServer.obj("code", 0, "description", "", "idCard", idCard));
            boolean expired = !backSide && expired(c.validEnd);
            Map<String, Object> out = BackendServer.obj("flag", expired ? "2" : "1", "result", read);
            if (front != null) {
                out.put("front_image_id", st.putImage(front));
            }
            if (back != null) {
                out.put("back_image_id", st.putImage(back));
            }
            return out;
        });

        // Face-detection service (DetectResult, success code "0").
        s.anon("/face/detect", r -> {
            for (BackendServer.Part p : r.parts.values()) {
                BufferedImage img = p.fileName == null ? null : Images.decode(p.data);
                if (img != null) {
                    return BackendServer.Raw.json(BackendServer.obj("code", "0", "description", "检测成功",
                            "face", BackendServer.obj("face_name", p.fileName, "width", img.getWidth(),
                                    "height", img.getHeight(), "face_num", 1)));
                }
            }
            return BackendServer.Raw.json(BackendServer.obj("code", "1", "description", "未检测到人脸"));
        });

        // ID-card service: compares the face photo with the card photo by average hash.
        s.anon("/face/idcard", r -> {
            com.google.gson.JsonObject data = r.obj("data");
            String faceName = data.has("face") ? MemberRoutes.str(data.getAsJsonObject("face"), "face_name") : "";
            BufferedImage face = null, card = null;
            for (BackendServer.Part p : r.parts.values()) {
                BufferedImage img = p.fileName == null ? null : Images.decode(p.data);
                if (img != null && (p.name.equals(faceName) || (face == null && faceName.isEmpty()))) {
                    face = img;
                } else if (img != null) {
                    card = img;
                }
            }
            if (face == null || card == null) {
                return BackendServer.Raw.json(BackendServer.obj("code", "1", "description", "请上传人脸照片和身份证照片"));
            }
            Store.Card c = cardOf(st, card);
            Map<String, Object> out = BackendServer.obj("code", "0", "description", "识别成功",
                    "compare_score", Math.round(Images.similarity(Images.averageHash(face), Images.averageHash(card)) * 100),
                    "face", BackendServer.obj("width", face.getWidth(), "height", face.getHeight()));
            out.put("idcard", c == null ? BackendServer.obj() : BackendServer.obj("name", c.name, "idcode", c.idcode,
                    "sex", sexText(c.sex), "birthday", birthdayText(c.birthday), "address", c.address));
            return BackendServer.Raw.json(out);
        });
    }

    private static String picture(Store st, String value, String missing) {
        String id = st.imageRef(value);
        if (!st.images.containsKey(id)) {
            throw new BackendServer.Fail(missing);
        }
        return id;
    }

    /** Stores a card on the person, normalised: sex as code, birthday yyyy-MM-dd, dates split. */
    static void saveCard(Store st, Store.User u, String name, String idcode, String sex, String birthday,
                         String address, String issueOrg, String validDate, String frontId, String backId) {
        Store.Card c = u.card == null ? new Store.Card() : u.card;
        c.name = name == null ? "" : name;
        c.idcode = idcode == null ? "" : idcode;
        c.sex = "男".equals(sex) ? "1" : "女".equals(sex) ? "2" : sex == null ? "" : sex;
        c.birthday = normDate(birthday);
        c.address = address == null ? "" : address;
        c.issueOrg = issueOrg == null ? "" : issueOrg;
        String[] valid = (validDate == null ? "" : validDate).split("-", 2);
        c.validStart = valid[0].replace(".", "");
        c.validEnd = valid.length > 1 ? valid[1].replace(".", "") : "";
        if (frontId != null && !frontId.isEmpty()) {
            c.frontId = frontId;
            Store.Image img = st.images.get(frontId);
            BufferedImage pic = img == null ? null : Images.decode(img.data);
            c.frontHash = pic == null ? 0 : Images.averageHash(pic);
        }
        if (backId != null && !backId.isEmpty()) {
            c.backId = backId;
        }
        u.card = c;
    }

    /** The stored card whose front picture looks like this one, if any. */
    private static Store.Card cardOf(Store st, BufferedImage front) {
        if (front == null) {
            return null;
        }
        long h = Images.averageHash(front);
        Store.Card best = null;
        double bestScore = 0.9;
        for (Store.User u : st.users.values()) {
            if (u.card != null && !u.card.frontId.isEmpty()) {
                double score = Images.similarity(h, u.card.frontHash);
                if (score >= bestScore) {
                    best = u.card;
                    bestScore = score;
                }
            }
        }
        return best;
    }

    private static String normDate(String d) {
        if (d == null || d.isEmpty()) {
            return "";
        }
        String[] p = d.replace("年", "-").replace("月", "-").replace("日", "").replace("/", "-").replace(".", "-").split("-");
        if (p.length == 3) {
            return p[0] + "-" + (p[1].length() == 1 ? "0" : "") + p[1] + "-" + (p[2].length() == 1 ? "0" : "") + p[2];
        }
        return d.length() == 8 ? d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6) : d;
    }

    private static String birthdayText(String iso) {
        String[] p = iso.split("-");
        return p.length == 3 ? p[0] + "年" + p[1] + "月" + p[2] + "日" : iso;
    }

    private static String sexText(String code) {
        return "1".equals(code) ? "男" : "2".equals(code) ? "女" : "";
    }

    private static boolean expired(String validEnd) {
        if (validEnd == null || !validEnd.matches("\\d{8}")) {
            return false;
        }
        return validEnd.compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) < 0;
    }
}
