/*
 * A tab view that inflates a layout holding an icon, a label and a dot, and fills the icon, label
 * text, label colour and label visibility from XML attributes when it is constructed. All view
 * lookups happen once from the constructor. Afterwards, setTitle changes the label and showTabDot
 * shows or hides the dot.
 */
package com.solrarix.mall.liquor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.solrarix.mall.liquor.R

/**
 * 首页tab
 */
class MainTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each view is nullable and only used through ?., so an id missing from the inflated layout
     * makes the matching setter do nothing instead of throwing.
     */
    private var tabImage: ImageView? = null
    private var tabText: TextView? = null
    private var tabDot: View? = null

    init {
        init(context, attrs)
    }
    
    private fun init(context: Context, attrs: AttributeSet?) {
        // Inflating with this as the root attaches the layout's children directly under this
        // FrameLayout, so v is this view and the lookups search its new children.
        val v = LayoutInflater.from(context).inflate(R.layout.layout_main_tab_view, this)
        tabImage = v.findViewById(R.id.iv_tab_image)
        tabText = v.findViewById(R.id.tv_tab_text)
        tabDot = v.findViewById(R.id.dl_tab_dot)
        parseStyle(context, attrs)
    }

    private fun parseStyle(context: Context, attrs: AttributeSet?) {
        // When the view is created from code, attrs is null, so no attribute is applied and the
        // layout's own defaults stay.
        attrs?.let {
            val array = context.obtainStyledAttributes(attrs, R.styleable.MainTabView)

            // 图标
            array.getDrawable(1)?.apply { 
                tabImage?.setImageDrawable(this)
            }

            // 文字
            array.getString(2).apply {
                tabText?.text = this
            }
            
            // 文字颜色
            array.getColorStateList(3)?.apply { 
                tabText?.setTextColor(this)
            }

            // 是否显示文字
            val isShowText = array.getBoolean(0, true)
            // The label is shown unless the attribute is explicitly false, and GONE also frees the
            // space it would take.
            tabText?.visibility = if (isShowText) View.VISIBLE else View.GONE
            
            // recycle hands the TypedArray back for reuse, so it has to come after the last read
            // from array.
            array.recycle()
        }
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String) {
        tabText?.text = title
    }
    
    /**
     * 设置小红点是否显示
     */
    fun showTabDot(flag: Boolean) {
        // GONE rather than INVISIBLE, so a hidden dot takes no space in the tab layout.
        tabDot?.visibility = if (flag) View.VISIBLE else View.GONE
    }
}
