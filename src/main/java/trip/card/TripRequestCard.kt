/*
 * Shows a full-screen overlay card offering one trip to the driver and reports the driver's accept
 * or reject choice to the backend, along with the device location. showCard reads the stored
 * driver id, inflates and fills the card, plays a sound, adds the card to the window manager and
 * starts a 30-second countdown. A swipe accepts and a tap on the reject button rejects; both first
 * tear the card down through dismissCard, then fetch a location and post it. TripActionCallback
 * runs the success action only for HTTP statuses below 400 and otherwise shows a failure toast.
 * When the countdown ends, the card is dismissed with no request sent.
 */
package trip.card

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.location.Location
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.R
import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.fennofen.autopilot.driver.partner.rider.component.SwipeButton
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.DriverConfig
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.facebook.react.bridge.UiThreadUtil
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import app.files.SoundPlayer
import app.helper.DateUtils
import app.log.Traces
import app.location.LocationClient
import app.realm.RealmDB
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.math.roundToInt

/**
 * One instance handles one trip offer and is its own listener for both buttons, so the card, the
 * timer and the driver id live here between showCard and dismissCard.
 */
class TripRequestCard(
    private val context: Context,
    private val trip: Trip
) :
    OnClickListener, SwipeButton.OnSwipeListener {
    /**
     * Both the total response window and the divisor that turns the time left into a progress
     * percentage.
     */
    private val timeoutMillis = 30000L
    private val tickMillis = 1000L

    /**
     * Stays null until showCard inflates the layout, so every view lookup goes through a safe
     * call.
     */
    private var cardView: View? = null
    /**
     * Kept so cancelCountdown can stop the countdown early; it is nulled on finish so a later
     * cancel finds nothing to stop.
     */
    private var timer: CountDownTimer? = null
    private var timerBar: ProgressBar? = null
    private var driverId: String? = null

    /**
     * Launches its own coroutine and returns at once, so showCard adds the window and starts the
     * countdown before DriverConfig is read. timerBar and the button listeners are set only once
     * that coroutine resumes, so any ticks before then leave the bar unchanged.
     */
    @SuppressLint("SetTextI18n")
    private fun bindValueToUI() {
        CoroutineScope(Dispatchers.Main).launch {
            var driverConfig = withContext(Dispatchers.IO) {
                val gson = Gson()
                AppDataStore(context).readData("DriverConfig")
                    ?.let {
                        try {
                            gson.fromJson(it, DriverConfig::class.java)
                        } catch (e: JsonSyntaxException) {
                            // A stored value that is not JSON holds no config
                            null
                        }
                    }
            }

            cardView?.findViewById<TextView>(R.id.earning)?.text =
                "₹" + trip.estimatedDriverEarnings
            // DriverConfig maps trip codes to display labels; with no stored config or no matching
            // key, the text becomes null.
            cardView?.findViewById<TextView>(R.id.journey_mode)?.text =
                driverConfig?.journeyModes?.get(trip.journeyMode)
            cardView?.findViewById<TextView>(R.id.trip_type)?.text =
                driverConfig?.tripTypes?.get(trip.tripType)

            // Substring match on both codes. A round trip within the city shows only the pickup,
            // in its own layout, and hides the two-stop itinerary.
            if (trip.journeyMode.contains("ROUND_TRIP") && trip.tripType.contains("IN_CITY")) {
                cardView?.findViewById<LinearLayout>(R.id.round_in_city)?.visibility = View.VISIBLE
                cardView?.findViewById<LinearLayout>(R.id.itinerary)?.visibility = View.GONE
                cardView?.findViewById<TextView>(R.id.round_in_city_pickup_heading)?.text = trip.sourceDetails?.heading
                cardView?.findViewById<TextView>(R.id.round_in_city_pickup_subheading)?.text = trip.sourceDetails?.subHeading
            } else {
                // Every other combination shows both the pickup and the drop rows.
                cardView?.findViewById<LinearLayout>(R.id.itinerary)?.visibility = View.VISIBLE
                cardView?.findViewById<LinearLayout>(R.id.round_in_city)?.visibility = View.GONE
                cardView?.findViewById<TextView>(R.id.pickup_heading)?.text =
                    trip.sourceDetails?.heading
                cardView?.findViewById<TextView>(R.id.pickup_subheading)?.text =
                    trip.sourceDetails?.subHeading
                cardView?.findViewById<TextView>(R.id.drop_heading)?.text =
                    trip.destinationDetails?.heading
                cardView?.findViewById<TextView>(R.id.drop_subheading)?.text =
                    trip.destinationDetails?.subHeading
            }
            cardView?.findViewById<TextView>(R.id.vehicle_type)?.text =
                driverConfig?.carTypes?.get(trip.vehicleDetails?.carType)
            cardView?.findViewById<TextView>(R.id.transmission_type)?.text =
                driverConfig?.transmissionTypes?.get(trip.vehicleDetails?.transmissionType)

            cardView?.findViewById<TextView>(R.id.duration)?.text =
                DateUtils.formatDuration(trip.tripDuration, trip.durationUnit)

            timerBar = cardView?.findViewById(R.id.timer)
            val rejectButton = cardView?.findViewById<LinearLayout>(R.id.reject_btn)
            // A qualified this is needed because inside the launch block a plain this would be the
            // CoroutineScope.
            rejectButton?.setOnClickListener(this@TripRequestCard)
            val acceptButton = cardView?.findViewById<SwipeButton>(R.id.accept_trip)
            acceptButton?.setOnSwipeListener(this@TripRequestCard)
        }

    }
    

    /**
     * OkHttp calls these methods on a background thread, so each toast is posted to the UI thread.
     * callback is the success action that the caller supplies.
     */
    private class TripActionCallback(
        private var card: TripRequestCard,
        private var callback: () -> Unit
    ) :
        Callback {

        override fun onFailure(call: Call, e: IOException) {
            Traces.addBreadcrumb("Driver Service-Action failed")
            UiThreadUtil.runOnUiThread {
                Toast.makeText(
                    card.context,
                    "Trip request acknowledge failed",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // For example, 404 or 500 gives the failure toast, while 200 runs callback; callback
            // runs on the network thread, which is why the success actions post their own toasts.
            if (response.code >= 400) {
                UiThreadUtil.runOnUiThread {
                    Toast.makeText(
                        card.context,
                        "Trip request acknowledge failed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                callback()
            }
            // Releases the response's connection after either branch.
            response.close()
        }
    }

    /**
     * The request starts only once LocationClient delivers a location, which may be null.
     */
    private fun postWithLocation(url: String, callback: () -> Unit) {
        LocationClient(context).getLocation { location ->
            sendWithLocation(url, this, callback, location)
        }
    }

    private fun sendWithLocation(
        url: String,
        card: TripRequestCard,
        callback: () -> Unit,
        location: Location?
    ) {
        // Kotlin's toString on a null receiver yields the text "null", so a null location sends
        // lat and lng as "null" rather than leaving them out.
        val map = mapOf(
            "lat" to location?.latitude.toString(),
            "lng" to location?.longitude.toString()

        )

        // The relative path is appended to the base URL from BuildConfig, for example the base
        // followed by api/v1/driver/trip/<id>/accept.
        NetworkClient.postJson(
            BuildConfig.TRIP_CARD_API_URL + url,
            map, TripActionCallback(card, callback)
        )
    }


    // Full-screen overlay drawn above other apps
    private fun createLayoutParams(): ViewGroup.LayoutParams {
        // Not focusable, so key events such as Back go to the window underneath; the translucent
        // format lets transparent parts of the card show what is behind it.
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        layoutParams.gravity = Gravity.CENTER
        // Keeps the card in portrait while it is shown.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        return layoutParams
    }

    private fun startCountdown() {
        // Progress falls from about 100 toward 0 over the 30 seconds, one step per second.
        timer = object : CountDownTimer(timeoutMillis, tickMillis) {
            override fun onTick(millisUntilFinished: Long) {
                // Progress is percent of time left, e.g. 15000 ms left gives 50.
                timerBar?.progress = (millisUntilFinished / timeoutMillis.toDouble() * 100).roundToInt()
            }

            override fun onFinish() {
                // Cleared before dismissCard, so the cancelCountdown it triggers is a no-op.
                timer = null
                Traces.addBreadcrumb("Driver Service-acceptance Timer finish")
                dismissCard()
            }
        }.start()
    }

    /**
     * A second call sees null and does nothing, so several teardown paths can call it.
     */
    private fun cancelCountdown() {
        timer?.cancel()
        timer = null
    }

    fun showCard() {
        CoroutineScope(Dispatchers.Main).launch {
            // The id is stored as JSON, so a stored value "\"abc\"" yields abc; a non-JSON value
            // is used as it stands.
            driverId = withContext(Dispatchers.IO) {
                val gson = Gson()
                AppDataStore(context).readData("DriverId")
                    ?.let {
                        try {
                            gson.fromJson(it, String::class.java)
                        } catch (e: JsonSyntaxException) {
                            // Falls back to the raw stored value
                            it
                        }
                    }
            }
            try {
                // Any exception from inflating through the database update lands in the catch
                // block, which marks both spans failed and tears down whatever was set up.
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                cardView = inflater.inflate(R.layout.new_trip_card, null)
                bindValueToUI()
                SoundPlayer.playSound(context)
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // Added only after the view is bound and the sound has started, so the card
                // appears with its alert.
                windowManager.addView(cardView, createLayoutParams())
                startCountdown()

                // Spans are closed as successful only after the card is on screen.
                Traces.stopSpan("create trip card", "OD Trip BG")
                Traces.stopSpanWithAttributes("OD Trip BG")
                // Records this driver against the trip in the local Realm database.
                RealmDB.updateTripDriver(trip._id, driverId!!)
                Traces.addBreadcrumb("Driver Service- Trip card shown")
            } catch (e: Exception) {
                Traces.failSpan("create trip card")
                Traces.failSpan("OD Trip BG")
                Traces.addBreadcrumb("Error Show Trip card ${e.localizedMessage}")
                dismissCard()
            }
        }

    }

    /**
     * Reached from the timer, both buttons and the showCard failure path, so it may run when the
     * card was never added or was already removed; removeView then throws and the error is only
     * logged. The sound and timer are stopped in every case.
     */
    fun dismissCard() {
        try {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.removeView(cardView)
        } catch (e: Exception) {
            Traces.addBreadcrumb("removeTripCard- ${e.localizedMessage}")
        } finally {
            SoundPlayer.stopSound()
            cancelCountdown()
        }
    }

    override fun onClick(v: View) {
        // Dismissing first clears the card and stops the timer at once, so the countdown cannot
        // also fire while the request is in flight.
        dismissCard()
        // The placeholder is replaced by the trip id to build the reject path.
        postWithLocation("api/v1/driver/trip/{{tripID}}/reject".replace("{{tripID}}", trip._id)) {
            Traces.addBreadcrumb("Driver Service-rejected")
            UiThreadUtil.runOnUiThread {
                Toast.makeText(
                    context,
                    "Trip rejected",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Logs the tap itself; the rejected breadcrumb inside the lambda appears only if the
        // server answers below 400.
        Traces.addBreadcrumb("Driver Service- reject Action")
    }

    override fun onSwipe() {
        dismissCard()
        postWithLocation("api/v1/driver/trip/{{tripID}}/accept".replace("{{tripID}}", trip._id)) {
            Traces.addBreadcrumb("Driver Service-accepted")
            val mainApp = context as MainApplication
            // Compared with false, so a null foreground state does not launch the activity.
            if (mainApp.foregroundState.value == false) {
                val intent = Intent(context, MainActivity::class.java)
                // A new task is needed to start an activity from a non-activity context;
                // CLEAR_TASK replaces any existing task of the app.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                context.startActivity(intent)
            }
            UiThreadUtil.runOnUiThread {
                Toast.makeText(
                    context,
                    "Trip accepted",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        Traces.addBreadcrumb("Driver Service- accept Action")

    }
}
