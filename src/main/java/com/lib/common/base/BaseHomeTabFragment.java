package com.lib.common.base;

/**
 * 首页底部标签对应的Fragment
 */
public abstract class BaseHomeTabFragment extends BaseHttpFragment {
}
