package com.renvafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain view used as a divider or a spacer. */
public class DividerLine extends View {
    public DividerLine(Context context) {
        super(context);
    }

    public DividerLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
