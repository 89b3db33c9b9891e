/*
 * Main settings screen that reads and edits filter preferences kept in the private "config"
 * SharedPreferences: distance, sex and an age range. It also shows and clears the app cache and
 * triggers logout. viewCreate only wires listeners. The stored values are read into the labels in
 * onEnterAnimationEnd, after the enter animation. The cache size is summed off the main thread and
 * shown on it. Each dialog's confirm callback writes its choice back to "config" with a
 * synchronous commit.
 */
package com.solrarix.mall.liquor.ui.person

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.widget.IosAlertDialog
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.ui.AboutUsActivity
import com.solrarix.mall.liquor.ui.PrivacyPolicyActivity
import com.solrarix.mall.liquor.ui.UserPolicyActivity
import com.solrarix.mall.liquor.widget.RangeSeekBar
import com.solrarix.mall.liquor.widget.pickview.NumPicker
import com.solrarix.mall.liquor.widget.pickview.SexDialog
import com.tencent.bugly.beta.Beta
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_setting.*
import java.io.File

class SettingFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        ll_setting_security.setOnClickListener(this)
        ll_about_us.setOnClickListener(this)
        ll_clean_cache.setOnClickListener(this)
        ll_app_version.setOnClickListener(this)
        tv_logout.setOnClickListener(this)
        distanceScope.setOnClickListener(this)
        selectSex.setOnClickListener(this)
        ll_setting_userPolicy.setOnClickListener(this)
        ll_setting_privacyPolicy.setOnClickListener(this)
    }

    /**
     * Labels are filled here rather than in viewCreate, so they reflect whatever "config" holds
     * each time the screen finishes entering.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        //获取距离范围
        val sp = activity!!.getSharedPreferences("config", Context.MODE_PRIVATE)
        // A missing key falls back to "1", giving "1km". An empty string, written when the
        // distance picker's sixth entry is chosen, shows "全部". A value such as "3" shows "3km".
        distance.text = sp.getString("distance", "1").let { if (it.isNullOrEmpty()) "全部" else it + "km" }
        // "1" maps to "男" and "2" to "女". Any other value, including the "" that the picker's all
        // option stores or a missing key, falls through to "全部".
        if (sp.getString("sex", "") == "0") {
            sexContent.text = "全部"
        } else if (sp.getString("sex", "") == "1") {
            sexContent.text = "男"
        } else if (sp.getString("sex", "") == "2") {
            sexContent.text = "女"
        } else {
            sexContent.text = "全部"
        }
        // With no saved bounds, both getString calls return "", so the label reads just "~".
        ageScope.text = sp.getString("lowAge", "") + "~" + sp.getString("highAge", "")
        //版本名
        val versionName = "1.0.2"
        // The %1s specifier only sets a minimum width of one, so the label is "V" followed by the
        // unchanged version string.
        tv_app_version.text = String.format("V%1s", versionName)

        // 缓存
        showCacheSize()

        //范围选择修改
        rangeSeekBar.setOnRangeChangedListener(object : RangeSeekBar.OnRangeChangedListener{
            // Bounds arrive as floats and are truncated, so 18.7 and 45.2 become "18~45". Each
            // bound is stored as a separate string.
            override fun onRangeChanged(lowerRange: Float, upperRange: Float) {
                ageScope.text = "${lowerRange.toInt()}~${upperRange.toInt()}"
                val editor = sp.edit()
                editor.putString("lowAge", "${lowerRange.toInt()}").commit()
                editor.putString("highAge", "${upperRange.toInt()}").commit()
            }
        })
    }

    /**
     * Sums the size of the cache directory in the background and writes the formatted total into
     * tv_cache_size, with a placeholder shown meanwhile.
     */
    private fun showCacheSize() {
        // 显示正在计算
        tv_cache_size.text = "计算中..."
        // 应用的缓存目录 /data/data/应用包名/cache
        val path = context.cacheDir.path
        // Walks one level into subdirectories: top-level files plus the direct entries of each
        // subdirectory are summed. For a.txt of 100 bytes and dir d holding b of 200 bytes, the
        // total is 300, which Formatter renders for display.
        Flowable.just(File(path))
            .map<Array<File>> { it.listFiles() }
            .flatMap { Flowable.fromArray(*it) }
            .flatMap { if (it.isDirectory) Flowable.fromArray(*it.listFiles()) else Flowable.just(it) }
            .map({ it.length() })
            .reduce(0L) { a, b -> a + b }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { cacheSize ->
                val size = Formatter.formatFileSize(context, cacheSize)
                // The safe call skips the update if the view lookup yields null, for example when
                // the result arrives after the view is gone.
                tv_cache_size?.text = size
            }
    }
    /**
     * Holds the currently shown sex dialog so a repeated tap can dismiss the old one before a new
     * one is created.
     */
    private var sexDialog: SexDialog? = null
    override fun onClick(view: View) {
        when(view.id) {
            R.id.ll_setting_security -> start(SecSettingFragment())
            R.id.ll_about_us -> {
                activity!!.startActivity(
                    Intent(
                        this.activity,
                        AboutUsActivity::class.java
                    )
                )
            }
            // Cache clearing runs only after the user confirms in the alert dialog.
            R.id.ll_clean_cache -> {
                IosAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg("是否确认清除缓存")
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm)) {
                        mActivity.showLoading()
                        val path = context.cacheDir.path
                        // No schedulers are set on this chain, so the deletes run synchronously on
                        // the click thread. Deletion has therefore finished before showCacheSize
                        // recomputes the total. It covers the same two levels the size sum walks.
                        Flowable.just(File(path))
                            .map<Array<File>> { it.listFiles() }
                            .flatMap { Flowable.fromArray(*it) }
                            .flatMap { if (it.isDirectory) Flowable.fromArray(*it.listFiles()) else Flowable.just(it) }
                            .subscribe { it.delete() }
                        showCacheSize()
                        // Clears Glide's in-memory image cache as well, since deleting files in
                        // the cache directory does not touch memory.
                        Glide.get(context).clearMemory()
                        mActivity.dismissLoading()
                    }
                    .show()
            }
            R.id.ll_app_version -> {
                // Asks the Bugly Beta SDK to check for an app upgrade.
                Beta.checkUpgrade()
            }
            R.id.tv_logout -> {
                IosAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg("是否确认退出登录")
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.confirm)) {
                        // Logout is announced on RxBus as the "user_logout" string, so subscribers
                        // elsewhere can react. Then every "config" key is wiped, distance, sex and
                        // age bounds included.
                        RxBus.getDefault().post("user_logout")
                        val sp = activity!!.getSharedPreferences("config", Context.MODE_PRIVATE)
                        sp.edit().clear().commit()
                    }
                    .show()
            }
            R.id.ll_setting_userPolicy -> {
                activity!!.startActivity(Intent(activity, UserPolicyActivity::class.java))
            }
            R.id.ll_setting_privacyPolicy -> {
                activity!!.startActivity(
                    Intent(
                        activity,
                        PrivacyPolicyActivity::class.java
                    )
                )
            }
            R.id.distanceScope -> {
                // 距离选择，第 6 项表示全部
                val np = NumPicker(activity)
                np.setOnCancelListener { np.dismiss() }
                // The picker reports a zero-based index, so i = 2 becomes 3. Index 5 becomes 6,
                // which means all.
                np.setOnComfirmListener { i ->
                    val num = i + 1
                    val sp = activity!!.getSharedPreferences("config", Context.MODE_PRIVATE)
                    if (num == 6) {
                        distance.text = "全部"
                        // The empty string is what onEnterAnimationEnd later displays as "全部".
                        sp.edit().putString("distance", "").commit()
                    } else {
                        // The label shows the bare number here. The "km" suffix is added only when
                        // the screen is re-entered and reads the stored value.
                        distance.text = num.toString()
                        sp.edit().putString("distance", "" + num).commit()
                    }
                    np.dismiss()
                }
                np.show()
            }
            R.id.selectSex -> {
                // 性别选择
                val sp = activity!!.getSharedPreferences("config", Context.MODE_PRIVATE)
                val editor = sp.edit()
                // Dismisses and drops any previous dialog so only one sex dialog is referenced and
                // shown at a time.
                if (sexDialog != null) {
                    sexDialog?.dismiss()
                    sexDialog = null
                }
                sexDialog = SexDialog(activity!!)


                // Each choice updates the label, stores the matching code ("" for all, "1" for
                // man, "2" for woman) through the editor created above, and closes the dialog.
                sexDialog?.setOnbBtnClose(object : SexDialog.SelectSexListener {
                    override fun all() {
                        // The label is looked up through getView(), which must be non-null when
                        // the callback fires.
                        val sexContent = getView()!!.findViewById(R.id.sexContent) as TextView
                        sexContent.text = "全部"
                        editor.putString("sex", "").commit()
                        sexDialog?.dismiss()
                    }

                    override fun man() {
                        val sexContent = getView()!!.findViewById(R.id.sexContent) as TextView
                        sexContent.text = "男"
                        editor.putString("sex", "1").commit()
                        sexDialog?.dismiss()
                    }

                    override fun women() {
                        val sexContent = getView()!!.findViewById(R.id.sexContent) as TextView
                        sexContent.text = "女"
                        editor.putString("sex", "2").commit()
                        sexDialog?.dismiss()
                    }

                    override fun close() {
                        sexDialog?.dismiss()
                    }
                })
                // Tapping outside or pressing back also closes the dialog without saving anything.
                sexDialog?.setCancelable(true)
                sexDialog?.setCanceledOnTouchOutside(true)
                sexDialog?.show()
            }
        }
    }
}
