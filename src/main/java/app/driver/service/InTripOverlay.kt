/*
 * Watches the driver's trip records and shows a full-screen overlay card, with a sound and an
 * automatic dismiss, when a new pick request arrives. init reads the driver id on the IO
 * dispatcher, and observeTrip subscribes to trip changes for that id. On each change the last
 * summon decides the result: INITIATED shows the card and IN_PROGRESS hides it. Tapping proceed
 * posts an acknowledgement and hides the card. close stops the subscription. cardView, hideTimer
 * and the observeOnRead flag are shared across these paths.
 */
package app.driver.service

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.R
import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Summon
import com.facebook.react.bridge.UiThreadUtil
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import app.realm.RealmDB
import app.files.SoundPlayer
import java.io.IOException

class InTripOverlay(appContext: Context) {

  private val context: Context = appContext
  /**
   * Handle from observeDriverTrips; close cancels it and clears it.
   */
  private var tripJob: Job? = null
  private var driverId: String? = null
  /**
   * With a 1000 ms tick, the card hides itself 30 s after it is shown unless it was hidden
   * earlier. The ticks do nothing.
   */
  private val timeoutMillis: Long = 30000
  private val tickMillis: Long = 1000
  private var hideTimer: CountDownTimer? = null
  /**
   * Holds the card that was inflated last. hideCard may run when this view is not attached, and
   * that removal error is caught.
   */
  private var cardView: View? = null
  // Set when observeTrip came before the id was read, so the read starts it.
  private var observeOnRead = false

  init {
    // The id is read asynchronously. If observeTrip runs before this finishes, it sees null,
    // calls close, and observes once the read is done.
    CoroutineScope(Dispatchers.Main).launch {
      val dataStore = AppDataStore(context)
      driverId  = withContext(Dispatchers.IO) { ReadDriverIdCoroutine(dataStore, "DriverId").invoke() }
      if (observeOnRead) observeTrip()
    }
  }

  private fun postSummonProceed(tripId: String) {
    // The placeholder is replaced by the id. For example, tripId "abc" gives
    // ".../subscription/abc/summon-proceed", posted with an empty body.
    NetworkClient.postJson(
      BuildConfig.API_BASE_URL + "api/v1/driver/subscription/{{tripId}}/summon-proceed".replace("{{tripId}}", tripId),
      emptyMap(),
      object : Callback {
        override fun onFailure(call: Call, e: IOException) {
          // Each toast in these callbacks is posted to the UI thread.
          UiThreadUtil.runOnUiThread {
            Toast.makeText(context, "Trip request acknowledge failed", Toast.LENGTH_SHORT).show()
          }
        }

        override fun onResponse(call: Call, response: Response) {
          // Any status of 400 or above counts as a failure, so 3xx responses take the success
          // branch.
          if (response.code >= 400) {
            UiThreadUtil.runOnUiThread {
              Toast.makeText(context, "Pick request acknowledge failed", Toast.LENGTH_SHORT).show()
            }
          } else {
            // Requires the context to be the MainApplication instance; otherwise the cast throws.
            val app = context as MainApplication

            // Bring the app to the front when it is not already in the foreground
            if (app.foregroundState.value == false) {
              val intent = Intent(context, MainActivity::class.java)
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
              intent.action = Intent.ACTION_MAIN
              intent.addCategory(Intent.CATEGORY_LAUNCHER)
              context.startActivity(intent)
            }

            UiThreadUtil.runOnUiThread {
              Toast.makeText(context, "Pick request acknowledged", Toast.LENGTH_SHORT).show()
            }
          }
          // The response is closed on both branches to release it.
          response.close()
        }
      }
    )
  }

  @SuppressLint("SetTextI18n")
  private fun bindSummonToUi(tripId: String, summon: Summon) {
    // The views are set on the main thread. cardView is read when this runs, so the current card
    // is the one that gets bound.
    CoroutineScope(Dispatchers.Main).launch {
      cardView?.findViewById<TextView>(R.id.pickup_heading)?.text = summon.pickupDetail?.heading
      cardView?.findViewById<TextView>(R.id.pickup_subheading)?.text = summon.pickupDetail?.subHeading
      // The card is removed right away, without waiting for the acknowledgement response.
      cardView?.findViewById<LinearLayout>(R.id.proceed_btn)?.setOnClickListener {
        postSummonProceed(tripId)
        hideCard()
      }
    }
  }

  private fun createCardLayoutParams(): ViewGroup.LayoutParams {
    val params = WindowManager.LayoutParams(
      WindowManager.LayoutParams.MATCH_PARENT,
      WindowManager.LayoutParams.MATCH_PARENT,
      WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
      PixelFormat.TRANSLUCENT
    )

    params.gravity = Gravity.CENTER
    params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    return params
  }

  private fun startTimer() {
    // Each call replaces hideTimer. A timer from an earlier card is cancelled by hideCard.
    hideTimer = object : CountDownTimer(timeoutMillis, tickMillis) {
      override fun onTick(millisUntilFinished: Long) {}

      override fun onFinish() {
        hideCard()
      }
    }.start()
  }

  private fun cancelTimer() {
    hideTimer?.cancel()
    hideTimer = null
  }

  /**
   * Removal errors are ignored, and finally always stops the sound and the timer, so the timer,
   * the button, the observer and close can each call this repeatedly.
   */
  fun hideCard() {
    try {
      val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
      windowManager.removeView(cardView)
    } catch (e: Exception) {
    } finally {
      SoundPlayer.stopSound()
      cancelTimer()
    }
  }

  fun showCard(tripId: String, pickRequest: Summon) {
    CoroutineScope(Dispatchers.Main).launch {
      val dataStore = AppDataStore(context)
      // Refreshes the driverId field from the store.
      driverId  = withContext(Dispatchers.IO) { ReadDriverIdForCardCoroutine(dataStore, "DriverId").invoke() }

      try {
        // The earlier card is removed first, so a repeated INITIATED update replaces the card
        // instead of stacking a second one.
        if (cardView != null) {
          hideCard()
        }

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        cardView = inflater.inflate(R.layout.pick_request, null)
        bindSummonToUi(tripId, pickRequest)

        // Sound and timer start before addView. If addView throws, the catch's hideCard stops
        // them.
        SoundPlayer.playSound(context)
        startTimer()

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.addView(cardView, createCardLayoutParams())
      } catch (e: Exception) {
        // No card to show, so the sound and timer stop with it
        hideCard()
      }
    }
  }

  fun observeTrip() {
    // With no id yet, close runs and the flag is set, so the read in init calls observeTrip once
    // the id arrives.
    driverId?.let {
      tripJob = RealmDB.observeDriverTrips(it) { dbObject ->
        val isLoaded = RealmDB.isFieldLoaded("summons", dbObject)

        // Only changes where the summons field is loaded are handled.
        if (isLoaded) {
          val trip = RealmDB.copyFromRealm(dbObject)
          val summons = trip?.summons

          if (trip != null && summons?.isNotEmpty() == true) {
            // The last summon is treated as active. For example, [COMPLETED, INITIATED] shows a
            // card for the second one.
            val activeSummon = summons.lastOrNull()

            activeSummon?.let { summon ->
              if (summon.status.equals("INITIATED", ignoreCase = false)) {
                showCard(trip._id, summon)
              } else if (summon.status.equals("IN_PROGRESS", ignoreCase = false)) {
                hideCard()
              }
            }
          }
        }
      }
    } ?: close().also { observeOnRead = true }
  }

  fun close() {
    // Clearing the flag stops a pending id read from starting observation after close.
    observeOnRead = false
    hideCard()
    tripJob?.cancel()
    tripJob = null
  }
}
