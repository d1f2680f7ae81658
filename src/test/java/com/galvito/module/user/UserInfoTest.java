/*
 * Exercises the profile editor. After signing up and joining a family, the Me tab's edit button
 * opens UserInfoActivity, and each row is changed through what it opens. Saving sends the values
 * to the account, which the test reads back with Accounts.userInfo. Text rows and the birthday row
 * start child activities; a shadow only records the started intent, so the test builds each child
 * itself and passes its result back with receiveResult. The sex row instead uses a bottom option
 * dialog fragment in the editor's own window. The @After hook waits for main-screen work before
 * logging out.
 */
package com.galvito.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galvito.app_baselib.UserManage;
import com.galvito.module.main.MainActivity;
import com.galvito.module.user.activity.UserInfoActivity;
import com.lib.common.activity.SelectDateActivity;
import com.lib.common.activity.TextInputActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing the profile: each row through its picker, then one save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest {

    @After
    public void logOut() throws InterruptedException {
        // Lets work started by the main screen finish before logging out, so that work and the
        // logout do not overlap.
        Accounts.awaitMainScreenWork();
        UserManage.getInstance().outLogin();
    }

    /** Taps the row, types into the text screen it opens, saves there and hands the result back. */
    private static void typeInto(UserInfoActivity screen, int row, String text) {
        screen.findViewById(row).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, request.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_content)).setText(text);
        Accounts.click(input.getWindow().getDecorView(), "保存");
        // Copies TextInputActivity's result code and intent into the editor's onActivityResult, so
        // the editor receives the typed value as if the child screen had returned normally.
        shadowOf(screen).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    private static String content(Activity screen, int row) {
        // Each profile row is its own layout with a tv_content child, so the value is looked up
        // inside that row's view rather than by a single id.
        return ((TextView) screen.findViewById(row).findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void editsAndSavesTheProfileAndTheMeTabShowsIt() throws Exception {
        String phone = Accounts.signUpNew();
        Accounts.joinOwnersFamily();
        MainActivity main = Accounts.openMeTab();
        // A new account's Me tab shows the phone number as the user name; waiting for it makes
        // sure the tab has loaded the user before edit is tapped.
        Accounts.waitFor(() -> phone.equals(Accounts.text(Accounts.meTab(), R.id.tv_user_name)));
        Accounts.meTab().findViewById(R.id.ll_edit).performClick();
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertEquals(phone, content(screen, R.id.rl_user_phone));
        // A new account starts with 保密 as its sex, so choosing 女 later is a visible change on this
        // row.
        assertEquals("保密", content(screen, R.id.rl_user_sex));

        // an empty name is refused where it is typed
        screen.findViewById(R.id.rl_user_name).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, request.intent).setup().get();
        ((EditText) input.findViewById(R.id.et_content)).setText("");
        Accounts.click(input.getWindow().getDecorView(), "保存");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The empty entry raises a toast and leaves the input screen open, so no result is passed
        // back and the name row keeps its old value.
        assertFalse(input.isFinishing());

        typeInto(screen, R.id.rl_user_name, "李雷");
        typeInto(screen, R.id.rl_user_nickname, "小李");
        typeInto(screen, R.id.rl_user_email, "lilei@example.com");
        screen.findViewById(R.id.rl_user_sex).performClick();
        // Idles the main looper so the bottom option dialog's fragment transaction commits before
        // the fragment is looked up by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Accounts.click(screen.getSupportFragmentManager().findFragmentByTag("bottomOptionDialog").getView(), "女");
        assertEquals("女", content(screen, R.id.rl_user_sex));

        screen.findViewById(R.id.rl_user_birthday).performClick();
        request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SelectDateActivity.class.getName(), request.intent.getComponent().getClassName());
        SelectDateActivity date = Robolectric.buildActivity(SelectDateActivity.class, request.intent).setup().get();
        // The picker is a dialog opened by SelectDateActivity, and the test waits until the latest
        // dialog is showing before reading its number pickers.
        Accounts.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(1990);
        ((NumberPicker) picker.findViewById(R.id.np_month)).setValue(5);
        ((NumberPicker) picker.findViewById(R.id.np_day)).setValue(6);
        picker.findViewById(R.id.tv_select).performClick();
        // The picker values year 1990, month 5 and day 6 come back as 1990/05/06 on the row, so
        // month 5 means May and is not zero-based.
        shadowOf(screen).receiveResult(request.intent, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
        assertEquals("1990/05/06", content(screen, R.id.rl_user_birthday));

        Accounts.click(screen.getWindow().getDecorView(), "保存");
        Accounts.waitFor(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = Accounts.userInfo();
        assertEquals("李雷", saved.getString("name"));
        assertEquals("小李", saved.getString("nickname"));
        assertEquals("lilei@example.com", saved.getString("email"));
        // Sex is saved as a code, with 女 stored as "2". The birthday that the row shows as
        // 1990/05/06 is saved as 1990-05-06.
        assertEquals("2", saved.getString("sex"));
        assertEquals("1990-05-06", saved.getString("birthday"));
        // the main screen reloads the user, and the Me tab shows the nickname
        Accounts.waitFor(() -> "小李".equals(Accounts.text(Accounts.meTab(), R.id.tv_user_name)));
    }
}
