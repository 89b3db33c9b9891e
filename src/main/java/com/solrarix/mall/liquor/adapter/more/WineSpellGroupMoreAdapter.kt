/*
 * Fills one row of a group-buy list and runs a countdown for that row. convertView writes the
 * goods fields, then starts an RxJava interval that ticks once a second from the item's
 * timeRemaining down to zero, rewriting the hour, minute and second views and switching between
 * the groupStart and groupFinish layouts. Each countdown's Disposable is held in countDowns and
 * also stored as a tag on the row's groupStart view. When the same view is bound again, the
 * previous countdown is first removed from countDowns, which also disposes it, and then a new one
 * is started.
 */
package com.solrarix.mall.liquor.adapter.more

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.adapter.recyclerview.CommonAdapter
import com.renvafen.adapter.recyclerview.base.ViewHolder
import com.renvafen.utils.LogUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.model.GroupGoodsEntity

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class WineSpellGroupMoreAdapter(
        context: Context, data: ArrayList<GroupGoodsEntity>?, layoutId: Int
) : CommonAdapter<GroupGoodsEntity>(context, data, layoutId) {

    /** The running countdowns, ended by the screen when its view goes. */
    val countDowns = CompositeDisposable()

    override fun convertView(viewHolder: ViewHolder?, item: GroupGoodsEntity?, position: Int) {
        viewHolder?.setImageResourcesUrl(R.id.groupPic, item?.goods?.image, R.drawable.default_error)
        viewHolder?.setText(R.id.groupMoreName, item?.goods?.name)
        viewHolder?.setText(R.id.groupMorePrice, "¥" + item?.goods?.price)
        viewHolder?.setText(R.id.hasGroupNumber, "已有" + item?.hasGroupNumber + "人已拼团")

        val groupHour = viewHolder?.getView<TextView>(R.id.groupHour)
        val groupMinutes = viewHolder?.getView<TextView>(R.id.groupMinutes)
        val groupSeconds = viewHolder?.getView<TextView>(R.id.groupSeconds)
        val groupStart = viewHolder?.getView<LinearLayout>(R.id.groupStart)
        val groupFinish = viewHolder?.getView<LinearLayout>(R.id.groupFinish)
        val timeRemaining = item?.timeRemaining ?: 0L
        // timeRemaining is read as milliseconds and truncated to whole seconds, and a missing or
        // negative value counts as 0. For example, 3725400 ms gives 3725 s.
        val mCountDownSecond = if (timeRemaining < 0L) 0L else timeRemaining / 1000
        (groupStart?.getTag(R.id.groupStart) as? Disposable)?.let { countDowns.remove(it) }
        //for Loop 接收一个 long 参数,每秒加一
        val countDown = Observable.interval(0, 1, TimeUnit.SECONDS)
                //设置循环的长度, 要加上第一次初始化 delay 的时间 +1
                .take(mCountDownSecond + 1)
                .compose(RxSchedulers.computation_main())
                //描述这段代码的目的是为了输出剩余时间.
                .subscribe(object : Consumer<Long> {
                    // The values 0, 1, 2 and so on arrive one per second, with the first arriving
                    // at once, so remainTime steps down from mCountDownSecond.
                    @Throws(Exception::class)
                    override fun accept(increaseTime: Long) {
                        //参数对应 , 设置 = 初始化时间 - 自然数列
                        val remainTime = mCountDownSecond - increaseTime
                        LogUtil.i("倒计时>>>" + remainTime + "s")
                        // The last emission gives 0 and switches the row to the finished layout. A
                        // start of 0 emits only once, so the row shows as finished straight away.
                        if (remainTime == 0L) {
                            //倒计时结束
                            groupStart?.visibility = View.GONE
                            groupFinish?.visibility = View.VISIBLE
                        } else {
                            groupStart?.visibility = View.VISIBLE
                            groupFinish?.visibility = View.GONE
                        }

                        //时
                        val hour = (remainTime / (60 * 60)).toInt()
                        if (groupHour != null) {
                            // For example, with 3725 s: hour is 1, giving "01"; minute is (3725 −
                            // 3600) / 60 = 2, giving "02"; second is 3725 − 3600 − 120 = 5, giving
                            // "05". Hours of 10 or more are printed without padding.
                            val hourS = if (hour > 0) String.format("%1\$s", if (hour < 10) "0$hour" else hour) else "00"
                            groupHour.text = hourS
                        }
                        //分
                        val minute = ((remainTime - hour * 3600) / 60).toInt()
                        if (groupMinutes != null) {
                            val minuteS = String.format("%1\$s", if (minute < 10) "0$minute" else minute)
                            groupMinutes.text = minuteS
                        }
                        //秒
                        val second = (remainTime - hour * 3600 - minute * 60).toInt()
                        if (groupSeconds != null) {
                            val secondS = String.format("%1\$s", if (second < 10) "0$second" else second)
                            groupSeconds.text = secondS
                        }
                    }
                })
        countDowns.add(countDown)
        // The tag ties this countdown to the view so that the next bind of the same view can
        // remove and dispose it. When groupStart is null, nothing is tagged.
        groupStart?.setTag(R.id.groupStart, countDown)
    }
}
