/*
 * Backs the account and profile screens. Each public method takes a request from
 * HttpFactory.create(), may save the local user in doOnNext, applies RxSchedulers.io_main(), and
 * sends the result to one of this class's LiveData fields or to successData and errorData from
 * BaseViewModel. Every subscription goes to addSubscribe. The uuid field is shared state:
 * sendSmsCode sets it, and register, resetLoginPassword and changePhone send it. On the same
 * instance, those three should therefore follow sendSmsCode, or they send whatever uuid held
 * before.
 */
package com.solrarix.mall.liquor.ui.person

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.hyphenate.chat.EMClient
import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogUtil
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.base.BaseViewModel
import com.solrarix.mall.liquor.base.LiveData
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.cache.RxCache
import com.solrarix.mall.liquor.http.HttpFactory
import com.solrarix.mall.liquor.http.HttpObserver
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.MallHistoryEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.UserInfoEntity
import java.io.File
import java.util.UUID
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PersonViewModel(context: Context) : BaseViewModel(context) {

    /**
     * The getter creates the holder on first read. Assigning null makes the next read build a new
     * one, and observers still attached to the old instance stop getting values. The three fields
     * below work the same way.
     */
    var userInfoData: LiveData<UserInfoEntity>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    var sendSmsCodeData: LiveData<Any>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    var updateUserInfoData: LiveData<Int>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }
    var mineHistoryData: LiveData<MultiPageEntity<MallHistoryEntity>>? = null
        get() {
            if (field == null) {
                field = LiveData()
            }
            return field
        }

    /**
     * Reused by register, resetLoginPassword and changePhone, so it must match the uuid sent with
     * the SMS code for that phone.
     */
    private var uuid = ""

    fun getUserInfo() {
        // Every step uses ?. so a null factory result leaves subscribe null, and that null is what
        // addSubscribe receives.
        val subscribe = HttpFactory.create()
            ?.getUserInfo()
            ?.doOnNext {
                LogUtil.i("用户信息>>>" + GsonUtil.getInstance().toJson(it))
                // Saves the user only when the response carries data. Because this runs before the
                // observer, the stored user is updated before userInfoData changes.
                it.data?.apply {
                    UserDataUtil.saveUser(this)
                }
            }
            ?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<UserInfoEntity>() {
                override fun onHandleSuccess(data: UserInfoEntity?, isCache: Boolean) {
                    userInfoData?.value = data
                }

                override fun onHandleError(errInfo: String?) {
                    LogUtil.e("获取用户信息失败>>>$errInfo")
                }
            })
        addSubscribe(subscribe)
    }

    fun sendSmsCode(phone: String) {
        // A new value on every call, so only the most recent code request matches later calls.
        uuid = UUID.randomUUID().toString()
        val subscribe = HttpFactory.create()
            ?.sendSmsCode(uuid, phone)
            ?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    sendSmsCodeData?.value = data
                }

                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }
            })
        addSubscribe(subscribe)
    }

    fun register(phone: String, password: String, code: String) {
        val subscribe = HttpFactory.create()
            ?.register(uuid, phone, password, code)
            ?.doOnNext {
                // Creates the chat account only when the server reports success. The name and
                // password are both built from the returned userId.
                if (it.isSuccess) {
                    //注册环信
                    EMClient.getInstance().createAccount("user_${it.data?.userId}", "password_${it.data?.userId}")
                }
            }
            ?.map { HttpResult<Any>(it.msg, it.code, null, false) }
            ?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    successData.value = data
                }

                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }
            })
        addSubscribe(subscribe)
    }

    fun resetLoginPassword(phone: String, password: String, code: String) {
        val subscribe = HttpFactory.create()
            ?.resetLoginPassword(uuid, phone, password, code)
            ?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    successData.value = data
                }

                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }
            })
        addSubscribe(subscribe)
    }

    /**
     * The uuid from the last sendSmsCode call goes with the new phone and code.
     */
    fun changePhone(phone: String, code: String) {
        val subscribe = HttpFactory.create()
            ?.changePhone(uuid, phone, code)
            ?.doOnNext {
                // The cached user's phone changes and is saved only on success, and this happens
                // before successData is posted.
                if (it.isSuccess) {
                    UserDataUtil.user.apply {
                        this.phone = phone
                        UserDataUtil.saveUser(this)
                    }
                }
            }
            ?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    successData.value = data
                }

                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }
            })
        addSubscribe(subscribe)
    }

    /**
     * All fields go to the server as given, but type picks the single field copied into the cached
     * user. For example, type 2 stores nickname as userName. Any type outside 1 to 5 saves the
     * user unchanged.
     */
    fun updateUserInfo(headImage: String?, nickname: String?, sex: Int?, birthday: String?, sign: String?, type: Int) {
        val subscribe = HttpFactory.create()
            ?.updateUserInfo(headImage, nickname, sex, birthday, sign)
            ?.doOnNext {
                if (it.isSuccess) {
                    UserDataUtil.user.apply {
                        when (type) {
                            1 -> this.headImage = headImage
                            2 -> this.userName = nickname
                            3 -> this.sex = sex
                            4 -> this.birthday = birthday
                            5 -> this.sign = sign
                        }
                        UserDataUtil.saveUser(this)
                    }
                }
            }
            ?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    // Posts type instead of the response, so the screen can tell which field
                    // changed; after an upload this is 1.
                    updateUserInfoData?.value = type
                }

                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }
            })
        addSubscribe(subscribe)
    }

    fun changePassword(password: String) {
        val subscribe = HttpFactory.create()
            ?.changePassword(password)
            ?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    successData.value = data
                }

                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }
            })
        addSubscribe(subscribe)
    }

    fun feedback(content: String?) {
        val subscribe = HttpFactory.create()
            ?.feedback(content)
            ?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<Any>() {
                override fun onHandleSuccess(data: Any?, isCache: Boolean) {
                    successData.value = data
                }

                override fun onHandleError(errInfo: String?) {
                    errorData.value = errInfo
                }
            })
        addSubscribe(subscribe)
    }

    fun uploadPhoto(file: File) {
        LogUtil.i("文件大小: " + file.length())
        // The whole file becomes the body of one form part named "file", labeled with the file's
        // own name.
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        val parts = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, body)
            .build().parts()

        val subscribe = HttpFactory.create()?.uploadPhoto(parts)?.compose(RxSchedulers.io_main())
            ?.subscribeWith(object : HttpObserver<String>() {
                override fun onHandleSuccess(data: String?, isCache: Boolean) {
                    LogUtil.i("服务器返回图片地址>>>$data")
                    // The URL returned by the server is passed to updateUserInfo with type 1. A
                    // successful upload therefore also sets the head image on the server and in
                    // the cached user, and it ends with updateUserInfoData getting 1.
                    updateUserInfo(data, null, null, null, null, 1)
                }

                override fun onHandleError(errInfo: String?) {
                    // Uses a fixed message when the error has no text.
                    errorData.value = errInfo ?: "图片上传失败，请重试"
                }
            })
        addSubscribe(subscribe)
    }

    fun getMallHistory(pageNO: Int) {
        // One cache key per page; page 3 gives "getMallHistory?pageNO=3".
        val key = String.format("getMallHistory?pageNO=%1\$s", pageNO)
        // The full generic type is captured so RxCache can turn stored JSON back into the nested
        // page type.
        val type = object : TypeToken<HttpResult<MultiPageEntity<MallHistoryEntity>>>() {}.type
        val observable = HttpFactory.create()?.getMallHistory(pageNO)
        // Unlike the other methods, the result is not null-checked here, so observable may be null
        // when it is passed to RxCache.
        val load = RxCache.load<MultiPageEntity<MallHistoryEntity>>(key, type, observable)
        // The observer gets true only for page 1, along with the same cache key used for loading.
        val subscriber = object : HttpObserver<MultiPageEntity<MallHistoryEntity>>(pageNO == 1, key) {
            override fun onHandleSuccess(data: MultiPageEntity<MallHistoryEntity>?, isCache: Boolean) {
                // A response with no data is treated as an error, so errorData receives "data is
                // empty".
                if (data == null) {
                    this.onHandleError("data is empty")
                } else {
                    // Marks the page as coming from the cache or the network before it is
                    // published, so the screen can tell which one it got.
                    data.cache = isCache
                    mineHistoryData?.value = data
                }
            }

            override fun onHandleError(errInfo: String?) {
                errorData.value = errInfo
            }
        }
        val subscribe = load.subscribeWith<HttpObserver<MultiPageEntity<MallHistoryEntity>>>(subscriber)
        addSubscribe(subscribe)
    }

}
