package com.galvito.module.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.app_baselib.UserManage;
import com.galvito.module.user.activity.HeadPicActivity;
import com.galvito.module.user.activity.IDCardInfoActivity;
import com.galvito.module.user.activity.SettingActivity;
import com.galvito.module.user.activity.UserInfoActivity;
import com.galvito.module.user.fragment.MeFragment;
import com.lib.common.provider.IMeProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The Me tab as the main screen gets it: MeProvider through ARouter, its MeFragment filled from getUserInfo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {

    @After
    public void logOut() {
        UserManage.getInstance().outLogin();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOwnerAndOpensEachEntry() throws Exception {
        Accounts.signInOwner();
        IMeProvider provider = ARouter.getInstance().navigation(IMeProvider.class);
        provider.setFragment(new MeFragment());
        Fragment tab = provider.getFragment();
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View me = tab.getView();

        // no nickname: the phone stands for the name; the identity and the counts of the owner's room
        Accounts.waitFor(() -> Accounts.OWNER_PHONE.equals(text(me, R.id.tv_user_name)));
        assertEquals("业主", text(me, R.id.tv_user_character));
        assertEquals(View.VISIBLE, me.findViewById(R.id.item_my_authorization).getVisibility());
        assertEquals(Accounts.OWNER_PHONE, UserManage.getInstance().getUserInfo().getPhone());

        int[] rows = {R.id.ll_edit, R.id.item_id_card, R.id.item_photo, R.id.item_seting};
        Class<?>[] opens = {UserInfoActivity.class, IDCardInfoActivity.class, HeadPicActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i].getName(), started.getComponent().getClassName());
        }
        // the face photo row opens the picture screen in face mode
        me.findViewById(R.id.item_photo).performClick();
        assertEquals(HeadPicActivity.PIC_TYPE_FACE, shadowOf(main).getNextStartedActivity().getIntExtra(HeadPicActivity.PIC_TYPE, -1));
    }
}
