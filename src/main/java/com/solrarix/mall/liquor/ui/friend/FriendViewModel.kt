/*
 * Backs the social screens: each method turns one action into a request and publishes the result
 * to a LiveData field that screens observe. Load methods build a cache key from their arguments
 * and pass it to RxCache.load with a Gson type and a request from HttpFactory. They subscribe an
 * HttpObserver whose onHandleSuccess fills one field and whose onHandleError usually writes the
 * errorData inherited from BaseViewModel. Action methods post successData or echo back a list
 * position. Contact operations call EMClient inside Observable.create and wrap the outcome in an
 * HttpResult, so the same HttpObserver handles them.
 */
package com.solrarix.mall.liquor.ui.friend

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.hyphenate.chat.EMClient
import com.renvafen.utils.LogUtil
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.cache.RxCache
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.ActiveUserModel
import com.solrarix.mall.liquor.model.DynamicCommentEntity
import com.solrarix.mall.liquor.model.DynamicListEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.InviteMessageEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.UserInfoEntity
import com.solrarix.mall.liquor.model.VideoCommentEntity
import com.solrarix.mall.liquor.model.VideoListEntity
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * 社交模块 view model
 */
class FriendViewModel(context: Context) : BaseViewModel(context) {

    /**
     * 微视视频列表缓存
     */
    var sVideoListData: LiveData<MultiPageEntity<VideoListEntity>>? = null
        get() {
            // The first read finds the backing field null, so it creates a LiveData and keeps it;
            // later reads return that same instance, so observers and the methods that post to it
            // share one object. Both getSVideoList and getVideoList post here, so an observer can
            // only tell the sources apart by which call it made.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 视频上传签名
     */
    var videoUpSignData: LiveData<String>? = null
        get() {
            // Filled only by getUploadVideoSign, and only with a non-null signature; a null reply
            // goes to errorData instead.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 微视评论列表缓存
     */
    var sVideoCommentData: LiveData<MultiPageEntity<VideoCommentEntity>>? = null
        get() {
            // Filled by getSVideoComment with each page, and isCache is set on the page before it
            // is posted.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    var sVideoCommentErrorData: LiveData<String>? = null
        get() {
            // Receives only getSVideoComment failures, so a failed comment load doesn't show up in
            // the shared errorData.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 视频评论点赞
     */
    var videoCommentLikeData: LiveData<Int>? = null
        get() {
            // Holds the list position passed to videoCommentLike, posted after the server accepts
            // the like; the server's reply itself is not kept.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 好友列表
     */
    var friendListData: LiveData<List<String>>? = null
        get() {
            // Filled by getFriendList with the contact names returned by EMClient's contact
            // manager.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 附近用户
     */
    var aroundUserListData: LiveData<MultiPageEntity<UserInfoEntity>>? = null
        get() {
            // Filled by getAroundUserList with each page, and isCache is set on the page before it
            // is posted.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 图片上传
     */
    var uploadPhotoData: LiveData<String>? = null
        get() {
            // Receives whatever string the upload endpoint returns on success, which uploadPhoto
            // also logs.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 用户信息
     */
    var userInfoData: LiveData<UserInfoEntity>? = null
        get() {
            // Filled only by getUserByUserId, and null replies are turned into an error instead of
            // being posted.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 动态列表
     */
    var dynamicListData: LiveData<MultiPageEntity<DynamicListEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 邀请信息
     */
    var inviteMessageData: LiveData<List<InviteMessageEntity>>? = null
        get() {
            // Filled by getInviteMessage with the stored invitations already sorted newest first.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 点赞动态
     */
    var dynamicLikeData: LiveData<Int>? = null
        get() {
            // Holds the list position passed to dynamicLike, posted after the server accepts the
            // like.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 动态评论
     */
    var dynamicCommentListData: LiveData<MultiPageEntity<DynamicCommentEntity>>? = null
        get() {
            // Filled by getDynamicCommentList with each page, and isCache is set on the page
            // before it is posted.
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    /**
     * 活跃用户
     */
    var activeUserListData: LiveData<ActiveUserModel>? = null
        get() {
            // Filled by getActiveUserList with an ActiveUserModel that pairs the possibly trimmed
            // list with its isCache flag.
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * 获取微视列表
     * @param pageNO 起始页
     */
    fun getSVideoList(pageNO: Int) {
        // The anonymous TypeToken subclass keeps the full generic type
        // HttpResult<MultiPageEntity<VideoListEntity>>, which erasure would drop from a plain
        // class literal, and it is handed to RxCache.load with the key.
        val type = object : TypeToken<HttpResult<MultiPageEntity<VideoListEntity>>>() {}.type
        // %1$s is a positional placeholder, so pageNO 3 gives "getSVideoList?pageNO=3".
        val cacheKey = String.format("getSVideoList?pageNO=%1\$s", pageNO)
        val observable = RxCache.load(cacheKey,
                type,
                HttpFactory.create()?.getSVideoList(pageNO))
        // Only page 1 passes true as the first argument. The key passed here is built per page,
        // and is the same one given to the RxCache.load call above.
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<VideoListEntity>>(pageNO == 1, cacheKey) {
            // A null page is routed to onHandleError, so observers see "data is empty" in
            // errorData rather than a null value. Copying isCache onto the page lets the screen
            // tell a cached page from a fresh one.
            override fun onHandleSuccess(data: MultiPageEntity<VideoListEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    sVideoListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 视频点赞
     */
    fun videoLike(memberVideoId: Int?) {
        // Success and failure are only logged; no LiveData changes, so the screen gets no callback
        // either way.
        addSubscribe(HttpFactory.create()
                ?.videoLike(memberVideoId)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        LogUtil.i("视频点赞成功$memberVideoId")
                    }

                    override fun onHandleError(errInfo: String?) {
                        LogUtil.e("视频点赞失败>>>$errInfo")
                    }
                }))
    }

    /**
     * 获取视频上传签名
     */
    fun getUploadVideoSign() {
        HttpFactory.create()
                ?.getUploadVideoSign()
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<String>() {
                    // A null signature is turned into an error with a fixed message, so
                    // videoUpSignData only ever receives a non-null string.
                    override fun onHandleSuccess(data: String?, isCache: Boolean) {
                        if (data == null) {
                            onHandleError("获取上传签名失败")
                        } else {
                            videoUpSignData?.value = data
                        }
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
    }

    /**
     * 发布微视
     * @param videoId 视频id
     * @param coverUrl 封面地址
     * @param title 视频标题
     * @param desc 视频描述
     */
    fun uploadSVideo(videoId: String?, coverUrl: String?, title: String?, desc: String?) {
        HttpFactory.create()
                ?.uploadSVideo(videoId, coverUrl, title, desc)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    // Posts whatever the server returned, possibly null, to the shared
                    // successData. deleteSVideo, addSVideoComment, issueDynamic and other actions
                    // post there too, so an observer can't tell from the value which action
                    // succeeded.
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
    }

    /**
     * 获取微视列表缓存
     * @param userId
     * @param pageNO
     */
    fun getVideoList(userId: String?, pageNO: Int) {
        // Both arguments go into the key: userId "u1" and pageNO 1 give
        // "getVideoList?userId=u1&pageNO=1". A null userId is formatted as the text "null".
        val cacheKey = String.format("getVideoList?userId=%1\$s&pageNO=%2\$s", userId, pageNO)
        val type = object : TypeToken<HttpResult<MultiPageEntity<VideoListEntity>>>() {}.type
        val observable = RxCache.load(cacheKey, type, HttpFactory.create()?.getVideoList(userId, pageNO))
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<VideoListEntity>>(pageNO == 1, cacheKey) {
            // Posts to sVideoListData, the same field getSVideoList fills, after copying isCache
            // onto the page.
            override fun onHandleSuccess(data: MultiPageEntity<VideoListEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    sVideoListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 删除微视
     * @param videoIds
     */
    fun deleteSVideo(videoIds: String?) {
        // videoIds is forwarded as one string; this method neither splits nor checks it.
        addSubscribe(HttpFactory.create()
                ?.deleteSVideo(videoIds)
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

    /**
     * 添加视频评论
     */
    fun addSVideoComment(memberVideoId: Int?, content: String?) {
        addSubscribe(HttpFactory.create()
                ?.addSVideoComment(memberVideoId, content)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    // Only signals success through successData; it does not reload the comment
                    // list, so new comments appear only after getSVideoComment runs again.
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取微视评论列表
     */
    fun getSVideoComment(memberVideoId: Int?, pageNO: Int) {
        // Example: memberVideoId 12 and pageNO 2 give
        // "getSVideoComment?memberVideoId=12&pageNO=2". A null id becomes "null" in the key.
        val cacheKey = String.format("getSVideoComment?memberVideoId=%1\$s&pageNO=%2\$s", memberVideoId, pageNO)
        val type = object : TypeToken<HttpResult<MultiPageEntity<VideoCommentEntity>>>() {}.type
        val observable = RxCache.load(cacheKey, type, HttpFactory.create()?.getSVideoComment(memberVideoId, pageNO))
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<VideoCommentEntity>>(pageNO == 1, cacheKey) {
            // A null page is passed to onHandleError, so it ends up in sVideoCommentErrorData like
            // any other comment-load failure.
            override fun onHandleSuccess(data: MultiPageEntity<VideoCommentEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    sVideoCommentData?.value = data
                }
            }

            override fun onHandleError(errInfo: String?) {
                sVideoCommentErrorData?.value = errInfo
            }
        }))
    }

    /**
     * 微视评论点赞
     */
    fun videoCommentLike(commentId: Int?, position: Int) {
        addSubscribe(HttpFactory.create()
                ?.videoCommentLike(commentId)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    // Echoes back the position the caller passed in, so the screen can update that
                    // row without reloading; the reply body is ignored.
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        videoCommentLikeData?.value = position
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取好友列表
     */
    fun getFriendList() {
        // The lambda runs only when subscribed, so the contact fetch happens on whatever thread
        // the composed RxSchedulers.io_main() subscribes on. Observable.create catches an
        // exception thrown by the fetch and delivers it to the observer as an error.
        addSubscribe(Observable.create<HttpResult<List<String>>> {
            val contactManager = EMClient.getInstance().contactManager()
            val data = contactManager.allContactsFromServer
            // Wraps the contact list in an HttpResult shaped like a server reply, so the shared
            // HttpObserver can process it the same way as a network result.
            it.onNext(HttpResult("success", "0", data, false))
            it.onComplete()
        }.compose(RxSchedulers.io_main())
                .subscribeWith(object : HttpObserver<List<String>>() {
                    override fun onHandleSuccess(data: List<String>?, isCache: Boolean) {
                        friendListData?.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取附近用户
     */
    fun getAroundUserList(latitude: Double?, longitude: Double?, pageNO: Int) {
        // The key holds only the page: pageNO 1 gives "getAroundUserList&pageNO=1".
        val cacheKey = String.format("getAroundUserList&pageNO=%1\$s", pageNO)
        val type = object : TypeToken<HttpResult<MultiPageEntity<UserInfoEntity>>>() {}.type
        val observable = RxCache.load(cacheKey, type, HttpFactory.create()?.getAroundUserList(latitude, longitude, pageNO))
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<UserInfoEntity>>(pageNO == 1, cacheKey) {
            // A null page becomes "data is empty" in errorData; otherwise isCache is copied onto
            // the page before it is posted.
            override fun onHandleSuccess(data: MultiPageEntity<UserInfoEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    aroundUserListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData?.value = errInfo
            }
        }))
    }

    /**
     * 上传图片
     */
    fun uploadPhoto(file: File) {
        // file.length() is the size in bytes, and it is 0 for a file that doesn't exist.
        LogUtil.i("文件大小: ${file.length()}")
        // Builds a form with one part named "file" that carries the file's own name, so a file
        // a.jpg is sent with filename a.jpg. Only the built parts list is passed to uploadPhoto,
        // not the whole MultipartBody.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val body = RequestBody.create(MediaType.parse("multipart/form-data"),
                file)
        builder.addFormDataPart("file",
                file.name,
                body)
        val parts = builder.build().parts()
        addSubscribe(HttpFactory.create()
                ?.uploadPhoto(parts)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<String>() {
                    override fun onHandleSuccess(data: String?, isCache: Boolean) {
                        LogUtil.i("服务器返回图片地址>>>$data")
                        uploadPhotoData?.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        // When the error carries no text, a fixed retry prompt is shown instead,
                        // so errorData never receives null from this method.
                        errorData.value = errInfo ?: "图片上传失败，请重试"
                    }
                }))
    }

    /**
     * 发布动态
     */
    fun issueDynamic(content: String, images: String) {
        // content and images are sent as two plain strings; any joining of image addresses into
        // one string is left to the caller.
        addSubscribe(HttpFactory.create()
                ?.issueDynamic(content, images)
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

    /**
     * 获取用户
     */
    fun getUserByUserId(userId: String?) {
        // Example: userId "u1" gives "getUserByUserId?userId=u1".
        val cacheKey = String.format("getUserByUserId?userId=%1\$s", userId)
        val type = object : TypeToken<HttpResult<UserInfoEntity>>() {}.type
        val observable = RxCache.load(cacheKey, type,
                HttpFactory.create()?.getUserByUserId(userId))
                .compose(RxSchedulers.io_main())
        // Unlike the list loads, the first HttpObserver argument is always true here, and io_main
        // is composed on the observable itself before subscribing. isCache is not recorded for the
        // user.
        addSubscribe(observable?.subscribeWith(object : HttpObserver<UserInfoEntity>(true, cacheKey) {
            override fun onHandleSuccess(data: UserInfoEntity?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("获取用户失败")
                } else {
                    userInfoData?.value = data
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 获取动态列表
     */
    fun getDynamicList(userId: String?, pageNO: Int) {
        // getDynamicList builds a "getFriendCircle" key and getMemberDynamicList its own key, so
        // the two endpoints keep separate cache entries for one userId and page.
        // Both also post to dynamicListData. Example: userId "u1", pageNO 2 gives
        // "getFriendCircle?userId=u1&pageNO=2".
        val cacheKey = String.format("getFriendCircle?userId=%1\$s&pageNO=%2\$s", userId, pageNO)
        val type = object : TypeToken<HttpResult<MultiPageEntity<DynamicListEntity>>>() {}.type
        val observable = RxCache.load(cacheKey, type, HttpFactory.create()?.getDynamicList(userId, pageNO))
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<DynamicListEntity>>(pageNO == 1, cacheKey) {
            override fun onHandleSuccess(data: MultiPageEntity<DynamicListEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    dynamicListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 获取用户动态列表缓存
     * @param userId
     * @param pageNO
     */
    fun getMemberDynamicList(userId: String?, pageNO: Int) {
        // Example: userId "u1" and pageNO 2 give "getMemberDynamicList?userId=u1&pageNO=2", which
        // stays apart from getDynamicList's entry for the same arguments.
        val cacheKey = String.format("getMemberDynamicList?userId=%1\$s&pageNO=%2\$s", userId, pageNO)
        val type = object : TypeToken<HttpResult<MultiPageEntity<DynamicListEntity>>>() {}.type
        val observable = RxCache.load(cacheKey, type, HttpFactory.create()?.getMemberDynamicList(userId, pageNO))
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<DynamicListEntity>>(pageNO == 1, cacheKey) {
            override fun onHandleSuccess(data: MultiPageEntity<DynamicListEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    dynamicListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 删除动态，可批量删除
     */
    fun deleteDynamic(dynamicIds: String?) {
        // dynamicIds is forwarded as one string; batching depends on how the caller joins the ids.
        addSubscribe(HttpFactory.create()
                ?.deleteDynamic(dynamicIds)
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

    /**
     * 获取邀请信息，按时间倒序
     */
    fun getInviteMessage() {
        // The comparator puts the larger time first and returns 0 for equal times. sortedWith is
        // stable, so equal-time messages keep their stored order: times 100, 300, 200 come out as
        // 300, 200, 100.
        Observable.create<List<InviteMessageEntity>> {
            val messageList = UserDataUtil.getInviteMessageList()
                    ?.sortedWith(Comparator { entity, entity1 ->
                        when {
                            entity.time == entity1.time -> 0
                            entity.time > entity1.time -> -1
                            else -> 1
                        }
                    })
            // When the stored list is null, nothing is emitted, so inviteMessageData keeps its
            // previous value and the observer is never completed.
            if (messageList != null) {
                it.onNext(messageList)
                it.onComplete()
            }
        }.compose(RxSchedulers.io_main())
                .safeSubscribe(object : Observer<List<InviteMessageEntity>> {
                    override fun onSubscribe(d: Disposable?) {
                    }

                    override fun onNext(t: List<InviteMessageEntity>?) {
                        inviteMessageData?.value = t
                    }

                    // Errors are only printed; unlike the other loads, no error text reaches
                    // errorData.
                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * 添加好友申请
     */
    fun addFriendApply(easeId: String?) {
        Observable.create<HttpResult<Any>> {
            // Sends the request with a fixed greeting text. onNext runs only after addContact
            // returns, so successData reports a request that was sent without throwing. A thrown
            // exception reaches the observer as an error.
            EMClient.getInstance().contactManager().addContact(easeId, "加个好友吧!")
            it.onNext(HttpResult("success", "0", null, false))
            it.onComplete()
        }.compose(RxSchedulers.io_main())
                .subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
    }

    /**
     * 同意好友邀请
     */
    fun agreeFriendApply(easeId: String?) {
        Observable.create<HttpResult<Any>> {
            // Accepts the invitation from easeId. The synthetic success result follows only if
            // acceptInvitation returns without throwing.
            EMClient.getInstance().contactManager().acceptInvitation(easeId)
            it.onNext(HttpResult("success", "0", null, false))
            it.onComplete()
        }.compose(RxSchedulers.io_main())
                .subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
    }

    /**
     * 点赞动态
     */
    fun dynamicLike(dynamicId: Int?, position: Int) {
        // On success it posts the caller's position to dynamicLikeData, so the screen can mark
        // that row as liked.
        addSubscribe(HttpFactory.create()?.dynamicLike(dynamicId)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        dynamicLikeData?.value = position
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 删除好友
     */
    fun deleteFriend(easeId: String?) {
        Observable.create<HttpResult<Any>> {
            // Removes easeId through the contact manager. A thrown exception skips the synthetic
            // success and goes to errorData through the observer.
            EMClient.getInstance().contactManager().deleteContact(easeId, true)
            it.onNext(HttpResult("success", "0", null, false))
            it.onComplete()
        }.compose(RxSchedulers.io_main())
                .subscribeWith(object : HttpObserver<Any>() {
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                })
    }

    /**
     * 获取动态评论列表
     */
    fun getDynamicCommentList(dynamicId: Int?, pageNO: Int) {
        // Example: dynamicId 7 and pageNO 1 give "getDynamicCommentList?dynamicId=7&pageNO=1".
        val cacheKey = String.format("getDynamicCommentList?dynamicId=%1\$s&pageNO=%2\$s", dynamicId, pageNO)
        val type = object : TypeToken<HttpResult<MultiPageEntity<DynamicCommentEntity>>>() {}.type
        val observable = RxCache.load(cacheKey, type, HttpFactory.create()?.getDynamicCommentList(dynamicId, pageNO))
        addSubscribe(observable.subscribeWith(object : HttpObserver<MultiPageEntity<DynamicCommentEntity>>(pageNO == 1, cacheKey) {
            // A null page is turned into "data is empty" in errorData; otherwise isCache is copied
            // onto the page before it is posted.
            override fun onHandleSuccess(data: MultiPageEntity<DynamicCommentEntity>?, isCache: Boolean) {
                if (data == null) {
                    onHandleError("data is empty")
                } else {
                    data.isCache = isCache
                    dynamicCommentListData?.value = data
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }
        }))
    }

    /**
     * 发布动态评论
     */
    fun issueDynamicComment(dynamicId: Int?, content: String) {
        addSubscribe(HttpFactory.create()?.issueDynamicComment(dynamicId, content)
                ?.compose(RxSchedulers.io_main())
                ?.subscribeWith(object : HttpObserver<Any>() {
                    // Reports success through the shared successData only; the comment list is not
                    // reloaded here.
                    override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                        successData.value = data
                    }

                    override fun onHandleError(errInfo: String?) {
                        errorData.value = errInfo
                    }
                }))
    }

    /**
     * 获取活跃用户列表，非全部时最多保留前 5 个
     */
    fun getActiveUserList(isFetchAll: Boolean) {
        // The reply is a plain list, not a MultiPageEntity, so the TypeToken and observer type
        // differ from the paged loads.
        val type = object : TypeToken<HttpResult<List<UserInfoEntity>>>() {}.type
        // The trimmed and full modes use separate keys, so a stored five-item list can't be
        // returned to a caller that asked for all users.
        val cacheKey = if (isFetchAll) "getActiveUserList" else "getActiveUserList?trimmed=true"
        val observable = RxCache.load(cacheKey, type, HttpFactory.create()?.getActiveUserList())
        // Trims the list inside the stream, before HttpObserver sees it, so every emission that
        // reaches onHandleSuccess is already cut. With 8 users and isFetchAll false, indices 0 to
        // 4 are kept. subList is a view backed by the original list, not a copy. Each mode has its
        // own cache key.
        addSubscribe(observable.doOnNext {
            val data = it.data
            if (!isFetchAll && data != null && data.size > 5) {
                it.data = data.subList(0, 5)
            }
        }.subscribeWith(object : HttpObserver<List<UserInfoEntity>>(true, cacheKey) {
            override fun onHandleSuccess(data: List<UserInfoEntity>?, isCache: Boolean) {
                // Wraps the list and its isCache flag in one ActiveUserModel, because a plain List
                // has no field to carry the flag.
                activeUserListData?.value = ActiveUserModel(data, isCache)
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }
        }))
    }
}
