/*
 * MainActivity hosts a sliding navigation drawer whose items swap fragments into the frame layout,
 * and it also handles logout and Play in-app updates. In onCreate it assigns the drawer item ids
 * and reads the stored login data. It then builds the sliding root nav, with its side chosen by
 * language, and fills the drawer list, which also shows the orders fragment first. After that it
 * hides the drawer top after two seconds and fills the drawer header in initUI. While the activity
 * is resumed, a local broadcast refreshes userData. Between onStart and onStop an update listener
 * is registered; onStart either starts an immediate update or offers a snackbar to install one
 * already downloaded.
 */
package com.ralvaro.limerr.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.ralvaro.limerr.R
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.common.BaseActivity
import com.ralvaro.limerr.customeviews.MyTextView
import com.ralvaro.limerr.fragment.CategoriesFragment
import com.ralvaro.limerr.fragment.OrdersFragment
import com.ralvaro.limerr.fragment.ProductsFragment
import com.ralvaro.limerr.fragment.SettingsFragment
import com.ralvaro.limerr.interfaces.DrawerClickCallback
import com.ralvaro.limerr.model.commonresponse.CommonResponse
import com.ralvaro.limerr.model.userdata.UserData
import com.ralvaro.limerr.slidingrootnav.SlideGravity
import com.ralvaro.limerr.slidingrootnav.SlidingRootNav
import com.ralvaro.limerr.slidingrootnav.SlidingRootNavBuilder
import com.ralvaro.limerr.slidingrootnav.menu.AdapterNavigationDrawer
import com.ralvaro.limerr.slidingrootnav.menu.NavigationDrawerItems
import com.ralvaro.limerr.utils.AlertMessage
import com.ralvaro.limerr.utils.AlertMessageCallback
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.LogHelper
import com.ralvaro.limerr.utils.PreferenceManager
import com.ralvaro.limerr.utils.Utils

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class MainActivity : BaseActivity(), DrawerClickCallback {
    var slidingRootNav: SlidingRootNav? = null
    var navigationdrawerItemsArrayList: ArrayList<NavigationDrawerItems>? = null
    /**
     * Each post-increment in onCreate hands out the next value, so orders gets 0, products 1,
     * categories 2, settings 3 and logout 4.
     */
    var id_increment = 0

    // Navigation Drawer Item IDs
    var FRAG_ORDERS: Int = 0
    var FRAG_PRODUCTS: Int = 0
    var FRAG_CATEGORIES: Int = 0
    var FRAG_SETTINGS: Int = 0
    var FRAG_LOGOUT: Int = 0

    // to exit on double back press
    var doubleBackToExitPressedOnce: Boolean = false

    /**
     * Set in onCreate before initUI and drawerItems read it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userData: UserData


    // broadcast to update user data
    val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            when (intent.action) {
                Constant.USERDATA -> {
                    // Only the field is refreshed; the username, picture and currency already
                    // shown are not updated here, and the !! throws if no login data is stored.
                    userData = preferenceManager.getUserLoginData()!!
                }


            }// end switch

        }// end onReceive()
    }

    /**
     * Created anew in each onStart, and the same instance is used later by the install listener
     * and the snackbar action.
     */
    private var mAppUpdateManager: AppUpdateManager? = null

    // update request code
    private val RC_APP_UPDATE = 11

    /**
     * A finished download raises the install snackbar, INSTALLED makes the listener unregister
     * itself, and any other status is only logged.
     */
    val installStateUpdatedListener: InstallStateUpdatedListener =
        object : InstallStateUpdatedListener {
            override fun onStateUpdate(state: InstallState) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate()
                } else if (state.installStatus() == InstallStatus.INSTALLED) {
                    if (mAppUpdateManager != null) {
                        mAppUpdateManager!!.unregisterListener(this)
                    }
                } else {
                    LogHelper.d(TAG, "InstallStateUpdatedListener: state: " + state.installStatus())
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /*update status bar*/
        updateStatusBarColor(R.color.colorMain)
        setContentView(R.layout.activity_main)

        // These ids must be assigned before setNavigationDrawerRecyclerView, because drawerItems
        // stores them in the items and the click handler compares against them.
        FRAG_ORDERS = id_increment++
        FRAG_PRODUCTS = id_increment++
        FRAG_CATEGORIES = id_increment++
        FRAG_SETTINGS = id_increment++
        FRAG_LOGOUT = id_increment++

        userData = preferenceManager.getUserLoginData()!!

        // Arabic, matched against the ar string resource, puts the drawer on the right and every
        // other language on the left; the !! throws if no language is stored.
        var slideGravity = if (preferenceManager.getLanguage()!! == getString(R.string.ar)) {
            SlideGravity.RIGHT
        } else {
            SlideGravity.LEFT
        }

        // The builder chain returns nullables, so ?. is used; the saved state lets the menu come
        // back as it was after recreation.
        slidingRootNav = SlidingRootNavBuilder(this)
            .withMenuOpened(false)
            ?.withGravity(slideGravity)
            ?.withRootViewYTranslation(50)
            ?.withRootViewElevation(8)
            ?.withContentClickableWhenMenuOpened(true)
            ?.withSavedState(savedInstanceState)
            ?.withMenuLayout(R.layout.layout_navigation_drawer)
            ?.inject()

        // This must run after slidingRootNav is assigned, because it calls replaceFragment, which
        // closes the menu through a !!.
        setNavigationDrawerRecyclerView()

        //********Hide navigation menu top after 2 seconds********//
        Handler(Looper.getMainLooper()).postDelayed({
            // The lookup runs 2000 ms after onCreate on the main looper.
            findViewById<RelativeLayout>(R.id.rlNavDrawerTop).visibility = View.GONE
        }, 2000)

        // initUI reads userData, so it depends on the assignment above.
        initUI()
    }


    //********initialize views here********//
    override fun initUI() {
        // The currency symbol is stored globally from the login data; the !! throws if the user
        // has none.
        Constant.CURRENCY_SYMBOL = userData.currency_symbol!!

        findViewById<MyTextView>(R.id.tvNavDrawerUsername).text = userData.name
        /*load profile image*/
        Utils.loadPicture(
            mContext,
            userData.profile_photo_url,
            R.drawable.img_dummy_user,
            findViewById<CircleImageView>(R.id.civNavDrawerUserImage)
        )
        /*show terms of service*/
        findViewById<MyTextView>(R.id.tvNavDrawerTOS).setOnClickListener { Utils.openBrowserFromUrl(mContext, getString(R.string.privacy_policy_url)) }
        /*show private policy*/
        findViewById<MyTextView>(R.id.tvNavDrawerPP).setOnClickListener { Utils.openBrowserFromUrl(mContext, getString(R.string.privacy_policy_url)) }
        /*app version*/
        findViewById<MyTextView>(R.id.tvNavDrawerAppVersion).text =
            String.format(getString(R.string.app_version), "1.0.9")
    }


    /**
     * The receiver is live only between onResume and onPause, so USERDATA broadcasts sent while
     * paused are not seen.
     */
    override fun onResume() {
        super.onResume()
        // register broadcast receiver
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, IntentFilter(
                Constant.USERDATA))
    }

    override fun onPause() {
        super.onPause()
        // unregister broadcast receiver
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver)
    }


    /**
     * A first press sets the flag, shows a toast and closes an open drawer; a second press within
     * 2000 ms reaches super. For example, presses at 0 s and 1.5 s exit, but a second press at 2.5
     * s only toasts again.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }

        this.doubleBackToExitPressedOnce = true
        toast(getString(R.string.click_back_again_to_exit))

        // close navigation drawer if its opened
        if (slidingRootNav!!.isMenuOpened) {
            slidingRootNav!!.closeMenu()
        }



        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // here, and clears the flag after 2000 ms.
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    /**
     * Nested scrolling is turned off so the list scrolls with its container; the adapter receives
     * the item list built by drawerItems.
     */
    private fun setNavigationDrawerRecyclerView() {
        val rvNavDrawerItems = findViewById<RecyclerView>(R.id.rvNavigationDrawer)
        rvNavDrawerItems.isNestedScrollingEnabled = false
        rvNavDrawerItems.layoutManager = LinearLayoutManager(mContext)

        rvNavDrawerItems.adapter = AdapterNavigationDrawer(
            mContext, drawerItems()!!,
            object : NavigationDrawerClickCallback {
                override fun onOuterItemClick(position: Int) {
                    // The item is looked up by position and then switched on its item_id.
                    // Positions shift because settings may be absent: without it, position 3 holds
                    // logout (id 4), not settings.
                    when (navigationdrawerItemsArrayList!![position].item_id) {
                        FRAG_ORDERS -> replaceFragment(OrdersFragment())
                        FRAG_PRODUCTS -> replaceFragment(ProductsFragment())
                        FRAG_CATEGORIES -> replaceFragment(CategoriesFragment())
                        FRAG_SETTINGS -> replaceFragment(SettingsFragment())
                        FRAG_LOGOUT ->
                            AlertMessage.showMessage(mContext, getString(R.string.logout),
                                getString(R.string.are_you_sure_you_want_to_logout),
                                getString(R.string.yes), getString(R.string.no),
                                object : AlertMessageCallback {
                                    // Logout runs only when the user confirms the dialog.
                                    override fun onAction() = callApiLogout()
                                }, false)
                    }
                }

                override fun onInnerItemClick(outerPosition: Int, innerPositon: Int) {

                    // Every item is built with an empty sub list, and this when has no branches,
                    // so inner clicks do nothing.
                    when (navigationdrawerItemsArrayList!![outerPosition].navigationDrawerItemsSub!![innerPositon].item_id) {

                    }
                }
            })
        // set initial fragment
        replaceFragment(OrdersFragment())
    }

    /**
     * The fragment is tagged with its class simple name and faded in and out. The menu is closed
     * right after commit, which applies the transaction asynchronously.
     */
    fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            .replace(R.id.frameLayout, fragment, fragment::class.java.simpleName)
            .commit()
        slidingRootNav!!.closeMenu()
    }


    // click events
    override fun onHomeButonClick() {
        if (slidingRootNav!!.isMenuOpened) {
            slidingRootNav!!.closeMenu()
        } else {
            slidingRootNav!!.openMenu()
        }
    }


    /**
     * The list is kept in the field so the click handler can map positions back to ids; the
     * function never returns null despite its type.
     */
    private fun drawerItems(): ArrayList<NavigationDrawerItems>? {
        navigationdrawerItemsArrayList = ArrayList<NavigationDrawerItems>()

        navigationdrawerItemsArrayList?.add(NavigationDrawerItems(
            FRAG_ORDERS,
            R.drawable.img_drawer_orders,
            getString(R.string.orders), false,
            false, ArrayList()
        ))
        navigationdrawerItemsArrayList?.add(NavigationDrawerItems(
            FRAG_PRODUCTS,
            R.drawable.img_drawer_products,
            getString(R.string.products), false,
            false, ArrayList()
        ))
        navigationdrawerItemsArrayList?.add(NavigationDrawerItems(
            FRAG_CATEGORIES,
            R.drawable.img_drawer_categories,
            getString(R.string.categories), false,
            false, ArrayList()
        ))
        /*display settings only for business id 3*/
        if (userData.business_id.equals("3")) {
            // Settings is listed only when business_id equals "3", so every later position moves
            // down one when it is present.
            navigationdrawerItemsArrayList?.add(NavigationDrawerItems(
                FRAG_SETTINGS,
                R.drawable.img_drawer_settings,
                getString(R.string.settings), false,
                false, ArrayList()
            ))
        }
        navigationdrawerItemsArrayList?.add(NavigationDrawerItems(
            FRAG_LOGOUT,
            R.drawable.img_drawer_logout,
            getString(R.string.logout), false,
            false, ArrayList()
        ))

        // The order of the list is orders, products, categories, then settings if present, then
        // logout.
        return navigationdrawerItemsArrayList
    }

    /**
     * interface to handle clicks of drawer items
     */
    interface NavigationDrawerClickCallback {
        fun onOuterItemClick(position: Int)
        fun onInnerItemClick(outerPosition: Int, innerPositon: Int)
    }

    /*----------------------------------Api calls----------------------------------*/

    // api call logout
    fun callApiLogout() {
        // Without a connection the user sees a message and no request or progress bar is started.
        if (!Utils.isConnectedToInternet(mContext)) {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
            return
        }

        showProgressBar()
        // The request runs on the io scheduler and its result arrives on the main thread. Both
        // callbacks dispose the subscription and hide the progress bar before handling the
        // outcome.
        disposable = ApiClient.getClient().logout(apiParameters.header(), apiParameters.logout())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { response ->
                    disposable?.dispose();hideProgressBar();handleResponseLogout(response)
                },
                { error ->
                    disposable?.dispose();hideProgressBar();AlertMessage.showMessage(
                        mContext,
                        Utils.getErrorMessage(mContext, error)
                    )
                }
            )
    }


    private fun handleResponseLogout(response: Response<CommonResponse<Any>>) {
        try {
            // A non-2xx reply shows a generic error and an empty body shows "no response". A
            // status equal to SUCCESS_RESPONSE_ONE logs the user out, and any other status shows
            // the server message.
            if (response.isSuccessful) {
                val commonResponse = response.body()
                // null check
                if (commonResponse == null) {
                    AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                    return
                }

                if (commonResponse.status == Constant.SUCCESS_RESPONSE_ONE) {

                    toast(commonResponse.message)

                    //clear data and open login screen
                    preferenceManager.clearPreferences(PreferenceManager.PREF_USER_LOGIN_DATA)
                    // The stored login data is cleared before the login screen starts.
                    IntentActivity.startLoginActivity(mContext)
                    // finishAffinity closes this activity and those below it in the task, so Back
                    // cannot return to the signed-out screens.
                    finishAffinity()
                } else {
                    AlertMessage.showMessage(mContext, commonResponse.message)
                }

            } else {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }

        } catch (e: Exception) {
            // Exceptions raised while handling the reply are only logged, and the user sees
            // nothing.
            LogHelper.printStackTrace(e)
        }
    }

    override fun onStart() {
        super.onStart()

        // A new manager and listener registration are made on every start; onStop removes the
        // listener again.
        mAppUpdateManager = AppUpdateManagerFactory.create(this)
        mAppUpdateManager?.registerListener(installStateUpdatedListener)

        val appUpdateInfoTask = mAppUpdateManager?.appUpdateInfo

        appUpdateInfoTask!!.addOnSuccessListener(OnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(
                    IMMEDIATE
                )) {

                // An immediate update opens a blocking Play flow, and its result comes back
                // through onActivityResult with RC_APP_UPDATE.
                try {
                    mAppUpdateManager?.startUpdateFlowForResult(
                        appUpdateInfo,
                        IMMEDIATE,
                        this@MainActivity,
                        RC_APP_UPDATE
                    )
                } catch (e: IntentSender.SendIntentException) {
                    LogHelper.e(TAG, "checkForAppUpdateAvailability: $e")
                    LogHelper.printStackTrace(e)
                }

            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // A download finished earlier is offered for install again through the snackbar.
                popupSnackbarForCompleteUpdate()
            } else {
                // Any other combination of availability and status is only logged.
                LogHelper.d(TAG, "checkForAppUpdateAvailability: something else")
            }
        })
    }

    override fun onStop() {
        super.onStop()
        if (mAppUpdateManager != null) {
            // Unregistering here pairs with the registration in onStart, so the listener does not
            // outlive the visible activity.
            mAppUpdateManager!!.unregisterListener(installStateUpdatedListener)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes are ignored here, and a result other than RESULT_OK is only logged,
        // with no retry.
        if (requestCode == RC_APP_UPDATE) {
            if (resultCode != RESULT_OK) {
                LogHelper.d(TAG, "onActivityResult: app download failed")
            }
        }
    }

    /**
     * The snackbar stays on screen until dismissed, and its Install action calls completeUpdate,
     * which installs the downloaded update and restarts the app.
     */
    private fun popupSnackbarForCompleteUpdate() {

        val snackbar = Snackbar.make(
            findViewById<FrameLayout>(R.id.frameLayout),
            getString(R.string.new_app_is_ready),
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction(getString(R.string.install)) {
            if (mAppUpdateManager != null) {
                mAppUpdateManager!!.completeUpdate()
            }
        }
        snackbar.setActionTextColor(ContextCompat.getColor(mContext, R.color.colorMain))
        snackbar.show()
    }
}// end class
