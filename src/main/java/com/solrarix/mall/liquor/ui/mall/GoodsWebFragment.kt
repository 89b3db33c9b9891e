/*
 * Renders a goods detail HTML document, passed as a string under the "url" argument, in a WebView
 * with JavaScript enabled. The page loads lazily when the tab is first shown, and page changes run
 * without animation.
 */
package com.solrarix.mall.liquor.ui.mall

import android.os.Bundle
import android.webkit.WebView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultNoAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.solrarix.mall.liquor.R

/**
 * 商品详情页签：GoodsPagerAdapter puts the whole HTML document under "url".
 */
class GoodsWebFragment : BaseFragment() {

    companion object {
        fun newInstance(args: Bundle): GoodsWebFragment {
            val fragment = GoodsWebFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_goods_web

    override fun viewCreate(savedInstanceState: Bundle?) {
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultNoAnimator()

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val webView = view!!.findViewById<WebView>(R.id.wv_goods_detail)
        webView.settings.javaScriptEnabled = true
        // With a null base URL the string itself is rendered as HTML; a missing argument gives a
        // blank page.
        webView.loadDataWithBaseURL(null, arguments?.getString("url") ?: "", "text/html", "UTF-8", null)
    }

    override fun onDestroyView() {
        // The WebView is destroyed while the view still exists, before super tears it down.
        view?.findViewById<WebView>(R.id.wv_goods_detail)?.destroy()
        super.onDestroyView()
    }
}
