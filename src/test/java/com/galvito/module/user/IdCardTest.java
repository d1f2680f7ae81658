/*
 * Robolectric tests of the ID card screens, each run against a newly signed-up account. photograph
 * drives a side's source dialog and hands IDCardUploadActivity a photo as the camera's result.
 * retype drives a TextInputActivity and hands its result back, and every other screen is built
 * from the intent the previous one started. Replies arrive off the main thread, so steps wait with
 * Accounts.waitFor. The second test calls CheckPicUtil directly and records every callback
 * together with the thread it ran on.
 */
package com.galvito.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.constant.Constants;
import com.galvito.app_baselib.entity.RecognizeResultInfo;
import com.galvito.app_baselib.utils.CheckPicUtil;
import com.galvito.module.user.activity.IDCardInfoActivity;
import com.galvito.module.user.activity.IDCardUploadActivity;
import com.galvito.module.user.activity.IDCardUploadSuccessActivity;
import com.lib.common.activity.CameraPhotographActivity;
import com.lib.common.activity.TextInputActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ID card: both sides photographed and read, the reading corrected, saved, and shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardTest {

    /**
     * Photos and other test files are written to the app's cache directory.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    /**
     * Logs out after each test, so the next one does not start with the account signed up here.
     */
    @After
    public void logOut() {
        UserManage.getInstance().outLogin();
    }

    /** Taps a side, takes the camera in the source dialog and returns a photo for it. */
    private void photograph(IDCardUploadActivity screen, View side, int requestCode, long seed) throws Exception {
        // The click shows the source dialog through the fragment manager; idling the main looper
        // lets the pending transaction run, so the dialog tagged id_Card_dialog can be found.
        side.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Accounts.click(screen.getSupportFragmentManager().findFragmentByTag("id_Card_dialog").getView(), "拍照");
        // The camera screen is checked by class and request code, then answered with RESULT_OK and
        // a photo path made from seed, a different seed for each photo.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraPhotographActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(requestCode, camera.requestCode);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra(Constants.KEY_BitmapPath, Accounts.photo(dir, seed)));
    }

    private static void retype(IDCardUploadActivity screen, int row, String text) {
        // The row click starts TextInputActivity for a result. The test builds it from that
        // intent, saves the text, and copies its result code and intent back to the upload screen.
        screen.findViewById(row).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, request.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_content)).setText(text);
        Accounts.click(input.getWindow().getDecorView(), "保存");
        shadowOf(screen).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void readsCorrectsSavesAndShowsTheCard() throws Exception {
        Accounts.signUpNew();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // no card yet: the info screen offers to add one
        IDCardInfoActivity info = Robolectric.buildActivity(IDCardInfoActivity.class).setup().get();
        // The info screen loads the card from the server; for a new account its empty view shows,
        // and the empty view's button starts the upload screen.
        Accounts.waitFor(() -> info.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.view_empty).findViewById(R.id.empty_btn).performClick();
        Intent add = shadowOf(info).getNextStartedActivity();
        IDCardUploadActivity upload = Robolectric.buildActivity(IDCardUploadActivity.class, add).setup().get();

        photograph(upload, upload.findViewById(R.id.img_CardFront), Constants.FRONT_REQUEST_CODE, 11);
        // Reading the front shows its tick and the card fields; the back is photographed only
        // after that.
        Accounts.waitFor(() -> upload.findViewById(R.id.iv_front_tips_iden).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.ll_idcard_info).getVisibility());
        photograph(upload, upload.findViewById(R.id.img_CardVerso), Constants.VERSO_REQUEST_CODE, 12);
        Accounts.waitFor(() -> upload.findViewById(R.id.iv_back_tips_iden).getVisibility() == View.VISIBLE);

        // the stand-in reads no text from a picture: the person types name and number
        retype(upload, R.id.rl_user_name, "韩梅梅");
        // The two numbers typed differ only in their last digit: the first is refused with the
        // format error toast, the second is accepted.
        retype(upload, R.id.rl_idcard_num, "110105199003071238");
        upload.findViewById(R.id.bt_IdCardPicSubmit).performClick();
        assertEquals(upload.getString(R.string.idcard_format_error), ShadowToast.getTextOfLatestToast());

        retype(upload, R.id.rl_idcard_num, "110105199003071239");
        upload.findViewById(R.id.bt_IdCardPicSubmit).performClick();
        // Submitting asks for confirmation in a dialog. Confirming saves the card and finishes the
        // upload screen, which then starts the success screen with the name.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Accounts.waitFor(upload::isFinishing);
        Intent done = shadowOf(upload).getNextStartedActivity();
        assertEquals(IDCardUploadSuccessActivity.class.getName(), done.getComponent().getClassName());
        IDCardUploadSuccessActivity success = Robolectric.buildActivity(IDCardUploadSuccessActivity.class, done).setup().get();
        assertEquals("韩梅梅", text(success, R.id.tv_name));
        // The server's user info must hold the typed name as well.
        assertEquals("韩梅梅", Accounts.userInfo().getString("name"));

        // A fresh info screen shows the saved card, and the front image id saved with it must not
        // be empty.
        IDCardInfoActivity saved = Robolectric.buildActivity(IDCardInfoActivity.class).setup().get();
        Accounts.waitFor(() -> "韩梅梅".equals(text(saved, R.id.tv_Name)));
        assertEquals(View.VISIBLE, saved.findViewById(R.id.in_cardInfo).getVisibility());
        assertEquals("110105199003071239", text(saved, R.id.id_CardNumber));
        assertTrue(Accounts.userInfo().getString("identity_front_image_id").length() > 0);

        // the saved card again: only the back photographed anew, the name stays
        saved.findViewById(R.id.in_cardInfo).performClick();
        IDCardUploadActivity again = Robolectric.buildActivity(IDCardUploadActivity.class,
                shadowOf(saved).getNextStartedActivity()).setup().get();
        // Only the back is photographed; the submit button appears once it has been read, and the
        // success screen still shows the name saved before.
        photograph(again, again.findViewById(R.id.img_CardVerso), Constants.VERSO_REQUEST_CODE, 13);
        Accounts.waitFor(() -> again.findViewById(R.id.bt_IdCardPicSubmit).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.bt_IdCardPicSubmit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Accounts.waitFor(again::isFinishing);
        IDCardUploadSuccessActivity shown = Robolectric.buildActivity(IDCardUploadSuccessActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("韩梅梅", text(shown, R.id.tv_name));
    }

    /** A picture the server can't read as a card is reported to the screen once, on the main thread, with the reason. */
    @Test
    public void aCardPictureThatFailsTheCheckIsReportedOnce() throws Exception {
        Accounts.signUpNew();
        // Three bytes that are not an image are passed as the picture to check.
        File blank = new File(dir, "blank.jpg");
        Files.write(blank.toPath(), new byte[]{1, 2, 3});
        // Copy-on-write list, since the callbacks may add to it from another thread while the test
        // thread reads it.
        List<String> failures = new CopyOnWriteArrayList<>();
        CheckPicUtil.ins().checkIDCard(blank.getPath(), new CheckPicUtil.ICheckResult() {
            @Override
            public void checkSucceed(RecognizeResultInfo recognizeResultInfo) {
                failures.add("succeeded");
            }

            @Override
            public void checkFailure(String msg) {
                // A failure off the main thread is recorded with a suffix, so the final equality
                // also fails if the callback ran on the wrong thread.
                failures.add(msg + (Looper.myLooper() == Looper.getMainLooper() ? "" : " (off the main thread)"));
            }
        });
        Accounts.waitFor(() -> !failures.isEmpty());
        // After the first callback, the main looper is idled ten more times over about 500 ms, so
        // a second callback would be caught.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one callback is expected: the failure with its message, delivered on the main
        // thread.
        assertEquals(Collections.singletonList("相片验证失败，请重新拍摄上传"), failures);
    }
}
