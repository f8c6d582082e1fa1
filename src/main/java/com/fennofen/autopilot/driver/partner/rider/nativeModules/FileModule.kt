/*
 * Gives JavaScript three file operations: download, an existence check and a copy into internal
 * storage, backed by FileManager and FileHelper. Results come back through promises, and the two
 * slower operations run in coroutines so the bridge call returns at once.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import android.net.Uri
import app.files.FileManager
import app.helper.FileHelper
import app.log.Traces
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FileModule(private val reactContext: ReactContext) : ReactContextBaseJavaModule() {
  override fun getName() = "FileModule"

  @ReactMethod
  fun downloadFile(fileUrl:String,fileName:String, promise: Promise) {
    // Resolves with the absolute path only when a file is returned and exists on disk. A null or
    // missing file records a breadcrumb with the URL and rejects.
    CoroutineScope(Dispatchers.Main).launch {
      val file = FileManager.getFile(reactContext, fileUrl, fileName)
      if (file?.exists() == true)
        promise.resolve(file.absolutePath)
      else {
        Traces.addBreadcrumb("File Manager: File not downloaded $fileUrl")
        promise.reject(Exception("Error downloading file"))
      }
    }
  }

  @ReactMethod
  fun isFileExist(fileName:String, promise: Promise) {
    promise.resolve(FileHelper.fileExists(reactContext,fileName))
  }



  @ReactMethod
  fun saveFileToInternalStorage(uri: String, promise: Promise) {
    // Runs on the IO dispatcher. The string is parsed as a URI, and whatever FileManager returns
    // is resolved, since this method has no rejection path.
    CoroutineScope(Dispatchers.IO).launch {
      promise.resolve(
        FileManager.saveFileToInternalStorage(
          reactContext,
          Uri.parse(uri)
        )
      )
    }
  }


}
