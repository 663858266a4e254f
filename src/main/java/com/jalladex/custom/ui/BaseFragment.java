/*
 * Base fragment that inflates getLayoutId() into rootView and runs initViews, initListeners,
 * initColor and initData, in that order, before the view is returned. Data loading waits until
 * onActivityCreated has marked the view prepared and the user-visible hint is true; lazyLoad then
 * runs onLazyLoad followed by loadData a single time per instance. Loading, toasts and the error
 * page are forwarded to the host when it is a BaseActivity.
 */
package com.jalladex.custom.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.ui.ToastUtil;

/**
 * Base of the fragments: inflates getLayoutId() into rootView, runs the init hooks, and loads
 * lazily (onLazyLoad then loadData, once) when the view is ready and the fragment is visible.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected String TAG = getClass().getSimpleName();
    protected boolean isViewPrepared;
    /**
     * Set once the lazy load has run and never reset, so a recreated view does not load again.
     */
    private boolean lazyLoaded;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initListeners();
        initColor();
        initData();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewPrepared = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A ViewPager may call this before the view exists; lazyLoad then does nothing until
        // onActivityCreated.
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    private void lazyLoad() {
        // Outside a ViewPager the hint stays at its default of true, so the load happens right at
        // onActivityCreated.
        if (isViewPrepared && getUserVisibleHint() && !lazyLoaded) {
            lazyLoaded = true;
            onLazyLoad();
            loadData();
        }
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void initData() {
    }

    protected void initColor() {
    }

    protected void onLazyLoad() {
    }

    public void loadData() {
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }

    protected void showLoading() {
        // Nothing happens when the host is not a BaseActivity or the fragment is detached, since
        // instanceof is false for null.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    protected void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    protected void showToast(String msg) {
        ToastUtil.show(msg);
    }

    protected void showToast(String msg, int duration) {
        Toast.makeText(getActivity(), msg, duration).show();
    }

    /** Hides the host's error page, if one is shown. */
    protected void hideEmptyView() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideErrorPage(null);
        }
    }
}
