/*
 * Template for MVP fragments: onCreateView inflates initLayout without attaching it, creates the
 * presenter and attaches this fragment as its view, then calls initView and initData.
 * onDestroyView detaches it, so a rebuilt view gets a fresh presenter.
 */
package com.solrarix.mall.liquor.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrarix.mall.liquor.mvp.Contract;

/**
 * MVP fragment: inflates initLayout(), then initView(view), then initData().
 */
public abstract class BaseMVPFragment<V extends Contract.View, P extends Contract.Presenter> extends Fragment {
    protected P mPresenter;

    protected abstract P initPresenter();

    protected abstract int initLayout();

    protected abstract void initView(View view);

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(initLayout(), container, false);
        mPresenter = initPresenter();
        // The cast requires the subclass to implement Contract.View, or it throws
        // ClassCastException.
        mPresenter.attachView((Contract.View) this);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        mPresenter.detachView();
        super.onDestroyView();
    }
}
