/*
 * Shows one order to a manager and moves it through its statuses. onCreate reads order_id and the
 * notification flag from the intent, and initUI wires the click listeners and fetches the order. A
 * successful response is stored in orderList and drawn by setUiData, which then sets order_status
 * and lets isFrom pick the action buttons and, at status "3", start a looping ring. Button taps
 * turn the shown label into a new status code, or open the cancel-reason or assign-driver dialog,
 * and each change the server accepts closes the activity with RESULT_OK. Once the media player
 * exists, it follows the activity lifecycle.
 */
package com.ralvaro.limerr.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvaro.limerr.AllData
import com.ralvaro.limerr.R
import com.ralvaro.limerr.adapter.AdapterDialogOrderDetailAssignDriver
import com.ralvaro.limerr.adapter.AdapterDialogOrderDetailCancelOrderReason
import com.ralvaro.limerr.adapter.AdapterOrderDetail
import com.ralvaro.limerr.api.ApiClient
import com.ralvaro.limerr.common.BaseActivity
import com.ralvaro.limerr.model.CancelOrderReason
import com.ralvaro.limerr.model.RiderList
import com.ralvaro.limerr.model.commonresponse.CommonResponse
import com.ralvaro.limerr.model.orderlist.OrderDetail
import com.ralvaro.limerr.model.orderlist.OrderList
import com.ralvaro.limerr.utils.AlertMessage
import com.ralvaro.limerr.utils.AlertMessageCallback
import com.ralvaro.limerr.utils.Constant
import com.ralvaro.limerr.utils.LogHelper
import com.ralvaro.limerr.utils.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_order_detail.*

import kotlin.math.roundToInt

import retrofit2.Response

/**
 * Acts as the single click listener for the toolbar back icon, the phone and address fields and
 * the three action buttons; onClick tells them apart by comparing view references.
 */
class OrderDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Both dialogs are rebuilt on every button tap, and each field points at the latest one. The
     * reason and rider loaders read these fields for their progress indicator, so each field must
     * be assigned before its loader runs.
     */
    lateinit var cancelOrderReasonDialog: Dialog
    lateinit var assignDriverDialog: Dialog

    /**
     * Created only by setSound, which runs only for status "3". For other statuses it stays unset,
     * which is why every lifecycle method checks isInitialized first.
     */
    lateinit var mediaPlayer: MediaPlayer

    /**
     * Read from the intent extra. When true, back from the toolbar or from the system is blocked
     * while the order is at status "3".
     */
    var isFromNotificationOrForcefully = false

    /**
     * Required intent extra; the !! makes onCreate throw if the launching intent omits it.
     */
    lateinit var order_id: String
    /**
     * Copied from orderList.order_status at the end of setUiData, and read by isFrom and by both
     * back paths.
     */
    var order_status = ""
    /**
     * Set only by a successful detail response. The click handlers, the status update and the
     * rider assign call all dereference it, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var orderList: OrderList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        updateStatusBarColor(R.color.colorMain)
        setContentView(R.layout.activity_order_detail)

        order_id = intent.getStringExtra("order_id")!!
        isFromNotificationOrForcefully = intent.getBooleanExtra("isFromNotificationOrForcefully", false)

        initUI()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the ring after the activity comes back to the foreground. On the first resume
        // the player does not exist yet, because the detail request is still pending.
        if (::mediaPlayer.isInitialized)
            mediaPlayer.start()
    }

    override fun onPause() {
        super.onPause()
        if (::mediaPlayer.isInitialized)
            // pause keeps the playback position so onResume can continue from there; the isPlaying
            // check skips the call when nothing is playing.
            if (mediaPlayer.isPlaying)
                mediaPlayer.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::mediaPlayer.isInitialized)
            // Frees the native player when the activity is destroyed; the field is not used again
            // afterwards.
            mediaPlayer.release()
    }

    override fun onBackPressed() {
        if (isFromNotificationOrForcefully) {
            // When opened from a notification or forcefully, back is ignored while the order is at
            // status "3" (awaiting accept or reject). order_status is only assigned in setUiData;
            // until the detail response arrives it is empty and back works.
            if (!order_status.equals("3")) {
                setResult(Activity.RESULT_OK)
                super.onBackPressed()
            }
        } else {
            setResult(Activity.RESULT_OK)
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // Toolbar back mirrors onBackPressed and is blocked at status "3" when the flag is set.
        // The flagged path calls super.onBackPressed directly, which skips this class's override,
        // while the normal path calls finish.
        if (v == ivLayoutToolbarStart) {
            if (isFromNotificationOrForcefully) {
                if (!order_status.equals("3")) {
                    setResult(Activity.RESULT_OK)
                    super.onBackPressed()
                }
            } else {
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else if (v == tvOrderDetailPhone) {
            // The number depends on delivery_type: "2" uses the delivery address phone, and "1"
            // and "0" use the customer's. The !! throws if that phone is null, and any other type
            // leaves phone empty, so the dialer opens with just "tel:".
            var phone = ""
            when {
                orderList.delivery_type.equals("2") -> {
                    phone = orderList.customer_address?.phone!!
                }
                orderList.delivery_type.equals("1") -> {
                    phone = orderList.customer?.phone!!
                }
                orderList.delivery_type.equals("0") -> {
                    phone = orderList.customer?.phone!!
                }
            }
            // ACTION_DIAL only fills in the dialer and does not place the call, so no call
            // permission is needed.
            startActivity(Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$phone")))
        } else if (v == tvOrderDetailAddress) {
            // Only delivery orders ("2") open a map, for example lat 12.9 and lng 77.6 give
            // "...q=loc:12.9,77.6". For pickup or in-store orders the tap does nothing.
            if (orderList.delivery_type.equals("2")) {
                val strUri = "http://maps.google.com/maps?q=loc:" + orderList.customer_address?.lat + "," + orderList.customer_address?.lng
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(strUri)))
            }
        } else if (v == btnOrderDetailAccept) {
            // The next status comes from the label isFrom put on the button, so these labels and
            // this when must stay in sync: accept sends "4", preparing sends "6" with no
            // confirmation, and complete sends "1". This local value shadows the order_status
            // field.
            val order_status = btnOrderDetailAccept.text.toString()
            when {
                order_status == getString(R.string.accept) -> {
                    AlertMessage.showMessage(mContext, getString(R.string.accept_order), getString(R.string.are_you_sure_want_to_accept_order), getString(R.string.yes), getString(R.string.no), object : AlertMessageCallback {
                        override fun onPositiveButtonClick() {
                            callApiManagerOrderStatusUpdate("4", "")
                        }
                    }, false)
                }
                order_status == getString(R.string.preparing) -> {
                    callApiManagerOrderStatusUpdate("6", "")
                }
                order_status == getString(R.string.complete) -> {
                    AlertMessage.showMessage(mContext, getString(R.string.complete_order), getString(R.string.are_you_sure_want_to_complete_order), getString(R.string.yes), getString(R.string.no), object : AlertMessageCallback {
                        override fun onPositiveButtonClick() {
                            callApiManagerOrderStatusUpdate("1", "")
                        }
                    }, false)
                }
            }
        } else if (v == btnOrderDetailCancel) {
            // Each tap builds a new dialog and reassigns the field.
            cancelOrderReasonDialog()
        } else if (v == btnOrderDetailAssignDriver) {
            assignDriverDialog()
        }
    }

    override fun initUI() {
        // Hidden until setUiData shows it. If the detail request fails or the device is offline,
        // the order content never appears.
        nsvOrderDetail.visibility = View.GONE

        cvLayoutToolbar.cardElevation = 0f
        ivLayoutToolbarStart.setImageResource(R.drawable.ic_arrow_left)

        ivLayoutToolbarStart.setOnClickListener(this)
        tvOrderDetailPhone.setOnClickListener(this)
        tvOrderDetailAddress.setOnClickListener(this)
        btnOrderDetailAccept.setOnClickListener(this)
        btnOrderDetailCancel.setOnClickListener(this)
        btnOrderDetailAssignDriver.setOnClickListener(this)

        // Called after every listener is set, so the views are wired before any data arrives.
        callApiManagerOrderDetail()
    }

    /**
     * Creates the ring from a raw resource with the music content type. MediaPlayer.create returns
     * a player that is already prepared, so start can follow at once.
     */
    private fun setSound() {
        mediaPlayer = MediaPlayer()
        mediaPlayer.release()

        mediaPlayer = MediaPlayer.create(mContext, R.raw.telephone_sound)

        val audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
        mediaPlayer.setAudioAttributes(audioAttributes)

        // Looping keeps the ring going until the activity pauses; the player is released when it
        // is destroyed.
        mediaPlayer.isLooping = true
        mediaPlayer.start()
    }

    private fun setUiData() {
        nsvOrderDetail.visibility = View.VISIBLE

        // For example, an id of 1024 shows as "#1024".
        tvLayoutToolbar.text = "#" + orderList.id

        tvOrderDetailDateTime.text = orderList.created_at

        if (orderList.order_type != null) {
            // Each entry overwrites the label, so the last entry decides. Names are compared in
            // lowercase, so "UPI" gives the online label, and a null or unknown name clears the
            // label.
            for (order_type in orderList.order_type!!) {
                if (order_type.order_type_name?.lowercase().equals("cash"))
                    tvOrderDetailPaymentMode.text = mContext.getString(R.string.cod)
                else if (order_type.order_type_name?.lowercase().equals("upi"))
                    tvOrderDetailPaymentMode.text = mContext.getString(R.string.online)
                else
                    tvOrderDetailPaymentMode.text = ""
            }
        }

        tvOrderDetailName.text = orderList.customer?.name

        // Delivery orders show the saved address as house, society, city, state - pincode. If
        // customer_address is null the run block is skipped and both fields keep their previous
        // text. Pickup ("1") and in-store ("0") show the customer phone and a fixed label instead.
        if (orderList.delivery_type.equals("2")) {
            orderList.customer_address?.run {
                tvOrderDetailPhone.text = this.phone
                tvOrderDetailAddress.text = this.house_no + ", " + this.society_name + ", " + this.city + ", " + this.state + " - " + this.pincode
            }
        } else if (orderList.delivery_type.equals("1")) {
            tvOrderDetailPhone.text = orderList.customer?.phone
            tvOrderDetailAddress.text = getString(R.string.pickup)
        } else if (orderList.delivery_type.equals("0")) {
            tvOrderDetailPhone.text = orderList.customer?.phone
            tvOrderDetailAddress.text = getString(R.string.in_store)
        }

        // A null or blank note hides the whole section rather than showing an empty row.
        if (orderList.staff_note.isNullOrBlank()) {
            llOrderDetailAdditionalInformation.visibility = View.GONE
        } else {
            llOrderDetailAdditionalInformation.visibility = View.VISIBLE
            tvOrderDetailAdditionalInformation.text = orderList.staff_note
        }

        setOrderDetailRecyclerView(orderList.order_detail)

        tvOrderDetailTotalQuantity.text = orderList.total_item_qty
        tvOrderDetailItemsTotal.text = AllData.convertToDecimal(orderList.total_price!!.toDouble())
        tvOrderDetailTax.text = AllData.convertToDecimal(orderList.total_tax!!.toDouble())

        if (orderList.delivery_type.equals("2")) {
            tvOrderDetailDeliveryFees.text = AllData.convertToDecimal(orderList.delivery_charge!!.toDouble())
            // The order amount is the item total plus the delivery charge, rounded to a whole
            // number before formatting. For example, 249.5 + 30.25 = 279.75, which becomes 280.0.
            tvOrderDetailOrderAmount.text = AllData.convertToDecimal(orderList.total_price!!.toDouble().plus(orderList.delivery_charge!!.toDouble()).roundToInt().toDouble())
        } else {
            // Non-delivery orders hide the delivery fee row and show only the rounded item total.
            llOrderDetailDeliveryFees.visibility = View.GONE
            tvOrderDetailOrderAmount.text = AllData.convertToDecimal(orderList.total_price!!.toDouble().roundToInt().toDouble())
        }

        // Assigned last, so if an earlier line throws, order_status keeps its old value and isFrom
        // is never reached.
        order_status = orderList.order_status!!
        isFrom(orderList.delivery_type)
    }

    /**
     * Maps the status to the button labels that onClick reads later: "3" gives accept/reject plus
     * the ring, "4" gives preparing/cancel, and "5" and "6" give complete/cancel. Any other status
     * leaves these views untouched here.
     */
    private fun isFrom(delivery_type: String?) {
        when (order_status) {
            "3" -> {
                llOrderDetailAcceptCancelButtons.visibility = View.VISIBLE
                btnOrderDetailAccept.text = getString(R.string.accept)
                btnOrderDetailCancel.text = getString(R.string.reject)

                setSound()
            }
            "4" -> {
                llOrderDetailAcceptCancelButtons.visibility = View.VISIBLE
                btnOrderDetailAccept.text = getString(R.string.preparing)
                btnOrderDetailCancel.text = getString(R.string.cancel)
            }
            "5" -> {
                llOrderDetailAcceptCancelButtons.visibility = View.VISIBLE
                btnOrderDetailAccept.text = getString(R.string.complete)
                btnOrderDetailCancel.text = getString(R.string.cancel)
            }
            "6" -> {
                // A rider can be assigned only at status "6" on a delivery order; the pickup and
                // in-store types hide the card.
                if (delivery_type.equals("2")) {
                    cvOrderDetailAssignDriver.visibility = View.VISIBLE
                } else if (delivery_type.equals("1")) {
                    cvOrderDetailAssignDriver.visibility = View.GONE
                } else if (delivery_type.equals("0")) {
                    cvOrderDetailAssignDriver.visibility = View.GONE
                }
                llOrderDetailAcceptCancelButtons.visibility = View.VISIBLE
                btnOrderDetailAccept.text = getString(R.string.complete)
                btnOrderDetailCancel.text = getString(R.string.cancel)
            }
        }
    }

    private fun setOrderDetailRecyclerView(orderDetailArrayList: ArrayList<OrderDetail>?) {
        // The adapter gets the list plus a callback built over the same list; the !! throws if the
        // order has no detail list.
        rvOrderDetail.layoutManager = LinearLayoutManager(mContext)
        rvOrderDetail.setHasFixedSize(true)
        rvOrderDetail.adapter = AdapterOrderDetail(mContext, orderDetailArrayList!!, OrderDetailItemClickCallback(orderDetailArrayList))
    }

    private fun cancelOrderReasonDialog() {
        // custom dialog
        cancelOrderReasonDialog = Dialog(mContext, R.style.MaterialDialogSheetDialog)

        cancelOrderReasonDialog.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_order_detail_cancel_order_reason)
            // Back presses and outside taps do not close the dialog; only the close icon, or code
            // that calls dismiss, does.
            setCancelable(false)
            setCanceledOnTouchOutside(false)

            // set the custom dialog components
            val ivDialogOrderDetailCancelOrderReason: ImageView = findViewById(R.id.ivDialogOrderDetailCancelOrderReason)
            val rvDialogOrderDetailCancelOrderReason: RecyclerView = findViewById(R.id.rvDialogOrderDetailCancelOrderReason)

            // if the close icon is clicked, close the custom dialog
            ivDialogOrderDetailCancelOrderReason.setOnClickListener {
                dismiss()
            }

            // reasons are cached in Constant after the first load
            if (Constant.cancelOrderReasonArrayList.isNullOrEmpty()) {
                // If the server returns an empty list, the cache stays empty and the next opening
                // fetches again.
                callApiCancelOrderReason(rvDialogOrderDetailCancelOrderReason)
            } else {
                setCancelOrderReasonRecyclerView(rvDialogOrderDetailCancelOrderReason, Constant.cancelOrderReasonArrayList)
            }

            // Window layout and gravity are set after setContentView so the dialog spans the full
            // width, wraps its height and sits centred.
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window!!.setGravity(Gravity.CENTER)
            show()
        }
    }

    private fun setCancelOrderReasonRecyclerView(recyclerView: RecyclerView, cancelOrderReasonArrayList: ArrayList<CancelOrderReason>?) {
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.setHasFixedSize(true)
        // The activity is passed to the item click callback. callApiManagerOrderStatusUpdate and
        // callApiOrderAssign are public, so code outside this class can call them.
        recyclerView.adapter = AdapterDialogOrderDetailCancelOrderReason(mContext, cancelOrderReasonArrayList!!, CancelOrderReasonItemClickCallback(cancelOrderReasonArrayList, this))
    }

    private fun assignDriverDialog() {
        // custom dialog
        assignDriverDialog = Dialog(mContext, R.style.MaterialDialogSheetDialog)

        assignDriverDialog.run {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_order_detail_assign_driver)
            setCancelable(false)
            setCanceledOnTouchOutside(false)

            // set the custom dialog components
            val ivDialogOrderDetailAssignDriver: ImageView = findViewById(R.id.ivDialogOrderDetailAssignDriver)
            val rvDialogOrderDetailAssignDriver: RecyclerView = findViewById(R.id.rvDialogOrderDetailAssignDriver)

            // if the close icon is clicked, close the custom dialog
            ivDialogOrderDetailAssignDriver.setOnClickListener {
                dismiss()
            }

            // Riders are fetched every time the dialog opens; unlike the cancel reasons, they are
            // not cached.
            callApiRiderList(rvDialogOrderDetailAssignDriver)

            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window!!.setGravity(Gravity.CENTER)
            show()
        }
    }

    private fun setAssignDriverRecyclerView(recyclerView: RecyclerView, riderListArrayList: ArrayList<RiderList>?) {
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = AdapterDialogOrderDetailAssignDriver(mContext, riderListArrayList!!, AssignDriverItemClickCallback(riderListArrayList, this))
    }

    /*
    * Call manager order detail api
    * */
    private fun callApiManagerOrderDetail() {
        // Connectivity is checked before any request. When offline, the user only gets a message
        // and the order content stays hidden.
        if (Utils.isConnectedToInternet(mContext)) {
            showProgressBar()
            // The request runs on the io scheduler and delivers on the main thread, so the handler
            // can touch views. Each branch disposes the stored disposable and hides the progress
            // bar before handling the result.
            disposable = ApiClient.getClient().managerorderdetail(apiParameters.header(), apiParameters.managerorderdetail(order_id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> disposable?.dispose();hideProgressBar();handleResponseManagerOrderDetail(response) }) { e -> disposable?.dispose();hideProgressBar();AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, e)) }
        } else {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
        }
    }

    /*
    * Handle manager order detail api response
    * */
    private fun handleResponseManagerOrderDetail(response: Response<CommonResponse<OrderList?>?>) {
        // There are three failure layers, each shown as a message: a non-2xx HTTP response, an
        // empty body, and a status other than SUCCESS_RESPONSE_ONE. Exceptions thrown while
        // binding are only logged.
        try {
            if (response.isSuccessful) {
                val commonResponse = response.body()
                if (commonResponse == null) {
                    AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                } else {
                    if (commonResponse.status == Constant.SUCCESS_RESPONSE_ONE) {
                        // The !! throws if a success status comes with null data; the catch logs
                        // it and setUiData never runs.
                        orderList = commonResponse.data!!
                        setUiData()
                    } else {
                        AlertMessage.showMessage(mContext, commonResponse.message)
                    }
                }
            } else {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            LogHelper.printStackTrace(e)
        }
    }

    /*
    * Call manager order status update api
    * */
    fun callApiManagerOrderStatusUpdate(order_status: String, cancel_order_reason_id: String) {
        if (Utils.isConnectedToInternet(mContext)) {
            showProgressBar()
            // The disposable field is shared by all requests, so a newer call replaces the
            // reference to an older one.
            disposable = ApiClient.getClient().managerorderstatusupdate(apiParameters.header(), apiParameters.managerorderstatusupdate(orderList.id!!, order_status, cancel_order_reason_id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> disposable?.dispose();hideProgressBar();handleResponseManagerOrderStatusUpdate(response) }) { e -> disposable?.dispose();hideProgressBar();AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, e)) }
        } else {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
        }
    }

    /*
    * Handle manager order status update api response
    * */
    private fun handleResponseManagerOrderStatusUpdate(response: Response<CommonResponse<Any?>?>) {
        try {
            if (response.isSuccessful) {
                val commonResponse = response.body()
                if (commonResponse == null) {
                    AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                } else {
                    // On success the message appears as a toast and the activity closes with
                    // RESULT_OK. On any failure it stays open so the user can try again.
                    if (commonResponse.status == Constant.SUCCESS_RESPONSE_ONE) {
                        toast(commonResponse.message)
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        AlertMessage.showMessage(mContext, commonResponse.message)
                    }
                }
            } else {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            LogHelper.printStackTrace(e)
        }
    }

    /*
    * Call cancel order reason api
    * */
    private fun callApiCancelOrderReason(recyclerView: RecyclerView) {
        if (Utils.isConnectedToInternet(mContext)) {
            // Uses the dialog's progress indicator instead of showProgressBar, keyed to the same
            // dialog instance that built the list.
            showProgressBarDialog(cancelOrderReasonDialog)
            disposable = ApiClient.getClient().cancelorderreason(apiParameters.header(), apiParameters.cancelorderreason()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> disposable?.dispose();hideProgressBarDialog(cancelOrderReasonDialog);handleResponseCancelOrderReason(response, recyclerView) }) { e -> disposable?.dispose();hideProgressBarDialog(cancelOrderReasonDialog);AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, e)) }
        } else {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
        }
    }

    /*
    * Handle cancel order reason api response
    * */
    private fun handleResponseCancelOrderReason(response: Response<CommonResponse<ArrayList<CancelOrderReason>?>?>, recyclerView: RecyclerView) {
        try {
            if (response.isSuccessful) {
                val commonResponse = response.body()
                if (commonResponse == null) {
                    AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                } else {
                    if (commonResponse.status == Constant.SUCCESS_RESPONSE_ONE) {
                        if (commonResponse.data != null) {
                            // Appends to the shared cache that cancelOrderReasonDialog checks, so
                            // later openings skip the request. Null data skips both the cache and
                            // the list.
                            Constant.cancelOrderReasonArrayList.addAll(commonResponse.data!!)
                            setCancelOrderReasonRecyclerView(recyclerView, commonResponse.data)
                        }
                    } else {
                        AlertMessage.showMessage(mContext, commonResponse.message)
                    }
                }
            } else {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            LogHelper.printStackTrace(e)
        }
    }
    
    /*
    * Call rider list api
    * */
    private fun callApiRiderList(recyclerView: RecyclerView) {
        if (Utils.isConnectedToInternet(mContext)) {
            showProgressBarDialog(assignDriverDialog)
            disposable = ApiClient.getClient().riderlist(apiParameters.header(), apiParameters.riderlist()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> disposable?.dispose();hideProgressBarDialog(assignDriverDialog);handleResponseRiderList(response, recyclerView) }) { e -> disposable?.dispose();hideProgressBarDialog(assignDriverDialog);AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, e)) }
        } else {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
        }
    }

    /*
    * Handle rider list api response
    * */
    private fun handleResponseRiderList(response: Response<CommonResponse<ArrayList<RiderList>?>?>, recyclerView: RecyclerView) {
        try {
            if (response.isSuccessful) {
                val commonResponse = response.body()
                if (commonResponse == null) {
                    AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                } else {
                    if (commonResponse.status == Constant.SUCCESS_RESPONSE_ONE) {
                        // Null data reaches setAssignDriverRecyclerView and throws at its !!, and
                        // the catch below only logs it.
                        setAssignDriverRecyclerView(recyclerView, commonResponse.data)
                    } else {
                        AlertMessage.showMessage(mContext, commonResponse.message)
                    }
                }
            } else {
                AlertMessage.showMessage(mContext, R.string.something_went_wrong)
            }
        } catch (e: Exception) {
            LogHelper.printStackTrace(e)
        }
    }

    /*
    * Call order assign api
    * */
    fun callApiOrderAssign(rider_id: String) {
        if (Utils.isConnectedToInternet(mContext)) {
            showProgressBar()
            disposable = ApiClient.getClient().orderassign(apiParameters.header(), apiParameters.orderassign(orderList.id!!, rider_id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> disposable?.dispose();hideProgressBar();handleResponseOrderAssign(response) }) { e -> disposable?.dispose(); hideProgressBar() ; AlertMessage.showMessage(mContext, Utils.getErrorMessage(mContext, e)) }
        } else {
            AlertMessage.showMessage(mContext, R.string.no_internet_connection)
        }
    }

    /*
    * Handle order assign api response
    * */
    private fun handleResponseOrderAssign(response: Response<CommonResponse<Any?>?>) {
        try {
            if (response.isSuccessful) {
                val commonResponse = response.body()
                if (commonResponse == null) {
                    AlertMessage.showMessage(mContext, R.string.no_response_from_server)
                } else {
                    // Uses the same success check as the status update: a toast, RESULT_OK and
                    // finish on success, otherwise the server's message.
                    if (commonResponse.status == Constant.SUCCESS_RESPONSE_ONE) {
                        toast(commonResponse.message)
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        AlertMessage.showMessage(mContext, commonResponse.message)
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
