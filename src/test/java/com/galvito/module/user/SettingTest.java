/*
 * Drives the settings screen end to end under Robolectric with a freshly registered account. The
 * version row's check brings up an upgrade dialog. The About row starts AboutGalvitoActivity, and
 * its agreement link starts WebViewActivity. The logout button then finishes the settings screen.
 * Each step reads the intent that the previous screen recorded through its shadow and builds the
 * next activity from it, so the steps depend on running in this order. The @After hook logs out
 * through the UserManage singleton, so the next test starts signed out.
 */
package com.galvito.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.constant.Constants;
import com.galvito.module.user.activity.AboutGalvitoActivity;
import com.galvito.module.user.activity.SettingActivity;
import com.lib.common.activity.WebViewActivity;
import com.tencent.bugly.beta.Beta;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings and About: the version check, About's links, and logging out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {

    @After
    public void logOut() {
        // Runs even when an assertion fails midway, so a login made by signUpNew is not carried by
        // the shared UserManage instance into the next test.
        UserManage.getInstance().outLogin();
    }

    @Test
    public void checksTheVersionShowsAboutAndLogsOut() throws Exception {
        Accounts.signUpNew();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView version = settings.findViewById(R.id.rl_check_version).findViewById(R.id.tv_content);
        assertEquals("v1.0.0", version.getText().toString());

        // the update path offers the server's newer version (versionCode 2 > the installed 1)
        settings.findViewById(R.id.rl_check_version).performClick();
        // The dialog is shown only after the version check finishes, so the test polls until
        // ShadowAlertDialog has recorded one before reading it.
        Accounts.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 v1.0.1", shadowOf(offer).getTitle().toString());
        assertEquals(2, Beta.getUpgradeInfo().versionCode);
        offer.dismiss();

        settings.findViewById(R.id.rl_about_alf).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutGalvitoActivity.class.getName(), about.getComponent().getClassName());
        AboutGalvitoActivity aboutScreen = Robolectric.buildActivity(AboutGalvitoActivity.class, about).setup().get();
        assertEquals("V1.0.0", ((TextView) aboutScreen.findViewById(R.id.tv_version_name)).getText().toString());
        TextView agreement = aboutScreen.findViewById(R.id.tv_agreement);
        // Takes the first clickable span overlapping characters 0 to 4 of the agreement text, and
        // calls its onClick directly in place of a tap on that link.
        ClickableSpan service = ((Spanned) agreement.getText()).getSpans(0, 4, ClickableSpan.class)[0];
        service.onClick(agreement);
        Intent web = shadowOf(aboutScreen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getExtras().toString().contains(Constants.SERVICE_AGREEMENT_URL));

        settings.findViewById(R.id.btn_out_login).performClick();
        // Logging out ends with the screen finishing, so the test waits for that before checking
        // isLogin, to avoid reading the login state too early.
        Accounts.waitFor(settings::isFinishing);
        assertFalse(UserManage.getInstance().isLogin());
    }
}
