/*
 * Once its enter animation ends, this fragment shows in mContent either raw HTML passed in its
 * arguments or the page from getUrl().
 */
package com.solrarix.mall.liquor.ui.web

import android.os.Bundle

class WebViewFragment : WebFragment() {

    companion object {
        const val LOCAL_LOAD_HTML = "load_local_html"
        fun newInstance(args: Bundle): WebViewFragment {
            val fragment = WebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // Arguments must be set, as newInstance does; if the HTML string is absent, the fragment
        // loads the URL instead.
        val assetsHtml = arguments!!.getString(LOCAL_LOAD_HTML)
        if (assetsHtml == null) {
            mContent?.loadUrl(getUrl())
        } else {
            mContent?.loadDataWithBaseURL(null, assetsHtml, "text/html", "UTF-8", null)
        }
    }

}
