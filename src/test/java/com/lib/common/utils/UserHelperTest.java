/*
 * Walks UserHelper's checks in sequence under Robolectric: isLogin is false until UserManage holds
 * login info, then isOcrAuth with an ID-card image but no face image returns false and calls the
 * callback, and returns true once a face image id is set. UserManage is a singleton shared across
 * tests, so tearDown logs out after each one.
 */
package com.lib.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.entity.LoginEntity;
import com.galvito.app_baselib.entity.UserInfoEntity;
import com.galvito.baselib.util.GsonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The checks the home and me tabs make before opening a feature. */
@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

    @After
    public void tearDown() {
        UserManage.getInstance().outLogin();
    }

    @Test
    public void loginThenIdCardThenFace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The counter lives in an array element because the lambda cannot increment a captured
        // local int.
        int[] faceMissing = {0};
        UserHelper.Companion.CheckFaceCallback callback = () -> faceMissing[0]++;

        assertFalse(UserHelper.isLogin(activity));
        UserManage.getInstance().setLoginInfo(GsonUtil.GsonToBean("{\"uuid\":\"u1\",\"token\":\"t1\"}", LoginEntity.class));
        assertTrue(UserHelper.isLogin(activity));

        UserInfoEntity user = new UserInfoEntity();
        user.setIdentity_front_image_id("front-1");
        // An empty string, not null, is the missing face image in this test.
        user.setFace_image_id("");
        UserManage.getInstance().setUserInfo(user);
        assertFalse(UserHelper.isOcrAuth(activity, callback));
        assertEquals(1, faceMissing[0]);

        user.setFace_image_id("face-1");
        assertTrue(UserHelper.isOcrAuth(activity, callback));
        // Still 1, so the passing check does not call the callback.
        assertEquals(1, faceMissing[0]);
    }
}
