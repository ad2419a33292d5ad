/*
 * Click listeners and a request for the ticket detail screen. The two location listeners open the
 * stop map for the ticket's departure or arrival stop. The ticket button calls refreshTicket on
 * ShuttleDetailActivity. ShowTicketRunnable fetches the ticket by id and shows its order number,
 * passenger count, stops and booking time in an OK dialog, or a toast when the request fails with
 * a JSON failure.
 */
package com.prisania.easiway.android.Views

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.prisania.easiway.android.CommonAPI.UIs.BaseActivity
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler
import com.prisania.easiway.android.CommonAPI.network.ApiClient
import com.prisania.easiway.android.Models.ShuttleStopModel
import com.prisania.easiway.android.Models.ShuttleTicketModel
import com.prisania.easiway.android.R
import com.prisania.easiwaycommon.util.ApiConstants.ApiKeys
import com.prisania.easiwaycommon.util.format
import org.apache.http.Header
import org.json.JSONObject

/** Shows a ticket's stop on the map, to look at: its button reads OK and closes the map. */
private fun showStopOnMap(activity: BaseActivity, stop: ShuttleStopModel?) {
    // A ticket without this stop opens nothing.
    stop ?: return
    val intent = Intent(activity.context, ShuttleReservationStopMapActivity::class.java)
    // The stop itself goes in the extra, so ShuttleStopModel must be Serializable or Parcelable
    // for putExtra to accept it.
    intent.putExtra(ApiKeys.stopKey(), stop)
    intent.putExtra(ApiKeys.selectModeKey(), true)
    activity.startActivity(intent)
}

class FromLocationClickListener(private val activity: BaseActivity, private val ticket: ShuttleTicketModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        showStopOnMap(activity, ticket.fromLocation)
    }
}

class ToLocationClickListener(private val activity: BaseActivity, private val ticket: ShuttleTicketModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        showStopOnMap(activity, ticket.toLocation)
    }
}

/** The ticket button shows the ticket as the server has it now. */
class TicketClickListener(private val activity: ShuttleDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.refreshTicket(activity)
    }
}

/** Loads the ticket by its id and shows it in a popup, as it is shown at the booth. */
class ShowTicketRunnable(private val activity: ShuttleDetailActivity, private val context: Context, private val ticket: ShuttleTicketModel) : Runnable {
    override fun run() {
        // The URL is the tickets path plus "/" and the id; for id 42 it ends in "/42". No query
        // parameters are sent.
        ApiClient.getInstance().get(context, "${ApiKeys.shuttleTicketsPath()}/${ticket.id}", RequestParams(), object : JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject) {
                val loaded = Gson().fromJson(response.toString(), ShuttleTicketModel::class.java)
                // Each missing text field becomes "", so the format string always gets all five
                // arguments; count is passed as it is.
                val message = activity.getString(R.string.shuttle_ticket_show, loaded.provider_order_number ?: "", loaded.count,
                        loaded.fromLocation?.preferredName ?: "", loaded.toLocation?.preferredName ?: "", loaded.booked_at?.format(ApiKeys.dateFormat) ?: "")
                // The dialog is built with the freshly loaded values, not with the ticket this
                // runnable was given.
                activity.showAlertDialog(context, AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.TITLE_OK,
                        activity.getString(R.string.shuttle_ticket), message, activity.getString(R.string.common_btn_ok), true))
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                // Only this failure overload is overridden, so a failure that arrives as a plain
                // string body shows no toast.
                Toast.makeText(context, R.string.shuttle_ticket_error, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
