package com.galvito.module.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galvito.app_baselib.UserManage;
import com.galvito.module.main.MainActivity;
import com.galvito.module.user.activity.HeadPicActivity;
import com.galvito.module.user.activity.IDCardInfoActivity;
import com.galvito.module.user.activity.IDCardUploadActivity;
import com.galvito.module.user.activity.SettingActivity;
import com.galvito.module.user.activity.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab of the main screen (MeProvider through ARouter): filled from getUserInfo, its entries open their screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {

    @After
    public void logOut() throws InterruptedException {
        // Waits for the main screen's background work before logging out, so it does not run
        // against a logged-out user.
        Accounts.awaitMainScreenWork();
        UserManage.getInstance().outLogin();
    }

    @Test
    public void showsTheOwnerAndOpensEachEntry() throws Exception {
        Accounts.signInOwner();
        MainActivity main = Accounts.openMeTab();
        View me = Accounts.meTab();

        // no nickname: the phone stands for the name; the identity chosen, and the owner's row
        Accounts.waitFor(() -> Accounts.OWNER_PHONE.equals(Accounts.text(me, R.id.tv_user_name)));
        assertEquals("业主", Accounts.text(me, R.id.tv_user_character));
        assertEquals(View.VISIBLE, me.findViewById(R.id.item_my_authorization).getVisibility());
        assertEquals(Accounts.OWNER_PHONE, UserManage.getInstance().getUserInfo().getPhone());

        // Parallel arrays: the row at each index must open the screen at the same index; add
        // entries to both together.
        int[] rows = {R.id.ll_edit, R.id.item_id_card, R.id.item_photo, R.id.item_seting};
        Class<?>[] opens = {UserInfoActivity.class, IDCardInfoActivity.class, HeadPicActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // start caused by its own row.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i].getName(), started.getComponent().getClassName());
        }
        // family members need the ID card first: the routed upload screen opens for the owner's own card
        me.findViewById(R.id.ly_family).performClick();
        Intent idCard = shadowOf(main).getNextStartedActivity();
        assertEquals(IDCardUploadActivity.class.getName(), idCard.getComponent().getClassName());
        assertEquals(IDCardUploadActivity.PIC_TYPE_OWN, idCard.getIntExtra(IDCardUploadActivity.PIC_TYPE, -1));
        me.findViewById(R.id.item_contact).performClick();
        // The contact row starts no screen; it shows a dialog, whose phone text is read from its
        // decor view.
        assertEquals("联系电话： 0000-00000000",
                Accounts.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_phone));
        // the face photo row opens the picture screen in face mode
        me.findViewById(R.id.item_photo).performClick();
        // item_photo was already checked for its target class; here the type extra must be face
        // mode.
        assertEquals(HeadPicActivity.PIC_TYPE_FACE, shadowOf(main).getNextStartedActivity().getIntExtra(HeadPicActivity.PIC_TYPE, -1));
    }
}
