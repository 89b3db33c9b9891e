package com.solrarix.mall.liquor.base;

import android.os.Bundle;

import com.solrarix.mall.liquor.mvp.Contract;

/**
 * MVP activity: the presenter is attached to this view before initView() and detached in onDestroy.
 */
public abstract class BaseMVPActivity<V extends Contract.View, P extends Contract.Presenter> extends BaseActivity {
    protected P mPresenter;

    protected abstract P initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = initPresenter();
        mPresenter.attachView((Contract.View) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }
}
