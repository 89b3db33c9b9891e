/*
 * Gives tests a BaseActivity without a layout resource: any setContentView call puts in a bare
 * FrameLayout carrying the fixed CONTAINER id, so fragments can be added to that view.
 */
package com.renvafen.fragmentation;

import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Test-only host: a BaseActivity whose content is one fragment container.
 */
public class StackTestActivity extends BaseActivity {
    public static final int CONTAINER = 0x7f7f0001;

    @Override
    protected void initCreate(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        // Zero means there is no layout resource to inflate; the setContentView override below
        // ignores the id it is given anyway.
        return 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        super.setContentView(container);
    }
}
