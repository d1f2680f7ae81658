/*
 * Sets the activity's mTitleBar from the inflated view tree and clears it again on unbind,
 * throwing if unbind runs a second time.
 */
package com.galvito.messagelib.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvito.messagelib.R;
import com.lib.common.widget.TitleBar;

/**
 * 消息列表Activity的视图绑定
 */
public class MessageListActivity_ViewBinding implements Unbinder {
    private MessageListActivity target;

    public MessageListActivity_ViewBinding(MessageListActivity target) {
        // Uses the window's decor view as the search root, so the title bar can sit anywhere in
        // the activity's layout.
        this(target, target.getWindow().getDecorView());
    }

    public MessageListActivity_ViewBinding(MessageListActivity target, View source) {
        this.target = target;

        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.mTitleBar, "field 'mTitleBar'", TitleBar.class);
    }

    @Override
    public void unbind() {
        MessageListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleBar = null;
    }
}
