/*
 * Declares the mall app's HTTP endpoints as a Retrofit interface, grouped by feature: feed,
 * messages, stores, goods, promotions, addresses, orders, wallet, videos, cart, login and profile.
 * Each method returns an RxJava Observable. In almost every case it wraps an HttpResult, and most
 * list calls take a page number and yield a MultiPageEntity. Read calls use GET with @Query
 * values. Write calls mostly send form fields with @FormUrlEncoded. Two exceptions differ:
 * addOrderCar posts a caller-built JSON RequestBody, and uploadPhoto posts multipart parts.
 * sendSmsCode, checkSmsCode, register, resetLoginPassword and changePhone all send the same uuid
 * and memberMobile field names.
 */
package com.solrarix.mall.liquor.http

import com.solrarix.mall.liquor.model.ActiveListEntity
import com.solrarix.mall.liquor.model.AddressListEntity
import com.solrarix.mall.liquor.model.AppConfigEntity
import com.solrarix.mall.liquor.model.BargainGoodsEntity
import com.solrarix.mall.liquor.model.BargainInfoEntity
import com.solrarix.mall.liquor.model.BargainRecordEntity
import com.solrarix.mall.liquor.model.BookingCommodityBean
import com.solrarix.mall.liquor.model.CardBillEntity
import com.solrarix.mall.liquor.model.CardRechargeEntity
import com.solrarix.mall.liquor.model.CoinBillEntity
import com.solrarix.mall.liquor.model.CollectListEntity
import com.solrarix.mall.liquor.model.CouponListEntity
import com.solrarix.mall.liquor.model.CrazyListBean
import com.solrarix.mall.liquor.model.DynamicCommentEntity
import com.solrarix.mall.liquor.model.DynamicListEntity
import com.solrarix.mall.liquor.model.GoodsClassifyEntity
import com.solrarix.mall.liquor.model.GoodsCommentEntity
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.GroupGoodsEntity
import com.solrarix.mall.liquor.model.GroupListBean
import com.solrarix.mall.liquor.model.HomeAdEntity
import com.solrarix.mall.liquor.model.HomeBannerEntity
import com.solrarix.mall.liquor.model.HotSearchEntity
import com.solrarix.mall.liquor.model.HttpResult
import com.solrarix.mall.liquor.model.KillListBean
import com.solrarix.mall.liquor.model.LoginTokenEntity
import com.solrarix.mall.liquor.model.MallHistoryEntity
import com.solrarix.mall.liquor.model.MallSearchEntity
import com.solrarix.mall.liquor.model.MsgListEntity
import com.solrarix.mall.liquor.model.MsgTypeEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.OrderListEntity
import com.solrarix.mall.liquor.model.SecKillGoodsEntity
import com.solrarix.mall.liquor.model.ShoppingCarEntity
import com.solrarix.mall.liquor.model.StoreListEntity
import com.solrarix.mall.liquor.model.UserCouponEntity
import com.solrarix.mall.liquor.model.UserInfoEntity
import com.solrarix.mall.liquor.model.VideoCommentEntity
import com.solrarix.mall.liquor.model.VideoListEntity
import com.solrarix.mall.liquor.model.WalletBillEntity
import com.wd.tech.bean.BannerBean

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface HttpApi {

    //-------------------------首页-------------------------
    @GET("app/cellarmemberdynamicdb/list")
    fun getDynamicList(
        @Query("memberId") memberId: String?,
        @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<DynamicListEntity>>>

    /**
     * 获取关注动态内容
     * @param memberId 用户id
     */
    @GET("/app/cellarmemberdynamicdb/attentionMemberDynamic")
    fun getMemberDynamicList(
        @Query("memberId") memberId: String?,
        @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<DynamicListEntity>>>

    //动态点赞
    @FormUrlEncoded
    @POST("app/cellarmemberdynamicthumbdb/save")
    fun dynamicLike(@Field("memberDynamicId") dynamicId: Int?):
            Observable<HttpResult<Any>>


    //动态评论列表
    @GET("app/cellarmemberdynamiccommentdb/list")
    fun getDynamicCommentList(
        @Query("memberDynamicId") dynamicId: Int?, @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<DynamicCommentEntity>>>

    //发布动态评论
    @FormUrlEncoded
    @POST("app/cellarmemberdynamiccommentdb/save")
    fun issueDynamicComment(
        @Field("memberDynamicId") dynamicId: Int?,
        @Field("commentContent") content: String?
    ): Observable<HttpResult<Any>>

    //删除动态
    @FormUrlEncoded
    @POST("app/cellarmemberdynamicdb/delete")
    fun deleteDynamic(@Field("memberDynamicIds") dynamicIds: String?):
            Observable<HttpResult<Any>>


    /**
     * （获取平台客服）
     */
    @GET("app/cellarconfigdb/platformContactInfo")
    fun getPlatForm(): Observable<BannerBean>


    //-------------------------消息-------------------------
    //消息类型列表
    @GET("app/cellarmembermessagedb/messageTypeList")
    fun getMessageTypeList(): Observable<HttpResult<List<MsgTypeEntity>>>

    //消息列表
    @GET("app/cellarmembermessagedb/list")
    fun getMessageList(
        @Query("messageType") msgType: Int,
        @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<MsgListEntity>>>

    //设置消息已读
    @FormUrlEncoded
    @POST("app/cellarmembermessagedb/setRead")
    fun setMessageRead(@Field("memberMessageIds") msgIds: String?):
            Observable<HttpResult<Any>>

    //清空消息列表
    @FormUrlEncoded
    @POST("app/cellarmembermessagedb/setEmpty")
    fun cleanMessage(@Field("messageType") msgType: Int):
            Observable<HttpResult<Any>>

    //获取消息未读数
    @GET("app/cellarmembermessagedb/unreadCount")
    fun getMessageUnreadCount(): Observable<HttpResult<Int>>


    //-------------------------商城-------------------------
    //商城搜索页热门搜索
    @GET("app/cellarhomepagesearchrecorddb/list")
    fun getMallHotSearch(): Observable<HttpResult<ArrayList<HotSearchEntity>>>

    //获取商城搜索结果
    @GET("app/cellarstoredb/indexList")
    fun getMallSearchResult(
        @Query("key") key: String?, @Query("page") page: Int,
        @Query("longitude") lng: Double, @Query("latitude") lat: Double,
        @Query("sort") sort: String?
    ): Observable<HttpResult<MultiPageEntity<MallSearchEntity>>>

    //商城预售搜索结果
    @GET("app/cellarcommoditydb/presell")
    fun getBookingList(
        @Query("key") key: String?,
        @Query("page") page: Int
    ): Observable<HttpResult<List<BookingCommodityBean>>>


    //-------------------------门店-------------------------
    //门店列表
    @GET("app/cellarstoredb/list")
    fun getStoreList(
        @Query("page") page: Int, @Query("longitude") longitude: Double,
        @Query("latitude") latitude: Double, @Query("storeType") type: Int,
        @Query("homeCategory") homeCategory: Int
    ): Observable<HttpResult<MultiPageEntity<StoreListEntity>>>

    //门店详情
    @GET("app/cellarstoredb/info")
    fun getStoreDetail(@Query("storeId") storeId: Int): Observable<HttpResult<StoreListEntity>>

    //-------------------------商品-------------------------
    //商品分类
    @GET("app/cellarcategorydb/listOneLevel")
    fun getGoodsBigClassify(@Query("storeId") storeId: Int?): Observable<HttpResult<List<GoodsClassifyEntity>>>

    //获取二级分类
    @GET("app/cellarcategorydb/listTwoLevel")
    fun getGoodsSmallClassify(
        @Query("storeId") storeId: Int?,
        @Query("categoryId") categoryId: Int?,
        @Query("sort") sort: String?
    ): Observable<HttpResult<List<GoodsClassifyEntity>>>

    //商品列表
    @GET("app/cellarcommoditydb/list")
    fun getGoodsList(
        @Query("storeId") storeId: Int?, @Query("page") page: Int,
        @Query("key") key: String?, @Query("haveHandpick") handPick: String?,
        @Query("sort") sort: String?
    ): Observable<HttpResult<MultiPageEntity<GoodsListEntity>>>

    /**
     * 积分商品列表
     */
    @GET("app/cellarcommoditydb/listIntegral")
    fun getCoinGoodsList(
        @Query("page") page: Int,
        @Query("key") key: String?,
        @Query("sort") sort: String?
    ): Observable<HttpResult<MultiPageEntity<GoodsListEntity>>>

    //商品搜索获取猜你喜欢
    @GET("app/cellarcommoditydb/guessYouLike")
    fun getLikeGoodsList(@Query("page") page: Int):
            Observable<HttpResult<MultiPageEntity<GoodsListEntity>>>

    //商品详情
    @GET("app/cellarcommoditydb/info")
    fun getGoodsDetail(
        @Query("storeId") storeId: Int,
        @Query("commodityId") goodsId: Int
    ): Observable<HttpResult<GoodsListEntity>>

    //商品评价
    @GET("app/cellarcommodityevaluationdb/list")
    fun getGoodsComment(
        @Query("storeId") storeId: Int?, @Query("commodityId") goodsId: Int?,
        @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<GoodsCommentEntity>>>

    //商品厂商入驻申请
    @FormUrlEncoded
    @POST("app/cellarcommodityentrydb/save")
    fun goodsJoin(
        @Field("companyName") company: String?,
        @Field("commodityBrand") brand: String?,
        @Field("contact") contact: String?,
        @Field("contactMobilePhone") phone: String?,
        @Field("commodityPicturesList") picList: String?
    ): Observable<HttpResult<Any>>


    //-------------------------店铺-------------------------
    //获取店铺优惠券
    @GET("app/cellarcoupondb/list")
    fun getStoreCoupon(@Query("storeId") storeId: Int?, @Query("page") page: Int):
            Observable<HttpResult<MultiPageEntity<CouponListEntity>>>

    //领取店铺优惠券
    @FormUrlEncoded
    @POST("app/cellarmembercoupondb/save")
    fun receiveStoreCoupon(@Field("couponId") couponId: Int?):
            Observable<HttpResult<Any>>

    //店铺入驻申请
    @FormUrlEncoded
    @POST("app/cellarfranchisedb/save")
    fun storeJoin(
        @Field("companyName") company: String?, @Field("commodityBrand") brand: String?,
        @Field("contact") contact: String?, @Field("contactMobilePhone") phone: String?,
        @Field("shopFrontPhotoList") coverImage: String?,
        @Field("shopSizePhotoList") aroundImage: String?,
        @Field("shopDecorationPhotosList") insideImage: String?
    ): Observable<HttpResult<Any>>


    //-------------------------砍价活动-------------------------
    //砍价活动列表
    @GET("app/cellarbargainingactivitydb/list")
    fun getBargainGoods(
        @Query("storeId") storeId: Int?, @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<BargainGoodsEntity>>>

    //砍一砍详情
    @GET("app/cellarbargainingactivitydb/info")
    fun getBargainGoodsInfo(
        @Query("storeId") storeId: Int?, @Query("bargainingActivityId") bargainId: Int
    ): Observable<HttpResult<BargainGoodsEntity>>

    //（点击砍一砍/查看参与情况）
    @FormUrlEncoded
    @POST("app/cellarmemberbargaininginformationdb/save")
    fun startBargainActive(@Field("bargainingActivityId") bargainId: Int?):
            Observable<HttpResult<Any>>

    //查看自己砍价信息
    @GET("app/cellarmemberbargaininginformationdb/info")
    fun getBargainInfo(@Query("bargainingActivityId") bargainId: Int?):
            Observable<HttpResult<BargainInfoEntity>>

    //好友助力砍价
    @FormUrlEncoded
    @POST("app/cellarmemberbargainingrecorddb/save")
    fun toBargain(@Field("memberBargainingInformationId") bargainMemberId: Int?):
            Observable<HttpResult<BargainRecordEntity>>

    //获取砍价记录
    @GET("app/cellarmemberbargainingrecorddb/list")
    fun getBargainRecord(
        @Query("memberBargainingInformationId") bargainMemberId: Int?,
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ):
            Observable<HttpResult<MultiPageEntity<BargainRecordEntity>>>

    //-------------------------秒杀活动-------------------------
    //秒杀商品列表
    @GET("app/cellarkillactivitydb/list")
    fun getKillList(
        @Query("key") key: String?, @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<KillListBean>>>

    //秒杀详情
    @GET("app/cellarkillactivitydb/info")
    fun getSecKillLGoodsInfo(
        @Query("storeId") storeId: Int?, @Query("killActivityId") secKillId: Int?
    ): Observable<HttpResult<SecKillGoodsEntity>>


    //-------------------------拼团活动-------------------------
    //拼单列表
    @GET("app/cellargroupactivitydb/list")
    fun getSpellGroup(
        @Query("storeId") storeId: Int?,
        @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<GroupListBean>>>

    //拼团商品列表
    @GET("app/cellargroupactivitydb/list")
    fun getGroupGoods(
        @Query("storeId") storeId: Int?,
        @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<GroupGoodsEntity>>>

    /**
     * This method uses the same path as getSpellGroup and getGroupGoods, but it sends a key query
     * instead of storeId. It parses into the same GroupGoodsEntity page type as getGroupGoods,
     * while getSpellGroup maps that path to GroupListBean. A null key is omitted, so the request
     * then carries only page, e.g. list?page=2. getCrazyList and getBargainGoods reuse one path in
     * the same way: one sends key and the other sends storeId.
     */
    @GET("app/cellargroupactivitydb/list")
    fun getGroupList(
        @Query("key") key: String?, @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<GroupGoodsEntity>>>

    //拼单详情
    @GET("app/cellargroupactivitydb/info")
    fun getGroupGoodsInfo(
        @Query("storeId") storeId: Int?,
        @Query("groupActivityId") groupBuyId: Int
    ): Observable<HttpResult<GroupGoodsEntity>>

    //砍一砍列表
    @GET("app/cellarbargainingactivitydb/list")
    fun getCrazyList(
        @Query("key") key: String?,
        @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<CrazyListBean>>>

    //-------------------------首页活动-------------------------
    //首页广告图
    @GET("app/cellaradvertisingphotodb/list")
    fun getHomeAD(): Observable<HttpResult<MultiPageEntity<HomeAdEntity>>>

    //首页轮播图
    @GET("app/cellarshufflingphotodb/list")
    fun getHomeBanner(): Observable<HttpResult<ArrayList<HomeBannerEntity>>>

    //首页活动（分类活动）
    @GET("app/cellarcategoryactivitydb/list")
    fun getHomeActive(): Observable<HttpResult<MultiPageEntity<ActiveListEntity>>>


    //-------------------------地址-------------------------
    //地址列表
    @GET("app/cellarmemberaddressdb/list")
    fun getAddressList(@Query("page") page: Int):
            Observable<HttpResult<MultiPageEntity<AddressListEntity>>>

    //获取默认地址
    @GET("app/cellarmemberaddressdb/isDefault")
    fun getDefaultAddress(): Observable<HttpResult<AddressListEntity>>

    //添加地址
    @FormUrlEncoded
    @POST("app/cellarmemberaddressdb/save")
    fun addAddress(
        @Field("contact") name: String?, @Field("contactPhone") phone: String?,
        @Field("provinceName") province: String?, @Field("cityName") city: String?,
        @Field("countyName") county: String?, @Field("mapAddress") mapAddress: String?,
        @Field("detailedAddress") addressDetail: String?,
        @Field("longitude") lng: Double, @Field("latitude") lat: Double,
        @Field("isDefault") isDefault: Int
    ): Observable<HttpResult<Any>>

    //修改收货地址
    @FormUrlEncoded
    @POST("app/cellarmemberaddressdb/update")
    fun updateAddress(
        @Field("addressId") address: Int?, @Field("contact") name: String?,
        @Field("contactPhone") phone: String?, @Field("provinceName") province: String?,
        @Field("cityName") city: String?, @Field("countyName") county: String?,
        @Field("mapAddress") mapAddress: String?, @Field("detailedAddress") addressDetail: String?,
        @Field("longitude") lng: Double, @Field("latitude") lat: Double,
        @Field("isDefault") isDefault: Int
    ): Observable<HttpResult<Any>>

    //设置默认地址
    @FormUrlEncoded
    @POST("app/cellarmemberaddressdb/update")
    fun setDefaultAddress(
        @Field("addressId") address: Int,
        @Field("isDefault") isDefault: Int
    ): Observable<HttpResult<Any>>

    //删除地址
    @FormUrlEncoded
    @POST("app/cellarmemberaddressdb/delete")
    fun deleteAddress(@Field("addressIds") addressIds: String?):
            Observable<HttpResult<Any>>


    //-------------------------优惠券-------------------------
    //我的优惠券列表
    @GET("app/cellarmembercoupondb/list")
    fun getCouponList(
        @Query("usingState") status: Int, @Query("storeId") storeId: Int?,
        @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<UserCouponEntity>>>


    //-------------------------助力有酒-------------------------
    //获取用户列表
    @GET("app/cellarmemberdb/activeMember")
    fun getActiveUserList(): Observable<HttpResult<List<UserInfoEntity>>>

    //获取有酒附近的人
    @GET("app/cellarmemberdb/selectNearMember")
    fun getAroundUserList(
        @Query("latitude") lat: Double?, @Query("longitude") lng: Double?,
        @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<UserInfoEntity>>>

    //根据用户id获取用户信息
    @GET("app/cellarmemberdb/infoByMemberId")
    fun getUserByUserId(@Query("memberId") userId: String?):
            Observable<HttpResult<UserInfoEntity>>

    //更新用户位置信息
    @FormUrlEncoded
    @POST("app/cellarmemberdb/updatePosition")
    fun updateUserLocation(@Field("latitude") lat: Double?, @Field("longitude") lng: Double?):
            Observable<HttpResult<Any>>


    //-------------------------订单-------------------------
    //用户订单列表
    @GET("app/cellarorderdb/list")
    fun getOrderList(
        @Query("page") page: Int,
        @Query("orderType") type: Int?
    ): Observable<HttpResult<MultiPageEntity<OrderListEntity>>>

    //确认收货
    @FormUrlEncoded
    @POST("app/cellarorderdb/receipt")
    fun orderReceive(
        @Field("orderId") orderId: String?
    ): Observable<HttpResult<Any>>

    //申请退单
    @FormUrlEncoded
    @POST("app/cellarorderdb/applyAfterSales")
    fun orderRefund(
        @Field("orderId") orderId: String?, @Field("returnReason") refundText: String?
    ): Observable<HttpResult<Any>>

    //订单评价
    @FormUrlEncoded
    @POST("app/cellarcommodityevaluationdb/save")
    fun orderComment(
        @Field("orderId") orderId: String?, @Field("storeId") storeId: Int?,
        @Field("commodityId") goodsIds: String?, @Field("evaluationStarNumber") marks: String?,
        @Field("evaluationContent") contents: String?, @Field("evaluationImage") images: Array<String>
    ): Observable<HttpResult<Any>>

    //直接下单
    @FormUrlEncoded
    @POST("app/cellarorderdb/generateOrderByDirectly")
    fun addOrder(
        @Field("storeId") storeId: Int?, @Field("addressId") addressId: Int,
        @Field("commodityId") goodsIds: IntArray?, @Field("number") buyNum: IntArray?,
        @Field("pickUpPhone") pickUpPhone: String?, @Field("deliveryTime") pickUpTime: String?,
        @Field("pickupWay") orderType: Int, @Field("methodPayment") payType: Int,
        @Field("memberCouponId") couponsId: Int?, @Field("orderNote") orderNote: String?,
        @Field("payPassword") payPwd: String?, @Field("isHave") isPicked: Int
    ): Observable<HttpResult<Any>>

    //砍价购商品下单
    @FormUrlEncoded
    @POST("app/cellarmemberbargaininginformationdb/generateOrdersByBargaining")
    fun addOrderBargain(
        @Field("memberBargainingInformationId") bargainMemberId: Int?,
        @Field("storeId") storeId: Int?, @Field("addressId") addressId: Int, @Field("number") buyNum: IntArray?,
        @Field("pickUpPhone") pickUpPhone: String?, @Field("deliveryTime") pickUpTime: String?,
        @Field("pickupWay") orderType: Int, @Field("methodPayment") payType: Int,
        @Field("orderNote") orderNote: String?, @Field("payPassword") payPwd: String?, @Field("isHave") isPicked: Int
    ): Observable<HttpResult<Any>>

    //秒杀商品下单
    @FormUrlEncoded
    @POST("app/cellarkillactivitydb/generateOrdersByKill")
    fun addOrderSecKill(
        @Field("killActivityId") secKillId: Int?, @Field("storeId") storeId: Int?,
        @Field("addressId") addressId: Int, @Field("number") buyNum: IntArray?,
        @Field("pickUpPhone") pickUpPhone: String?, @Field("deliveryTime") pickUpTime: String?,
        @Field("pickupWay") orderType: Int, @Field("methodPayment") payType: Int,
        @Field("orderNote") orderNote: String?, @Field("payPassword") payPwd: String?, @Field("isHave") isPicked: Int
    ): Observable<HttpResult<Any>>

    //拼团商品下单
    @FormUrlEncoded
    @POST("app/cellargroupactivitydb/generateOrdersByGroup")
    fun addOrderGroupBuy(
        @Field("groupActivityId") groupBuyId: Int?, @Field("storeId") storeId: Int?,
        @Field("addressId") addressId: Int, @Field("number") buyNum: IntArray?,
        @Field("pickUpPhone") pickUpPhone: String?, @Field("pickupWay") orderType: Int,
        @Field("methodPayment") payType: Int, @Field("orderNote") orderNote: String?,
        @Field("payPassword") payPwd: String?, @Field("isHave") isPicked: Int
    ): Observable<HttpResult<Any>>

    //购物车下单
    @POST("app/cellarorderdb/generateOrderByCart")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun addOrderCar(
        @Body body: RequestBody
    ): Observable<HttpResult<Any>>


    //-------------------------钱包-------------------------
    //钱包账单
    @GET("app/cellarmemberbalancechangerecorddb/list")
    fun getWalletBill(@Query("limit") limit: Int, @Query("page") page: Int):
            Observable<HttpResult<MultiPageEntity<WalletBillEntity>>>

    //充值余额
    @FormUrlEncoded
    @POST("app/cellarmemberdb/rechargeBalance")
    fun walletRecharge(@Field("balance") money: String?, @Field("methodPayment") payType: Int):
            Observable<HttpResult<Any>>


    //-------------------------会员-------------------------
    //获取会员价
    @GET("app/cellarmemberdb/getClubPrice")
    fun getMemberPrice(): Observable<HttpResult<String>>

    //会员充值
    @FormUrlEncoded
    @POST("app/cellarmemberdb/rechargeClub")
    fun memberRecharge(@Field("methodPayment") payType: Int): Observable<HttpResult<Any>>


    //-------------------------小视频-------------------------
    /**
     * 获取腾讯云签名
     */
    @GET("app/cellarvod/tencentsignature")
    fun getUploadVideoSign(): Observable<HttpResult<String>>

    /**
     * This call saves a short-video record as four form fields: videoId, cover, title and
     * introduction. No video or image bytes travel in this request; unlike uploadPhoto, it is not
     * multipart, so videoId and coverUrl must already identify media stored elsewhere. Any null
     * argument drops its field from the form. Like other write calls here, the response body is
     * read as HttpResult of Any, so callers can rely only on the wrapper.
     */
    @FormUrlEncoded
    @POST("app/cellarmembervideodb/save")
    fun uploadSVideo(
        @Field("videoId") videoId: String?, @Field("cover") coverUrl: String?,
        @Field("title") title: String?, @Field("introduction") desc: String?
    ): Observable<HttpResult<Any>>


    /**
     * 获取全部视频列表
     */
    @GET("app/cellarmembervideodb/listAll")
    fun getSVideoList(@Query("page") page: Int): Observable<HttpResult<MultiPageEntity<VideoListEntity>>>

    /**
     * getSVideoList hits listAll with only a page number, while this call hits list and adds
     * memberId. Both parse into MultiPageEntity of VideoListEntity, so the same list handling fits
     * either result. If memberId is null, Retrofit omits it and the request becomes list?page=N
     * with no member filter sent. Video comments, likes and deletes below take the numeric
     * memberVideoId, not this string memberId.
     */
    @GET("app/cellarmembervideodb/list")
    fun getVideoList(@Query("memberId") memberId: String?, @Query("page") page: Int):
            Observable<HttpResult<MultiPageEntity<VideoListEntity>>>

    //获取小视频评论
    @GET("app/cellarmembervideocommentdb/list")
    fun getSVideoComment(@Query("memberVideoId") videoId: Int?, @Query("page") page: Int):
            Observable<HttpResult<MultiPageEntity<VideoCommentEntity>>>

    //小视频评论点赞(注意参数跟视频点赞不一样)
    @FormUrlEncoded
    @POST("app/cellarmembervideocommentthumbdb/commentThumb")
    fun videoCommentLike(@Field("memberVideoCommentId") commentId: Int?):
            Observable<HttpResult<Any>>

    //小视频评论
    @FormUrlEncoded
    @POST("app/cellarmembervideocommentdb/comment")
    fun addSVideoComment(@Field("memberVideoId") videoId: Int?, @Field("commentContent") content: String?):
            Observable<HttpResult<Any>>

    //小视频点赞
    @FormUrlEncoded
    @POST("app/cellarmembervideodb/thumb")
    fun videoLike(@Field("memberVideoId") videoId: Int?):
            Observable<HttpResult<Any>>

    //删除视频
    @FormUrlEncoded
    @POST("app/cellarmembervideodb/delete")
    fun deleteSVideo(@Field("memberVideoIds") ids: String?):
            Observable<HttpResult<Any>>


    //-------------------------积分-------------------------
    //添加/取消收藏
    @FormUrlEncoded
    @POST("app/cellarmembercollectiondb/collection")
    fun addAndCancelCollect(
        @Field("storeId") storeId: Int?, @Field("commodityId") goodsId: Int?,
        @Field("collectionType") type: Int
    ):
            Observable<HttpResult<Any>>

    //获取收藏列表
    @GET("app/cellarmembercollectiondb/list")
    fun getCollectList(
        @Query("collectionType") type: Int,
        @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<CollectListEntity>>>

    //取消收藏
    @FormUrlEncoded
    @POST("app/cellarmembercollectiondb/delete")
    fun deleteCollect(
        @Field("memberCollectionId") ids: Int
    ): Observable<HttpResult<Any>>

    //积分获取账单
    @GET("app/cellarmemberintegralchangerecorddb/list")
    fun getCoinBill(@Query("limit") limit: Int, @Query("page") page: Int):
            Observable<HttpResult<MultiPageEntity<CoinBillEntity>>>

    //积分直接兑换
    @FormUrlEncoded
    @POST("app/cellarorderdb/generateOrderByIntegral")
    fun addOrderCoin(
        @Field("commodityId") goodsId: Int?, @Field("addressId") addressId: Int,
        @Field("number") buyNum: Int?, @Field("methodPayment") payType: Int,
        @Field("orderNote") orderNote: String?, @Field("payPassword") payPwd: String?
    ): Observable<HttpResult<Any>>


    //-------------------------卡包-------------------------
    /**
     * 获取卡包的会员卡列表
     */
    @GET("app/cellarmembercarddb/list")
    fun getCardRechargeList(
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ): Observable<HttpResult<MultiPageEntity<CardRechargeEntity>>>

    /**
     * 卡包充值接口充值
     */
    @FormUrlEncoded
    @POST("app/cellarmemberdb/rechargeCardBalance")
    fun cardRecharge(
        @Field("memberCardId") bargainMemberId: Int?,
        @Field("methodPayment") payType: Int
    ): Observable<HttpResult<Any>>

    /**
     * 获取卡包账单
     */
    @GET("app/cellarmembercardbalancechangerecorddb/list")
    fun getCardBill(@Query("limit") limit: Int, @Query("page") page: Int):
            Observable<HttpResult<MultiPageEntity<CardBillEntity>>>

    /**
     * 卡号充值
     */
    @FormUrlEncoded
    @POST("app/cellarcardnumber/cardRecharge")
    fun cardRechargeNumber(@Field("md5CardNumber") md5CardNumber: String):
            Observable<HttpResult<Any>>

    //-------------------------动态-------------------------
    //发布动态
    @FormUrlEncoded
    @POST("app/cellarmemberdynamicdb/release")
    fun issueDynamic(
        @Field("writtenContent") session: String?,
        @Field("imageContent") picList: String?
    ): Observable<HttpResult<Any>>


    //-------------------------其它-------------------------
    //获取用户足迹
    @GET("app/cellarmemberfootprintdb/list")
    fun getMallHistory(@Query("page") page: Int):
            Observable<HttpResult<MultiPageEntity<MallHistoryEntity>>>

    //清空用户足迹
    @POST("app/cellarmemberfootprintdb/setEmpty")
    fun cleanMallHistory(): Observable<HttpResult<Any>>

    //获取购物车列表
    @GET("app/cellarcartdb/list")
    fun getShoppingCarList(): Observable<HttpResult<List<ShoppingCarEntity>>>

    //更新购物车
    @FormUrlEncoded
    @POST("app/cellarcartdb/update")
    fun updateShoppingCar(
        @Field("cartId") cartId: Int?,
        @Field("number") buyNum: Int?
    ): Observable<HttpResult<Any>>

    //删除购物车
    @FormUrlEncoded
    @POST("app/cellarcartdb/delete")
    fun deleteShoppingCar(@Field("cartIds") session: String?):
            Observable<HttpResult<Any>>

    //加入购物车
    @FormUrlEncoded
    @POST("app/cellarcartdb/save")
    fun addShoppingCar(
        @Field("storeId") storeId: Int?, @Field("commodityId") goodsId: Int?,
        @Field("number") buyNum: Int, @Field("type") type: Int
    ): Observable<HttpResult<Any>>

    //上传图片
    @Multipart
    @POST("app/file/upload")
    fun uploadPhoto(
        @Part photo: List<MultipartBody.Part>
    ): Observable<HttpResult<String>>

    //意见反馈
    @FormUrlEncoded
    @POST("app/cellarfeedbackdb/save")
    fun feedback(
        @Field("feedbackContent") opinion: String?
    ): Observable<HttpResult<Any>>

    //App配置
    @GET("app/cellarconfigdb/info")
    fun getAppConfig(): Observable<HttpResult<AppConfigEntity>>

    //***********************************注册***********************************
    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("app/cellarmembercaptcha/sendCaptcha")
    fun sendSmsCode(@Field("uuid") uuid: String?, @Field("memberMobile") phone: String?):
            Observable<HttpResult<Any>>

    /**
     * 验证验证码是否正确
     */
    @FormUrlEncoded
    @POST("app/cellarmembercaptcha/checkCode")
    fun checkSmsCode(
        @Field("uuid") uuid: String?,
        @Field("memberMobile") phone: String?,
        @Field("code") code: String?
    ): Observable<HttpResult<Any>>

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("app/register")
    fun register(
        @Field("uuid") uuid: String?,
        @Field("memberMobile") phone: String?,
        @Field("password") password: String?,
        @Field("code") code: String?
    ): Observable<HttpResult<UserInfoEntity>>

    //***********************************登录***********************************

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("app/login")
    fun login(
        @Field("mobilePhone") phone: String?,
        @Field("password") password: String?
    ): Observable<HttpResult<LoginTokenEntity>>

    /**
     * 重置登录密码
     */
    @FormUrlEncoded
    @POST("app/forgotPassword")
    fun resetLoginPassword(
        @Field("uuid") uuid: String?,
        @Field("memberMobile") phone: String?,
        @Field("password") password: String?,
        @Field("code") code: String?
    ): Observable<HttpResult<Any>>

    //***********************************个人中心***********************************
    /**
     * 获取个人信息
     */
    @POST("app/cellarmemberdb/info")
    fun getUserInfo(): Observable<HttpResult<UserInfoEntity>>

    /**
     * 修改个人信息
     */
    @FormUrlEncoded
    @POST("app/cellarmemberdb/update")
    fun updateUserInfo(
        @Field("headPortrait") headImage: String?,
        @Field("nickname") nickName: String?,
        @Field("gender") gender: Int?,
        @Field("birthday") birthDay: String?,
        @Field("individualitySignature") sigName: String?
    ): Observable<HttpResult<Any>>

    /**
     * 换绑手机号
     */
    @FormUrlEncoded
    @POST("app/cellarmemberdb/toBind")
    fun changePhone(
        @Field("uuid") uuid: String?,
        @Field("memberMobile") phone: String?,
        @Field("code") code: String?
    ): Observable<HttpResult<Any>>

    /**
     * 修改登录密码
     */
    @FormUrlEncoded
    @POST("app/cellarmemberdb/resetPassword")
    fun changePassword(@Field("password") password: String?):
            Observable<HttpResult<Any>>

    /**
     * 修改支付密码
     */
    @FormUrlEncoded
    @POST("app/cellarmemberdb/resetPayPassword")
    fun changePayPassword(@Field("payPassword") password: String?):
            Observable<HttpResult<Any>>
}
