/*
 * Shows the category list in a paged RecyclerView inside a NestedScrollView and lets each row's
 * two flags be flipped on the server. initUI sets up the toolbar and pull-to-refresh.
 * setCategoriesRecyclerView resets paging to page 1, wires the scroll listener and adapter, then
 * requests the first page; reaching the bottom asks for later pages through the same request
 * method. page, paginateTotal and categoryListArrayList are shared by the scroll listener, the
 * list request and its response handler, which appends each page or steps page back when it fails.
 * Flag updates run on their own subscription and change the row locally at once, whatever the
 * server answers.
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
import com.ralvaro.limerr.adapter.AdapterFragCategories
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.common.BaseActivity
import com.ralvaro.limerr.common.BaseFragment
import com.ralvaro.limerr.customeviews.MyImageView
import com.ralvaro.limerr.customeviews.MyTextView
import com.ralvaro.limerr.interfaces.DrawerClickCallback
import com.ralvaro.limerr.interfaces.ProductClickCallback
import com.ralvaro.limerr.model.CategoryList
import com.ralvaro.limerr.model.commonresponse.CommonResponse
import com.ralvaro.limerr.utils.AlertMessage
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.LogHelper
import com.ralvaro.limerr.utils.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * The host activity must be a BaseActivity, because onCreate casts to it, and the drawer button
 * also needs the host to implement DrawerClickCallback.
 */
class CategoriesFragment : BaseFragment(), View.OnClickListener {
    lateinit var adapterFragCategories: AdapterFragCategories
    var drawerClickCallback: DrawerClickCallback? = null
    lateinit var linearLayoutManager: LinearLayoutManager
    private var param1: String? = null
    private var param2: String? = null
    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"
    /**
     * The adapter is built over this same list, so rows appended page by page or cleared on a
     * reset show only after the adapter is notified.
     */
    var categoryListArrayList: ArrayList<CategoryList> = ArrayList()

    //paging
    var page: Int = 1
    /**
     * Taken from the server's pagelimit on every successful page; while it still equals page, as
     * it does at 1 and 1 before the first answer, the scroll listener requests nothing more.
     */
    var paginateTotal: Int = 1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the host does not implement the callback, and onClick then throws on the
        // drawer button.
        if (context is DrawerClickCallback) {
            drawerClickCallback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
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
    ): View? {
        return inflater.inflate(R.layout.fragment_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A list request still in flight would answer into a view that is gone, so it goes with
        // the view; a new view loads the list again from page 1.
        disposable?.dispose()
    }

    override fun onClick(v: View?) {
        when (v) {
            // The clicked view is compared with the toolbar start icon looked up again, so only
            // that icon opens the drawer.
            requireView().findViewById<MyImageView>(R.id.ivLayoutToolbarStart) -> drawerClickCallback!!.onHomeButonClick()
        }
    }

    override fun initUI() {
        val ivLayoutToolbarStart = requireView().findViewById<MyImageView>(R.id.ivLayoutToolbarStart)
        ivLayoutToolbarStart.setImageResource(R.drawable.img_drawer_icon)
        requireView().findViewById<MyTextView>(R.id.tvLayoutToolbar).text = getString(R.string.categories)
        ivLayoutToolbarStart.setOnClickListener(this)
        setCategoriesRecyclerView()

        val srlFragCategories = requireView().findViewById<SwipeRefreshLayout>(R.id.srlFragCategories)
        srlFragCategories.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.colorMain))
        // A pull reloads from page 1; isRefreshing is cleared at once, so the swipe spinner stops
        // while the request goes on with its own progress indicators.
        srlFragCategories.setOnRefreshListener {
            setCategoriesRecyclerView()
            srlFragCategories.isRefreshing = false
        }
    }

    private fun setCategoriesRecyclerView() {
        // Every reset restarts from the first page with an empty list, so rows from an earlier
        // load are never kept.
        page = 1
        categoryListArrayList.clear()
        linearLayoutManager = LinearLayoutManager(mContext)

        // Load the next page once the bottom of the scroll view is reached
        requireView().findViewById<NestedScrollView>(R.id.nsvFragCategories).setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (v.getChildAt(v.childCount - 1) != null) {
                // The bottom is reached when scrollY covers the content height minus the viewport.
                // With content 3000 px and viewport 1000 px, scrolling down past 2000 triggers;
                // scrolling up never does.
                if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight && scrollY > oldScrollY) {
                    // Paging stops once page reaches the server's pagelimit. With pagelimit 3,
                    // pages 2 and 3 are requested, then no more. No page is asked for while the
                    // last one is still loading.
                    if (paginateTotal != page && disposable?.isDisposed != false) {
                        // Scroll events arriving within one second of the last accepted one are
                        // ignored, using the mLastClickTime timestamp.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return@setOnScrollChangeListener
                        }
                        mLastClickTime = SystemClock.elapsedRealtime()

                        LogHelper.i(TAG, "Current Page= $page")
                        // page is incremented before the call, so the request parameters are
                        // expected to read the new page number. A page that fails to load steps
                        // it back again.
                        page++
                        LogHelper.i(TAG, "New Page= $page")

                        callApiManagerPluCategoryList()
                    }
                }
            }
        }

        // A new adapter is built on each reset, so its callbacks always index into the current
        // categoryListArrayList.
        adapterFragCategories = AdapterFragCategories(
                mContext,
                categoryListArrayList,
                object : ProductClickCallback {
                    override fun onItemClick(position: Int) {}
                    override fun onPOSClick(position: Int) {
                        val category = categoryListArrayList[position]
                        // The toggle maps "0" to "1" and any other value, null included, to "0".
                        val status = if (category.status.equals("0", ignoreCase = false)) "1" else "0"
                        // Both flags are sent on each update, the unchanged mobile_Status with
                        // them; id and mobile_Status must be non-null here or the click throws.
                        callApiManagerPluCategoryStatusUpdate(category.id!!, status, category.mobile_Status!!)

                        // The row is changed before the server answers and is not reverted if the
                        // update fails.
                        category.status = status
                        adapterFragCategories.notifyItemChanged(position)
                    }

                    override fun onMobileAppClick(position: Int) {
                        val category = categoryListArrayList[position]
                        // The same toggle as status: "0" becomes "1" and anything else becomes
                        // "0"; status must be non-null for the request.
                        val mobileAppApproved = if (category.mobile_Status.equals("0", ignoreCase = false)) "1" else "0"
                        callApiManagerPluCategoryStatusUpdate(category.id!!, category.status!!, mobileAppApproved)

                        category.mobile_Status = mobileAppApproved
                        adapterFragCategories.notifyItemChanged(position)
                    }
                })
        val rvFragCategories = requireView().findViewById<RecyclerView>(R.id.rvFragCategories)
        rvFragCategories.layoutManager = linearLayoutManager
        // With nested scrolling off, the NestedScrollView does the scrolling, and its scroll
        // events are what drive the paging listener.
        rvFragCategories.isNestedScrollingEnabled = false
        rvFragCategories.adapter = adapterFragCategories

        callApiManagerPluCategoryList()
    }

    private fun callApiManagerPluCategoryList() {
        if (!Utils.isConnectedToInternet(mContext)) {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
            // A page that could not be requested is handed back, so the next scroll asks for it
            // again.
            if (page > 1) page--
            return
        }

        // The first page shows the base progress bar; later pages show the inline bar below the
        // rows instead.
        if (categoryListArrayList.isEmpty())
            showProgressBar()
        else
            requireView().findViewById<ProgressBar>(R.id.pbFragCategories)?.visibility = View.VISIBLE

        // A request still in flight is for a list that is being reloaded, so its answer is dropped
        // rather than appended or left to dispose this one.
        disposable?.dispose()
        disposable = ApiClient.getClient().managerplucategorylist(apiParameters!!.header(), apiParameters!!.managerplucategorylist(page.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (disposable != null) disposable!!.dispose()
                    // The subscription was already disposed just above, which is what lets the
                    // scroll listener's isDisposed check allow the next page.
                    hideProgressBar()

                    requireView().findViewById<ProgressBar>(R.id.pbFragCategories)?.visibility = View.GONE
                    handleResponseManagerPluCategoryList(response)
                }) { error: Throwable ->
                    if (disposable != null) disposable!!.dispose()
                    // The failed page is handed back; page 1 is never decremented, so it stays the
                    // floor.
                    if (page > 1) page--
                    hideProgressBar()

                    requireView().findViewById<ProgressBar>(R.id.pbFragCategories)?.visibility = View.GONE
                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, error))
                }
    }

    private fun handleResponseManagerPluCategoryList(response: Response<CommonResponse<ArrayList<CategoryList>>>) {
        // A later page that is not answered with success is asked for again on the next scroll.
        if (response.body()?.status != Constant.SUCCESS_RESPONSE_ONE && page > 1) page--
        try {
            // The page rollback above has already happened, even for a 2xx answer whose body is
            // null.
            if (response.isSuccessful) {
                // A 2xx answer with no body shows a message and adds nothing.
                val objResponse: CommonResponse<ArrayList<CategoryList>> = response.body() ?: return AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                if (objResponse.status == Constant.SUCCESS_RESPONSE_ONE) {
                    // data must be non-null; otherwise the exception lands in the catch below and
                    // is only logged.
                    categoryListArrayList.addAll(objResponse.data!!)
                    paginateTotal = objResponse.pagelimit

                    adapterFragCategories.notifyDataSetChanged()
                    requireView().findViewById<RecyclerView>(R.id.rvFragCategories).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.rlLayoutNoData).visibility = View.GONE

                    // An empty first page still reports success, so the no-data view replaces the
                    // list here.
                    if (categoryListArrayList.isEmpty()) {
                        requireView().findViewById<RecyclerView>(R.id.rvFragCategories).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.rlLayoutNoData).visibility = View.VISIBLE
                        requireView().findViewById<MyImageView>(R.id.ivLayoutNoData).setImageResource(R.drawable.img_no_category)
                        requireView().findViewById<MyTextView>(R.id.tvLayoutNoData).text = getString(R.string.no_category_found)
                    }
                } else if (categoryListArrayList.isEmpty()) {
                    // A non-success answer shows the no-data view only when nothing has loaded
                    // yet; rows already shown from earlier pages are kept.
                    adapterFragCategories.notifyDataSetChanged()
                    requireView().findViewById<RecyclerView>(R.id.rvFragCategories).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rlLayoutNoData).visibility = View.VISIBLE
                    requireView().findViewById<MyImageView>(R.id.ivLayoutNoData).setImageResource(R.drawable.img_no_category)
                    requireView().findViewById<MyTextView>(R.id.tvLayoutNoData).text = getString(R.string.no_category_found)
                }
            } else {
                // Non-2xx answers show a generic message; the page was already rolled back above.
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            // Any exception, such as a missing data list or a view that is no longer attached, is
            // logged and otherwise ignored.
            LogHelper.printStackTrace(e)
        }
    }

    private fun callApiManagerPluCategoryStatusUpdate(id: String, status: String, mobile_status: String) {
        if (!Utils.isConnectedToInternet(mContext)) {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
            return
        }

        // This uses the base progress bar even when rows are showing, unlike later list pages.
        showProgressBar()
        // Held apart from the list's requests, so that neither disposes the other.
        disposableThree = ApiClient.getClient().managerplucategorystatusupdate(apiParameters!!.header(), apiParameters!!.managerplucategorystatusupdate(id, status, mobile_status))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (disposableThree != null) disposableThree!!.dispose()
                    hideProgressBar()
                    // The row was already changed locally, so the handler only reports the outcome
                    // and never touches the list.
                    handleResponseManagerPluCategoryStatusUpdate(response)
                }) { error: Throwable ->
                    if (disposableThree != null) disposableThree!!.dispose()
                    hideProgressBar()
                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, error))
                }
    }

    private fun handleResponseManagerPluCategoryStatusUpdate(response: Response<CommonResponse<Any>>) {
        try {
            if (response.isSuccessful) {
                val objResponse: CommonResponse<Any> = response.body() ?: return AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                if (objResponse.status == Constant.SUCCESS_RESPONSE_ONE) {
                    // Success is announced briefly, while a non-success status shows the server's
                    // message as an alert.
                    toast(objResponse.message)
                } else {
                    AlertMessage.showMessage(mContext, objResponse.message)
                }
            } else {
                // A non-2xx answer gives no detail from the server, only the generic message.
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            // A failure here is only logged, leaving the locally changed row as it is.
            LogHelper.printStackTrace(e)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): CategoriesFragment {
            val fragment = CategoriesFragment()
            val args = Bundle()
            // The keys match the ones onCreate reads back into param1 and param2.
            args.putString(fragment.ARG_PARAM1, param1)
            args.putString(fragment.ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
