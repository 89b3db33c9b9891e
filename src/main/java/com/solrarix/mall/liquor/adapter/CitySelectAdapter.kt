/*
 * Backs a city list that shows an index header above the first city of each run of equal index
 * values, filters cities by name, and gives section data for fast scrolling. The constructor
 * copies the starting list into mCopyData, and getFilter builds one MyFilter over that copy.
 * publishResults then swaps the adapter's mData for the filtered list. getSections rebuilds both
 * position maps on every call, so the two lookup methods answer for the list as it stood at the
 * last getSections call.
 */
package com.solrarix.mall.liquor.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.util.SparseIntArray
import android.view.View
import android.widget.Filter
import android.widget.SectionIndexer

import com.renvafen.adapter.abslistview.CommonAdapter
import com.renvafen.adapter.abslistview.base.ViewHolder
import com.renvafen.utils.LogUtil
import com.renvafen.utils.StringUtil
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.model.CityDataEntity.CityListBean

class CitySelectAdapter(context: Context,
                        data: ArrayList<CityListBean>,
                        @LayoutRes layoutId: Int)
    : CommonAdapter<CityListBean>(context, data, layoutId), SectionIndexer {
    /**
     * Snapshot of the constructor data; an empty filter prefix restores exactly this list.
     */
    private var mCopyData: ArrayList<CityListBean>? = ArrayList()
    private var myFilter: MyFilter? = null

    /**
     * Filled only by getSections; while null, both lookups fall back to 0.
     */
    private var positionOfSection: SparseIntArray? = null
    private var sectionOfPosition: SparseIntArray? = null

    init {
        mCopyData?.addAll(data)
    }

    override fun convertView(viewHolder: ViewHolder, item: CityListBean, position: Int) {
        val char = item.index

        val tagChar: String?
        if (0 == position) {
            tagChar = char
        } else {
            val preItem = getItem(position - 1)
            // The header shows only when this index differs from the previous item's, and a
            // missing previous item counts as "#"; for indices A, A, B the headers are "A",
            // hidden, "B".
            tagChar = if (StringUtil.equals(char, if (preItem == null) "#" else preItem.index)) null else char
        }

        viewHolder.setVisible(R.id.tv_index_header, if (tagChar == null) View.GONE else View.VISIBLE)
        viewHolder.setText(R.id.tv_index_header, tagChar)
        viewHolder.setText(R.id.tv_city_name, item.name)
    }

    override fun getFilter(): Filter {
        // Filter against the full copy so that later queries are not limited to earlier results
        return myFilter ?: MyFilter(mCopyData ?: mData).also { myFilter = it }
    }

    /*
    *
    * Adapter ViewIndexer[SectionIndexer] for the list
    *
    */

    override fun getSections(): Array<String> {
        // Position 0 is never written to either map, but SparseIntArray.get returns 0 for a
        // missing key, which is the right answer for it. For indices A, A, B, C the sections are
        // [A, B, C], positionOfSection is {1→2, 2→3} and sectionOfPosition is {1→0, 2→1, 3→2}.
        val count = count

        positionOfSection = SparseIntArray(count)
        sectionOfPosition = SparseIntArray(count)

        val sections = ArrayList<String>()
        // An empty list still yields one section, "A", so the result is never an empty array.
        sections.add(if (count > 0) getItem(0)?.index ?: "#" else "A")

        var indexChar : String?

        for (i in 1..(count - 1)) {
            val item = getItem(i)

            indexChar = if (null == item) "#" else item.index
            LogUtil.d("首字母>>>$indexChar")

            var positionSection = sections.lastIndex

            // Only the last section is compared, so an index that comes back after a different one
            // opens another section with the same letter.
            if (!StringUtil.equals(sections[positionSection], indexChar)) {
                sections.add(indexChar ?: "#")
                positionSection = sections.lastIndex
                positionOfSection?.put(positionSection, i)
            }
            sectionOfPosition?.put(i, positionSection)
        }

        return sections.toTypedArray()
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        return positionOfSection?.get(sectionIndex) ?: 0
    }

    override fun getSectionForPosition(position: Int): Int {
        return sectionOfPosition?.get(position) ?: 0
    }

    private inner class MyFilter(private val mOriginalList: List<CityListBean>) : Filter() {

        /**
         * performFiltering runs on the Filter's worker thread and publishResults on the UI thread;
         * locking on this filter keeps the two from overlapping.
         */
        @Synchronized
        override fun performFiltering(prefix: CharSequence?): FilterResults {
            val result = FilterResults()

            LogUtil.d("城市列表数量: " + mOriginalList.size)
            LogUtil.d("城市 copy size: " + mCopyData?.size)

            // A null or empty prefix returns the full snapshot instead of scanning.
            if (prefix == null || prefix.isEmpty()) {
                result.values = mCopyData
                result.count = mCopyData?.size ?: 0
            } else {
                val prefixString = prefix.toString()
                val valuesCount = mOriginalList.size

                // With an empty source list, values stays null and count stays 0, and
                // publishResults then leaves mData empty.
                if (valuesCount > 0) {
                    val newValues = ArrayList<CityListBean>()
                    mOriginalList.indices
                            .map { mOriginalList[it] }
                            .forEach {
                                val valueText = it?.name
                                // A city matches when its name contains the prefix anywhere, and a
                                // null name never matches; for the prefix "州", a name such as "杭州"
                                // is kept.
                                if (valueText?.contains(prefixString) ?: false) {
                                    newValues.add(it)
                                } else {
                                    val words = valueText?.split(" ".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                                    if (words != null) {
                                        for (word in words) {
                                            if (word.startsWith(prefixString)) {
                                                newValues.add(it)
                                                break
                                            }
                                        }
                                    }
                                }
                            }

                    result.values = newValues
                    result.count = newValues.size
                }
            }
            LogUtil.d("过滤到的大小: " + result.count)
            return result
        }

        @Synchronized
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // mData is emptied before the refill, so the adapter shows only the latest result set.
            mData.clear()
            if (null != results.values) {
                mData.addAll(results.values as List<CityListBean>)
            }
            LogUtil.d("城市列表大小 size: " + results.count)
            // A result with no matches invalidates the list rather than only refreshing it.
            if (results.count > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }

}
