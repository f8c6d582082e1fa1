package network

import android.net.Uri
import java.io.File
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * Calls api's using Okhttp library
 * Handles image upload
 * **/
object NetworkClient {

    // Initialize the OkHttpClient builder
    private val client = OkHttpClient.Builder()
    /**
     * Shared media type for every JSON body sent by postJson.
     */
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    init {
        // RequestInterceptor is added first, so it wraps ResponseInterceptor: the Authorization
        // header is already set when a 401 is checked. client stays a builder and each call builds
        // from it, so every call runs both interceptors.
        client.addInterceptor(RequestInterceptor()) // Add RequestInterceptor for adding access token to requests
        client.addInterceptor(ResponseInterceptor())    // Add ResponseInterceptor for handling token refresh
    }

    /**
     * Calls api using MediaType :Json
     * :Params : Url,Data,Callback
     * The response is delivered to the callback
     * **/

    fun postJson(url: String, data: Map<String, String>, callback: Callback) {
        // The map becomes a flat JSON object of string values, e.g. mapOf("a" to "1") gives
        // {"a":"1"}.
        val jsonObject = JSONObject(data)
        val jsonBody = jsonObject.toString()
        val requestBody = RequestBody.create(jsonMediaType, jsonBody)

        // Build the request with method type
        val request = Request.Builder()
            .header("Content-Type", "application/json")  // Set headers
            .url(url) // Set the URL
            .post(requestBody) // Set the body
            .build()

        // Enqueue the asynchronous request
        client.build().newCall(request).enqueue(callback)
    }


    /**
     * Upload Image to backend api's
     * :param:url:PostUrl
     * :param:fileKeyName:Form field name of the image
     * :Param:imageUri:Path of image to upload
     * :param:data:extra form fields
     * :param:callback
     * **/
    fun uploadImage(
        url: String,
        fileKeyName: String,
        imageUri: String,
        data: Map<String, String?>?,
        callback: Callback
    ) {
        // Get the file path from the URI
        val filePath = Uri.parse(imageUri).path!!
        val sourceImageFile = File(filePath)

        // Construct the multipart request body with the image file
        val requestBody = MultipartBody.Builder().apply {
            // FORM makes the body multipart/form-data.
            setType(MultipartBody.FORM)
            // The part's filename is the file's last path segment ("b.jpg"), and it is always
            // labelled image/jpeg whatever the file holds.
            addFormDataPart(
                fileKeyName,
                sourceImageFile.name,
                sourceImageFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
            )
            // Extra fields without a value are skipped
            data?.entries?.forEach { entry -> entry.value?.let { addFormDataPart(entry.key, it) } }
        }.build()

        // Create the request with the POST method and multipart body
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // Enqueue the asynchronous request
        client.build().newCall(request).enqueue(callback)
    }
}
