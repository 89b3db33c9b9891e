/*
 * Logs the fragment tree of the activity, one fragment per line, marks hidden ones and indents
 * each child level by two spaces.
 */
package com.renvafen.fragmentation.debug;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

/**
 * Writes the fragment tree of the activity to the log.
 */
public class DebugStackDelegate {
    private final FragmentActivity mActivity;

    public DebugStackDelegate(FragmentActivity activity) {
        mActivity = activity;
    }

    public void showFragmentStackHierarchyView() {
        logFragmentRecords("Fragmentation");
    }

    public void logFragmentRecords(String tag) {
        StringBuilder sb = new StringBuilder();
        append(sb, mActivity.getSupportFragmentManager(), "");
        Log.i(tag, sb.toString());
    }

    /**
     * Recurses only into fragments that are added, building one indented line per fragment in list
     * order.
     */
    private void append(StringBuilder sb, FragmentManager fm, String indent) {
        for (Fragment f : fm.getFragments()) {
            sb.append('\n').append(indent).append(f.getClass().getSimpleName()).append(f.isHidden() ? " (hidden)" : "");
            if (f.isAdded()) {
                append(sb, f.getChildFragmentManager(), indent + "  ");
            }
        }
    }
}
