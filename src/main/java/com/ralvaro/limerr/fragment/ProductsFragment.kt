/*
 * Shows product categories in a horizontal snapping list and the menu items of the selected
 * category in a vertical list that loads more pages as the user scrolls to the bottom. Loading the
 * categories selects the first one and starts the item load. Tapping a category or pulling to
 * refresh resets the item list to page 1 for the selected category. The fields page and
 * paginateTotal, together with the inherited disposable, decide when paging happens: a new page is
 * requested only when the last answer reported more pages and no list request is running. Each
 * item row can flip its mobile or POS status, which is sent to the server and shown on screen at
 * once.
 */
package com.ralvaro.limerr.fragment

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvaro.limerr.R
import com.ralvaro.limerr.adapter.AdapterFragProductsHorizontal
import com.ralvaro.limerr.adapter.AdapterFragProductsVertical
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.common.BaseActivity
import com.ralvaro.limerr.common.BaseFragment
import com.ralvaro.limerr.customeviews.MyImageView
import com.ralvaro.limerr.customeviews.MyTextView
import com.ralvaro.limerr.interfaces.DrawerClickCallback
import com.ralvaro.limerr.interfaces.ItemClickCallback
import com.ralvaro.limerr.interfaces.ProductClickCallback
import com.ralvaro.limerr.model.CategoryList
import com.ralvaro.limerr.model.commonresponse.CommonResponse
import com.ralvaro.limerr.model.menuitem.MenuItem
import com.ralvaro.limerr.utils.AlertMessage
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.LogHelper
import com.ralvaro.limerr.utils.MySnapHelper
import com.ralvaro.limerr.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Must be hosted by a BaseActivity, because onCreate casts the activity to that type. The host
 * should also implement DrawerClickCallback for the toolbar button to work.
 */
class ProductsFragment : BaseFragment(), View.OnClickListener {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set only when the host context implements DrawerClickCallback. onClick dereferences it with
     * !!, so if the host does not implement it, tapping the toolbar button throws.
     */
    var drawerClickCallback: DrawerClickCallback? = null

    /**
     * These keys are instance members, not constants, so newInstance reaches them through the
     * apply receiver of the new fragment.
     */
    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"

    /**
     * Holds the categories from the last successful category response. Taps keep at most one entry
     * with isSelected set, and that entry decides what refresh reloads.
     */
    val categoryListArrayList = ArrayList<CategoryList>()
    /**
     * Recreated each time the vertical list is rebuilt. It is separate from the local horizontal
     * manager of the same name in setHorizontalRecyclerView.
     */
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Collects items across pages for the current category. The vertical adapter shares this same
     * list, and it is cleared whenever a category is loaded again.
     */
    var menuItemArrayList: ArrayList<MenuItem> = ArrayList()
    lateinit var adapterFragProductsVertical:AdapterFragProductsVertical
    /**
     * The page last requested, counted from 1. It is raised before a next-page request and lowered
     * again when that request fails or is refused.
     */
    var page=1
    /**
     * Total page count taken from the latest successful item response's pagelimit. Paging stops
     * when page reaches this value.
     */
    var paginateTotal=1


    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ProductsFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements the callback is kept. Otherwise the field stays null.
        if (context is DrawerClickCallback) {
            this.drawerClickCallback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The next line casts the host to BaseActivity, so attaching this fragment to any other
        // activity throws.
        super.onCreate(savedInstanceState)
        (activity as BaseActivity).updateStatusBarColor(R.color.colorMain)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_products, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI looks up its widgets through view, so it can only run once the view exists.
        initUI()
    }

    override fun onClick(v: View?) {
        when (v) {
            // The clicked view is compared with the toolbar's start icon, so taps on any other
            // view registered here do nothing.
            view?.findViewById<MyImageView>(R.id.ivLayoutToolbarStart) -> {
                drawerClickCallback!!.onHomeButonClick()
            }
        }
    }

    override fun initUI() {

        view?.findViewById<MyImageView>(R.id.ivLayoutToolbarStart)?.setImageResource(R.drawable.img_drawer_icon)
        view?.findViewById<MyTextView>(R.id.tvLayoutToolbar)?.text = getString(R.string.products)
        view?.findViewById<MyImageView>(R.id.ivLayoutToolbarStart)?.setOnClickListener(this)
        // Starts the chain of loads: the category answer builds the horizontal list and selects
        // its first entry, which in turn loads that category's products.
        callApiManagerPluCategoryList()

        val srlFragProducts=  view?.findViewById<SwipeRefreshLayout>(R.id.srlFragProducts)
        srlFragProducts?.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.colorMain))
        srlFragProducts?.setOnRefreshListener {
            // Before the categories arrive, no entry is selected, so a refresh only stops the
            // spinner.
            val item =categoryListArrayList.firstOrNull { it.isSelected }
            if(item!=null) {
                setVerticalRecyclerView(item.id)
            }
            // The spinner is cleared at once. The progress of the reload is shown by the bars that
            // callApiManagerPluMenuItem controls.
            srlFragProducts.isRefreshing=false
        }
    }

    private fun setHorizontalRecyclerView() {
        // Snaps the horizontal list so an item settles into place after a fling.
        val snapHelper = MySnapHelper()
        val linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        val rvFragProductsHorizontal = view?.findViewById<RecyclerView>(R.id.rvFragProductsHorizontal)

        rvFragProductsHorizontal?.layoutManager=linearLayoutManager
        rvFragProductsHorizontal?.setHasFixedSize(true)
        // The adapter reads categoryListArrayList directly, so selection changes made below show
        // up after notifyDataSetChanged.
        rvFragProductsHorizontal?.adapter = AdapterFragProductsHorizontal(mContext, categoryListArrayList,
            object : ItemClickCallback {
                override fun onItemClick(position: Int) {

                    // Example: with entry 0 selected, tapping entry 2 clears 0 and sets 2. Tapping
                    // the entry that is already selected clears it and then toggles it back to
                    // true, so a tap never leaves no category selected.
                    categoryListArrayList.firstOrNull { it.isSelected }?.isSelected = false
                    categoryListArrayList[position].isSelected = !categoryListArrayList[position].isSelected
                    // Reloads the product list from page 1 for the tapped category.
                    setVerticalRecyclerView(categoryListArrayList[position].id)
                    rvFragProductsHorizontal?.adapter?.notifyDataSetChanged()

                    // A further scroll listener is added on every tap. Each scroll posts
                    // selectMiddleItem, so the check runs after the current layout pass.
                    rvFragProductsHorizontal?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            recyclerView.post { selectMiddleItem(rvFragProductsHorizontal!!, linearLayoutManager) }
                        }
                    })
                }
            })
        // Attached after the adapter and layout manager are set on the same list.
        snapHelper.attachToRecyclerView(rvFragProductsHorizontal)
    }

    // Looks for the visible item whose bounds contain the horizontal centre of the screen
    internal fun selectMiddleItem(recyclerView: RecyclerView, linearLayoutManager: LinearLayoutManager) {


        // Both ends of the range are inclusive, so every item that is partly visible is checked.
        val first = linearLayoutManager.findFirstVisibleItemPosition()
        val last = linearLayoutManager.findLastVisibleItemPosition()

        (IntRange(first, last))
                .flatMap { listOf(it) }
                .firstOrNull {
                    // A position that has no laid-out holder cannot match.
                    val holderForLayoutPosition = recyclerView.findViewHolderForLayoutPosition(it)
                    if (holderForLayoutPosition == null)
                        false
                    else {
                        val itemView = holderForLayoutPosition.itemView
                        val intArray = IntArray(2)
                        // getLocationOnScreen writes the item's left edge to index 0 and its top
                        // edge to index 1, in screen pixels.
                        itemView.getLocationOnScreen(intArray)
                        // The screen centre must lie between the item's left and right edges.
                        // With a screen 1080 wide (centre 540), an item at x=400 that is 300 wide
                        // spans 400 to 700, so it matches.
                        intArray[0].toDouble() <= resources.displayMetrics.widthPixels * 0.5 &&
                                resources.displayMetrics.widthPixels * 0.5 <= intArray[0].toDouble() + itemView.width
                    }
                }
    }

    private fun setVerticalRecyclerView(cat_id:String?) {

        // Starts again from page 1. paginateTotal keeps its old value until the first response for
        // this category replaces it.
        page=1
        menuItemArrayList?.clear()
        linearLayoutManager = LinearLayoutManager(mContext)
        // setOnScrollChangeListener replaces any earlier listener, so paging always uses the
        // cat_id captured by the latest call.
        view?.findViewById<NestedScrollView>(R.id.nsvFragProducts)?.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
                if (v.getChildAt(v.childCount - 1) != null) {
                    // Example: with content 3000 pixels high in a scroll view 1000 pixels high,
                    // this fires once scrollY reaches 2000 while scrolling down. Scrolling up at
                    // the bottom does not fire it.
                    if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight &&
                            scrollY > oldScrollY) {
                        // page and paginateTotal both start at 1, so no further page is requested
                        // until a response sets paginateTotal from pagelimit. With a pagelimit of
                        // 3, pages 2 and 3 are fetched, and loading stops once page equals 3. No
                        // page is asked for while the last one is still loading, and a page that
                        // fails to load steps page back again.
                        if (paginateTotal!=page && disposable?.isDisposed != false) {
                            // Scrolled to the bottom
                            if (SystemClock.elapsedRealtime() - mLastClickTime<1000) {
                                // Scroll events that arrive within 1000 ms of the last page
                                // request are ignored.
                                return@OnScrollChangeListener
                            }
                            mLastClickTime = SystemClock.elapsedRealtime()

                            LogHelper.i(TAG, "Current Page= "+page)
                            // page is raised before the request, so the request asks for the next
                            // page. The failure paths in the request and its handler lower it
                            // again.
                            page++
                            LogHelper.i(TAG, "New Page= "+page)
                            callApiManagerPluMenuItem(cat_id)
                        }
                    }
                }
            })

        // A new adapter is built for each category, bound to the list that was just cleared.
        adapterFragProductsVertical=AdapterFragProductsVertical(mContext,menuItemArrayList,object : ProductClickCallback {


            override fun onItemClick(position: Int) {
                // No Use
            }

            override fun onMobileAppClick(position: Int) {

                // "0" becomes "1", and any other value, including null, becomes "0". The request
                // sends the item's unchanged POS status with the new mobile status, and the !! on
                // id and status throws if either is null.
                var mobileStatus=menuItemArrayList?.get(position)?.mobile_status
                mobileStatus=if(mobileStatus.equals("0")){
                    "1"
                }else{
                    "0"
                }

                // Call Api Update Mobile For Status
                callApiManagerPluMenuItemStatusUpdate(menuItemArrayList[position].id!!,
                        menuItemArrayList[position].status!!,mobileStatus)
                // The model and row change at once, without waiting for the server's answer.
                menuItemArrayList[position].mobile_status=mobileStatus
                adapterFragProductsVertical.notifyItemChanged(position)

            }

            override fun onPOSClick(position: Int) {

                // Call Api Update POS Status
                var status=menuItemArrayList?.get(position)?.status
                // Works like the mobile toggle: "0" becomes "1" and anything else becomes "0". The
                // item's unchanged mobile status is sent with the new POS status.
                status=if(status.equals("0")){
                    "1"
                }else{
                    "0"
                }
                callApiManagerPluMenuItemStatusUpdate(menuItemArrayList[position].id!!,
                        status,menuItemArrayList[position].mobile_status!!)
                // The local status is switched before the server replies, the same way as the
                // mobile toggle.
                menuItemArrayList[position].status=status
                adapterFragProductsVertical.notifyItemChanged(position)
            }


        })
        view?.findViewById<RecyclerView>(R.id.rvFragProductsVertical)?.layoutManager = linearLayoutManager
        // With nested scrolling off, the outer NestedScrollView does the scrolling, so its
        // listener above is what drives paging.
        view?.findViewById<RecyclerView>(R.id.rvFragProductsVertical)?.isNestedScrollingEnabled=false
        view?.findViewById<RecyclerView>(R.id.rvFragProductsVertical)?.adapter=adapterFragProductsVertical
        // Fetches page 1, which fills the freshly bound adapter.
        callApiManagerPluMenuItem(cat_id)
    }

    private fun callApiManagerPluCategoryList() {

        // When offline, the user is alerted and nothing is loaded, so the category list stays as
        // it was.
        if (!Utils.isConnectedToInternet(mContext)) {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
            return
        }

        showProgressBar()

        // Network work runs on the io scheduler and the answer is handled on the main thread. The
        // subscription is held through setDisposable, the same slot that the item list requests
        // use.
        setDisposable(
                ApiClient.getClient()
                        .managerplucategorylist(header = apiParameters!!.header(),managerplucategorylist = apiParameters!!.managerplucategorylist())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { response ->
                                    disposable?.dispose()
                                    hideProgressBar()
                                    // Runs only after the progress bar is hidden, so any alert it
                                    // raises is not covered by the bar.
                                    handleResponseManagerPluCategoryList(response)
                                },
                                { error ->
                                    disposable?.dispose()
                                    hideProgressBar()
                                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, error))
                                }
                        )
        )
    }

    private fun handleResponseManagerPluCategoryList(response: Response<CommonResponse<ArrayList<CategoryList>>>) {
        try {
            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody == null) {
                    AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                    return
                }
                if (responseBody.status == Constant.SUCCESS_RESPONSE_ONE) {

                    // If data is null, the previous categories are kept.
                    responseBody.data?.let {
                        categoryListArrayList?.clear()
                        categoryListArrayList.addAll(it)
                    }
                    // The horizontal adapter is built only after the list has been filled.
                    setHorizontalRecyclerView()
                    // If the response holds no categories, get(0) throws
                    // IndexOutOfBoundsException. The catch below logs it, so no category is
                    // selected and no products are loaded.
                    val selectedItem= categoryListArrayList.get(0)
                    selectedItem.isSelected=true
                    setVerticalRecyclerView(selectedItem.id)

                } else {
                    AlertMessage.showMessage(mContext, responseBody?.message)
                }
            } else {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        } catch (ex: Exception) {
            LogHelper.printStackTrace(ex)
        }
    }

    private fun callApiManagerPluMenuItem(department_id: String?) {

        // Going back one page undoes the increment from the scroll listener, so the same page is
        // requested on the next scroll.
        if (!Utils.isConnectedToInternet(mContext)) {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
            if (page > 1) page--
            return
        }

        // An empty list (a first page) gets the full progress bar. A later page gets only the
        // small bar under the list.
        if(menuItemArrayList.isEmpty()) {

            showProgressBar()
        }else{
            view?.findViewById<ProgressBar>(R.id.pbFragProductsVertical)?.visibility=View.VISIBLE
        }

        // A request still in flight is for a list that is being reloaded, so its answer is dropped
        // rather than appended or left to dispose this one.
        disposable?.dispose()
        // department_id must be non-null, or the !! throws before any request is made. The page
        // number is sent as a string.
        setDisposable(
                ApiClient.getClient()
                        .managerplumenuitem(header = apiParameters!!.header(),managerplumenuitem = apiParameters!!.managerplumenuitem(department_id!!,page.toString(),""))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { response ->
                                    disposable?.dispose()
                                    hideProgressBar()
                                    // The small bar is hidden whichever bar was shown, because
                                    // hiding a bar that was never made visible is harmless.
                                    view?.findViewById<ProgressBar>(R.id.pbFragProductsVertical)?.visibility=View.GONE
                                    handleResponseManagerPluMenuItem(response)
                                },
                                { error ->
                                    disposable?.dispose()
                                    // A failed later page is requested again on the next scroll.
                                    // Page 1 stays at 1.
                                    if (page > 1) page--
                                    hideProgressBar()
                                    view?.findViewById<ProgressBar>(R.id.pbFragProductsVertical)?.visibility=View.GONE
                                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, error))
                                }
                        )
        )
    }

    private fun handleResponseManagerPluMenuItem(response: Response<CommonResponse<ArrayList<MenuItem>>>) {
        // A later page that is not answered with success is asked for again on the next scroll.
        if (response.body()?.status != Constant.SUCCESS_RESPONSE_ONE && page > 1) page--
        try {
            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody == null) {
                    AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                    return
                }
                if (responseBody.status == Constant.SUCCESS_RESPONSE_ONE) {
                    // A success with null data throws here. The catch below logs it and leaves the
                    // list unchanged.
                    val data=responseBody.data!!
                    // Sets the limit that the scroll listener compares page against.
                    paginateTotal=responseBody.pagelimit
                    // New items are appended, so the list grows page by page until it is cleared
                    // for a new category.
                    menuItemArrayList?.addAll(data)
                    adapterFragProductsVertical.notifyDataSetChanged()

                    view?.findViewById<RecyclerView>(R.id.rvFragProductsVertical)?.visibility=View.VISIBLE
                    view?.findViewById<RelativeLayout>(R.id.rlLayoutNoData)?.visibility=View.GONE

                    // A success that still leaves the accumulated list empty shows the "no product
                    // found" panel instead of the list.
                    if(menuItemArrayList.isEmpty()){

                        view?.findViewById<RecyclerView>(R.id.rvFragProductsVertical)?.visibility=View.GONE
                        view?.findViewById<RelativeLayout>(R.id.rlLayoutNoData)?.visibility=View.VISIBLE
                        view?.findViewById<MyImageView>(R.id.ivLayoutNoData)?.setImageResource(R.drawable.img_no_products)
                        view?.findViewById<MyTextView>(R.id.tvLayoutNoData)?.text =getString(R.string.no_product_found)
                    }

                } else {
                    // A refused later page keeps the rows already shown. Only an empty list
                    // switches to the no-data panel, after notifying the adapter so that rows
                    // cleared earlier disappear.
                    if(menuItemArrayList.isEmpty()){
                        adapterFragProductsVertical.notifyDataSetChanged()

                        view?.findViewById<RecyclerView>(R.id.rvFragProductsVertical)?.visibility=View.GONE
                        view?.findViewById<RelativeLayout>(R.id.rlLayoutNoData)?.visibility=View.VISIBLE
                        view?.findViewById<MyImageView>(R.id.ivLayoutNoData)?.setImageResource(R.drawable.img_no_products)
                        view?.findViewById<MyTextView>(R.id.tvLayoutNoData)?.text =getString(R.string.no_product_found)
                    }
                }
            } else {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        } catch (ex: Exception) {
            LogHelper.printStackTrace(ex)
        }
    }

    /**
     * Uses disposableThree, so a status change can run while a list request is in flight, and vice
     * versa.
     */
    private fun callApiManagerPluMenuItemStatusUpdate(menuItemId:String,pos_status: String,mobile_status: String) {

        if (!Utils.isConnectedToInternet(mContext)) {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
            return
        }

        // The full progress bar is shown even though the row was already updated locally.
        showProgressBar()

        // Held apart from the list's requests, so that neither disposes the other.
        disposableThree = (
                ApiClient.getClient()
                        .managerplumenuitemstatusupdate(header = apiParameters!!.header(),managerplumenuitemstatusupdate = apiParameters!!.managerplumenuitemstatusupdate(menuItemId,pos_status,mobile_status))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { response ->
                                    disposableThree?.dispose()
                                    hideProgressBar()
                                    handleResponseManagerPluMenuItemStatusUpdate(response)
                                },
                                { error ->
                                    disposableThree?.dispose()
                                    hideProgressBar()
                                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, error))
                                }
                        )
        )
    }

    private fun handleResponseManagerPluMenuItemStatusUpdate(response: Response<CommonResponse<Any>>) {
        try {
            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody == null) {
                    AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                    return
                }
                if (responseBody.status == Constant.SUCCESS_RESPONSE_ONE) {
                    // On success only a toast is shown, because the row was already changed when
                    // it was tapped.
                    toast(responseBody.message)
                } else {
                    AlertMessage.showMessage(mContext, responseBody?.message)
                }
            } else {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        } catch (ex: Exception) {
            LogHelper.printStackTrace(ex)
        }
    }

}
