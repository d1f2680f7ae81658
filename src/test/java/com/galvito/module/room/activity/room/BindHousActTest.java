/*
 * Robolectric tests of binding a home. One test walks BindHousAct through every picker, each
 * opened from a row click and answered back to the screen that opened it. It then goes through the
 * identity popup, the owner's phone, a face photo and submission, and finally reads the binding
 * and the owner's notification from the server. The other test submits an ID card reading straight
 * through RoomApi. Replies arrive off the main thread, so each step waits with HomeUser.waitFor
 * until the screen shows the data, and rows are found by their content, not by position.
 */
package com.galvito.module.room.activity.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvito.app_baselib.entity.RecognizeResultInfo;
import com.galvito.app_baselib.entity.RoomInfoEntity;
import com.galvito.module.room.HomeUser;
import com.galvito.module.room.R;
import com.galvito.module.room.Screens;
import com.galvito.module.room.entity.BuildUnitEntity;
import com.galvito.module.room.entity.CommunityEntity;
import com.galvito.module.room.entity.HouseDoorEntity;
import com.galvito.module.room.entity.RelationShipEntity;
import com.galvito.module.room.http.RoomApi;
import com.google.gson.JsonObject;
import com.lib.common.entity.RoomAuthenticationRequst;
import com.lib.common.event.TackCameraPicEvent;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Binding a home in one screen, with the city, community, building and room pickers. */
@RunWith(RobolectricTestRunner.class)
public class BindHousActTest {

    /**
     * The binding screen and every picker use the same RecyclerView id.
     */
    private static RecyclerView list(android.app.Activity a) {
        return a.findViewById(R.id.mRecyclerView);
    }

    private static String hint(BindHousAct bind) {
        return ((TextView) bind.findViewById(R.id.tv_hint)).getText().toString();
    }

    @Test
    public void aFamilyMemberBindsTheOwnersRoom() throws Exception {
        HomeUser.signIn("13800009201");
        // Camera, storage and location are granted up front, so the clicks below are not met by
        // permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BindHousAct bind = Robolectric.buildActivity(BindHousAct.class).setup().get();

        // a room can't be picked before its community
        bind.findViewById(R.id.cl_room).performClick();
        // With nothing chosen, clicking the room row only leaves the city hint.
        assertEquals("请选择城市", hint(bind));

        bind.findViewById(R.id.cl_city).performClick();
        SelectCityAct city = Screens.opened(bind, SelectCityAct.class);
        // The city list fills from the server, so a row is searched for only once the adapter has
        // items; rows without an entity fail the predicate and are skipped.
        HomeUser.waitFor("cities", () -> list(city).getAdapter().getItemCount() > 0);
        Screens.tapRow(list(city), Screens.<SelectCityAct.CityAdapter.CityData>row(list(city),
                c -> c.getEntity() != null && "深圳市".equals(c.getEntity().getCityName())));
        Screens.answer(city, bind);
        assertEquals("深圳市", ((TextView) bind.findViewById(R.id.tv_city)).getText().toString());

        bind.findViewById(R.id.cl_community).performClick();
        SelectCommunityActivity community = Screens.opened(bind, SelectCommunityActivity.class);
        HomeUser.waitFor("communities", () -> list(community).getAdapter().getItemCount() > 0);
        Screens.tapRow(list(community), Screens.<CommunityEntity>row(list(community), c -> "阳光花园".equals(c.getCommunityName())));
        Screens.answer(community, bind);

        bind.findViewById(R.id.cl_room).performClick();
        // The room row opens the building picker, and tapping a unit opens the room picker from
        // it. The answers go back from room to building, then from building to bind, which shows
        // unit and door together.
        SelectBuildingActivity building = Screens.opened(bind, SelectBuildingActivity.class);
        HomeUser.waitFor("units", () -> list(building).getAdapter().getItemCount() > 0);
        Screens.tapRow(list(building), Screens.<BuildUnitEntity>row(list(building), u -> "C001-B1U1".equals(u.getUnitCode())));
        SelectRoomActivity room = Screens.opened(building, SelectRoomActivity.class);
        HomeUser.waitFor("rooms", () -> list(room).getAdapter().getItemCount() > 0);
        Screens.tapRow(list(room), Screens.<HouseDoorEntity>row(list(room), d -> "101室".equals(d.getDoorName())));
        Screens.answer(room, building);
        Screens.answer(building, bind);
        assertEquals("1栋1单元 101室", ((TextView) bind.findViewById(R.id.tv_room)).getText().toString());

        // the identities of the room, in a popup; the room has an owner, so a family member is asked
        // for the owner's phone (it comes on its own after the room is chosen: until then the choice
        // is refused, "请重新选择", and a person chooses again)
        HomeUser.waitFor("the identity taken", () -> {
            // Each attempt opens the identity popup, waits for it to show, taps the row with
            // relation code "3" and reports whether the identity text took. A refused choice
            // leaves the text unchanged, so the outer wait tries again.
            bind.findViewById(R.id.cl_identity).performClick();
            HomeUser.waitFor("identities", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                    && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            RecyclerView relations = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_content);
            Screens.tapRow(relations, Screens.<RelationShipEntity>row(relations, r -> "3".equals(r.getRelationCode())));
            return "业主家庭成员".equals(((TextView) bind.findViewById(R.id.tv_identity)).getText().toString());
        });
        assertEquals(View.VISIBLE, bind.findViewById(R.id.v_fill_phone).getVisibility());
        // Seven leading digits of the owner's phone are shown; the four typed into et_fill below
        // complete the 11 digits.
        assertEquals("1380000", ((TextView) bind.findViewById(R.id.tv_fill_start)).getText().toString());

        // the same community chosen again keeps the room and its owner's phone
        bind.findViewById(R.id.cl_community).performClick();
        SelectCommunityActivity again = Screens.opened(bind, SelectCommunityActivity.class);
        HomeUser.waitFor("communities", () -> list(again).getAdapter().getItemCount() > 0);
        Screens.tapRow(list(again), Screens.<CommunityEntity>row(list(again), c -> "阳光花园".equals(c.getCommunityName())));
        Screens.answer(again, bind);
        assertEquals("1栋1单元 101室", ((TextView) bind.findViewById(R.id.tv_room)).getText().toString());
        ((TextView) bind.findViewById(R.id.et_fill)).setText("0001");

        // no face photo yet
        assertTrue(bind.findViewById(R.id.bt_next).isEnabled());
        // The next button is enabled even before the face photo; pressing it only shows the face
        // hint.
        bind.findViewById(R.id.bt_next).performClick();
        assertEquals("请拍摄验证人脸", hint(bind));

        // the camera's picture is checked by the server and comes back as the face
        bind.findViewById(R.id.iv_face).performClick();
        AuthOwnerPhotographActivity photo = Screens.opened(bind, AuthOwnerPhotographActivity.class);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // A 120 by 160 RGB image with an oval drawn on it is written as a PNG and posted as the
        // camera's picture path; the photo screen finishes once the server has checked it.
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.ORANGE);
        image.getGraphics().fillOval(20, 30, 80, 100);
        ImageIO.write(image, "png", picture);
        EventBus.getDefault().post(new TackCameraPicEvent(picture.getPath()));
        HomeUser.waitFor("face checked", photo::isFinishing);
        Screens.answer(photo, bind);
        // cl_ceng shows once the face has come back to the binding screen.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.cl_ceng).getVisibility());

        bind.findViewById(R.id.bt_next).performClick();
        HomeUser.waitFor("submitted", bind::isFinishing);
        // Submitting finishes the binding screen and starts SubmitAuthOwnerActivity, which is
        // built from that intent so its message can be read.
        Intent done = shadowOf(bind).getNextStartedActivity();
        assertEquals(SubmitAuthOwnerActivity.class.getName(), done.getComponent().getClassName());
        SubmitAuthOwnerActivity submitted = Robolectric.buildActivity(SubmitAuthOwnerActivity.class, done).setup().get();
        assertEquals("已提交，待业主审核！", ((TextView) submitted.findViewById(R.id.tv_success_tips)).getText().toString());

        // 阳光花园 has no property review: the binding as family of 1栋1单元101室 waits for the owner,
        // who is asked in an authorization message
        RoomInfoEntity bound = HomeUser.useFirstRoom();
        // The bound room has the picked room code, account type 3 (the same code as the relation
        // picked) and auth type 0.
        assertEquals("C001-B1U1-101", bound.getRoom_id());
        assertEquals(3, bound.getAccount_type());
        assertEquals(0, bound.getAuth_type());
        // Signed in as the owner, the room's notifications with informationType "1" must include
        // the family member's request.
        HomeUser.signIn(HomeUser.OWNER);
        assertTrue(HomeUser.post("/api-pre/pre/notification/informationList", "{\"roomId\":\"C001-B1U1-101\",\"informationType\":\"1\"}")
                .toString().contains("用户13800009201请求成为"));
    }

    /** A card read without a birthday (none is read from a new picture) is sent without one, not as 1970. */
    @Test
    public void aCardWithoutABirthdayIsSubmittedWithoutOne() throws Exception {
        HomeUser.signIn("13800009202");
        // The card and the request are built by hand with an empty birthday, so no photo or screen
        // is involved.
        RecognizeResultInfo card = new RecognizeResultInfo();
        card.getIdCardResult().getIdCard().setName("周明");
        card.getIdCardResult().getIdCard().setIdcode("440300199001011234");
        card.getIdCardResult().getIdCard().setBirthday("");
        RoomAuthenticationRequst request = new RoomAuthenticationRequst();
        request.setHouseCode("C002-B1U1-101");
        request.setAppType("3");
        // blockingFirst waits for the submission's first reply, so the saved card can be read
        // right after.
        RoomApi.getInstance().submitOwnerApprovalInfoV2(card, request).blockingFirst();
        JsonObject saved = HomeUser.post("/api-pre/user/getIdCardInfo", "{}").getAsJsonObject("result");
        assertEquals("440300199001011234", saved.get("identity_card_num").getAsString());
        // The saved number must match, and the birthday must come back as an empty string.
        assertEquals("", saved.get("birthday").getAsString());
    }
}
