/*
 * Drives a visitor invitation end to end under Robolectric, from a signed-in room owner through
 * the management screen, the invitation form and the share screen. Each activity a tap starts is
 * rebuilt from its recorded Intent with Robolectric.buildActivity, so the test moves from screen
 * to screen by hand. Afterwards it reads the new visit back from the back end, decodes the saved
 * QR image with ZXing to check its link, and taps the share buttons with and without a system
 * property, which a finally block always clears.
 */
package com.galvito.module.room.activity.visiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.EncodeUtils;
import com.galvito.app_baselib.constant.Constants;
import com.galvito.module.room.HomeUser;
import com.galvito.module.room.R;
import com.galvito.module.room.Screens;
import com.galvito.module.room.activity.SelectCodeValueActivity;
import com.galvito.module.room.entity.AddVisitRecordRequest;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inviting a visitor from "/room/VisitorManageActivity", then the share screen of the visit. */
@RunWith(RobolectricTestRunner.class)
public class VisitorInvitationTest {

    /**
     * The row container is found first, then the tv_content inside it, because several rows share
     * that id and an activity-wide lookup would return only the first match.
     */
    private static TextView row(Activity a, int id) {
        return a.findViewById(id).findViewById(R.id.tv_content);
    }

    /** Taps a row, types into the text dialog it opens and confirms. */
    private static void input(Activity a, int rowId, String text) {
        a.findViewById(rowId).performClick();
        // Idling runs anything the click posted, so that the latest dialog is the one this row
        // opened; the second idle lets the confirmation settle before the next row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_content)).setText(text);
        d.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(Activity a, int id) {
        // No value is set before tv_select is tapped, so the start and end times come from
        // whatever the picker shows first.
        a.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select).performClick();
    }

    @Test
    public void aVisitorIsInvitedAndTheInvitationShared() throws Exception {
        HomeUser.signIn("13800010003");
        HomeUser.ownRoom("C003-B1U1-201");
        HomeUser.useFirstRoom();
        // navigation() is given no context, so the start is recorded on the application and is
        // read from the application's shadow, not from an activity's.
        ARouter.getInstance().build("/room/VisitorManageActivity").navigation();
        VisitorManageActivity manage = Robolectric.buildActivity(VisitorManageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        manage.findViewById(R.id.cl_visitor_invitation).performClick();
        Intent started = shadowOf(manage).getNextStartedActivity();
        assertEquals(VisitorInvitationActivit.class.getName(), started.getComponent().getClassName());
        VisitorInvitationActivit form = Robolectric.buildActivity(VisitorInvitationActivit.class, started).setup().get();

        // An empty form is submitted first, to check that the visitor name is the first field
        // validated.
        form.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入访客姓名", ShadowToast.getTextOfLatestToast());

        input(form, R.id.ly_visitor_name, "赵访客");
        input(form, R.id.ly_visitor_phone, "13700010003");
        pickTime(form, R.id.ed_start_date);
        pickTime(form, R.id.ed_end_date);
        form.findViewById(R.id.ly_visitor_purpose).performClick();
        SelectCodeValueActivity cause = Screens.opened(form, SelectCodeValueActivity.class);
        RecyclerView causes = cause.findViewById(R.id.mRecyclerView);
        // The four visit causes arrive asynchronously, so the list is polled until it is filled
        // before a row is tapped.
        HomeUser.waitFor("causes", () -> causes.getAdapter().getItemCount() == 4);
        // Row 0 is expected to give the purpose text checked below and cause code "1" in the
        // listed record.
        Screens.tapRow(causes, 0);
        Screens.answer(cause, form);
        form.findViewById(R.id.ly_visitor_num).performClick();
        SelectVisitorNumActivity num = Screens.opened(form, SelectVisitorNumActivity.class);
        // Index 1 is the second entry, which should give "2人" on the form and an accompanyCount of
        // 2.
        Screens.tapRow(num.findViewById(R.id.mRecyclerView), 1);
        Screens.answer(num, form);
        assertEquals("亲友拜访", row(form, R.id.ly_visitor_purpose).getText().toString());
        assertEquals("2人", row(form, R.id.ly_visitor_num).getText().toString());

        form.findViewById(R.id.btn_confirm).performClick();
        // The form finishing marks the submit as answered, and only then has the share screen been
        // started.
        HomeUser.waitFor("invited", form::isFinishing);
        ShareVisitorInfoActivity share = Robolectric.buildActivity(ShareVisitorInfoActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        // The share screen's own extra supplies the visit id and invite code that are compared
        // with the list and the views.
        AddVisitRecordRequest visit = (AddVisitRecordRequest) share.getIntent().getSerializableExtra(ShareVisitorInfoActivity.Companion.getVISIT_ENTITY());

        // the stand-in has the visit
        JsonObject listed = HomeUser.post("/api-pre/pre/visitRecord/visitRecordList", "{\"status\":0}")
                .getAsJsonObject("result").getAsJsonArray("body").get(0).getAsJsonObject();
        // Only element 0 of body is read, so this relies on the new visit coming first in this
        // owner's status-0 list.
        assertEquals(visit.getVisitRecordId(), listed.get("visitRecordId").getAsString());
        assertEquals("赵访客", listed.get("visitName").getAsString());
        assertEquals("2", listed.get("accompanyCount").getAsString());
        assertEquals("1", listed.get("visitCauseCode").getAsString());
        assertEquals("2", listed.get("status").getAsString()); // 已同意, not yet visited

        // the share screen: the visit, its invite code and the QR code of its link
        assertEquals("赵访客", ((TextView) share.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(visit.getInviteCode(), ((TextView) share.findViewById(R.id.tv_invite_code)).getText().toString());
        // Without this check, the equality above would also pass when both codes are empty.
        assertFalse(visit.getInviteCode().isEmpty());
        // The QR code is read from the PNG the share screen saved, not from the view, so the check
        // covers the file that is shared.
        Bitmap qr = BitmapFactory.decodeFile(new File(share.getExternalFilesDir("img"), "qrcode.png").getPath());
        // getPixels fills a row-major ARGB array with a stride equal to the width, which is the
        // layout RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The expected link is the H5 base URL followed by the Base64 of the id's bytes; for
        // example, an id "12" appends "MTI=".
        assertEquals(Constants.getHtml5Url() + EncodeUtils.base64Encode2String(visit.getVisitRecordId().getBytes()), link);

        // WeChat through the share stand-in: without a WeChat account on this host the share fails
        share.findViewById(R.id.iv_share_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no account property set, the first share button reports failure.
        assertEquals("Wechat分享失败", ShadowToast.getTextOfLatestToast());
        // The property lasts for the whole JVM, so it is cleared in finally, leaving later tests
        // to start without it.
        System.setProperty("jshare.wechat.openid", "wx-visitor-share");
        try {
            share.findViewById(R.id.iv_share_wechat).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Wechat分享成功", ShadowToast.getTextOfLatestToast());
            share.findViewById(R.id.iv_share_qq).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Only the first button's property is set, so the other share button still fails.
            assertEquals("QQ分享失败", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("jshare.wechat.openid");
        }
    }
}
