// Stand-in for the app's back-end server (not served here): app-level services. Version list and
// update package, launch / banner ads, device token, intercom call channels (/api-im/channel/*),
// stored pictures (/api-file/fileImage/*) and the H5 pages the app opens.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class MainRoutes {

    private MainRoutes() {
    }

    static void register(BackendServer s) {
        final Store st = s.store;
        final String versionName = System.getProperty("stubserver.appVersionName", "1.0.1");
        final int versionCode = Integer.getInteger("stubserver.appVersionCode", 2);

        s.anon("/appManager/version/list", r -> {
            List<Object> out = new ArrayList<>();
            if ("android".equals(r.str("os")) && "communitapp".equals(r.str("appName"))) {
                out.add(BackendServer.obj("versionName", versionName, "versionCode", versionCode,
                        "forcedUpdates", false, "uploadDate", "2024-01-01",
                        "updateContent", "1. 优化手机开门体验\n2. 修复已知问题",
                        "packageUrl", r.base + "/appManager/download/communitapp-" + versionName + ".apk"));
            }
            return out;
        });

        s.prefix("/appManager/download/", r -> {
            // The body is a zip holding only a README.txt entry, with no AndroidManifest.xml and
            // no signature, so the app can download it like an update package but Android's
            // package installer will not install it, unlike a real APK.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(("Update package " + versionName + " (" + versionCode + ") from the stand-in server.\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return new BackendServer.Raw(200, "application/vnd.android.package-archive", bytes.toByteArray());
        });

        s.anon("/appManager", r -> BackendServer.Raw.html(page("应用下载",
                "<p>最新版本：v" + versionName + "</p><p><a href='/appManager/download/communitapp-" + versionName
                        + ".apk'>下载安装包</a></p>")));

        // Ads valid now, of the asked type ("91" launch, "92" banner); media served below.
        s.anon("/api-pre/ad/getAppAdPutList", r -> {
            String type = r.str("adType", "");
            long now = System.currentTimeMillis();
            List<Object> out = new ArrayList<>();
            for (Store.Ad a : st.ads) {
                if ((type.isEmpty() || a.type.equals(type)) && a.begin <= now && now <= a.end) {
                    out.add(BackendServer.obj("adCode", a.code, "adType", a.type, "adTimeLong", 3,
                            "srcUrl", a.mediaId, "srcPath", r.base + "/api-file/fileImage/download?url=" + a.mediaId,
                            "srcMd5", a.md5, "srcType", 1, "fileSuffix", "png", "link", r.base + a.link,
                            "validBeginTime", a.begin, "validEndTime", a.end, "updateAt", a.updateAt));
                }
            }
            return out;
        });

        s.user("/api-im/channel/deviceToken", r -> {
            String token = r.str("deviceToken", "");
            if (token.isEmpty()) {
                throw new BackendServer.Fail("设备标识不能为空");
            }
            r.user.deviceToken = token;
            return BackendServer.obj();
        });

        // Call channels. The app signs in with its apiToken; a door or indoor unit (userType 1 or
        // 2) sends its own token, which is not one of ours.
        s.anon("/api-im/channel/create", r -> {
            caller(r);
            Store.Channel c = new Store.Channel();
            c.name = "ch" + st.digits(10);
            c.creator = r.str("userAccount", "");
            c.userType = (int) r.num("userType", 3);
            c.callMode = (int) r.num("callMode", 0);
            st.channels.put(c.name, c);
            return token(st, c, r);
        });

        s.anon("/api-im/channel/getRTCToken", r -> {
            caller(r);
            return token(st, channel(st, r), r);
        });

        s.anon("/api-im/channel/uploadCallpic", r -> {
            Store.Channel c = channel(st, r);
            String account = r.str("userAccount", "");
            if (r.user == null && !account.equals(c.creator)) {
                throw new BackendServer.Fail("401", "登录已失效，请重新登录");
            }
            BackendServer.Part pic = r.parts.get("picFile");
            if (pic == null || Images.decode(pic.data) == null) {
                throw new BackendServer.Fail("请上传通话图片");
            }
            String id = st.putImage(pic.data);
            c.pics.put(account, id);
            return id;
        });

        s.user("/api-im/channel/FacePicId", r -> {
            Store.Channel c = channel(st, r);
            String id = c.pics.get(r.str("userAccount", ""));
            for (String other : c.pics.values()) {
                id = id == null ? other : id;
            }
            if (id == null) {
                throw new BackendServer.Fail("暂无来电图片");
            }
            return id;
        });

        BackendServer.Handler file = r -> {
            Store.Image img = st.images.get(r.str("url", ""));
            if (img == null) {
                return new BackendServer.Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return new BackendServer.Raw(200, img.type, img.data);
        };
        s.anon("/api-file/fileImage/view", file);
        s.anon("/api-file/fileImage/download", file);

        BackendServer.Handler treaty = r -> BackendServer.Raw.html(page("服务协议",
                "<p>欢迎使用社区服务。使用本应用即表示您同意遵守本协议。</p><p>1. 账号仅限本人使用，请妥善保管验证码。</p>"
                        + "<p>2. 请如实填写房屋认证与访客信息。</p><p>3. 手机开门、访客邀请等功能仅用于您已认证的房屋。</p>"));
        BackendServer.Handler conceal = r -> BackendServer.Raw.html(page("隐私政策",
                "<p>我们收集您的手机号、身份证与人脸照片，仅用于房屋认证和门禁通行。</p>"
                        + "<p>未经您的同意，我们不会向第三方提供您的个人信息。</p>"));
        s.anon("/fk/treaty.html", treaty);
        s.anon("/visitor/fk/treaty.html", treaty);
        s.anon("/fk/conceal.html", conceal);
        s.anon("/visitor/fk/conceal.html", conceal);
        s.anon("/h5_html/operationManual.html", r -> BackendServer.Raw.html(page("门禁使用说明",
                "<p>1. 登录后在首页绑定房屋，认证通过后即可使用。</p><p>2. 在“手机开门”中选择门禁，点击即可开门。</p>"
                        + "<p>3. 在“访客管理”中邀请访客，把链接分享给访客登记照片。</p>")));
    }

    /** A call-channel request needs our user's token, or any token from a door / indoor unit. */
    private static void caller(BackendServer.Req r) {
        long type = r.num("userType", 3);
        boolean device = (type == 1 || type == 2) && r.token != null && !r.token.isEmpty();
        if (r.user == null && !device) {
            throw new BackendServer.Fail("401", "登录已失效，请重新登录");
        }
        if (r.str("userAccount", "").isEmpty()) {
            throw new BackendServer.Fail("用户账号不能为空");
        }
    }

    private static Store.Channel channel(Store st, BackendServer.Req r) {
        Store.Channel c = st.channels.get(r.str("channelName", ""));
        if (c == null) {
            throw new BackendServer.Fail("通话已结束或频道不存在");
        }
        return c;
    }

    private static Object token(Store st, Store.Channel c, BackendServer.Req r) {
        String token = st.newToken();
        c.tokens.put(r.str("userAccount", ""), token);
        return BackendServer.obj("channelName", c.name, "rtcToken", token, "validityTime", 3600);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' "
                + "content='width=device-width,initial-scale=1'><title>" + title + "</title></head><body>"
                + "<h2>" + title + "</h2>" + body + "</body></html>";
    }
}
