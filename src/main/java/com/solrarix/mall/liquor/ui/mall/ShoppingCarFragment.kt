/*
 * Shopping-cart screen: the cart's stores and goods sit in a header above a two-column grid of
 * recommended goods that pages in through a load-more footer. The view model is asked for the cart
 * and for goods pages, and the results come back through the observers registered in dataObserver.
 * The cart list fills mCarList, and the goods pages fill mList. The check-all button and the cart
 * adapter post a "refresh_shopping_car_money" string on RxBus, and the subscriber recomputes the
 * total from mCarList. Checkout copies the selected stores and goods into a parcelable list for
 * OrderSubmitFragment.
 */
package com.solrarix.mall.liquor.ui.mall

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvafen.adapter.recyclerview.MultiItemTypeAdapter
import com.renvafen.adapter.recyclerview.wrapper.HeaderFooterWrapper
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper
import com.renvafen.utils.AutoUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.UIUtils
import com.renvafen.widget.AppTitleBar
import com.solrarix.mall.liquor.R
import com.solrarix.mall.liquor.UserDataUtil
import com.solrarix.mall.liquor.adapter.CarLikeGoodsAdapter
import com.solrarix.mall.liquor.adapter.ShoppingCarAdapter
import com.solrarix.mall.liquor.base.MVVMFragment
import com.solrarix.mall.liquor.base.RxBus
import com.solrarix.mall.liquor.base.RxBusObserver
import com.solrarix.mall.liquor.base.RxSchedulers
import com.solrarix.mall.liquor.model.CarGoodsEntity
import com.solrarix.mall.liquor.model.GoodsListEntity
import com.solrarix.mall.liquor.model.MultiPageEntity
import com.solrarix.mall.liquor.model.ShoppingCarEntity
import com.solrarix.mall.liquor.model.ShoppingCarModel
import com.solrarix.mall.liquor.ui.order.OrderSubmitFragment

/**
 * Acts as its own click listener, for the check-all and checkout buttons only.
 */
class ShoppingCarFragment  :  MVVMFragment<MallViewModel>(),View.OnClickListener{
    override fun createViewModel(): MallViewModel? {
        return MallViewModel(context)
    }

    /**
     * Created on the first showData call; while it is null the RecyclerView has not been set up
     * yet.
     */
    private var mAdapter: CarLikeGoodsAdapter?=null
    /**
     * Outermost adapter set on the RecyclerView; refreshes and footer states go through it.
     */
    private var mLoadMoreWrapper:LoadMoreWrapper ?=null
    /**
     * Store-level cart entries, replaced on every cart result and read by checkout and by the
     * total calculation.
     */
    private val mCarList=ArrayList<ShoppingCarEntity>()
    /**
     * This same list instance is given to the adapter, so adding or clearing items shows after a
     * notify with no new adapter.
     */
    private val mList=ArrayList<GoodsListEntity>()// 商品的集合

    override fun getLayoutId(): Int {
        return R.layout.fragment_shopping_car
    }

    override fun viewCreate(savedInstanceState: Bundle?) {
        // Back arrow in the title bar pops this fragment.
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<AppTitleBar>(R.id.title_bar)
            .setLeftLayoutClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    pop()
                }
            })

        view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).setColorSchemeResources(R.color.colorPrimary)
        // Pull-to-refresh reloads only the cart, not the recommended goods.
        view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                onPullRefresh()
            }
        })
        view!!.findViewById<TextView>(R.id.tv_check_all).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_to_buy).setOnClickListener(this)
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The list is still empty here, so this call only builds the adapters before any observer
        // delivers data; then the cart and the first goods page are requested.
        showData(mList)
        // 设置默认的金额为0.00
        view!!.findViewById<TextView>(R.id.tv_total_money).text =
                String.format("合计：¥%1\$s",
                    "0.00")
        mViewModel?.getShoppingCarList()
        mViewModel?.getLikeGoodsList(pageNo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the bus subscription made in onSubscribeEvent.
        RxBus.getDefault().unregister(this)
    }

    override fun onPullRefresh() {
        super.onPullRefresh()
        mViewModel?.getShoppingCarList()
    }

    override fun onLoadMore() {
        super.onLoadMore()
        // The flag makes the goods observer append the next page instead of replacing the list.
        isLoadMore=true
        LogUtil.i("正在加载第: ${pageNo}页数据.........")
        mViewModel?.getLikeGoodsList(pageNo)
    }

    // 加载更多商品
    private var pageNo=1
    private var isLoadMore=false
    /**显示数据*/
    private fun showData(list: ArrayList<GoodsListEntity>) {
        // The first call builds the layout manager, decoration and adapter chain; later calls only
        // notify.
        if(mAdapter==null){
            mAdapter= CarLikeGoodsAdapter(context,list,R.layout.recycler_item_home_goods)
            view!!.findViewById<RecyclerView>(R.id.rv_goods_list).layoutManager=
                    GridLayoutManager(context,2)
            // 处理RecyclerView的分割线
            val screenWidth = ScreenUtils.getScreenWidth(context)
            view!!.findViewById<RecyclerView>(R.id.rv_goods_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                    val viewWidth = view.layoutParams.width
                    // Items without a fixed pixel width, such as match_parent or wrap_content
                    // (negative values), get no offsets.
                    if (viewWidth <= 0) {
                        return
                    }
                    val position = parent.getChildLayoutPosition(view)
                    val space = AutoUtils.getDisplayWidthValue(30)
                    // Odd positions get a plain gap; even positions get a margin that centres the
                    // pair. Example: screen 1080, item width 480, space 30 gives (1080 − 1020) / 2
                    // = 30 on the left.
                    if (position % 2 != 0) {
                        outRect.left = space
                    } else {
                        outRect.left = (screenWidth - (viewWidth + space) * 2) / 2
                    }
                    outRect.bottom = AutoUtils.getDisplayHeightValue(40)
                }
            })
            // Adapter chain: goods adapter, inside the header wrapper, inside the load-more
            // wrapper.
            val adapterWrapper=HeaderFooterWrapper(context,mAdapter)
            // 添加头布局
            val headerView = UIUtils.getXmlView(context, R.layout.header_shopping_car)
            // The header view is handed to mAdapter before it is added, so the cart content can be
            // rendered into it.
            mAdapter?.convertCarHeaderView(headerView)
            adapterWrapper.addHeaderView(headerView)
            mLoadMoreWrapper=createLoadMoreWrapper(adapterWrapper,view!!.findViewById(R.id.rv_goods_list))
            view!!.findViewById<RecyclerView>(R.id.rv_goods_list).adapter=mLoadMoreWrapper
            // 点击商品进入商品详情，位置减去头布局
            mAdapter?.setOnItemClickListener(object :MultiItemTypeAdapter.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    // Subtracts 1 for the single header. A missing item sends 0 for both ids.
                    val itemData=mAdapter?.getItem(position-1)
                    val bundle = Bundle()
                    bundle.putInt("store_id", itemData?.storeId?:0)
                    bundle.putInt("goods_id", itemData?.goodsId?:0)
                    start(GoodsDetailFragment.newInstance(bundle))
                }
            })
        }
        else{
            // Notifies the outermost wrapper so header and footer positions stay in step with
            // mList.
            mLoadMoreWrapper?.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // 全选
            R.id.tv_check_all -> {
                // Flips the button's selected state, then pushes the new state into the cart
                // adapter together with mCarEmptyAdapter.
                view!!.findViewById<TextView>(R.id.tv_check_all).isSelected = !view!!.findViewById<TextView>(R.id.tv_check_all).isSelected
                mAdapter?.mCarAdapter?.isCheckAll(view!!.findViewById<TextView>(R.id.tv_check_all).isSelected,mAdapter?.mCarEmptyAdapter)
                // 点击了全选按钮，去通知，刷新数据
                RxBus.getDefault().post("refresh_shopping_car_money")
            }
            // 去结算
            R.id.tv_to_buy -> {
                // First pass only checks whether any store is selected; otherwise a toast is
                // shown.
                var isSelected = false
               for( car in mCarList){
                   if (car.isSelected) {
                       isSelected = true
                       break
                   }
               }
                if (isSelected) {
                    val selectList = ArrayList<ShoppingCarEntity>()

                    // Only stores marked selected are copied, each with just its selected goods. A
                    // selected store with no selected goods is still added, with an empty list.
                    for(selected in  mCarList) {
                        if (selected.isSelected) {
                            // 对选择的商户商品，做一个处理
                            val selectGoodsList = selected.goodsList
                            val goodsList = ArrayList<CarGoodsEntity>()
                            if (selectGoodsList != null) {
                                for (goods in selectGoodsList){
                                    val goodsEntity = goods
                                    if (goodsEntity.isSelected) {
                                        goodsList.add(goodsEntity)
                                    }
                                }
                            }
                            // The copy is always marked selected, with freight taken from the app
                            // config (0.0 when missing) and zero/empty values for the trailing
                            // fields.
                            val entity = ShoppingCarEntity(selected.storeId,
                                selected.storeName,
                                goodsList,
                                true,
                                selected.fullMoney,
                                selected.reduceMoney,
                                selected.supportSelfTake,
                                UserDataUtil.getAppConfig()?.freight?:0.0,
                                0,
                                0.0, "")
                            selectList.add(entity)
                        }
                    }
                    val bundle = Bundle()
                    // The order screen gets the copies and a flag saying the order came from the
                    // cart.
                    bundle.putParcelableArrayList("pay_list", selectList)
                    bundle.putBoolean("from_car", true)
                    start(OrderSubmitFragment.newInstance(bundle))
                }
                else {
                    UIUtils.showToast(context, "请选择结算购物车")
                }
            }
        }
    }

    override fun onSubscribeEvent() {
        super.onSubscribeEvent()
      // The subscription is kept under this fragment's key until onDestroyView unregisters it;
      // events are composed through RxSchedulers.io_main.
      RxBus.getDefault().register(
          this,
          RxBus.getDefault().toObservable(String::class.java)
              .compose(RxSchedulers.io_main())
              .subscribeWith(object : RxBusObserver<String>() {
                  override fun onEvent(action: String) {
                      when(action){
                          "refresh_shopping_car_money"->{
                              // Sums price × buyNum over the selected goods of the selected
                              // stores. Example: 12.5 × 2 and 3 × 1 give 28.00. Any unselected
                              // store or good clears isAllSelected; an empty cart leaves it true
                              // with 0.00.
                              var totalMoney = 0.0
                              var isAllSelected = true
                              for (selected in mCarList){
                                  val shopping = selected
                                  if (shopping.isSelected) {
                                      // 对选择的商户商品，做一个处理
                                      val selectGoodsList = shopping.goodsList
                                      if (selectGoodsList != null) {
                                          for (goods in selectGoodsList){
                                              val goodsEntity = goods
                                              if (goodsEntity.isSelected) {
                                                  totalMoney += (goodsEntity.price.toDouble() * goodsEntity.buyNum.toDouble())
                                              } else {
                                                  isAllSelected = false
                                              }
                                          }
                                      }
                                  } else {
                                      isAllSelected = false
                                  }
                              }
                              view!!.findViewById<TextView>(R.id.tv_total_money).text =
                                  String.format("合计：¥%1\$s", String.format("%.2f", totalMoney))
                              view!!.findViewById<TextView>(R.id.tv_check_all).isSelected = isAllSelected
                          }
                      }
                  }
              })
      )
    }

    override fun dataObserver() {
        super.dataObserver()
        registerObserver(mViewModel?.goodsListData,object :com.solrarix.mall.liquor.base.Observer<MultiPageEntity<GoodsListEntity>>{
            override fun onChange(t: MultiPageEntity<GoodsListEntity>) {
                // An empty page during load-more shows the no-more footer; an empty first or
                // refreshed page clears the grid. pageNo is left unchanged in both cases.
                if(t.list.isNullOrEmpty()){
                    if(isLoadMore){
                        showListEmptyMore(mLoadMoreWrapper)
                    }
                    else{
                        mList.clear()
                        showData(mList)
                    }
                    return
                }
                // The next page number comes from the server reply rather than being counted up
                // here.
                pageNo=t.loadMorePage
                if(isLoadMore){
                    mList.addAll(t.list!!)
                }
                else{
                    mList.clear()
                    mList.addAll(t.list!!)
                    // A replaced list also resets the footer, so loading more works again after an
                    // earlier no-more state.
                    resetListLoadMore(mLoadMoreWrapper)
                }
                showData(mList)
            }
        })
        // 获取购物车列表信息
        registerObserver(mViewModel?.shoppingCarListData,object :com.solrarix.mall.liquor.base.Observer<ShoppingCarModel>{
            override fun onChange(t: ShoppingCarModel) {
                // Passes on both the list and whether it came from cache.
                getShoppingCarListSuccess(t.data,t.isCache)
            }
        })
        // 购物车操作成功
        registerObserver(mViewModel?.successData,object :com.solrarix.mall.liquor.base.Observer<Any>{
            // Hides the loading dialog, then shows the spinner and reloads the cart so it shows
            // the change.
            override fun onChange(t: Any?) {
                mActivity.dismissLoading()
                UIUtils.showToast(context, "删除成功")
                view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).isRefreshing=true
                onPullRefresh()
            }
        })
        registerObserver(mViewModel?.errorData,object :com.solrarix.mall.liquor.base.Observer<String>{
            // Every error goes through here: it hides the loading dialog, stops the spinner, marks
            // the footer failed whichever request failed, and shows the message.
            override fun onChange(t: String?) {
                mActivity.dismissLoading()
                view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).isRefreshing=false
                showLoadMoreFailed(mLoadMoreWrapper)
                UIUtils.showToast(context, t)
            }

        })
    }

    private fun getShoppingCarListSuccess(list: List<ShoppingCarEntity?>?, isCache: Boolean) {
        // Cached results leave the spinner running, so it only stops when a non-cached result
        // arrives.
        if (!isCache) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.pr_layout).isRefreshing=false
        }
        mCarList.clear()
        if (!list.isNullOrEmpty()) {
            mCarList.addAll(list as List<ShoppingCarEntity>)
        }
        // On the first result the list goes to showShoppingCar, and the swipe listener is then
        // attached to mCarAdapter; later results only pass the new list.
        if (mAdapter?.mCarAdapter==null) {
            mAdapter?.showShoppingCar(mCarList)
            mAdapter?.mCarAdapter?.setOnSwipeItemClickListener(object :ShoppingCarAdapter.SwipeItemClickListener{
                override fun onClickMain(item: CarGoodsEntity) {}
                override fun onClickDelete(item: CarGoodsEntity) {
                    mActivity.showLoading()
                    // Shows the loading dialog; the successData observer hides it again and
                    // reloads the cart.
                    mViewModel?.deleteShoppingCar(item.cartId.toString())
                }

                override fun minusGoods(item: CarGoodsEntity) {
                    // Minus and add both send the item's current cartId and buyNum; this fragment
                    // does not change the count itself.
                    mViewModel?.updateShoppingCar(item.cartId, item.buyNum)
                }

                override fun addGoods(item: CarGoodsEntity) {
                    mViewModel?.updateShoppingCar(item.cartId, item.buyNum)
                }
                override fun startStorePage(storeId: Int) {
                    val bundle = Bundle()
                    bundle.putInt("store_id", storeId)
                    start(StoreHomeFragment.newInstance(bundle))
                }
            })
        }
        else {
            mAdapter?.showShoppingCar(mCarList)
        }
        // The bottom bar with total and checkout is hidden while the cart is empty.
        view!!.findViewById<LinearLayout>(R.id.ll_car_bottom).visibility = if (mCarList.size == 0) View.GONE else View.VISIBLE
        // 设置默认的金额为0.00
        view!!.findViewById<TextView>(R.id.tv_check_all).isSelected=false
        view!!.findViewById<TextView>(R.id.tv_total_money).text =String.format("合计：¥%1\$s", "0.00")
    }

}
