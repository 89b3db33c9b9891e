package com.renvafen.fragmentation;

import android.support.v4.app.FragmentActivity;

/**
 * Entry point for transactions with extra options; the app uses none of them.
 */
public abstract class ExtraTransaction {

    public static final class ExtraTransactionImpl<T extends BaseFragment> extends ExtraTransaction {
        public ExtraTransactionImpl(FragmentActivity activity, T topFragment, TransactionDelegate delegate, boolean fromActivity) {
        }
    }
}
