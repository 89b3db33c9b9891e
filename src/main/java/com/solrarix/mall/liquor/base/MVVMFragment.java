/*
 * Base fragment for MVVM screens: onCreate builds the view model, then calls dataObserver and
 * onSubscribeEvent, the hooks where subclasses register LiveData observers and subscriptions.
 * registerObserver wraps each observer so values pass only while the fragment has a view and
 * records the pair for removal. addSubscribe subscriptions end in onDestroyView; observers are
 * removed and the view model cleared in onDestroy. Helpers build a LoadMoreWrapper whose load-more
 * calls onLoadMore, and set its footer mode.
 */
package com.solrarix.mall.liquor.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper;
import com.renvafen.fragmentation.BaseFragment;
import com.solrarix.mall.liquor.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * MVVM base: creates the view model, registers its observers and events, helps with paged lists
 * and releases everything in onDestroy; subscriptions made with addSubscribe (they drive the view)
 * end with the view.
 */
public abstract class MVVMFragment<VM extends BaseViewModel> extends BaseFragment {
    protected VM mViewModel;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Each entry is {liveData, wrapped observer}, because removal needs the exact wrapper instance
     * that was registered.
     */
    private final List<Object[]> observers = new ArrayList<>();

    protected abstract VM createViewModel();

    public VM getMViewModel() {
        return mViewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model exists before the hooks run, so they can observe its LiveData; no view
        // exists yet at this point.
        mViewModel = createViewModel();
        dataObserver();
        onSubscribeEvent();
    }

    /** The fragment's view; only valid between onCreateView and onDestroyView. */
    public final View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return view;
    }

    protected void dataObserver() {
    }

    protected void onSubscribeEvent() {
    }

    protected void onPullRefresh() {
    }

    protected void onLoadMore() {
    }

    protected <T> void registerObserver(LiveData<T> liveData, Observer<T> observer) {
        if (liveData == null || observer == null) return;
        // a value that arrives while the fragment has no view (popped, not yet destroyed) is not shown
        Observer<T> shown = data -> {
            if (getView() != null) observer.onChange(data);
        };
        liveData.observe(shown);
        // Kept so onDestroy can detach it; otherwise the LiveData would keep referencing this
        // fragment.
        observers.add(new Object[]{liveData, shown});
    }

    protected void addSubscribe(Disposable disposable) {
        if (disposable != null) disposables.add(disposable);
    }

    protected LoadMoreWrapper createLoadMoreWrapper(RecyclerView.Adapter adapter, RecyclerView recyclerView) {
        // The listener is a method reference, so overriding onLoadMore is enough to receive
        // load-more requests.
        return new LoadMoreWrapper(getContext(), adapter, recyclerView)
                .setLoadMoreView(R.layout.base_list_load_more)
                .setEmptyMoreView(R.layout.base_list_no_more)
                .setLoadFailedView(R.layout.base_list_load_failed)
                .setOnLoadMoreListener(this::onLoadMore);
    }

    protected void resetListLoadMore(LoadMoreWrapper wrapper) {
        if (wrapper != null) wrapper.showLoadMode(0);
    }

    protected void showListEmptyMore(LoadMoreWrapper wrapper) {
        if (wrapper != null) wrapper.showLoadMode(1);
    }

    protected void showLoadMoreFailed(LoadMoreWrapper wrapper) {
        if (wrapper != null) wrapper.showLoadMode(2);
    }

    protected void initLinearLayoutManager(RecyclerView recyclerView, int orientation) {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(orientation);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public void onDestroyView() {
        // Cleared with the view because these subscriptions drive it; a later view can add new
        // ones, since clear leaves the composite usable.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDestroy() {
        // Observers live from onCreate to onDestroy, so values arriving while the view is gone are
        // dropped by the wrapper, not unregistered.
        for (Object[] pair : observers) ((LiveData<Object>) pair[0]).removeObserver((Observer<Object>) pair[1]);
        observers.clear();
        if (mViewModel != null) mViewModel.clear();
        super.onDestroy();
    }
}
