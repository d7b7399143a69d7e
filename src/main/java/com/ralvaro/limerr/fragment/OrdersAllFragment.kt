/*
 * Shows the orders for one order status as a list that loads from the server one page at a time
 * and opens an order's detail screen when it is tapped. Setting up the view, swiping to refresh
 * and coming back from a detail screen with RESULT_OK all go through refreshFragment. It resets
 * page and the list, rebuilds the adapter and scroll listener, and asks for page 1. Reaching the
 * bottom of the scroll view bumps page and asks for the next one. Each answer is appended to
 * orderListArrayList, which the adapter reads directly. The answer also sets paginateTotal, and
 * disposable, once disposed, marks that no request is in flight.
 */
package com.ralvaro.limerr.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.ralvaro.limerr.activity.OrderDetailActivity
import com.ralvaro.limerr.adapter.AdapterOrdersAll
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.common.BaseFragment
import com.ralvaro.limerr.customeviews.MyImageView
import com.ralvaro.limerr.customeviews.MyTextView
import com.ralvaro.limerr.interfaces.DrawerClickCallback
import com.ralvaro.limerr.interfaces.ItemClickCallback
import com.ralvaro.limerr.model.commonresponse.CommonResponse
import com.ralvaro.limerr.model.orderlist.OrderList
import com.ralvaro.limerr.utils.AlertMessage
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.LogHelper
import com.ralvaro.limerr.utils.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import retrofit2.Response

/**
 * Must be created through newInstance, because onCreate reads the order status from the arguments
 * and the request unwraps it with !!, so a missing status throws when the first page is requested.
 */
class OrdersAllFragment: BaseFragment(), View.OnClickListener {

    /**
     * Holds a string resource id, not text; it is only compared with R.string.pending to decide
     * whether loading opens an order on its own.
     */
    private var frag_name: Int? = null
    /**
     * Set only when the host context implements DrawerClickCallback; otherwise it stays null.
     */
    var drawerClickCallback: DrawerClickCallback? = null

    private val ARG_FRAG_NAME = "frag_name"
    private val ARG_ORDER_STATUS = "order_status"
    private var order_status: String? = null

    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var ordersAdapterAll: AdapterOrdersAll
    /**
     * The adapter is given this same list instance, so every clear or addAll here must be followed
     * by a notify on the adapter for the rows to match.
     */
    val orderListArrayList = ArrayList<OrderList>()

    /**
     * The page last asked for, starting at 1. It is stepped back whenever that page fails, so it
     * stays equal to the number of pages actually shown or being loaded.
     */
    var page = 1
    /**
     * Starts at 1, equal to page, so no scroll can ask for page 2 before the first answer has
     * supplied the real page limit.
     */
    var paginateTotal = 1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DrawerClickCallback) {
            drawerClickCallback = context
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(fragName: Int, order_status: String) : OrdersAllFragment{
            return OrdersAllFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_FRAG_NAME, fragName)
                    putString(ARG_ORDER_STATUS, order_status)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            frag_name = it.getInt(ARG_FRAG_NAME)
            order_status = it.getString(ARG_ORDER_STATUS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_orders_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A request still in flight would answer into a view that is gone, so it goes with the
        // view; a new view loads the list again.
        disposable?.dispose()
    }

    override fun onClick(v: View?) {
    }

    override fun initUI() {

        // Starts from page 1 with an empty list, also when the view is recreated while the list
        // still holds the old view's orders.
        refreshFragment()

        requireView().findViewById<SwipeRefreshLayout>(R.id.srlFragOrdersAll).setColorSchemeColors(ContextCompat.getColor(
            getMContext(), R.color.colorMain))
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlFragOrdersAll).setOnRefreshListener {
            refreshFragment()
            // The spinner is cleared at once because the reload shows its own progress bar
            // instead.
            requireView().findViewById<SwipeRefreshLayout>(R.id.srlFragOrdersAll).isRefreshing = false
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code counts; a detail screen that finishes with RESULT_OK reloads the whole
        // list from page 1.
        if (resultCode == Activity.RESULT_OK){
            refreshFragment()
        }
    }

    // setOrdersRecyclerView
    private fun setOrdersRecyclerView() {
        // A new layout manager, listener and adapter are built on each refresh, so repeated
        // refreshes replace rather than stack them.
        linearLayoutManager = LinearLayoutManager(getMContext())
        // nestedscroll
        requireView().findViewById<NestedScrollView>(R.id.nsvFragOrdersAll).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
            val view = nestedScrollView.getChildAt(nestedScrollView.childCount - 1)
            if (view != null) {
                // Loads the next page only at the bottom, only while scrolling down, only while
                // page has not reached pagelimit and only once the last request has finished; with
                // pagelimit 3, pages 2 and 3 load and then paging stops.
                if (scrollY >= (view.measuredHeight - nestedScrollView.measuredHeight) && scrollY > oldScrollY && paginateTotal != page && disposable?.isDisposed != false) {
                    // Limits paging to one request per second, because a fling can fire several
                    // bottom-reaching scroll events in a row.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return@OnScrollChangeListener
                    }
                    mLastClickTime = SystemClock.elapsedRealtime()
                    LogHelper.i(TAG, "Current Page= $page")
                    // The page is bumped before the request, because callApiManagerOrderList sends
                    // the current value of page; a page that fails to load steps it back again.
                    page += 1
                    LogHelper.i(TAG, "New Page= $page")
                    callApiManagerOrderList()
                }
            }
        })

        // adapter initialization
        ordersAdapterAll = AdapterOrdersAll(getMContext(), orderListArrayList,
            object : ItemClickCallback {
                override fun onItemClick(position: Int) {
                    val orderList: OrderList = orderListArrayList[position]
                    startActivityForResult(Intent(getMContext(), OrderDetailActivity::class.java)
                        .putExtra("order_id", orderList.id).putExtra("isFromNotificationOrForcefully", false),
                        Constant.REQ_CODE_ACTIVITY)
                }
            })
        // recyclerview
        requireView().findViewById<RecyclerView>(R.id.rvFragOrdersAll).apply {
            layoutManager = linearLayoutManager
            // With its own scrolling off, the list scrolls only inside the NestedScrollView, which
            // is why the bottom is detected on the scroll view and not on the RecyclerView.
            isNestedScrollingEnabled = false
            adapter = ordersAdapterAll
        }

        // The first page is requested only after the adapter exists, because the response handler
        // calls notifyDataSetChanged on it.
        callApiManagerOrderList()
    }

    private fun checkPendingOrders(){
        if (orderListArrayList.isNotEmpty()){
            // Takes the last order in the list as it stands after the append, so with several
            // pages loaded it is the last order of the newest page.
            val orderList: OrderList = orderListArrayList[orderListArrayList.size - 1]
            startActivityForResult(Intent(getMContext(), OrderDetailActivity::class.java)
                .putExtra("order_id", orderList.id).putExtra("isFromNotificationOrForcefully", true),
                Constant.REQ_CODE_ACTIVITY)
        }
    }

    private fun callApiManagerOrderList() {

        if (!Utils.isConnectedToInternet(getMContext())) {
            AlertMessage.showMessage(this.getMContext(), R.string.no_internet_connection)
            // Nothing was sent, so a bumped page is stepped back; page 1 stays 1.
            if (page > 1) page -= 1
            return
        } else {
            // An empty list means a first load and gets the general progress indicator; a list
            // that already has orders gets only the small in-layout bar, leaving the rows visible.
            if (orderListArrayList.isEmpty()) {
                showProgressBar()
            } else {
                requireView().findViewById<ProgressBar>(R.id.pbFragOrdersAll)?.visibility = View.VISIBLE
            }
        }

        // A request still in flight is for a list that is being reloaded, so its answer is dropped
        // rather than appended or left to dispose this one.
        disposable?.dispose()
        // The page is sent as text together with the order status. The result is delivered on the
        // main thread, so the handlers may touch views and the shared list.
        disposable = ApiClient.getClient().managerorderlist(
            getApiParameters()!!.header(),
            getApiParameters()!!.managerorderlist(order_status!!, page.toString()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                disposable?.dispose()
                hideProgressBar()
                requireView().findViewById<ProgressBar>(R.id.pbFragOrdersAll)?.visibility = View.GONE

                handleResponseManagerOrderList(response)
            }) { e ->
                disposable?.dispose()
                // The failed page is stepped back so the next scroll at the bottom asks for the
                // same page again.
                if (page > 1) page -= 1
                hideProgressBar()
                requireView().findViewById<ProgressBar>(R.id.pbFragOrdersAll)?.visibility = View.GONE

                AlertMessage.showMessage(getMContext(), Utils.getErrorMessage(
                    getMContext(),
                    e
                ))
            }
    }

    // handleResponseManagerOrderList
    private fun  handleResponseManagerOrderList(response: Response<CommonResponse<ArrayList<OrderList>>>) {
        // Any exception while handling, including a null data on a success status, is logged and
        // the view is left as it was. A later page that is not answered with success is asked for
        // again on the next scroll.
        if (response.body()?.status != Constant.SUCCESS_RESPONSE_ONE && page > 1) page -= 1
        try {
            if (response.isSuccessful) {
                val commonResponse = response.body()
                if (commonResponse != null) {
                    if (commonResponse.status == Constant.SUCCESS_RESPONSE_ONE) {

                        val list: ArrayList<OrderList> = commonResponse.data!!
                        // Replaced on every successful page, so the server may raise or lower the
                        // limit while paging.
                        paginateTotal = commonResponse.pagelimit

                        orderListArrayList.addAll(list)
                        ordersAdapterAll.notifyDataSetChanged()
                        requireView().findViewById<RecyclerView>(R.id.rvFragOrdersAll).visibility = View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.rlLayoutNoData).visibility = View.GONE
                        // Checked after the append, so it is true only when the very first page
                        // came back successful but with no orders.
                        if (orderListArrayList.isEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.rvFragOrdersAll).visibility = View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.rlLayoutNoData).visibility = View.VISIBLE
                            requireView().findViewById<MyImageView>(R.id.ivLayoutNoData).setImageResource(R.drawable.img_no_orders)
                            requireView().findViewById<MyTextView>(R.id.tvLayoutNoData).setText(getString(R.string.no_order_found_yet))
                        }

                        // Runs after every successful page on the pending tab, including an empty
                        // one, where checkPendingOrders does nothing.
                        if (frag_name == R.string.pending) checkPendingOrders()

                    } else if (orderListArrayList.isEmpty()) {
                        ordersAdapterAll.notifyDataSetChanged()
                        requireView().findViewById<RecyclerView>(R.id.rvFragOrdersAll).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rlLayoutNoData).visibility = View.VISIBLE
                        requireView().findViewById<MyImageView>(R.id.ivLayoutNoData).setImageResource(R.drawable.img_no_orders)
                        requireView().findViewById<MyTextView>(R.id.tvLayoutNoData).setText(getString(R.string.no_order_found_yet))
                    }

                } else {
                    AlertMessage.showMessage(getMContext(), R.string.no_response_from_server)
                }
            } else {
                AlertMessage.showMessage(getMContext(), R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            LogHelper.printStackTrace(e)
        }
    }

    fun refreshFragment() {
        // Both the list and the no-data layout are hidden until the first answer decides which one
        // to show.
        requireView().findViewById<RecyclerView>(R.id.rvFragOrdersAll).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rlLayoutNoData).visibility = View.GONE
        page = 1
        orderListArrayList.clear()
        setOrdersRecyclerView()
    }
}
