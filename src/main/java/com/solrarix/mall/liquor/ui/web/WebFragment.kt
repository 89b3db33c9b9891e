/*
 * Base fragment that prepares the wv_content WebView with JavaScript and DOM storage enabled. Its
 * WebViewClient keeps followed links inside the view. A WebChromeClient copies each page title
 * into the optional title bar.
 */
package com.solrarix.mall.liquor.ui.web

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R

/**
 * WebView host: subclasses load getUrl() (arguments "url") into mContent once the enter animation ends.
 */
open class WebFragment : BaseFragment() {

    protected var mContent: WebView? = null

    override fun getLayoutId(): Int = R.layout.fragment_web

    /**
     * A missing argument gives an empty string.
     */
    fun getUrl(): String = arguments?.getString("url") ?: ""

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // The title bar is looked up as nullable, so a layout without R.id.title_bar skips the
        // back button and the title updates.
        val titleBar = view!!.findViewById<AppTitleBar?>(R.id.title_bar)
        titleBar?.setLeftLayoutClickListener { pop() }
        mContent = view!!.findViewById(R.id.wv_content)
        mContent?.settings?.javaScriptEnabled = true
        mContent?.settings?.domStorageEnabled = true
        mContent?.webViewClient = WebViewClient()
        mContent?.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                titleBar?.setTitle(title)
            }
        }
    }

    override fun onDestroyView() {
        // mContent is nulled after destroy, so later calls made through ?. do nothing.
        mContent?.destroy()
        mContent = null
        super.onDestroyView()
    }
}
