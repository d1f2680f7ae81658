/*
 * Walks through adding a tenant from the tenant list. Each press of confirm with a missing or
 * malformed field shows a specific hint. The face-photo screen is answered with a generated PNG,
 * and confirming the dialog finishes the form. While the add runs, a listener on the default
 * greenrobot EventBus collects identity events. The tenant list then shows the new tenant with a
 * face id issued by the server. facePng is package-visible and also seeds a member's face in
 * MemberManageActivityTest.
 */
package com.galvito.module.room.activity.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvito.app_baselib.constant.Constants;
import com.galvito.module.room.HomeUser;
import com.galvito.module.room.R;
import com.lib.common.activity.UserPhotographActivity;
import com.lib.common.entity.MemberEntity;
import com.lib.common.event.UpdataUserIdentityEvent;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Adding a tenant from the tenant list: the form, its face photo and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class AddMemberActTest {

    /** A face picture, as PNG bytes in Base64. */
    static String facePng() throws Exception {
        // Builds a 120×160 RGB image with an oval. The PNG bytes are written in memory and then
        // Base64-encoded, so the picture can travel inside a JSON string or be decoded back into a
        // file.
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.PINK);
        image.getGraphics().fillOval(20, 30, 80, 100);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** Where the app's identity subscribers (greenrobot) listen. */
    public static class IdentityListener {
        /**
         * Events in the order they arrive while the listener is registered. The test expects
         * exactly one.
         */
        final List<UpdataUserIdentityEvent> got = new ArrayList<>();

        @Subscribe
        public void onEvent(UpdataUserIdentityEvent e) {
            got.add(e);
        }
    }

    /**
     * Each call presses confirm and reads the hint, so every validation step costs one press. The
     * hint that shows belongs to the first failing check.
     */
    private static String hint(Activity form) {
        form.findViewById(R.id.bt_confirm).performClick();
        return ((TextView) form.findViewById(R.id.tv_hint)).getText().toString();
    }

    /**
     * Sets the text directly, with no focus or keyboard involved.
     */
    private static void type(Activity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    @Test
    public void aTenantIsAddedWithAFacePhotoAfterTheFormsRefusals() throws Exception {
        HomeUser.signIn("13800010002");
        HomeUser.ownRoom("C003-B1U1-102");
        HomeUser.useFirstRoom();
        // Camera and storage are granted first, so the tap on the face starts the photo screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Type 2 opens the tenant list, which the title confirms.
        MemberManageActivity tenants = MemberManageActivityTest.open(2);
        assertEquals("我的租客", ((TextView) tenants.findViewById(R.id.txtTitle)).getText().toString());
        tenants.findViewById(R.id.btn_add_mender).performClick();
        // Built from the intent the list recorded when the add button was tapped.
        AddMemberAct form = Robolectric.buildActivity(AddMemberAct.class, shadowOf(tenants).getNextStartedActivity()).setup().get();

        // The hints come in this order: name, phone (7 digits are refused), time, ID card (14
        // characters are refused, 18 are accepted), then the face.
        assertEquals("请输入姓名", hint(form));
        type(form, R.id.et_name, "王租客");
        type(form, R.id.et_phone, "1390001");
        assertEquals("请输入正确的手机号码", hint(form));
        type(form, R.id.et_phone, "13900010002");
        assertEquals("请填写时间", hint(form));
        // Start and end are always filled together, so this test does not separate which missing
        // one triggers the time hint.
        type(form, R.id.et_time_start, "2026/12/01 00:00");
        type(form, R.id.et_time_end, "2027/11/30 23:59");
        type(form, R.id.et_idcard, "44030019900101");
        assertEquals("请输入正确的身份证号码", hint(form));
        type(form, R.id.et_idcard, "44030019900101123X");
        assertEquals("缺少人脸图片", hint(form));

        // the face photo screen answers with a picture, which the server checks
        form.findViewById(R.id.iv_face).performClick();
        // The form starts the photo screen for a result. The test answers it itself with RESULT_OK
        // and the file path under KEY_BitmapPath.
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(UserPhotographActivity.class.getName(), camera.intent.getComponent().getClassName());
        // Written to the app's cache directory so the form can read it from that path.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tenant.png");
        Files.write(picture.toPath(), Base64.getDecoder().decode(facePng()));
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra(Constants.KEY_BitmapPath, picture.getPath()));
        // The cl_ceng layer becoming visible marks the face as checked.
        HomeUser.waitFor("face checked", () -> form.findViewById(R.id.cl_ceng).getVisibility() == View.VISIBLE);

        IdentityListener identity = new IdentityListener();
        // The listener is registered only around the add and removed in finally, so a failed
        // assert cannot leave it on the shared default bus for later tests.
        EventBus.getDefault().register(identity);
        try {
            form.findViewById(R.id.bt_confirm).performClick();
            // Confirm opens a dialog, and that dialog's own confirm button sends the add.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            HomeUser.waitFor("added", form::isFinishing);
            assertEquals(1, identity.got.size());
        } finally {
            EventBus.getDefault().unregister(identity);
        }

        // the tenant list follows (UpdataMemberEvent)
        HomeUser.waitFor("listed", () -> MemberManageActivityTest.rows(tenants).getItemCount() == 1);
        MemberEntity tenant = MemberManageActivityTest.rows(tenants).getData().get(0);
        assertEquals("王租客", tenant.getName());
        assertEquals("13900010002", tenant.getPhone());
        assertEquals("44030019900101123X", tenant.getIdentityCardNum());
        // The saved face id starts with "img" rather than holding the Base64 picture that was
        // sent.
        assertTrue(tenant.getFaceImageId().startsWith("img"));
    }
}
