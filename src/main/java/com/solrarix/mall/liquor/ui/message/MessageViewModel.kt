/*
 * Loads message categories and paged message lists through RxCache, clears a category and marks
 * messages read, publishing results to lazily created LiveData fields. The two loaders pass an
 * HttpFactory call and a Gson type for the HttpResult envelope to RxCache.load. An HttpObserver
 * then writes the result into messageTypeData or messageListData, and any failure into the
 * inherited errorData. Three of the methods register their subscriptions with addSubscribe;
 * setMessageRead only logs its outcome.
 */
package com.solrarix.mall.liquor.ui.message

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.renvafen.utils.LogUtil
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.cache.RxCache
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MsgListEntity
import com.solrarix.mall.liquor.model.MsgTypeEntity
import com.solrarix.mall.liquor.model.MultiPageEntity

/**
 * 消息ViewModel 层
 */

class MessageViewModel(context: Context) : BaseViewModel(context) {

    /**
     * Created by the getter on first read, so reading through the property always yields an
     * instance, even after null is assigned.
     */
    var messageListData: LiveData<MultiPageEntity<MsgListEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    var messageTypeData : LiveData<List<MsgTypeEntity>>? = null
        get() {
            if(field == null){
                field = LiveData()
            }

            return field
        }

    fun getMessageTypeList(){
        // The TypeToken keeps the full generic type, envelope included, which would otherwise be
        // lost to erasure when handed to RxCache.load.
        val type = object : TypeToken<HttpResult<List<MsgTypeEntity>>>() {}.type
        addSubscribe(RxCache.load("getMessageTypeList",type,HttpFactory.create()?.getMessageTypeList())
                .subscribeWith(object : HttpObserver<List<MsgTypeEntity>>(true,"getMessageTypeList"){
                    override fun onHandleSuccess(t: List<MsgTypeEntity>?,
                                                 isCache: Boolean) {

                        messageTypeData?.value = t
                    }

                    override fun onHandleError(errorInfo: String?) {

                        errorData.value = errorInfo
                    }
                }))
    }

    fun getMessageList(msgType: Int,pageNO: Int){
        // Each category and page gets its own key; for example msgType 2 and pageNO 3 give
        // getMessageList?msgType=2&pageNO=3.
        val key : String = String.format("getMessageList?msgType=%1\$s&pageNO=%2\$s",msgType ,pageNO)
        val type = object : TypeToken<HttpResult<MultiPageEntity<MsgListEntity>>>() {}.type
        addSubscribe(RxCache.load(key,
                type,
                HttpFactory.create()?.getMessageList(msgType,pageNO))
                .subscribeWith(object : HttpObserver<MultiPageEntity<MsgListEntity>>(pageNO == 1, key) {
                    override fun onHandleSuccess(t: MultiPageEntity<MsgListEntity>?,
                                                 isCache: Boolean) {

                        // A null payload is reported through the error path with a fixed message
                        // instead of publishing null to list observers.
                        if (t == null){
                            onHandleError("data is empty")
                            return
                        }

                        // The cache flag is stamped on the page before publishing, so observers
                        // receive it together with the data.
                        t.setCache(isCache)
                        messageListData?.value = t
                    }

                    override fun onHandleError(errorInfo: String?) {

                        errorData.value = errorInfo
                    }

                }))
    }

    fun cleanMessage(msgType: Int){
        // This call bypasses RxCache; the chain is null-safe, so if HttpFactory.create() returns
        // null no request is made.
        addSubscribe(HttpFactory.create()?.cleanMessage(msgType)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>(){
                    override fun onHandleSuccess(t: Any?, isCache: Boolean) {
                        // The result goes to the inherited successData, which any other call in
                        // this class using it would share.
                        successData.value = t
                    }

                    override fun onHandleError(errorInfo: String?) {

                        errorData.value = errorInfo
                    }

                }))

    }

    /**
     * All ids travel as one string, and the result is only logged; nothing is published to
     * observers.
     */
    fun setMessageRead(msgIds: String){
        HttpFactory.create()?.setMessageRead(msgIds)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {

                    override fun onHandleSuccess(t: Any?, isCache:Boolean) {
                        LogUtil.i("设置消息已读成功")
                    }

                    override fun onHandleError(errorInfo: String?) {

                        LogUtil.e("设置消息已读失败>>>>$errorInfo")
                    }

                })
    }
}
