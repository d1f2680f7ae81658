/*
 * Launches four shared screens from a bare host activity, each the way its callers launch it, and
 * checks what each hands back or shows. Each test launches a screen first and only then calls
 * started, which takes the host's last started intent, checks its target class and builds that
 * activity from the same intent. await pumps the main looper with short sleeps for results that
 * come back from other threads, failing the test when time runs out.
 */
package com.lib.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galvito.app_baselib.constant.Constants;
import com.lib.common.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shared screens, started the way their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {

    private Activity host;

    @Before
    public void setUp() {
        // A new plain activity per test, so its queue of started intents holds only the launch
        // this test makes.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen the host asked for with startActivityForResult. */
    private <T extends Activity> T started(Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // next launch, or null if there is none.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (work that comes back from other threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idling plus a 25 ms sleep, about 5 seconds; a condition already
        // true skips the loop entirely.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void textInputReturnsTheTextAndRefusesEmpty() {
        // Opens the input screen with an empty starting text and request code 7.
        TextInputActivity.launch(host, "昵称", "", 7);
        TextInputActivity screen = started(TextInputActivity.class);
        // The save button has no id of its own here; it is the first child of the title bar's
        // right container.
        TextView save = (TextView) ((android.view.ViewGroup) screen.findViewById(R.id.lyRightContainer)).getChildAt(0);
        assertEquals("保存", save.getText().toString());

        // With empty text, saving shows a toast and leaves the screen open.
        save.performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_content)).setText("老王");
        save.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("老王", shadowOf(screen).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void selectDateReturnsThePickedDay() throws Exception {
        SelectDateActivity.launch(host, 1, 8);
        SelectDateActivity screen = started(SelectDateActivity.class);
        // The date picker dialog appears only after asynchronous work, so the test waits until a
        // dialog exists.
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The day column of this dialog is then set to 1.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_day)).setValue(1);

        picker.findViewById(R.id.tv_select).performClick();
        // The expected value is the current year and month in the default locale, followed by the
        // picked day and midnight.
        String today = new SimpleDateFormat("yyyy/MM/", Locale.getDefault()).format(new Date());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(today + "01 00:00", shadowOf(screen).getResultIntent().getStringExtra("date"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void idCardCameraReturnsTheSavedPicture() throws Exception {
        // Storage and camera permissions are granted in advance so the screen does not stop to
        // request them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent intent = new Intent(host, CameraPhotographActivity.class);
        // The request code selects the back side of the ID card, which the tips text checked below
        // reflects.
        intent.putExtra(Constants.KEY_BitmapCode, Constants.VERSO_REQUEST_CODE);
        host.startActivityForResult(intent, Constants.VERSO_REQUEST_CODE);
        CameraPhotographActivity screen = started(CameraPhotographActivity.class);
        assertEquals(screen.getString(R.string.photograph_idcard_back_tips), ((TextView) screen.findViewById(R.id.tv_tips)).getText().toString());

        // Tapping the capture view saves a picture off the main thread, so the test waits until
        // the screen finishes.
        screen.findViewById(R.id.img_CameraP).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String path = shadowOf(screen).getResultIntent().getStringExtra(Constants.KEY_BitmapPath);
        // A non-null decode shows the returned path names a readable image file.
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    @Test
    public void webViewShowsItsTitle() {
        // about:blank keeps any real page from loading; only the title set from the launch
        // argument is checked.
        WebViewActivity.launch(host, "about:blank", "使用说明");
        WebViewActivity screen = started(WebViewActivity.class);
        assertEquals("使用说明", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
    }
}
