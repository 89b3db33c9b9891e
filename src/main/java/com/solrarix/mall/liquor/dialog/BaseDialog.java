/*
 * Builds a dialog window whose content, width, height and gravity are fixed when it is
 * constructed, with a transparent background and cancelling by back key or outside touch turned
 * on. Subclasses supply the layout through layoutID() and bind their views in setView(). Both are
 * called from this constructor, before any subclass constructor body or field initializer has run.
 */
package com.solrarix.mall.liquor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.solrarix.mall.liquor.R;

public abstract class BaseDialog extends Dialog {
    /**
     * Defaults to the standard dialog style, sized to its content and centered.
     */
    public BaseDialog(Context context) {
        this(context, R.style.Dialog_Standard,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
    }

    /**
     *
     * @param context           上下文
     * @param width             dialog的宽度
     * @param height            dialog的高度
     * @param gravity           dialog居中显示的位置
     */
    public BaseDialog(Context context, int width, int height, int gravity) {
        this(context, R.style.Dialog_Standard, width, height, gravity);
    }

    public BaseDialog(Context context, int themeId,
                      int width, int height, int gravity) {
        super(context,themeId);
        // Must run before setView() so that findViewById in subclasses can find the inflated
        // views.
        setContentView(layoutID());
        Window win=this.getWindow();
        WindowManager.LayoutParams lp=win.getAttributes();
        //设置dialog的进出场动画
        win.setWindowAnimations(R.style.defualt_dilaog_animation);
        //设置背景色透明
        win.setBackgroundDrawableResource(android.R.color.transparent);
        // width and height take pixel sizes or the LayoutParams constants such as MATCH_PARENT and
        // WRAP_CONTENT.
        lp.width=width;
        lp.height=height;
        lp.gravity= gravity;
        win.setAttributes(lp);
        //设置点击dialog外部可以取消dialog
        setCanceledOnTouchOutside(true);
        //设置点击返回键可以取消dialog
        setCancelable( true );
        setView();
    }

    public abstract void setView();
    public abstract int layoutID();
}
