/*
 * Uploads locally queued images in the background and removes each one from the queue once it has
 * been dealt with. doWork reads the JSON array stored under "OnlineData" and starts uploads for up
 * to three entries. It picks the trip endpoint or the driver endpoint by whether an entry has a
 * timesheet id. The uploads finish in network callbacks after doWork has already returned success.
 * On a successful response, a missing file or a thrown error, removeImageDataFromLocalStorage
 * rewrites the stored list without that entry and deletes the image file.
 */
package com.fennofen.autopilot.driver.partner.rider.serviceWorker

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.helper.FileHelper
import app.log.Traces
import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.UniformData
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import network.NetworkClient
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ImageUploadWorker(
    val context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {

        /**
         * Lives in the companion, so one lock is shared by every worker instance in the process,
         * and removals started by different runs or callbacks are serialized too.
         */
        private val storeLock = Mutex()

        /**
         * Adds a one-time request with no constraints. Each call enqueues a separate request, so
         * two calls can run two workers over the same stored list.
         */
        fun schedule(context: Context) {
            val workRequest =
                OneTimeWorkRequest.Builder(ImageUploadWorker::class.java)
                    .build()
            WorkManager.getInstance(context.applicationContext).enqueue(workRequest)
        }
    }


    private fun uploadDriverImage(data: UniformData) {
        val uploadUrl =
            BuildConfig.DRIVER_API_URL + "api/v1/driver/verify-image"

        // Sent as form fields alongside the file part. The id is the entry's timesheet id, which
        // doWork has checked is non-empty.
        val params = mapOf(
            "tag" to "DRIVER_ONLINE_IMAGE_TAG",
            "imageType" to "TSHIRT",
            "id" to data.timesheetId
        )

        try {
            NetworkClient.uploadImage(
                uploadUrl,
                "file",
                data.imagePath,
                params,
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // Other I/O failures leave the entry stored, so a later run tries it
                        // again. A missing file can never upload, so its entry is dropped.
                        if (e is FileNotFoundException) {
                            removeImageDataFromLocalStorage(data)
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            removeImageDataFromLocalStorage(data)
                        }
                        // Closed on every response, successful or not, so the connection is
                        // released. A failed status code keeps the entry for another attempt.
                        response.close()
                    }
                })
        } catch (e: Exception) {
            // An exception thrown while starting the upload drops the entry rather than keeping it
            // for a retry.
            removeImageDataFromLocalStorage(data)
            Traces.addBreadcrumb("Error upload image "+e.message)
        }
    }

    private fun uploadTripImage(data: UniformData) {
        val uploadUrl = BuildConfig.TRIP_API_URL + "api/v1/driver/trip/" + data.tripId + "/upload-image"

        try {
            // Here tag and scenario travel in the query string instead of as form fields, which is
            // why params is null.
            NetworkClient.uploadImage(
                uploadUrl + "?" +
                        "tag" + "=" + data.tag + "&" +
                        "scenario" + "=" + data.scenario,
                "file",
                data.imagePath,
                null,
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Traces.addBreadcrumb("Image upload failed: " + data.tripId + ", " + e.message)
                        if (e is FileNotFoundException) {
                            removeImageDataFromLocalStorage(data)
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            Traces.addBreadcrumb("Image uploaded: " + data.tripId)
                            removeImageDataFromLocalStorage(data)
                        }
                        response.close()
                    }
                })
        } catch (e: Exception) {
            removeImageDataFromLocalStorage(data)
            Traces.addBreadcrumb("Error upload image "+e.message)
        }
    }

    /**
     * Called from upload callbacks on network threads. It returns at once, and the removal runs
     * later under storeLock.
     */
    fun removeImageDataFromLocalStorage(data: UniformData) {
        // Runs in its own scope, not the worker's, so it can finish after doWork has returned.
        // Upload callbacks end together: one removal at a time, so none writes back an entry that
        // another has just removed.
        CoroutineScope(Dispatchers.IO).launch { storeLock.withLock {
            val appDataStore = AppDataStore(context)
            val imageDataList = withContext(Dispatchers.IO) {
                appDataStore.readData("OnlineData")?.let {
                    try {
                        Gson().fromJson(it, Array<UniformData>::class.java)
                    } catch (e: JsonSyntaxException) {
                        // Malformed JSON gives a null list, so nothing is filtered or saved back
                        // and the store is left as it was.
                        null
                    }
                }
            }
            // Drop every entry that matches the uploaded image by timesheet or trip id
            val filteredList = imageDataList?.filter {
                // A null or empty timesheet id (a trip image) and a null trip id never match, so
                // entries that share only such an id with it are kept.
                !(!data.timesheetId.isNullOrEmpty() && it.timesheetId == data.timesheetId ||
                        data.tripId != null && it.tripId == data.tripId)
            }
            // Save back to local storage
            withContext(Dispatchers.IO) {
                filteredList?.let {
                    try {
                        appDataStore.saveData(
                            "OnlineData",
                            Gson().toJson(it, List::class.java)
                        )
                    } catch (e: JsonSyntaxException) {
                        // Ignore
                    }
                }
            }
            // The file is deleted even when nothing was stored under "OnlineData". The path may be
            // a file:// URI, as the upload reads it.
            FileHelper.deleteFile(Uri.parse(data.imagePath).path ?: data.imagePath)
        } }
    }

    /**
     * Returns success as soon as the uploads are started, not when they finish, so WorkManager
     * never retries this run. Entries that fail stay stored for a later scheduled run.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        Traces.addBreadcrumb("ImageUploadWorker: doing Work")
        val appDataStore = AppDataStore(context)
        val imageDataList = withContext(Dispatchers.IO) {
            appDataStore.readData("OnlineData")?.let {
                try {
                    Gson().fromJson(it, Array<UniformData>::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
            }
        }
        Traces.addBreadcrumb("ImageUploadWorker: image count "+imageDataList?.size)
        // With five stored entries, only the first three are sent in this run, and the other two
        // stay until another run. An empty timesheet id, such as "", counts as a trip image, the
        // same as null.
        imageDataList?.take(3)?.forEach { data ->
            if (data.timesheetId.isNullOrEmpty()) {
                uploadTripImage(data)
            } else {
                uploadDriverImage(data)
            }
        }

        Result.success()
    }
}
