/*
 * Tests the orders screen inside MainActivity against the recorded API server: the store-status
 * toggle, the six order tabs, row contents, opening order details, paging, refresh and recreating
 * the view. Each test calls start() first. It logs in, builds MainActivity, finds the fragment by
 * its tag and waits until the status label shows and every tab has content. The helpers read a
 * row's text views in a fixed order, and started() removes the next launched activity from the
 * shadow, so each launch can be checked only once and in order. Page and reload counts come from
 * filtering server.requests by call name and parameters.
 */
package com.ralvaro.limerr.fragment

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.ralvaro.limerr.AppTest
import com.ralvaro.limerr.R
import com.ralvaro.limerr.activity.MainActivity
import com.ralvaro.limerr.activity.OrderDetailActivity
import com.ralvaro.limerr.adapter.AdapterOrdersAll
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.api.ApiParameters
import com.ralvaro.limerr.model.orderlist.OrderList
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class OrdersFragmentTest : AppTest() {

    /**
     * Set by start(); started() and the tests read it, so start() must run before them.
     */
    private lateinit var main: MainActivity

    /**
     * Returns only once the label is visible and all six tabs are shown, then settles, so rows are
     * laid out before any test reads them.
     */
    private fun start(): OrdersFragment {
        logIn()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val orders = main.supportFragmentManager.findFragmentByTag("OrdersFragment") as OrdersFragment
        // The six tab fragments, in the same order as the tab titles asserted in
        // showsStoreStatusAndOrderTabs.
        val tabs = orders.run { listOf(pendingFragment, acceptedFragment, processingFragment, inDeliveryFragment, completedFragment, cancelledFragment) }
        // Both conditions are needed because the label and each tab fill in from separate answers.
        waitFor { orders.requireView().findViewById<View>(R.id.tvFragOrdersStoreStatus).visibility == View.VISIBLE && tabs.all { shown(it) } }
        settle()
        return orders
    }

    /** The tab's answer has arrived: its rows or its no-data view show. */
    private fun shown(tab: OrdersAllFragment) = tab.view?.run {
        // The tab counts as shown only when its view exists and either the list is visible with at
        // least one laid-out row, or the no-data view is visible; a tab with no view yields false
        // through the == true.
        findViewById<RecyclerView>(R.id.rvFragOrdersAll).run { visibility == View.VISIBLE && childCount > 0 } ||
            findViewById<View>(R.id.rlLayoutNoData).visibility == View.VISIBLE } == true

    /** Lets the views lay out. */
    private fun settle() {
        // Five rounds: each idles the main looper by 20 ms, then sleeps 50 ms of real time so
        // answers finished off the main thread can be posted and handled.
        repeat(5) { waitFor { true }; ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(50) }
    }

    private fun setStatus(id: String, status: String) = ApiParameters(app).run {
        // Changes an order's status on the server directly, outside the UI, and blocks until the
        // answer arrives; the tests use it to set up or imitate state.
        ApiClient.getClient().managerorderstatusupdate(header(), managerorderstatusupdate(id, status, "")).blockingFirst() }

    private fun rows(tab: OrdersAllFragment): List<View> {
        val rv = tab.requireView().findViewById<RecyclerView>(R.id.rvFragOrdersAll)
        // Only rows currently attached as children, not every item in the adapter.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Fixes the indexes the tests use: 0 id, 1 date and time, 2 price, 3 payment mode, 4 name, 5
     * phone, 6 address.
     */
    private fun texts(row: View) = listOf(R.id.tvItemFragOrdersAllId, R.id.tvItemFragOrdersAllDateTime, R.id.tvItemFragOrdersAllPrice,
        R.id.tvItemFragOrdersAllPaymentMode, R.id.tvItemFragOrdersAllName, R.id.tvItemFragOrdersAllPhone,
        R.id.tvItemFragOrdersAllAddress).map { row.findViewById<TextView>(it).text.toString() }

    private fun ids(tab: OrdersAllFragment) = rows(tab).map { texts(it)[0] }

    /** The detail screen the orders screen started last: screen, order_id, forced. */
    private fun started() = shadowOf(main).nextStartedActivity.run {
        // Removes the launch it reads, so a second call sees the next launch; it throws when
        // nothing was started.
        listOf(component!!.className, getStringExtra("order_id"), getBooleanExtra("isFromNotificationOrForcefully", false)) }

    private val detail = OrderDetailActivity::class.java.name

    /**
     * Index 2 of the relative drawables is the end drawable; its resource id tells which switch
     * image is shown.
     */
    private fun switchOf(label: TextView) = shadowOf(label.compoundDrawablesRelative[2]).createdFromResId

    @Test
    fun showsStoreStatusAndOrderTabs() {
        val orders = start()
        val label = orders.requireView().findViewById<TextView>(R.id.tvFragOrdersStoreStatus)
        assertEquals("Mobile store is open now", label.text.toString())
        assertEquals(R.drawable.bg_img_switch_on_large, switchOf(label))
        val tabs = orders.requireView().findViewById<TabLayout>(R.id.tlFragOrders)
        assertEquals(listOf("Pending", "Accepted", "Processing", "In delivery", "Completed", "Cancelled"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // start() has already launched the detail screen for the pending tab's last order, with
        // the forced flag true.
        assertEquals(listOf(detail, "1014", true), started()) // the pending tab's last order, forcefully

        val row = rows(orders.pendingFragment)[0]
        assertEquals(listOf("#1015", "2026-12-05 16:25:00", "$53.00", "(Cash)", "Ana Ruiz", "5550300",
            "10, Elm Court, Springfield, IL - 62700"), texts(row))
        row.performClick()
        // Tapping a row opens the same screen for that order, with the forced flag false.
        assertEquals(listOf(detail, "1015", false), started())

        label.performClick()
        waitFor { label.text.toString() == "Mobile store is closed now" }
        assertEquals(R.drawable.bg_img_switch_off_large, switchOf(label))
        label.performClick()
        waitFor { label.text.toString() == "Mobile store is open now" }
        // Each tap sends one status change: first "0" to close, then "1" to reopen.
        assertEquals(listOf("0", "1"), server.requests.filter { it.first == "store-status-change" }.map { it.second["status"] })
    }

    @Test
    fun rowsShowPhoneAddressAndPaymentByType() {
        val orders = start()
        assertEquals(listOf("#1014", "2026-12-05 13:18:00", "$11.00", "(Online)", "Ben Okafor", "5550202", "Pickup"),
            texts(rows(orders.pendingFragment)[1]))
        assertEquals(listOf("#1013", "2026-12-05 10:11:00", "$9.00", "(Cash)", "Chen Li", "5550203", "In store"),
            texts(rows(orders.acceptedFragment)[0]))
    }

    @Test
    fun detailFinishingWithOkReloadsThePendingListWhichOpensItsLastOrderAgain() {
        val orders = start()
        // Peeks so the launch can be answered below; started() then removes it from the queue.
        val forced = shadowOf(main).peekNextStartedActivity()
        started()
        setStatus("1014", "4") // as the detail does on accept
        // Answering the forced launch with RESULT_OK reloads the pending list.
        shadowOf(main).receiveResult(forced, Activity.RESULT_OK, null)
        // Two list requests with order_status "3" are the first load plus the reload.
        waitFor { server.requests.count { it.first == "manager-order-list" && it.second["order_status"] == "3" } == 2 && shown(orders.pendingFragment) }
        settle()
        // Order 1014's new status took it off this list, so 1015 is now the last order and is
        // opened forcefully.
        assertEquals(listOf("#1015"), ids(orders.pendingFragment))
        assertEquals(listOf(detail, "1015", true), started())
    }

    @Test
    fun scrollingLoadsPagesUntilPagelimitAndRefreshStartsOver() {
        val orders = start()
        val tab = orders.completedFragment
        // The first page holds five orders.
        assertEquals(listOf("#1008", "#1007", "#1006", "#1005", "#1004"), ids(tab))
        val scroll = tab.requireView().findViewById<NestedScrollView>(R.id.nsvFragOrdersAll)
        val pages = { server.requests.filter { it.first == "manager-order-list" && it.second["order_status"] == "1" }.map { it.second["page_no"] } }

        // Moves the looper more than a second past the last page request, so the scroll below asks
        // for the next page.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        scroll.scrollTo(0, 100000)
        waitFor { rows(tab).size == 7 }
        // Page 2 added two rows, for seven in all.
        assertEquals(listOf("1", "2"), pages())
        assertEquals(7, rows(tab).size)
        assertEquals("$9.00", texts(rows(tab)[5])[2]) // 1003, 8.75 without delivery, rounded

        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        scroll.scrollTo(0, 200000)
        settle()
        // Another scroll to the end asks for no page 3, so the list of requested pages is
        // unchanged.
        assertEquals(listOf("1", "2"), pages())

        val refresh = tab.requireView().findViewById<SwipeRefreshLayout>(R.id.srlFragOrdersAll)
        // SwipeRefreshLayout keeps its listener in a private field, so reflection calls the
        // fragment's own refresh handler.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A third request for this status is the refresh.
        waitFor { pages().size == 3 && shown(tab) }
        settle()
        // Refresh starts again at page 1 and the list drops back to the first five orders.
        assertEquals("1", pages().last())
        assertEquals(listOf("#1008", "#1007", "#1006", "#1005", "#1004"), ids(tab))
    }

    @Test
    fun tabWithoutOrdersShowsTheNoDataView() {
        // logIn comes first because setStatus needs the stored token.
        logIn()
        // Moving order 1009 to status "1" leaves the in-delivery tab with no orders once the
        // screen loads.
        setStatus("1009", "1")
        val view = start().inDeliveryFragment.requireView()
        assertEquals(View.GONE, view.findViewById<View>(R.id.rvFragOrdersAll).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.rlLayoutNoData).visibility)
        assertEquals("No orders found yet", view.findViewById<TextView>(R.id.tvLayoutNoData).text.toString())
    }

    @Test
    fun reboundRowClearsPhoneAddressAndPaymentTheOrderLacks() {
        val tab = start().pendingFragment
        val row = rows(tab)[0] // #1015: delivery to an address, cash
        // Holder of order #1015, whose phone, address and payment texts are all filled.
        val holder = tab.requireView().findViewById<RecyclerView>(R.id.rvFragOrdersAll).getChildViewHolder(row) as AdapterOrdersAll.HomeOrdersHolder
        // Neither order carries a phone, an address or a payment mode; the first has delivery_type
        // "2" with an empty order_type list, the second an unmatched delivery_type "9".
        val other = AdapterOrdersAll(main, arrayListOf(OrderList(id = "1", delivery_type = "2", total_price = "5", delivery_charge = "1",
            order_type = arrayListOf()), OrderList(id = "2", delivery_type = "9", total_price = "5")), tab.ordersAdapterAll.itemClickCallback)
        for (position in 0..1) {
            // Rebinding #1015 first refills the fields, so the next bind has to clear them and
            // cannot pass by leaving earlier text.
            tab.ordersAdapterAll.onBindViewHolder(holder, 0)
            other.onBindViewHolder(holder, position)
            // Indexes 3, 5 and 6 are payment, phone and address.
            assertEquals(listOf("", "", ""), texts(row).slice(listOf(3, 5, 6)))
        }
    }

    @Test
    fun recreatedViewKeepsSixTabsAndRefreshesTheShownPages() {
        val orders = start()
        // Detaching and then attaching destroys and recreates the fragment's view while keeping
        // the same fragment instance.
        main.supportFragmentManager.run { beginTransaction().detach(orders).commitNow(); beginTransaction().attach(orders).commitNow() }
        settle()
        val tabs = orders.requireView().findViewById<TabLayout>(R.id.tlFragOrders)
        assertEquals(6, tabs.tabCount)
        waitFor { shown(orders.pendingFragment) }
        settle()
        assertEquals(listOf("#1015", "#1014"), ids(orders.pendingFragment))
        val completed = { server.requests.count { it.first == "manager-order-list" && it.second["order_status"] == "1" } }
        val before = completed()
        // Tab 4 is Completed; selecting it should send exactly one more list request with status
        // "1".
        tabs.getTabAt(4)!!.select()
        waitFor { completed() == before + 1 && shown(orders.completedFragment) }
    }

    @Test
    fun replacedWhileAPageLoadsTakesItsPagesAlong() {
        start().requireView().findViewById<TabLayout>(R.id.tlFragOrders).getTabAt(4)!!.select() // reloads that page
        // The orders fragment is replaced before that page's answer has been handled.
        main.supportFragmentManager.beginTransaction().replace(R.id.frameLayout, ProductsFragment()).commitNow()
        Thread.sleep(300) // the page's answer arrives after it is gone
        failingOnUncaught { settle() }
        // No tab fragment stays in the manager after the replace.
        assertEquals(0, main.supportFragmentManager.fragments.count { it is OrdersAllFragment })
    }

    @Test
    fun pageAskedForOfflineOrDuringARefreshLoadsLater() {
        val tab = start().completedFragment
        val scroll = tab.requireView().findViewById<NestedScrollView>(R.id.nsvFragOrdersAll)
        val pages = { server.requests.filter { it.first == "manager-order-list" && it.second["order_status"] == "1" }.map { it.second["page_no"] } }
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        // The page-2 scroll made offline never reaches the server; the check below still shows
        // only pages 1 and 2.
        offline { scroll.scrollTo(0, 100000) }
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        // Scrolling to the top first makes the next scroll a new arrival at the bottom, which asks
        // for page 2 again.
        scroll.scrollTo(0, 0)
        scroll.scrollTo(0, 100000)
        waitFor { rows(tab).size == 7 }
        assertEquals(listOf("1", "2"), pages())

        tab.refreshFragment()
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        settle()
        scroll.scrollTo(0, 0)
        scroll.scrollTo(0, 100000) // page 2, then a refresh before its answer is handled
        tab.refreshFragment()
        // Waits until the refresh has refilled the list.
        waitFor { tab.orderListArrayList.isNotEmpty() }
        settle()
        // Only the first page shows: the page-2 answer that arrived around the refresh did not add
        // rows.
        assertEquals(listOf("#1008", "#1007", "#1006", "#1005", "#1004"), ids(tab))
    }
}
