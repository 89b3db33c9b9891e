/*
 * Loads pages of collection entries through RxCache, under a key built from the request
 * parameters, and deletes entries by id. Results reach the fragment only through LiveData: list
 * pages go to collectListData, delete results to successData, and every failure to errorData.
 */
package com.solrarix.mall.liquor.ui.collect

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.cache.RxCache
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.CollectListEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MultiPageEntity

class CollectViewModel(context: Context) : BaseViewModel(context) {
    var collectListData: LiveData<MultiPageEntity<CollectListEntity>>? = null
        get() {
            if (field == null)
                field = LiveData()
            return field
        }

    fun getCollectList(collectType: Int, pageNO: Int) {
        // For example, collectType 2 and pageNO 3 give "getCollectList?collectType=2&pageNO=3", so
        // each type and page pair has its own cache key.
        val key = String.format("getCollectList?collectType=%1\$s&pageNO=%2\$s",
                collectType, pageNO)
        // The anonymous subclass keeps the full generic type, so the stored JSON can be turned
        // back into the nested result type.
        val type = object : TypeToken<HttpResult<MultiPageEntity<CollectListEntity>>>() {

        }.type
        val res = RxCache.load(key, type, HttpFactory.create()?.getCollectList(collectType, pageNO))
                .subscribeWith(object : HttpObserver<MultiPageEntity<CollectListEntity>>(pageNO == 1, key) {
                    override fun onHandleSuccess(data: MultiPageEntity<CollectListEntity>?, isCache: Boolean) {
                        if (data == null) {
                            // Null data is routed to the error path, so the fragment still stops
                            // its spinner and marks the footer as failed.
                            onHandleError("data is empty")
                            return
                        }
                        // Copied onto the entity so the fragment can tell a cached page from a
                        // network page.
                        data.isCache = isCache
                        collectListData?.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
        addSubscribe(res)
    }

    fun deleteCollect(collectId: Int) {
        // The delete request does not go through RxCache, and success passes the server's data to
        // successData.
        addSubscribe(HttpFactory.create()?.deleteCollect(collectId)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                }))
    }
}
