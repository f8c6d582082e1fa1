/*
 * An object, so the pending callback lives for the whole process.
 */
package app.webview

import android.net.Uri
import android.webkit.ValueCallback

/**
 * Holds the web view's pending file-chooser callback until a picked or captured file answers it.
 * The holder of the callback clears it after one answer.
 */
object WebFileChooser {
    // The request code MainActivity reads to route a chooser result here.
    const val requestCode = 1002

    /**
     * Null when nothing is pending; a new assignment replaces any callback that has not been
     * answered.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
}
