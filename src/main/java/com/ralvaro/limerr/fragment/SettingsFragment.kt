/*
 * Lets a manager switch a terminal between start-of-day and end-of-day from two radio buttons.
 * Once the view exists it asks the server for the current status and checks the matching button. A
 * tap first re-checks the status, then on success sends the chosen start or end request. When that
 * succeeds it shows the message and checks the status again so the buttons match the server. All
 * requests share the base fragment's disposable, progress bar and alert helpers, and each one
 * reads the terminal id from the stored login data.
 */
package com.ralvaro.limerr.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralvaro.limerr.R
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.common.BaseActivity
import com.ralvaro.limerr.common.BaseFragment
import com.ralvaro.limerr.customeviews.MyImageView
import com.ralvaro.limerr.customeviews.MyRadioButton
import com.ralvaro.limerr.customeviews.MyTextView
import com.ralvaro.limerr.interfaces.DrawerClickCallback
import com.ralvaro.limerr.model.CheckStartOfDay
import com.ralvaro.limerr.model.commonresponse.CommonResponse
import com.ralvaro.limerr.utils.AlertMessage
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.LogHelper
import com.ralvaro.limerr.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class SettingsFragment : BaseFragment(), View.OnClickListener {


    private var param1: String? = null
    private var param2: String? = null
    /**
     * These keys are instance properties. newInstance reaches them through the apply receiver on
     * the new fragment, so the keys written there are the same ones read in onCreate.
     */
    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"
    /**
     * Set in onAttach only when the host context implements DrawerClickCallback. The toolbar start
     * icon is the only thing that uses it.
     */
    var drawerClickCallback: DrawerClickCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DrawerClickCallback) {
            this.drawerClickCallback = context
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI must run here rather than in onCreate, because every lookup in it goes through
        // requireView.
        initUI()
    }

    /**
     * Finds the tapped view by comparing it with views looked up by id. For a radio button it sets
     * both check states explicitly and passes that button's string resource id as a marker. For
     * example, tapping end of day passes R.string.end_of_the_day, so a successful status check
     * then routes to callApiManagerEndOfDay.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<MyImageView>(R.id.ivLayoutToolbarStart)) {
            drawerClickCallback!!.onHomeButonClick()
        } else if (v == requireView().findViewById<MyRadioButton>(R.id.rbFragSettingsStartOfTheDay)) {
            requireView().findViewById<MyRadioButton>(R.id.rbFragSettingsStartOfTheDay).isChecked = true
            requireView().findViewById<MyRadioButton>(R.id.rbFragSettingsEndOfTheDay).isChecked=false
            callApiManagerCheckStartOfDay(R.string.start_of_the_day)
        } else if (v == requireView().findViewById<MyRadioButton>(R.id.rbFragSettingsEndOfTheDay)) {
            requireView().findViewById<MyRadioButton>(R.id.rbFragSettingsStartOfTheDay).isChecked=false
            requireView().findViewById<MyRadioButton>(R.id.rbFragSettingsEndOfTheDay).isChecked = true
            callApiManagerCheckStartOfDay(R.string.end_of_the_day)
        }
    }

    /**
     * Sets up the toolbar and click listeners, then calls the status check with the default marker
     * 0. With that marker, the response only updates the radio buttons.
     */
    override fun initUI() {
        requireView().findViewById<MyImageView>(R.id.ivLayoutToolbarStart).setImageResource(R.drawable.img_drawer_icon)
        requireView().findViewById<MyTextView>(R.id.tvLayoutToolbar)
            .setText(getString(R.string.settings))
        requireView().findViewById<MyImageView>(R.id.ivLayoutToolbarStart)
            .setOnClickListener(this)
        requireView().findViewById<MyRadioButton>(R.id.rbFragSettingsStartOfTheDay)
            .setOnClickListener(this)
        requireView().findViewById<MyRadioButton>(R.id.rbFragSettingsEndOfTheDay)
            .setOnClickListener(this)
        callApiManagerCheckStartOfDay()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SettingsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * A store_status of "1" checks start of day, and any other value checks end of day. If data is
     * null, both buttons keep their current state.
     */
    private fun setUiData(data: CheckStartOfDay?) {
        data?.let {
            if (data.store_status.equals("1")){
                requireView().findViewById<MyRadioButton>(R.id.rbFragSettingsStartOfTheDay).isChecked = true
                requireView().findViewById<MyRadioButton>(R.id.rbFragSettingsEndOfTheDay).isChecked=false
            }else{
                requireView().findViewById<MyRadioButton>(R.id.rbFragSettingsStartOfTheDay).isChecked=false
                requireView().findViewById<MyRadioButton>(R.id.rbFragSettingsEndOfTheDay).isChecked = true
            }
        }


    }
    /**
     * isFrom tells handleResponseManagerCheckStartOfDay what to do after a successful check. 0
     * means refresh the buttons, and a start-of-day or end-of-day string id means send that
     * request. The default of 0 is the plain refresh used by initUI and handleResponseCommon.
     */
    private fun callApiManagerCheckStartOfDay(isFrom:Int=0) {
        if (!Utils.isConnectedToInternet(mContext)) {
            AlertMessage.showMessage(
                mContext,
                R.string.no_internet_connection
            )
            // When offline, the method shows an alert and returns before the progress bar appears,
            // so there is nothing to hide.
            return
        }
        showProgressBar()
        // The request runs on the io scheduler and its result arrives on the main thread, so the
        // handlers can touch views and dialogs. Both the success and error branches dispose the
        // subscription and hide the progress bar before doing anything else.
        disposable = ApiClient.getClient().managercheckstartofday(
            apiParameters!!.header(),
            apiParameters!!.managercheckstartofday(preferenceManager?.getUserLoginData()?.terminal_id!!)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                disposable?.dispose()
                hideProgressBar()
                handleResponseManagerCheckStartOfDay(response,isFrom)
            }, { error ->
                disposable?.dispose()
                hideProgressBar()
                AlertMessage.showMessage(
                    mContext,
                    Utils.getErrorMessage(mContext, error)
                )
            })
    }

    /**
     * Reports a non-2xx response, a missing body, or a non-success status as an alert. Any
     * exception thrown while handling is only logged, so the user sees nothing.
     */
    private fun handleResponseManagerCheckStartOfDay(response: Response<CommonResponse<CheckStartOfDay>>,isFrom: Int) {
        try {
            if (response.isSuccessful) {
                val commonResponse = response.body()
                if (commonResponse == null) {
                    AlertMessage.showMessage(
                        mContext,
                        R.string.no_response_from_server
                    )
                } else {
                    if (commonResponse.status == Constant.SUCCESS_RESPONSE_ONE) {

                       // When isFrom is non-zero, setUiData is skipped, so the buttons keep the
                       // user's choice until the follow-up request succeeds and triggers a
                       // refresh. Values that match no branch do nothing.
                       when (isFrom){
                           R.string.start_of_the_day->callApiManagerStartOfDay()
                           R.string.end_of_the_day->callApiManagerEndOfDay()
                           0 ->{
                               setUiData(commonResponse.data)
                           }
                       }
                    } else {
                        AlertMessage.showMessage(
                            mContext,
                            commonResponse.message
                        )
                    }
                }
            } else {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            LogHelper.printStackTrace(e)
        }
    }

    /**
     * Sends the start-of-day request with the same offline, progress and error handling as the
     * status check, then passes the result to handleResponseCommon.
     */
    private fun callApiManagerStartOfDay() {
        if (!Utils.isConnectedToInternet(mContext)) {
            AlertMessage.showMessage(
                mContext,
                R.string.no_internet_connection
            )
            return
        }
        showProgressBar()
        disposable = ApiClient.getClient().managerstartofday(
            apiParameters!!.header(),
            apiParameters!!.managerstartofday(preferenceManager?.getUserLoginData()?.terminal_id!!)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                disposable?.dispose()
                hideProgressBar()
                handleResponseCommon(response)
            }, { error ->
                disposable?.dispose()
                hideProgressBar()
                AlertMessage.showMessage(
                    mContext,
                    Utils.getErrorMessage(mContext, error)
                )
            })
    }
    /**
     * End-of-day counterpart of callApiManagerStartOfDay, using the managersaveendofday endpoint
     * and parameters.
     */
    private fun callApiManagerEndOfDay() {
        if (!Utils.isConnectedToInternet(mContext)) {
            AlertMessage.showMessage(
                mContext,
                R.string.no_internet_connection
            )
            return
        }
        showProgressBar()
        disposable = ApiClient.getClient().managersaveendofday(
            apiParameters!!.header(),
            apiParameters!!.managersaveendofday(preferenceManager?.getUserLoginData()?.terminal_id!!)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                disposable?.dispose()
                hideProgressBar()
                handleResponseCommon(response)
            }, { error ->
                disposable?.dispose()
                hideProgressBar()
                AlertMessage.showMessage(
                    mContext,
                    Utils.getErrorMessage(mContext, error)
                )
            })
    }
    /**
     * Shared by the start and end requests. On success it toasts the server message and runs a
     * plain status check, which completes the cycle of check, action, check, setUiData. On any
     * failure no refresh happens, so the buttons stay as the user set them even though the server
     * state did not change.
     */
    private fun handleResponseCommon(response: Response<CommonResponse<Any>>) {
        try {
            if (response.isSuccessful) {
                val commonResponse = response.body()
                if (commonResponse == null) {
                    AlertMessage.showMessage(
                        mContext,
                        R.string.no_response_from_server
                    )
                } else {
                    if (commonResponse.status == Constant.SUCCESS_RESPONSE_ONE) {
                        toast(commonResponse.message)
                        callApiManagerCheckStartOfDay()
                    } else {
                        AlertMessage.showMessage(
                            mContext,
                            commonResponse.message
                        )
                    }
                }
            } else {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            LogHelper.printStackTrace(e)
        }
    }
}
