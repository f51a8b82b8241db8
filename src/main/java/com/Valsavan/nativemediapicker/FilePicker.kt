/*
 * Launches a picker activity for files of the given MIME types and returns its result to caller
 * callbacks through a local broadcast. nativeMediaPicker puts the options, including the image
 * size limit from setImageMaxSize, into the intent. It then starts the activity for a result and
 * registers a receiver for ACTION_FILE_PICKER_RESULT. On receipt, the receiver copies the error
 * lists into shared companion state and may show a toast when the selection exceeded the maximum.
 * It then passes the paths to the success callback and each non-NONE error to the error callback.
 * Both setters must run before nativeMediaPicker for their values to take effect.
 */
package com.valsavan.nativemediapicker

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class FilePicker {
    companion object {
        const val ACTION_FILE_PICKER_RESULT =
            "VALSAVAN_NATIVE_MEDIA.FILE_PICKER_RESULT"

        const val EXTRA_MIME_TYPE = "VALSAVAN_NATIVE_MEDIA_MIME_TYPE"
        const val EXTRA_MULTIPLE_FILES = "VALSAVAN_NATIVE_MEDIA_MULTIPLE_FILES"
        const val EXTRA_ERROR_CODE = "VALSAVAN_NATIVE_MEDIA_ERROR_CODE"
        const val EXTRA_ERROR_MESSAGE = "VALSAVAN_NATIVE_MEDIA_ERROR_MESSAGE"
        const val EXTRA_MAX_FILE_SELECTION = "VALSAVAN_NATIVE_MEDIA_MAX_FILE_SELECTION"
        const val EXTRA_FILE_PATH = "VALSAVAN_NATIVE_MEDIA_FILE_PATH"
        const val EXTRA_MAX_SIZE = "VALSAVAN_NATIVE_MEDIA_MAX_SIZE"

        const val REQUEST_CODE = 1

        /**
         * Format string that takes the maximum selection count as its argument; while it is blank,
         * no toast is shown.
         */
        private var _warningToastLocalizedText: String = ""

        /**
         * Sent as EXTRA_MAX_SIZE on every launch; it stays -1 until setImageMaxSize is called.
         */
        private var _maxSizeImage: Int = -1

        /**
         * Parallel lists in which index i of _errorCodes pairs with index i of _errorMessages;
         * they are shared by all launches and replaced on every result.
         */
        private val _errorCodes = ArrayList<Int>()
        private val _errorMessages = ArrayList<String>()

        @JvmStatic
        fun setWarningToastTextMaximumSelection(warningToastText: String) {
            this._warningToastLocalizedText = warningToastText
        }

        @JvmStatic
        fun setImageMaxSize(maxSize: Int) {
            this._maxSizeImage = maxSize
        }

        @JvmStatic
        fun nativeMediaPicker(
            context: Context,
            mimeType: Array<String>,
            multipleFiles: Boolean,
            maxFileSelection: Int,
            callbackSuccess: ((Array<String>) -> Unit)?,
            callbackError: ((Int, String) -> Unit)?
        ) {
            val intent = Intent(context, FilePickerActivity::class.java)

            intent.putExtra(EXTRA_MIME_TYPE, mimeType)
            intent.putExtra(EXTRA_MULTIPLE_FILES, multipleFiles)
            intent.putExtra(EXTRA_MAX_FILE_SELECTION, maxFileSelection)
            intent.putExtra(EXTRA_MAX_SIZE, _maxSizeImage)

            // If context is not an Activity, no picker is started, but the receiver below is still
            // registered.
            val activity = context as? Activity
            activity?.startActivityForResult(intent, REQUEST_CODE)

            // One-shot receiver for the picker result; unregisters itself on delivery.
            val localResultReceiver = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context, intent: Intent) {
                    LocalBroadcastManager.getInstance(ctx).unregisterReceiver(this)

                    FilePicker.retrievesErrorsFromIntent(intent)
                    // Uses the launching context captured from nativeMediaPicker, not the
                    // receiver's ctx, to show the toast.
                    FilePicker.showErrorToastIfNecessary(context, maxFileSelection)

                    val filePaths = intent.getStringArrayListExtra(
                        EXTRA_FILE_PATH
                    )

                    // A null or empty path list skips the success callback, so a result carrying
                    // only errors reaches only callbackError.
                    if (filePaths != null && filePaths.isNotEmpty()) {
                        callbackSuccess?.invoke(filePaths.toTypedArray())
                    }

                    // Reads the message at the same index as each code; every code is logged,
                    // including NONE, but only non-NONE codes reach callbackError.
                    for(i in 0 until _errorCodes.count()){
                        val errorCode = _errorCodes[i]
                        val errorMessage = _errorMessages[i]

                        Log.e("FilePicker", "$errorCode: $errorMessage")

                        if(errorCode != FilePickerError.NONE.code){
                            callbackError?.invoke(errorCode, errorMessage)
                        }
                    }
                }
            }
            LocalBroadcastManager.getInstance(context).registerReceiver(
                localResultReceiver, IntentFilter(ACTION_FILE_PICKER_RESULT)
            )
        }

        @JvmStatic
        private fun retrievesErrorsFromIntent(intent: Intent) {
            val errorCodes =
                intent.getIntegerArrayListExtra(EXTRA_ERROR_CODE)
            val errorMessage =
                intent.getStringArrayListExtra(EXTRA_ERROR_MESSAGE)

            // Clearing before addAll drops the previous result's errors; a missing extra leaves
            // the list empty.
            _errorCodes.clear()
            if (errorCodes != null) {
                _errorCodes.addAll(errorCodes)
            }

            _errorMessages.clear()
            if (errorMessage != null) {
                _errorMessages.addAll(errorMessage)
            }
        }

        @JvmStatic
        private fun showErrorToastIfNecessary(context: Context, maxFileSelection: Int) {
            // Needs both a MORE_FILES_THAN_MAX code and non-blank text; for example, text "Max %d
            // files" with maxFileSelection 5 shows "Max 5 files".
            if (_errorCodes.contains(FilePickerError.MORE_FILES_THAN_MAX.code)) {
                if (_warningToastLocalizedText.isNotBlank()) {
                    val formattedWarningText =
                        String.format(_warningToastLocalizedText, maxFileSelection)
                    Log.e(
                        "FilePicker",
                        "You cannot select this amount of files: $formattedWarningText"
                    )
                    Toast.makeText(context, formattedWarningText, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }
}
