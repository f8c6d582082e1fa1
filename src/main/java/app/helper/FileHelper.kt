/*
 * Copies an image from a content Uri into the app's cache directory as a JPEG at quality 70,
 * optionally turned upright by its EXIF orientation, and hands the new file's Uri to a callback.
 * generateCompressImage builds the output path from the source's display name through
 * queryDisplayName and resolveInDir, then reads the source twice: once for the EXIF rotation and
 * once to decode the bitmap. The other helpers resolve display names, build unique file names,
 * check and delete files, and report sizes in whole kilobytes.
 */
package app.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log

import app.log.Traces

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FileHelper {

    /**
     * Runs on the IO dispatcher, and the callback is invoked on that thread. Any failure, such as
     * an input that is no image, leads to callback(null).
     */
    @JvmStatic
    fun generateCompressImage(
        context: Context,
        inputUri: Uri,
        applyExifRotation: Boolean,
        callback: (Uri?) -> Unit
    ) {

        // Each call gets its own scope, and the finally block cancels it once the callback has
        // run.
        val myScope = CoroutineScope(Dispatchers.IO)
        myScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // The output keeps the source's display name inside cacheDir, so a null or
                    // unusable name throws here and ends in callback(null).
                    val outputFile = context.cacheDir.let { cacheDir ->
                        resolveInDir(cacheDir, queryDisplayName(context, inputUri)!!)
                    }

                    // This logs the size before writing, so it shows 0 unless a file with the same
                    // name is left from an earlier call.
                    Log.d("FileSize", getFileSizeKb(outputFile).toString())
                    // Orientation is read from the source, which may live outside the cache.
                    val rotation = if (applyExifRotation) context.contentResolver.openInputStream(inputUri)?.use { readExifRotation(it) } else null
                    // A second stream is opened because reading the EXIF data consumed the first
                    // one.
                    var bitmap = context.contentResolver.openInputStream(inputUri).use { BitmapFactory.decodeStream(it) }

                    if (rotation != null) {
                        bitmap = applyRotation(bitmap, rotation)
                    }

                    // Create a FileOutputStream to write the compressed image to the output file
                    val fos: FileOutputStream = FileOutputStream(outputFile)

                    // Compress the image using the specified format and quality
                    fos.use {
                        // FileOutputStream truncates an existing file, so a repeated display name
                        // replaces the earlier output.
                        bitmap.compress(
                            Bitmap.CompressFormat.JPEG,
                            70,
                            fos
                        )
                    }
                    Log.d("FileSize", getFileSizeKb(outputFile).toString())
                    // The callback receives a file-scheme Uri that points into the cache
                    // directory.
                    val uri = Uri.fromFile(outputFile)
                    callback(uri)
                } catch (e: Exception) {
                    Traces.logError("Image compress error", mapOf("error" to e.message.toString()))
                    callback(null)
                } finally {
                    myScope.cancel()
                }

            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks, and the check includes the trailing separator, so
     * with dir /data/cache the name "a.jpg" gives /data/cache/a.jpg while "../x.jpg" and a sibling
     * such as /data/cache2 are rejected.
     */
    private fun resolveInDir(dir: File, name: String): File {
        val baseDir = dir.canonicalFile
        val file = File(baseDir, name).canonicalFile
        if (!file.path.startsWith(baseDir.path + File.separator)) {
            throw IOException("Invalid file name: $name")
        }
        return file
    }

    /**
     * Returns null only for a null Uri; if there is no row or no display-name column, it returns
     * the empty initial value.
     */
    private fun queryDisplayName(context: Context, uri: Uri?) : String? {
        if (uri == null) return null
        var fileName: String? = ""
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (columnIndex != -1) {
                    fileName = cursor.getString(columnIndex)
                }
            }
        }
        return fileName
    }

    @JvmStatic
    fun getFileName(context: Context, uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                val nameIndex = if (it.moveToFirst()) it.getColumnIndex(OpenableColumns.DISPLAY_NAME) else -1

                if (nameIndex >= 0) {
                    result = it.getString(nameIndex)
                }
            }
        }

        // If the display name is not found, fallback to the last path segment
        return result ?: uri.lastPathSegment
    }

    /**
     * Only the three pure rotations map to degrees; normal, undefined and mirrored orientations
     * return null, so no rotation is applied.
     */
    private fun readExifRotation(source: InputStream): Float? {
        return try {
            val exif = ExifInterface(source)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> null
            }
        }catch (e: IOException){
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun fileExists(context: Context, fileName: String): Boolean {
        // This resolves against filesDir, not the cache directory that generateCompressImage
        // writes to.
        val file = File(context.filesDir.absolutePath, fileName)
        return file.exists()
    }

    private fun applyRotation(bitmap: Bitmap, rotationDegrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(rotationDegrees)
        // The result is a new bitmap with swapped dimensions for 90 or 270 degrees, so 4000x3000
        // becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
    fun generateFileName(baseName: String, extension: String): String {
        // For a 13-digit millisecond count this keeps the last 5 digits, and the UUID adds 8 hex
        // characters, giving names such as "photo_12345_1a2b3c4d.jpg".
        val timeStamp = System.currentTimeMillis().toString().substring(8)
        val uuid = UUID.randomUUID().toString().substring(0, 8)
        return "${baseName}_$timeStamp" + "_$uuid.$extension"
    }

    fun getFileSizeKb(file: File): Double {
        val fileSizeBytes = file.length()
        // Integer division truncates before conversion: 1500 bytes gives 1.0 and 1023 bytes gives
        // 0.0.
        val fileSizeKb = fileSizeBytes / 1024
        return fileSizeKb.toDouble()
    }

    fun deleteFile(imagePath: String): Boolean {
        val file = File(imagePath)
        // Returns false both when the file is missing and when deletion fails.
        return if (file.exists()) {
            file.delete()
        } else {
            false
        }
    }

}
