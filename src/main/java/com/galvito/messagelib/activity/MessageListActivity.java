/*
 * Shows one message list. launch packs a message type and a title into the intent; initView reads
 * them back, sets the title bar and adds a MessageListFragment for that type.
 */
package com.galvito.messagelib.activity;

import android.content.Context;
import android.content.Intent;

import com.galvito.app_baselib.base.BaseActivity;
import com.galvito.messagelib.R;
import com.galvito.messagelib.fragment.MessageListFragment;
import com.lib.common.widget.TitleBar;

/**
 * 消息列表Activity
 */
public class MessageListActivity extends BaseActivity {

    /**
     * Assigned by MessageListActivity_ViewBinding and set back to null when that binding is
     * unbound.
     */
    TitleBar mTitleBar;

    /**
     * Intent extra keys used by both launch and initView, so the two sides stay matched only while
     * both use these constants.
     */
    private static String MSG_TYPE = "MSG_TYPE";
    private static String TITLE = "TITLE";

    @Override
    protected void initView() {
        // Extras that are missing come back as null and are passed on unchanged.
        String msgType = getIntent().getStringExtra(MSG_TYPE);
        String title = getIntent().getStringExtra(TITLE);
        mTitleBar.initTitleBar(this,title);
        // add, not replace: the fragment is added only when the container has none yet.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_content, MessageListFragment.newInstance(msgType))
                    .commit();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_list;
    }

    public static void launch(Context context,String msgType,String title){
        Intent mIntent = new Intent(context, MessageListActivity.class);
        mIntent.putExtra(MSG_TYPE, msgType);
        mIntent.putExtra(TITLE, title);
        context.startActivity(mIntent);
    }
}
