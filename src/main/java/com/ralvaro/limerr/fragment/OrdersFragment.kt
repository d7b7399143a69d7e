/*
 * Shows a six-tab pager of order lists with a toolbar and a store open/closed toggle, and keeps
 * that toggle in step with the server. Once the view exists, initUI builds one OrdersAllFragment
 * per tab, wires the pager, tab strip and mediator, then fetches the dashboard, whose store status
 * reveals the toggle and sets it through setStoreStatus. Tapping the toggle sends the opposite
 * status and redraws the label only when the server reports success, so its selected flag reflects
 * the last state the server confirmed. The six fragment fields, the title list and the pager
 * adapter are shared state that must line up position by position.
 */
package com.ralvaro.limerr.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ralvaro.limerr.R
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.common.BaseActivity
import com.ralvaro.limerr.common.BaseFragment
import com.ralvaro.limerr.customeviews.MyImageView
import com.ralvaro.limerr.customeviews.MyTextView
import com.ralvaro.limerr.interfaces.DrawerClickCallback
import com.ralvaro.limerr.model.Dashboard
import com.ralvaro.limerr.model.commonresponse.CommonResponse
import com.ralvaro.limerr.utils.AlertMessage
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.LogHelper
import com.ralvaro.limerr.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Acts as its own click listener; onClick tells the clickable views apart by comparing the clicked
 * view with a fresh lookup of each id.
 */
class OrdersFragment : BaseFragment(), View.OnClickListener
{
    // Argument keys; newInstance writes them through the new instance's own properties inside
    // apply, and onCreate reads them back with the same values.
    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"

    private var param1: String? = null
    private var param2: String? = null

    // Assigned only in initUI, so the adapter and the tab listener must not reach them before the
    // view is created; each serves one fixed tab position.
    lateinit var pendingFragment: OrdersAllFragment
    lateinit var acceptedFragment: OrdersAllFragment
    lateinit var processingFragment: OrdersAllFragment
    lateinit var inDeliveryFragment: OrdersAllFragment
    lateinit var completedFragment: OrdersAllFragment
    lateinit var cancelledFragment: OrdersAllFragment

    // Title resource ids by tab position; the mediator reads each tab's title from here by
    // position.
    var tabTitlesIntArrayList = ArrayList<Int>()
    private lateinit var viewPagerFragmentAdapter: ViewPagerFragmentAdapter

    companion object
    {
        // Both strings go into the arguments bundle, so they survive recreation and are read back
        // in onCreate.
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            OrdersFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    var drawerClickCallback: DrawerClickCallback? = null

    // The drawer button in onClick depends on the callback set here, so it stays null when the
    // host does not implement DrawerClickCallback.
    override fun onAttach(context: Context)
    {
        super.onAttach(context)

        if (context is DrawerClickCallback)
        {
            drawerClickCallback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        // The status bar colour is set on each creation, and the host activity must be a
        // BaseActivity for the cast to succeed.
        super.onCreate(savedInstanceState)
        (activity as BaseActivity).updateStatusBarColor(R.color.colorMain)

        // Null when the fragment is created without newInstance, in which case both params stay
        // null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_orders, container, false)
    }

    // initUI runs here rather than in onCreateView because it calls requireView and the pager
    // adapter needs the view lifecycle.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    override fun onClick(v: View?)
    {
        // Matches by equality against each view looked up again, so a click from any other view
        // matches no branch and does nothing.
        when(v)
        {
            requireView().findViewById<MyImageView>(R.id.ivLayoutToolbarStart) -> drawerClickCallback!!.onHomeButonClick()

            requireView().findViewById<MyTextView>(R.id.tvFragOrdersStoreStatus) ->
            {
                // A selected label means open, so tapping it asks to close ("0"), otherwise to
                // open ("1"); the label changes only once the server confirms, in
                // handleResponseStoreStatusChange.
                if (requireView().findViewById<MyTextView>(R.id.tvFragOrdersStoreStatus).isSelected)
                {
                    callApiStoreStatusChange("0")
                }
                else
                {
                    callApiStoreStatusChange("1")
                }
            }
        }
    }

    override fun initUI()
    {
        requireView().findViewById<MyImageView>(R.id.ivLayoutToolbarStart).setImageResource(R.drawable.img_drawer_icon)

        requireView().findViewById<MyTextView>(R.id.tvLayoutToolbar).text = getString(R.string.orders)

        requireView().findViewById<MyImageView>(R.id.ivLayoutToolbarStart).setOnClickListener(this)
        requireView().findViewById<MyTextView>(R.id.tvFragOrdersStoreStatus).setOnClickListener(this)

        // The second argument differs for each tab and is passed through as given. Each instance
        // is reused by the adapter and by the tab listener. A page the adapter restores after a
        // recreation (tagged "f" and its position) is taken instead, as that is the one shown.
        pendingFragment = childFragmentManager.findFragmentByTag("f0") as? OrdersAllFragment ?: OrdersAllFragment.newInstance(R.string.pending, "3")
        acceptedFragment = childFragmentManager.findFragmentByTag("f1") as? OrdersAllFragment ?: OrdersAllFragment.newInstance(R.string.accepted, "4")
        processingFragment = childFragmentManager.findFragmentByTag("f2") as? OrdersAllFragment ?: OrdersAllFragment.newInstance(R.string.processing, "6")
        inDeliveryFragment = childFragmentManager.findFragmentByTag("f3") as? OrdersAllFragment ?: OrdersAllFragment.newInstance(R.string.in_delivery, "5")
        completedFragment = childFragmentManager.findFragmentByTag("f4") as? OrdersAllFragment ?: OrdersAllFragment.newInstance(R.string.completed, "1")
        cancelledFragment = childFragmentManager.findFragmentByTag("f5") as? OrdersAllFragment ?: OrdersAllFragment.newInstance(R.string.cancelled, "2")

        setViewPager()

        // Hidden until the dashboard call below returns a success status, so the toggle is not
        // shown before its real state is known.
        requireView().findViewById<MyTextView>(R.id.tvFragOrdersStoreStatus).visibility = View.GONE

        /***************************************API CALL*****************************************/

        callApiDashboard("", "", "0")
    }

    // Fills the titles, builds the adapter, attaches the mediator and adds the refresh listener;
    // it runs on each view creation, after the six fragment fields are assigned.
    private fun setViewPager()
    {
        // This order must match the position mapping in createFragment and onTabSelected. The
        // adapter's item count is this list's size, so a recreated view starts it over.
        tabTitlesIntArrayList.clear()
        tabTitlesIntArrayList.add(R.string.pending)
        tabTitlesIntArrayList.add(R.string.accepted)
        tabTitlesIntArrayList.add(R.string.processing)
        tabTitlesIntArrayList.add(R.string.in_delivery)
        tabTitlesIntArrayList.add(R.string.completed)
        tabTitlesIntArrayList.add(R.string.cancelled)

        // The pages belong to this fragment and follow its view, so they go when it goes.
        viewPagerFragmentAdapter = ViewPagerFragmentAdapter(this)

        // With six pages and a limit of six, every page stays created once the pager lays out, so
        // each tab's fragment keeps its state while swiping.
        requireView().findViewById<ViewPager2>(R.id.vpFragOrders).offscreenPageLimit = 6
        requireView().findViewById<ViewPager2>(R.id.vpFragOrders).adapter = viewPagerFragmentAdapter

        // autoRefresh makes the mediator rebuild the tabs when the adapter's data changes, and
        // smooth scroll animates the pager on tab taps.
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tlFragOrders),
            requireView().findViewById<ViewPager2>(R.id.vpFragOrders),
            true, true)
        { tab, position ->

            tab.text = getString(tabTitlesIntArrayList[position])

        }.attach()

        // Reloads the fragment of the newly selected tab, whether selected by a tap or by a swipe
        // the mediator syncs into the tab strip; reselecting the current tab does nothing.
        requireView().findViewById<TabLayout>(R.id.tlFragOrders).addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener
            {
                override fun onTabReselected(tab: TabLayout.Tab?)
                {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?)
                {

                }

                override fun onTabSelected(tab: TabLayout.Tab?)
                {

                    // Positions follow tabTitlesIntArrayList; a null tab matches no branch.
                    when(tab?.position)
                    {
                        0 -> pendingFragment.refreshFragment()

                        1 -> acceptedFragment.refreshFragment()

                        2 -> processingFragment.refreshFragment()

                        3 -> inDeliveryFragment.refreshFragment()

                        4 -> completedFragment.refreshFragment()

                        5 -> cancelledFragment.refreshFragment()
                    }
                }
            })
    }

    // Only the exact string "1" counts as open and gives a selected label in the main colour with
    // the switch-on drawable; any other value gives an unselected, gray label with the switch-off
    // drawable. isSelected is what onClick reads to pick the next request.
    private fun setStoreStatus(status: String)
    {
        val tvFragOrdersStoreStatus = requireView().findViewById<MyTextView>(R.id.tvFragOrdersStoreStatus)

        if (status.equals("1", ignoreCase = false))
        {
            tvFragOrdersStoreStatus.isSelected = true
            tvFragOrdersStoreStatus.text = getString(R.string.mobile_store_is_open_now)
            tvFragOrdersStoreStatus.setTextColor(
                ContextCompat.getColor(mContext, R.color.colorMain))
            tvFragOrdersStoreStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                R.drawable.bg_img_switch_on_large, 0)
        }
        else
        {
            tvFragOrdersStoreStatus.isSelected = false
            tvFragOrdersStoreStatus.text = getString(R.string.mobile_store_is_close_now)
            tvFragOrdersStoreStatus.setTextColor(
                ContextCompat.getColor(mContext, R.color.colorGray))
            tvFragOrdersStoreStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                R.drawable.bg_img_switch_off_large, 0)
        }
    }

    // Built from the child fragment manager and the view lifecycle, so it can only be constructed
    // once the view exists, as initUI ensures.
    private inner class ViewPagerFragmentAdapter(fragment: Fragment): FragmentStateAdapter(fragment.childFragmentManager, fragment.viewLifecycleOwner.lifecycle)
    {
        override fun getItemCount(): Int
        {
            return tabTitlesIntArrayList.size
        }

        /**
         * Returns the shared instances; positions beyond five fall back to the pending page,
         * though the item count keeps positions within 0 to 5.
         */
        override fun createFragment(position: Int): Fragment
        {

            return when(position)
            {
                0 -> pendingFragment

                1 -> acceptedFragment

                2 -> processingFragment

                3 -> inDeliveryFragment

                4 -> completedFragment

                5 -> cancelledFragment

                else -> pendingFragment
            }
        }
    }

    /***************************************API CALL*****************************************/

    private fun callApiDashboard(start_date: String, end_date: String, filter_date: String)
    {
        // Without a connection it shows a message and sends no request. The request runs on the IO
        // scheduler and its result arrives on the main thread, where the subscription is disposed
        // and the progress bar hidden in both outcomes before the result is handled.
        if (!Utils.isConnectedToInternet(mContext))
        {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
            return
        }

        // Kept in disposableThree, apart from disposable, so a dashboard call and a status change
        // can be in flight without one overwriting the other's handle.
        disposableThree = ApiClient.getClient().dashboard(apiParameters!!.header(),
                apiParameters!!.dashboard(start_date, end_date, filter_date))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    disposableThree?.dispose()
                    hideProgressBar()
                    handleResponseDashboard(it)
                },
                {
                    disposableThree?.dispose()
                    hideProgressBar()
                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, it))
                })
    }

    // Three outcomes leave the toggle hidden: an HTTP error shows a generic message, an empty body
    // shows a no-response message, and a non-success status shows the server's message.
    private fun handleResponseDashboard(response: Response<CommonResponse<Dashboard>>)
    {
        try
        {
            if (response.isSuccessful)
            {
                val commonResponse: CommonResponse<Dashboard> = response.body()
                    ?: run {
                        AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                        return
                }

                if (commonResponse.status == Constant.SUCCESS_RESPONSE_ONE)
                {
                    requireView().findViewById<MyTextView>(R.id.tvFragOrdersStoreStatus).visibility =
                            View.VISIBLE

                    // The !! turns a missing store status into an exception, which the catch below
                    // only logs.
                    setStoreStatus(commonResponse.data?.mobile_app_store_status!!)
                }
                else
                {
                    AlertMessage.showMessage(mContext, commonResponse.message)
                }
            }
            else
            {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        }
        catch (e: Exception)
        {
            LogHelper.printStackTrace(e)
        }
    }

    // The connectivity check comes before showProgressBar, so a missing connection leaves no
    // progress bar showing.
    private fun callApiStoreStatusChange(status: String)
    {
        if (!Utils.isConnectedToInternet(mContext))
        {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
            return
        }

        showProgressBar()

        disposable = ApiClient.getClient().storestatuschange(apiParameters!!.header(),
            apiParameters!!.storestatuschange(status))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                disposable?.dispose()
                hideProgressBar()
                // The requested status is passed along because the response body is untyped;
                // tapping an open label sends "0" and, on success, setStoreStatus("0") shows it
                // closed.
                handleResponseStoreStatusChange(it, status)
            },
                {
                    disposable?.dispose()
                    hideProgressBar()
                    AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, it))
                })
    }

    // Runs the same checks as handleResponseDashboard; on any failure the label keeps its previous
    // state, so the next tap requests the same change again.
    private fun handleResponseStoreStatusChange(response: Response<CommonResponse<Any>>,
        status: String)
    {
        try
        {
            if (response.isSuccessful)
            {
                val commonResponse: CommonResponse<Any> = response.body()
                    ?: run {
                        AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                        return
                    }

                if (commonResponse.status == Constant.SUCCESS_RESPONSE_ONE)
                {

                    setStoreStatus(status)
                }
                else
                {
                    AlertMessage.showMessage(mContext, commonResponse.message)
                }
            }
            else
            {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        }
        catch (e: Exception)
        {
            // Exceptions are only logged, and no message reaches the user.
            LogHelper.printStackTrace(e)
        }
    }
}
