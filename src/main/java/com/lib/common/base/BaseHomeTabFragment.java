/*
 * Adds a one-line way for home tabs to open an activity by class, using the hosting activity as
 * the intent's context.
 */
package com.lib.common.base;

import android.content.Intent;

/**
 * 首页底部标签对应的Fragment
 */
public abstract class BaseHomeTabFragment extends BaseHttpFragment {

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }
}
