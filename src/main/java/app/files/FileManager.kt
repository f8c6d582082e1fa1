/*
 * Keeps files in the app's internal files directory, fetching them over HTTP or copying them from
 * a content Uri. getFile returns a file already in filesDir, or on a miss runs downloadFile, which
 * makes an OkHttp request and passes the body to writeResponseBodyToDisk.
 * saveFileToInternalStorage reads a Uri through the content resolver, takes the target name from
 * FileHelper, and refuses names whose canonical path leaves filesDir. All stream work runs on
 * Dispatchers.IO, and download failures come back as null rather than as exceptions.
 */
package app.files

import android.content.Context
import android.net.Uri
import app.helper.FileHelper
import app.log.Traces
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

// Usage - if file already exists - return it, else download it and return it
// val file = FileManager.getFile(context,fileUrl,fileName)
// Usages to save to internal storage and get file path :
// val filePath = FileManager.getFilePath(context, fileName)
// To save a new file : FileManager.saveFileToInternalStorage(context, fileUri)
object FileManager {

    /**
     * Only the file's existence counts as a hit, so an existing file of that name is returned as
     * is and never downloaded again.
     */
    suspend fun getFile(context: Context, fileUrl: String, fileName: String): File? {
        val file = File(context.filesDir.absolutePath, fileName)
        if (file.exists()) {
            return file
        } else {
            val success = downloadFile(context, fileUrl, fileName)
            return if (success) {
                File(context.filesDir.absolutePath, fileName)
            } else {
                null
            }
        }
    }

    // Returns the path of a file in internal storage
    fun getFilePath(context: Context, fileName: String): String? {
        // The name is joined with "/" without any check, and the result is never null despite the
        // nullable type.
        return context.filesDir.absolutePath + "/" + fileName
    }

    // Copies the content behind a Uri into internal storage and returns the new file's path
    suspend fun saveFileToInternalStorage(context: Context, fileUri: Uri): String? {
        return withContext(Dispatchers.IO) {
            val contentResolver = context.contentResolver
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                inputStream = contentResolver.openInputStream(fileUri)
                // openInputStream can return null, and in that case no file is created.
                if (inputStream == null)
                {
                    Traces.addBreadcrumb("openInputStream null, fileUri - "+fileUri)
                    return@withContext null
                }
                // The !! throws when no name is found, and that exception reaches the caller
                // because this try has only a finally.
                val fileName = FileHelper.getFileName(context,fileUri)!!
                val file = File(context.filesDir, fileName)
                // For example, a name such as "../x" resolves outside filesDir and is refused
                // before any output file is opened.
                if (!isInsideDirectory(context.filesDir, file)) {
                    Traces.addBreadcrumb("invalid file name, fileUri - "+fileUri)
                    return@withContext null
                }
                outputStream = FileOutputStream(file)
                val buffer = ByteArray(1024)
                var bytesRead: Int
                // read returns -1 at end of stream, and each write copies only bytesRead bytes, so
                // a short last chunk is not padded.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
                return@withContext file.absolutePath
            } finally {
                // Runs on every exit, including both null returns and any thrown exception.
                try {
                    inputStream?.close()
                    outputStream?.close()
                } catch (e: IOException) {
                    // close failures are ignored
                }
            }
        }
    }


    private fun isInsideDirectory(dir: File, file: File): Boolean {
        // The trailing separator stops a sibling such as "files2" from matching the prefix
        // "files", and it also makes filesDir itself fail the check.
        val dirPath = dir.canonicalPath + File.separator
        return file.canonicalPath.startsWith(dirPath)
    }

    private suspend fun downloadFile(context: Context, fileUrl: String, fileName: String): Boolean {
        return withContext(Dispatchers.IO) {
            val client = OkHttpClient()
            val request = Request.Builder().url(fileUrl).build()

            try {
                val response = client.newCall(request).execute()
                // A non-success response is closed and then thrown as an IOException, which the
                // catch below turns into false.
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("Failed to download file: ${response.message}")
                }

                // A null body skips the write and falls through to false.
                response.body?.let {
                    return@withContext writeResponseBodyToDisk(context, it, fileName)
                }
                false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    private suspend fun writeResponseBodyToDisk(context: Context, body: ResponseBody, fileName: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // Writes to the same path getFile checks, and any existing file there is
                // overwritten.
                val file = File(context.filesDir, fileName)
                var inputStream: InputStream? = null
                var outputStream: FileOutputStream? = null
                try {
                    val buffer = ByteArray(4096)
                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(file)
                    var read: Int
                    while (inputStream.read(buffer).also { read = it } != -1) {
                        outputStream.write(buffer, 0, read)
                    }
                    outputStream.flush()
                    inputStream?.close()
                    outputStream?.close()
                    true
                } catch (e: Exception) {
                    inputStream?.close()
                    outputStream?.close()
                    // A partial file would pass for the whole one on the next getFile
                    file.delete()
                    false
                }
            } catch (e: Exception) {
                false
            }
        }
    }

}
