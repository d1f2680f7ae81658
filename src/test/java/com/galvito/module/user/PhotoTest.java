package com.galvito.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.constant.Constants;
import com.galvito.module.main.MainActivity;
import com.galvito.module.user.activity.HeadPicActivity;
import com.galvito.module.user.mvp.photograph.MyUserPhotographActivity;
import com.lib.common.activity.UserPhotographActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The head picture and the face photo: taken or picked, checked, uploaded, shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    @Before
    public void grant() {
        // Granted before each test so the camera and album open without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void logOut() throws InterruptedException {
        Accounts.awaitMainScreenWork();
        UserManage.getInstance().outLogin();
    }

    /** Opens the picture screen as the Me tab and the profile do (HeadPicActivity.launch). */
    private static HeadPicActivity open(Activity from, int type) {
        HeadPicActivity.launch(from, type);
        // launch starts the screen from the given activity, so its intent is taken from that
        // activity's shadow and built into a live screen.
        return Robolectric.buildActivity(HeadPicActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void headPictureAndFacePhotoAreUploaded() throws Exception {
        String phone = Accounts.signUpNew();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // the main screen keeps the user in UserManage (and reloads it after each upload)
        MainActivity main = Accounts.openMeTab();
        // Once the Me tab shows the phone, UserManage holds the user that the head picture check
        // below compares against.
        Accounts.waitFor(() -> phone.equals(Accounts.text(Accounts.meTab(), R.id.tv_user_name)));

        // head mode: a picture from the album becomes the head picture
        HeadPicActivity head = open(main, HeadPicActivity.PIC_TYPE_HEAD);
        head.findViewById(R.id.btn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Accounts.click(head.getSupportFragmentManager().findFragmentByTag("id_Card_dialog").getView(), "相册");
        ShadowActivity.IntentForResult album = shadowOf(head).getNextStartedActivityForResult();
        // The album is asked for with code 100 and, in face mode, the camera with 101; the result
        // is handed back under the same intent.
        assertEquals(100, album.requestCode);
        shadowOf(head).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(Accounts.photo(dir, 2)))));
        Accounts.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String headPic = Accounts.userInfo().getString("head_pic");
        assertTrue(headPic.length() > 0);
        // UserManage changes only after the main screen reloads the user, hence the wait instead
        // of a direct comparison.
        Accounts.waitFor(() -> headPic.equals(UserManage.getInstance().getUserInfo().getHead_pic()));

        // face mode with no face photo yet: the camera opens at once; given up, the screen closes
        HeadPicActivity face = open(main, HeadPicActivity.PIC_TYPE_FACE);
        ShadowActivity.IntentForResult camera = shadowOf(face).getNextStartedActivityForResult();
        assertEquals(UserPhotographActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(101, camera.requestCode);
        shadowOf(face).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(face.isFinishing());

        // taken: the photo is checked as a face, then saved
        face = open(main, HeadPicActivity.PIC_TYPE_FACE);
        camera = shadowOf(face).getNextStartedActivityForResult();
        shadowOf(face).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra(Constants.KEY_BitmapPath, Accounts.photo(dir, 1)));
        Accounts.waitFor(() -> "人脸照片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Kept so the routed screen can be shown to replace the face photo, not merely keep it.
        String firstFace = Accounts.userInfo().getString("face_image_id");
        assertTrue(firstFace.length() > 0);

        // the face screen the Me tab and home open by path: its camera's picture replaces the face photo
        ARouter.getInstance().build("/user/MyUserPhotographActivity").navigation();
        // navigation() without an activity starts from the application context, so the intent is
        // taken from the application's shadow.
        Intent routed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MyUserPhotographActivity shot = Robolectric.buildActivity(MyUserPhotographActivity.class, routed).setup().get();
        shot.findViewById(R.id.img_CameraP).performClick();
        // The stored face id is compared only after the screen has finished.
        Accounts.waitFor(shot::isFinishing);
        assertNotEquals(firstFace, Accounts.userInfo().getString("face_image_id"));
    }
}
