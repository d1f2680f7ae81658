// Stand-in for the app's back-end server (not served here): the server's state, kept in memory.
// Users, tokens, house bindings, messages, visits, records, pictures and codes live here; the
// housing directory (cities, communities, rooms, gates) and the code tables are small seed data.
package stubserver;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    static final class User {
        String uuid;
        String phone = "";
        String password;
        String name = "";
        String nickname = "";
        String sex = "0";
        String birthday = "";
        String email = "";
        String headPic = "";
        String faceImage = "";
        String openid = "";
        String unionid = "";
        String deviceToken = "";
        boolean welcomed;
        Card card;
    }

    /** ID-card data as entered or uploaded; frontHash is the average hash of the front image. */
    static final class Card {
        String name = "";
        String idcode = "";
        String sex = "";
        String nation = "";
        String birthday = "";
        String address = "";
        String issueOrg = "";
        String validStart = "";
        String validEnd = "";
        String frontId = "";
        String backId = "";
        long frontHash;
    }

    /** One person's place in one room: accountType 2 owner .. 6 tenant family; authType 0 pending. */
    static final class Binding {
        String id;
        String roomId;
        String userUuid;
        int accountType;
        String bindUuid;
        int authType;
        String relationCode = "";
        long validStart;
        long validEnd;
    }

    static final class Community {
        String code, name, city, company, isApprove;
        int checkOCR;
    }

    static final class Room {
        String id, community, periodsCode, periodsName, buildCode, buildName, unitCode, unitName, doorNumber, doorName;
    }

    static final class Gate {
        String id, name, community;
        boolean online;
    }

    static final class Image {
        byte[] data;
        String type;
    }

    static final class Message {
        String id, userUuid, roomId, type, msgType, title, content, senderName = "", senderHead = "";
        String isStatus = "0";
        String isOperation = "1";
        String businessCode = "";
        long time;
    }

    static final class Visit {
        String id, roomId, inviter, name, phone, carNumber, address, cause, causeCode, accompany, inviteCode;
        String status, picUrl = "", refuseMsg = "";
        long startTime, endTime, created;
    }

    static final class PassRecord {
        String id, userUuid, community, gateId, gateName, userType;
        int passType, inOut;
        long time;
    }

    static final class OpenRecord {
        String id, userUuid, bindUuid, roomId, gateId, gateName, image;
        long time;
    }

    static final class Channel {
        String name, creator;
        int userType, callMode;
        final Map<String, String> pics = new LinkedHashMap<>();
        final Map<String, String> tokens = new HashMap<>();
    }

    static final class Ad {
        String code, type, mediaId, md5, link;
        long begin, end, updateAt;
    }

    static final String[][] CITIES = {{"440300", "深圳市"}, {"440100", "广州市"}};
    static final Map<String, String[][]> CODES = new HashMap<>();

    static {
        String[][] relations = {{"11", "配偶"}, {"12", "子女"}, {"13", "父母"}, {"14", "兄弟姐妹"}, {"19", "其他亲属"}};
        CODES.put("102", relations);
        CODES.put("115", relations);
        CODES.put("113", new String[][]{{"51", "租客"}});
        CODES.put("114", new String[][]{{"41", "朋友"}, {"42", "亲戚"}, {"43", "房屋中介"}});
        CODES.put("209", new String[][]{{"1", "亲友拜访"}, {"2", "快递外卖"}, {"3", "家政维修"}, {"4", "其他"}});
        CODES.put("210", new String[][]{{"1", "不认识该访客"}, {"2", "时间不方便"}, {"3", "其他原因"}});
    }

    final SecureRandom rnd = new SecureRandom();
    private long seq = 1000;
    private long lastMessageTime;
    private final Map<String, String> imageByMd5 = new HashMap<>();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> bindUuids = new HashMap<>();
    final List<Binding> bindings = new ArrayList<>();
    final Map<String, Community> communities = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final List<Gate> gates = new ArrayList<>();
    final Map<String, Image> images = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final List<PassRecord> passRecords = new ArrayList<>();
    final List<OpenRecord> openRecords = new ArrayList<>();
    final Map<String, String> qrCodes = new HashMap<>();
    final Map<String, Channel> channels = new HashMap<>();
    final List<Ad> ads = new ArrayList<>();

    Store() {
        community("C001", "阳光花园", "440300", "P01", "N", 0, 2);
        community("C002", "翠湖雅苑", "440300", "P01", "Y", 1, 1);
        community("C003", "天河公馆", "440100", "P02", "N", 0, 2);
        User owner = newUser("13800000001");
        owner.name = "张明";
        owner.welcomed = true;
        for (String room : new String[]{"C001-B1U1-101", "C002-B1U1-101"}) {
            addBinding(owner, rooms.get(room), 2, "2", 1);
            samples(owner, rooms.get(room));
        }
        long now = System.currentTimeMillis();
        ad("AD91001", "91", "社区生活 欢迎回家", 0xFF2E7D32, now);
        ad("AD91002", "91", "物业服务 一键报修", 0xFF1565C0, now);
        ad("AD92001", "92", "邻里活动 本周六", 0xFFEF6C00, now);
        ad("AD92002", "92", "安全出行 刷脸通行", 0xFF6A1B9A, now);
    }

    private void community(String code, String name, String city, String company, String approve, int ocr, int units) {
        Community c = new Community();
        c.code = code;
        c.name = name;
        c.city = city;
        c.company = company;
        c.isApprove = approve;
        c.checkOCR = ocr;
        communities.put(code, c);
        for (int u = 1; u <= units; u++) {
            for (String door : new String[]{"101", "102", "201"}) {
                Room r = new Room();
                r.community = code;
                r.periodsCode = code + "-Q1";
                r.periodsName = "一期";
                r.buildCode = code + "-B1";
                r.buildName = "1栋";
                r.unitCode = code + "-B1U" + u;
                r.unitName = u + "单元";
                r.doorNumber = door;
                r.doorName = door + "室";
                r.id = r.unitCode + "-" + door;
                rooms.put(r.id, r);
            }
        }
        String[] names = {"东门", "北门", "地库入口"};
        for (int i = 0; i < names.length; i++) {
            Gate g = new Gate();
            g.id = code + "-G" + (i + 1);
            g.name = names[i];
            g.community = code;
            g.online = i < 2;
            gates.add(g);
        }
    }

    private void ad(String code, String type, String text, int color, long now) {
        Ad a = new Ad();
        a.code = code;
        a.type = type;
        byte[] png = Images.poster(text, color);
        a.mediaId = putImage(png);
        a.md5 = md5(png);
        a.link = "/h5_html/operationManual.html";
        a.begin = now - 86_400_000L;
        a.end = now + 30L * 86_400_000L;
        a.updateAt = now;
        ads.add(a);
    }

    // ---------------------------------------------------------------- ids, codes, pictures

    String newId(String prefix) {
        return prefix + (++seq);
    }

    String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Integer.toHexString(rnd.nextInt(16)));
        }
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(rnd.nextInt(10));
        }
        return sb.toString();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String putImage(byte[] data) {
        String known = imageByMd5.get(md5(data));
        if (known != null) {
            return known;
        }
        Image i = new Image();
        i.data = data;
        i.type = Images.mimeOf(data);
        String id = newId("img") + (i.type.endsWith("png") ? ".png" : ".jpg");
        images.put(id, i);
        imageByMd5.put(md5(data), id);
        return id;
    }

    /** Decodes a Base64 picture (any line wrapping, optional data: prefix); null if it is not one. */
    static byte[] base64Image(String v) {
        if (v == null || v.isEmpty()) {
            return null;
        }
        try {
            int comma = v.startsWith("data:") ? v.indexOf(',') : -1;
            byte[] b = Base64.getMimeDecoder().decode(comma >= 0 ? v.substring(comma + 1) : v);
            return Images.decode(b) != null ? b : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The app sends either a picture id it got from us or the picture itself in Base64. */
    String imageRef(String v) {
        if (v == null || v.isEmpty() || images.containsKey(v)) {
            return v == null ? "" : v;
        }
        byte[] b = base64Image(v);
        return b != null ? putImage(b) : v;
    }

    /** Stores a random SMS code for the phone and "sends" it: stdout, plus the smsLog file if set. */
    void sendSms(String phone) {
        String code = digits(6);
        smsCodes.put(phone, code);
        tell("SMS code for " + phone + ": " + code);
    }

    /**
     * Tells the person running the server a code meant for a phone's owner: a line on stdout, and
     * the same line appended to the file in system property stubserver.smsLog if set.
     */
    void tell(String line) {
        System.out.println(line);
        String log = System.getProperty("stubserver.smsLog");
        if (log != null && !log.isEmpty()) {
            try (java.io.FileWriter w = new java.io.FileWriter(log, true)) {
                w.write(line + System.lineSeparator());
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Checks and uses up the SMS code of the phone. */
    void checkSms(String phone, String code) {
        String want = smsCodes.get(phone);
        if (want == null) {
            throw new BackendServer.Fail("请先获取验证码");
        }
        if (!want.equals(code)) {
            throw new BackendServer.Fail("验证码错误");
        }
        smsCodes.remove(phone);
    }

    // ---------------------------------------------------------------- users and tokens

    User newUser(String phone) {
        User u = new User();
        u.uuid = newId("U");
        u.phone = phone == null ? "" : phone;
        users.put(u.uuid, u);
        return u;
    }

    User userByToken(String token) {
        String uuid = token == null ? null : tokens.get(token);
        return uuid == null ? null : users.get(uuid);
    }

    User userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    User userOrNew(String phone) {
        User u = userByPhone(phone);
        return u != null ? u : newUser(phone);
    }

    /** Issues a token and returns the LoginEntity the app stores. */
    Map<String, Object> login(User u) {
        String token = newToken();
        tokens.put(token, u.uuid);
        if (!u.welcomed) {
            u.welcomed = true;
            message(u, null, "3", "3", "欢迎使用", "欢迎使用社区服务，绑定房屋后即可使用手机开门、访客邀请等功能。", "", "1", "");
        }
        return BackendServer.obj("token", token, "uuid", u.uuid, "flag", "1",
                "registerFlag", u.password == null ? "0" : "1", "phone", u.phone);
    }

    // ---------------------------------------------------------------- bindings (identities)

    static String typeName(int type) {
        switch (type) {
            case 2: return "业主";
            case 3: return "业主家庭成员";
            case 4: return "业主代理";
            case 5: return "租客";
            case 6: return "租客家庭成员";
            default: return "";
        }
    }

    static String codeName(String table, String value) {
        String[][] rows = CODES.get(table);
        if (rows != null) {
            for (String[] row : rows) {
                if (row[0].equals(value)) {
                    return row[1];
                }
            }
        }
        return "";
    }

    /** The identity id of a user in one role; the same for all rooms the user has in that role. */
    String bindUuid(User u, int type) {
        String key = u.uuid + "#" + type;
        String id = bindUuids.get(key);
        if (id == null) {
            id = newId("B");
            bindUuids.put(key, id);
        }
        return id;
    }

    Binding addBinding(User u, Room room, int type, String relation, int authType) {
        Binding b = new Binding();
        b.id = newId("AP");
        b.roomId = room.id;
        b.userUuid = u.uuid;
        b.accountType = type;
        b.bindUuid = bindUuid(u, type);
        b.relationCode = relation == null ? "" : relation;
        b.authType = authType;
        bindings.add(b);
        return b;
    }

    List<Binding> bindingsOf(User u) {
        List<Binding> out = new ArrayList<>();
        for (Binding b : bindings) {
            if (b.userUuid.equals(u.uuid)) {
                out.add(b);
            }
        }
        return out;
    }

    Binding binding(String roomId, User u) {
        for (Binding b : bindings) {
            if (b.roomId.equals(roomId) && b.userUuid.equals(u.uuid)) {
                return b;
            }
        }
        return null;
    }

    Binding bindingByUuid(String roomId, String bindUuid) {
        for (Binding b : bindings) {
            if (b.roomId.equals(roomId) && b.bindUuid.equals(bindUuid)) {
                return b;
            }
        }
        return null;
    }

    Binding bindingById(String id) {
        for (Binding b : bindings) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    List<Binding> owners(String roomId) {
        List<Binding> out = new ArrayList<>();
        for (Binding b : bindings) {
            if (b.roomId.equals(roomId) && b.accountType == 2 && b.authType == 1) {
                out.add(b);
            }
        }
        return out;
    }

    /** The caller's approved binding on the room, or a failure. */
    Binding requireBinding(User u, String roomId) {
        Binding b = roomId == null ? null : binding(roomId, u);
        if (b == null || b.authType != 1) {
            throw new BackendServer.Fail("您还没有该房屋的权限，请先认证房屋");
        }
        return b;
    }

    Room room(String id) {
        Room r = id == null ? null : rooms.get(id);
        if (r == null) {
            throw new BackendServer.Fail("房屋不存在");
        }
        return r;
    }

    /** Approving a binding gives the user the room, and tells the user so. */
    void approve(Binding b) {
        b.authType = 1;
        Room room = rooms.get(b.roomId);
        message(users.get(b.userUuid), room.id, "1", "3", "授权通知", "您已成为" + communities.get(room.community).name
                + room.buildName + room.unitName + room.doorName + "的" + typeName(b.accountType) + "。", "物业服务中心", "1", "");
    }

    /** The seed's sample data of a room of the seeded owner: a visitor waiting for an answer, and notices. */
    private void samples(User u, Room room) {
        Community c = communities.get(room.community);
        long now = System.currentTimeMillis();
        Visit v = new Visit();
        v.id = newId("V");
        v.roomId = room.id;
        v.inviter = u.uuid;
        v.name = "李四";
        v.phone = "13900000002";
        v.carNumber = "";
        v.address = c.name + room.buildName + room.unitName + room.doorName;
        v.cause = "亲友拜访";
        v.causeCode = "1";
        v.accompany = "1";
        v.inviteCode = digits(6);
        v.status = "6";
        v.startTime = now + 3_600_000L;
        v.endTime = now + 3 * 3_600_000L;
        v.created = now;
        visits.add(v);
        message(u, room.id, "1", "2", "访客申请", "访客李四申请拜访" + v.address + "，请确认是否同意。", "李四", "2", v.id);
        message(u, room.id, "2", "3", "可视对讲", c.name + "东门门口机呼叫，未接听。", "东门门口机", "1", "");
        message(u, room.id, "3", "3", "物业通知", "本周六上午9:00-12:00小区停水检修，请提前储水。", "物业服务中心", "1", "");
        message(u, room.id, "3", "3", "缴费提醒", "本季度物业费已出账，请按时缴纳。", "物业服务中心", "1", "");
    }

    Message message(User to, String roomId, String type, String msgType, String title, String content,
                    String sender, String isOperation, String businessCode) {
        Message m = new Message();
        m.id = newId("M");
        m.userUuid = to.uuid;
        m.roomId = roomId;
        m.type = type;
        m.msgType = msgType;
        m.title = title;
        m.content = content;
        m.senderName = sender;
        m.isOperation = isOperation;
        m.businessCode = businessCode;
        m.time = Math.max(System.currentTimeMillis(), lastMessageTime + 1);
        lastMessageTime = m.time;
        messages.add(m);
        return m;
    }

    void removeBinding(Binding b) {
        bindings.remove(b);
        qrCodes.remove(b.roomId + "#" + b.bindUuid);
    }

    /** One page in the {body, pageNum, pageSize, pages, total} shape the list entities read. */
    static Map<String, Object> page(List<?> all, long pageNum, long pageSize) {
        int size = (int) Math.max(1, pageSize);
        int num = (int) Math.max(1, pageNum);
        int from = Math.min(all.size(), (num - 1) * size);
        int to = Math.min(all.size(), from + size);
        return BackendServer.obj("body", new ArrayList<>(all.subList(from, to)), "pageNum", num, "pageSize", size,
                "pages", (all.size() + size - 1) / size, "total", all.size());
    }
}
