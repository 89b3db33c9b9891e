/*
 * Reads conversations from the Hyphenate chat manager and deletes them, publishing results into
 * LiveData fields that ChatMsgFragment observes. Both operations run inside Observable.create and
 * are composed with RxSchedulers.io_main. The list goes to conversationListData, while delete
 * results go to the inherited successData and errorData.
 */
package com.solrarix.mall.liquor.ui.chat

import android.content.Context

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.HttpResult

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ChatViewModel(context: Context) : BaseViewModel(context) {
    /**
     * The lazy getter creates the LiveData on first access, so reading it through the getter never
     * returns null. The fragment can therefore register an observer before any load runs.
     */
    var conversationListData: LiveData<ArrayList<EMConversation>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取有消息的会话列表，按最后一条消息时间倒序
     */
    fun getConversationList() {
        Observable.create(ObservableOnSubscribe<ArrayList<EMConversation>> {

            val conversations = EMClient.getInstance().chatManager().allConversations
            // Locks the conversation map while iterating so its values stay consistent during the
            // filter and sort.
            synchronized(conversations) {
                val sortList = arrayListOf<EMConversation>()
                for (conversation in conversations.values) {
                    // Leaves out conversations with no messages in memory, so each entry kept has
                    // a last message for the comparator.
                    if (conversation.allMessages.size != 0) {
                        sortList.add(conversation)
                    }
                }

                sortList.sortWith(Comparator { c1, c2 ->

                    val s1 = c1.lastMessage.msgTime
                    val s2 = c2.lastMessage.msgTime
                    // Sorts newest first. For times 200 and 100 the result is -1, so the 200
                    // conversation comes first, and equal times return 0.
                    if (s1 == s2) 0 else (if (s1 > s2) -1 else 1)
                })

                // The list is emitted while the lock is still held.
                it.onNext(sortList)
                it.onComplete()
            }
        }).compose(RxSchedulers.io_main())
                .safeSubscribe(object : Observer<ArrayList<EMConversation>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(data: ArrayList<EMConversation>) {
                        conversationListData?.value = data
                    }

                    override fun onError(e: Throwable?) {
                        // Errors are only printed; nothing is posted to conversationListData or
                        // errorData.
                        e?.printStackTrace()
                    }

                    override fun onComplete() {
                    }
                })

    }


    /**
     * 删除对话
     */
    fun deleteConversation(conversationId: String) {
        Observable.create(ObservableOnSubscribe<HttpResult<Any>> {
            // The second argument is passed as true.
            EMClient.getInstance().chatManager().deleteConversation(conversationId, true)
            // Wraps the local delete in an HttpResult so HttpObserver's handling routes it to
            // onHandleSuccess or onHandleError. The data is null, so successData receives null.
            it.onNext(HttpResult("success", "0", null, false))
            it.onComplete()
        }).compose(RxSchedulers.io_main())
                .subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.value = data
                    }

                    override fun onHandleError(errInfo: String) {
                        errorData.value = errInfo
                    }

                })
    }
}
