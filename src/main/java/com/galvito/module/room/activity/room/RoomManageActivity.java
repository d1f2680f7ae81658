/*
 * Lists the user's rooms with the current room split out, offers a dialog to switch to another
 * authorised room, and leads either to room binding or to a permission-guarded photo screen.
 * Loading is a chain: getRoomList asks the presenter for account types, onAccountTypesRequst
 * stores them and requests all rooms, and onRoomInfosRequst fills the adapter and the switch list.
 * The refresh spinner is turned on before the chain starts. It is turned off by the room reply, by
 * onHttpFail, or when no login uuid exists. permissionPhotograph hands a closure to
 * PermissionAspect, whose advice can run permissionPhotographBody to open the photograph activity.
 */
package com.galvito.module.room.activity.room;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvito.app_baselib.UserManage;
import com.galvito.app_baselib.entity.AccountTypeEvent;
import com.galvito.app_baselib.entity.RoomInfoEntity;
import com.galvito.app_baselib.mvp.contract.IBaseContract;
import com.galvito.app_baselib.utils.statusbarutils.StatusBarUtil;
import com.galvito.baselib.permission.annotation.PermissionBegin;
import com.galvito.baselib.permission.aspcore.PermissionAspect;
import com.galvito.module.room.R;
import com.galvito.module.room.adapter.RoomManageAdapter;
import com.galvito.module.room.entity.BuildUnitEntity;
import com.galvito.module.room.entity.CityListByCommunityEntity;
import com.galvito.module.room.entity.CommunityEntity;
import com.galvito.module.room.entity.HouseDoorEntity;
import com.galvito.module.room.entity.OwnerPhoneEntity;
import com.galvito.module.room.entity.RelationShipEntity;
import com.galvito.module.room.event.SelectCommunityEvent;
import com.galvito.module.room.mvp.presenter.RoomPresenter;
import com.galvito.module.user.mvp.photograph.MyUserPhotographActivity;
import com.lib.common.base.RBaseAdapter;
import com.lib.common.base.RViewHolder;
import com.lib.common.utils.UserHelper;
import com.lib.common.widget.TitleBar;
import com.socks.library.KLog;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.Aspects;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

/**
 * 房屋管理界面
 */
@Route(path = "/room/RoomManageActivity")
public class RoomManageActivity extends BaseRoomActivity {
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    TitleBar mTitleBar;
    TextView btn_add_room;
    ImageView empty_img;
    TextView empty_text;
    TextView empty_btn;
    View view_empty;
    View cl_switch;
    TextView tv_curr;
    private LinearLayoutManager layoutManager;
    private RoomPresenter roomPresenter;
    private RoomManageAdapter adapter;
    /**
     * Holds the rooms from the last reply that have a non-zero auth type, minus the current room;
     * this is what the switch dialog lists.
     */
    private List<RoomInfoEntity> mRoomInfos = new ArrayList<>();
    /**
     * Holds the account types from the last getAccountTypes reply, searched by account type value
     * when a room is picked in the switch dialog.
     */
    private List<AccountTypeEvent> mAccountTypes = new ArrayList<>();
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Positions 0 and 1 show the current-room label and position 2 onward shows the
            // other-rooms label; for example, scrolling until item 3 is first switches the text.
            if (layoutManager.findFirstVisibleItemPosition() < 2) {
                tv_curr.setText("当前房屋");
            } else {
                tv_curr.setText("其他房屋");
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    @Override
    protected IBaseContract.IPresenter createPresenter() {
        // Also kept in a field, because the load chain and the dialog call the typed RoomPresenter
        // methods directly.
        roomPresenter = new RoomPresenter(this, this);
        return roomPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_manage;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarColor(RoomManageActivity.this,getResources().getColor(R.color.d43426));

        mTitleBar.initTitleBar(this, "我的房屋");
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new RoomManageAdapter();
        mRecyclerView.setAdapter(adapter);
        // Refresh setup comes after the adapter is attached, because it queues the first load,
        // whose reply writes into the adapter.
        initRefreshLayout();
        initEmptyView();
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    protected void initData() {

    }


    private void initEmptyView() {
        empty_img.setBackgroundResource(R.mipmap.bg_empty_room);
        empty_text.setText("目前没有任何房屋");
        empty_btn.setText("添加房屋");
        empty_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isOcrAuth decides the path: a true result opens room binding at once, while its
                // onError callback starts the permission-guarded photo flow instead.
                if (UserHelper.isOcrAuth(RoomManageActivity.this, new UserHelper.Companion.CheckFaceCallback() {
                    @Override
                    public void onError() {
                        permissionPhotograph();
                    }
                })) {
                    BindHousAct.launch(RoomManageActivity.this);
                }

            }
        });
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_add_room) {
            // Unlike the empty-view button, this path opens room binding without the OCR check.
            BindHousAct.launch(RoomManageActivity.this);
        } else if (view.getId() == R.id.tv_switch) {
            showRoomSwitch(this);
        }
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRoomList();
            }
        });
        // Posted, so the spinner is turned on and the first load starts from the view's message
        // queue rather than inside initView.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getRoomList();
            }
        });
    }

    /**
     * true shows only the empty view; false hides it and shows the list, the add button and the
     * switch bar.
     */
    private void isNoData(boolean isNoData) {
        if (isNoData) {
            view_empty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            btn_add_room.setVisibility(View.GONE);
            cl_switch.setVisibility(View.GONE);
        } else {
            view_empty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            btn_add_room.setVisibility(View.VISIBLE);
            cl_switch.setVisibility(View.VISIBLE);
        }
    }

    private void getRoomList() {
        // Without a login uuid nothing is requested, so the spinner has to be stopped here or it
        // would keep spinning.
        if (UserManage.getInstance().getLoginUuid() != null) {
            roomPresenter.getAccountTypes();
        } else {
            showToast("login_uuid为空");
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAccountTypesRequst(List<? extends AccountTypeEvent> entitys) {
        mAccountTypes.clear();
        mAccountTypes.addAll(entitys);
        // Rooms are requested only after account types arrive, so mAccountTypes is filled before
        // any room can be picked in the switch dialog.
        roomPresenter.getAllRoomInfos("0");
    }

    @Override
    public void onRoomInfosRequst(List<RoomInfoEntity> entitys) {
        mSwipeRefreshLayout.setRefreshing(false);
        // isNoData runs first; the switch bar it makes visible is hidden again below when no
        // current room is stored.
        isNoData(entitys.isEmpty());
        if (!entitys.isEmpty()) {
            RoomInfoEntity roomInfo = UserManage.getInstance().getRoomInfo();

            if (roomInfo!=null){
                // 找到当前房屋信息
                String roomId = roomInfo.getRoom_id();
                RoomInfoEntity myRoom = null;
                // The first room whose id equals the stored room id wins. If none matches, myRoom
                // stays null and is handed to the adapter that way.
                for (RoomInfoEntity entity : entitys) {
                    if (entity.getRoom_id().equals(roomId)) {
                        myRoom = entity;
                        break;
                    }
                }
                // Removing the current room keeps it out of both the adapter's data and
                // mRoomInfos, so it cannot be picked in the switch dialog.
                entitys.remove(myRoom);
                adapter.setMyRoom(myRoom);
            }else {
                cl_switch.setVisibility(View.GONE);
            }


        }
        // Example: four rooms with auth types 1, 0, 2 and 1, where the first is current, give
        // three adapter rows and a switch list of the third and fourth rooms.
        adapter.setData(entitys);
        mRoomInfos.clear();
        for (RoomInfoEntity entity : entitys) {
            if (entity.getAuth_type() != 0) {
                mRoomInfos.add(entity);
            }
        }
    }


    @Override
    public void onCityListByCommunity(List<CityListByCommunityEntity> entity) {
    }

    @Override
    public void onCommunityListRequst(List<CommunityEntity> entity) {
    }

    @Override
    public void onBuildUnitListRequst(List<BuildUnitEntity> entitys) {
    }

    @Override
    public void onHouseDoorListRequst(List<HouseDoorEntity> entitys) {
    }

    @Override
    public void onRelationShipListRequst(List<RelationShipEntity> entitys) {
    }

    @Override
    public void onOwnerPhoneByHouseCodeRequst(List<OwnerPhoneEntity> entitys) {
    }

    @Override
    public void onAPPInformationRequst() {
    }

    @Override
    public void onHttpFail(String msg) {
        // Any failed request in the chain ends the refresh here, and the lists and views keep
        // their previous contents.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    // Runs through PermissionAspect, which requests the permissions before the body executes
    @PermissionBegin(requestCode = 1001, value = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void permissionPhotograph() {
        // The join point is rebuilt on each call, but the PermissionBegin annotation is cached in
        // a static field after the first reflective lookup. The closure state order, activity then
        // join point, is the order the closure's run unpacks.
        try {
            JoinPoint joinPoint = Factory.makeJP(joinPointPermissionPhotograph, this, this);
            PermissionAspect aspect = Aspects.aspectOf(PermissionAspect.class);
            Object[] closureState = {this, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new RoomManageActivity$AjcClosure1(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = permissionAnnotation;
            if (annotation == null) {
                annotation = RoomManageActivity.class.getDeclaredMethod("permissionPhotograph")
                        .getAnnotation(PermissionBegin.class);
                permissionAnnotation = annotation;
            }
            // Whether and when permissionPhotographBody runs is left to the aspect's around
            // advice, which receives the closure and the annotation.
            aspect.aroundsJosintPoint(proceedingJoinPoint, (PermissionBegin) annotation);
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, is rethrown unchanged through rethrow rather than
            // wrapped.
            throw rethrow(thrown);
        }
    }

    /*
            跳转
         */
    private void launchUserPhotographActivity() {
        Intent intentToPic = new Intent(RoomManageActivity.this, MyUserPhotographActivity.class);
        // Request code 101 identifies this launch in any result delivered back to the activity.
        startActivityForResult(intentToPic, 101);
    }

    private void showRoomSwitch(Context context) {
        // A new dialog is built on each click, showing a new RoomSwitchAdapter over mRoomInfos as
        // it stands at that moment.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View dialogView = View.inflate(context, R.layout.dialog_room_switch, null);
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();

        //添加监听事件
        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        RecyclerView rv_content = dialogView.findViewById(R.id.rv_content);
        rv_content.setLayoutManager(new LinearLayoutManager(context));
        RoomSwitchAdapter adapter = new RoomSwitchAdapter();
        adapter.setData(mRoomInfos);
        adapter.setOnItemClickListener(new RBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter<RViewHolder> parent, RViewHolder holder, View view, int position) {
                // Here adapter is the local switch adapter, not the activity's list adapter.
                RoomInfoEntity entity = adapter.getData().get(position);
                // The first account type whose value equals the room's account type becomes the
                // stored one. With no match, the stored type is left unchanged.
                for (AccountTypeEvent accountType : mAccountTypes) {
                    if (entity.getAccount_type() == accountType.getAccountType()) {
                        UserManage.getInstance().setAccountTypeInfo(accountType);
                        break;
                    }
                }
                // The selection is broadcast over EventBus first. The reload is posted, so it
                // starts after the dialog has been dismissed.
                EventBus.getDefault().post(new SelectCommunityEvent(entity));
                dialog.dismiss();
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                        getRoomList();
                    }
                });
            }
        });
        rv_content.setAdapter(adapter);
    }

    /**
     * Shows each room's community name as the title and its address as the subtitle; it is static,
     * so it holds no reference to the activity.
     */
    private static class RoomSwitchAdapter extends RBaseAdapter<RoomInfoEntity> {

        @Override
        public RViewHolder onCreateRViewHolder(ViewGroup parent, int viewType) {
            return new RViewHolder(R.layout.item_room_switch, parent);
        }

        @Override
        public void onBindRViewHolder(RViewHolder holder, int position, int viewType) {
            RoomInfoEntity entity = mList.get(position);
            holder.setText(R.id.tv_title, entity.getCommunity_name());
            holder.setText(R.id.tv_subtitle, entity.getAddress());
        }
    }

    /*
        拍照所需权限的切面连接点
         */
    private static JoinPoint.StaticPart joinPointPermissionPhotograph = null;
    /**
     * Shared by all instances; it is null until the first permissionPhotograph call reads it by
     * reflection.
     */
    private static Annotation permissionAnnotation;

    static {
        // Runs once when the class loads, so the static part exists before any call to
        // permissionPhotograph.
        initJoinPoints();
    }

    private static void initJoinPoints() {

        Factory factory = new Factory("RoomManageActivity.java", RoomManageActivity.class);

        // Describes the execution of permissionPhotograph, declared in this class with no
        // parameters and a void return, for the join points built on each call.
        joinPointPermissionPhotograph = factory.makeSJP("method-execution", factory.makeMethodSig("1"
                , "permissionPhotograph"
                , "com.galvito.module.room.activity.room.RoomManageActivity"
                , ""
                , ""
                , "", "void"), 314);

    }


    /**
     * The guarded body logs the call and opens the photograph screen for the given activity.
     */
    static final void permissionPhotographBody(RoomManageActivity obj, JoinPoint joinPoint) {
        KLog.i("------>>>>>" + "permissionPhotograph");
        obj.launchUserPhotographActivity();
    }

    /**
     * Casting to the type variable lets a checked Throwable escape without being declared. The
     * RuntimeException return type only lets callers write throw rethrow(...); the method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
