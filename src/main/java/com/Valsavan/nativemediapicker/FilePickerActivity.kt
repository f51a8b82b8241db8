package com.valsavan.nativemediapicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Transparent step between caller and system picker: it opens the document picker, copies each
 * picked file into app-private storage, reports paths and errors in one local broadcast, then
 * finishes.
 */
internal class FilePickerActivity: Activity() {

    companion object {
        private const val TITLE = "File picker"
    }

    // Names already given to copies in this pick, so files that share a display name keep apart.
    private val usedFileNames = mutableSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These extras are read from the launching intent; with no MIME list every type is offered.
        val type = intent.getStringArrayExtra(FilePicker.EXTRA_MIME_TYPE) ?: arrayOf("*/*")
        val allowMultiple = intent.getBooleanExtra(FilePicker.EXTRA_MULTIPLE_FILES, false)

        // Create an intent to open the file picker dialog
        val pickerIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        pickerIntent.setType("*/*")
        pickerIntent.addCategory(Intent.CATEGORY_OPENABLE)
        pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        pickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        pickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, type)
        // Request code 1 must match the check in processResultFromActivity, or every result is
        // reported as canceled.
        startActivityForResult(Intent.createChooser(pickerIntent, TITLE), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Use a coroutine to handle the async processing
        CoroutineScope(Dispatchers.Main).launch {
            // Here `intent` is the activity's launch intent, so max size and max selection
            // come from the caller. The activity finishes only after the broadcast is sent.
            processResultFromActivity(requestCode, resultCode, data)
        }
    }

    /**
     * Processes the result from the activity launched for picking one or more files.
     * It handles file selection, retrieval, and sends back the result via a broadcast.
     *
     * @param requestCode The request code passed to the activity.
     * @param resultCode The result code returned from the activity.
     * @param data The intent data returned from the activity containing the selected file(s).
     */
    private suspend fun processResultFromActivity(requestCode: Int, resultCode: Int, data: Intent?) {
        // Prepare an intent to broadcast the result back to the calling activity or service
        val fileBroadcasterResultIntent =
            Intent(FilePicker.ACTION_FILE_PICKER_RESULT)

        // Retrieve the maximum image size used for resizing selected files
        val maxSizeImage = intent.getIntExtra(FilePicker.EXTRA_MAX_SIZE, -1)
        // Retrieve the maximum number of files that can be selected from the intent
        val maxFileSelection = intent.getIntExtra(FilePicker.EXTRA_MAX_FILE_SELECTION, 1)

        // Check if the selected data contains a single file
        val hasSingleFileSelected = data?.data != null
        // Determine if multiple files are selected based on the clip data item count
        val hasMultipleFilesSelected = (data?.clipData?.itemCount ?: 0) > 0
        // If either a single file or multiple files are selected, set the flag to true
        val hasFileSelected = hasSingleFileSelected || hasMultipleFilesSelected

        // Check if the file picker activity result is successful and a file is selected
        if (requestCode == 1 && resultCode == RESULT_OK && hasFileSelected) {
            // Create a list to hold the storage path of the selected files
            val pathList = mutableListOf<String>()

            // Handle case where a single file is selected
            if (data?.clipData == null) {
                // Reached when clipData is absent; a null data URI still produces an error rather
                // than an empty result.
                data?.data?.let { fileUri ->
                    val filePath = retrieveFile(fileBroadcasterResultIntent, fileUri, maxSizeImage)
                    // retrieveFile may already have appended a specific error, so a failed single
                    // file can report two codes.
                    filePath?.let {
                        pathList.add(it)
                    } ?: run {
                        // Append an error message if no file path was retrieved
                        appendErrorMessageToIntent(fileBroadcasterResultIntent, FilePickerError.FILE_RETRIEVAL_FAILED, "Failed to retrieve selected file.")
                    }
                } ?: run {
                    // Append an error message if no file URI is available
                    appendErrorMessageToIntent(fileBroadcasterResultIntent, FilePickerError.FILE_RETRIEVAL_FAILED, "Failed to retrieve selected file.")
                }
            } else {
                // Handle case where multiple files are selected
                val multipleFilesSelectedCount = data?.clipData?.itemCount ?: 0
                // With a limit of 3 and 5 picked, only the first 3 are copied and
                // MORE_FILES_THAN_MAX is reported; a limit of 0 or less copies nothing.
                val filesToRetrieve = minOf(maxFileSelection, multipleFilesSelectedCount)

                // Check if more files are selected than the maximum allowed
                if (maxFileSelection < multipleFilesSelectedCount) {
                    // This error is appended before any per-file errors, so it comes first in the
                    // lists.
                    appendErrorMessageToIntent(fileBroadcasterResultIntent, FilePickerError.MORE_FILES_THAN_MAX, "File selection exceeding maximum selection $maxFileSelection.")
                }

                // Iterate over the selected files and retrieve each one
                for (i in 0 until filesToRetrieve) {
                    // In the multi-file path, a missing URI or a failed copy adds no generic
                    // error; only retrieveFile's own error, if any, is reported.
                    val fileUri = data?.clipData?.getItemAt(i)?.uri
                    fileUri?.let { uri ->
                        val selectedFilePath = retrieveFile(fileBroadcasterResultIntent, uri, maxSizeImage)
                        selectedFilePath?.let {
                            pathList.add(it)
                        }
                    }
                }
            }

            // If paths are successfully retrieved, add them to the result intent
            if (pathList.isNotEmpty()) {
                // The paths extra is set only when at least one copy succeeded, and it can sit
                // alongside error lists when some files failed.
                fileBroadcasterResultIntent.putExtra(FilePicker.EXTRA_FILE_PATH, pathList as Serializable)
            }
        } else {
            // Log an error if the file selection was canceled or failed
            Log.e("FilePicker", "File selection canceled or failed.")
            // Append an error message indicating the cancellation or failure
            appendErrorMessageToIntent(fileBroadcasterResultIntent, FilePickerError.FILE_SELECTION_CANCELED, "File selection canceled or failed.")
        }
        // Broadcast the result intent back to the calling component
        LocalBroadcastManager.getInstance(this).sendBroadcast(fileBroadcasterResultIntent)
        // Finish the activity after processing the result
        finish()
    }

    /**
     * Retrieves a file from the given URI, optionally resizes it based on `maxSizeImage`,
     * and returns the local file path.
     *
     * @param resultIntent The intent where error messages are appended if any errors occur.
     * @param uri The URI of the file to retrieve.
     * @param maxSizeImage The maximum size of the image file for resizing (-1 for no resizing).
     * @return The local file path if successful, or `null` if there was an error.
     */
    private suspend fun retrieveFile(
        resultIntent: Intent,
        uri: Uri,
        maxSizeImage: Int
    ): String? = withContext(Dispatchers.IO) {
        // The copy is stored under the display name in the private files directory; a name already
        // used in this pick gets a number in front, so each picked file keeps its own copy.
        val displayName = getFileNameFromUri(uri)  // Retrieve the file name from the URI.
        var fileName = displayName
        var copyNumber = 1
        while (!usedFileNames.add(fileName)) fileName = "${copyNumber++}_$displayName"

        // FileNotFoundException is caught before IOException because it is a subclass; other
        // exceptions are not caught here.
        try {
            // Open the input stream from the content resolver using the provided URI.
            contentResolver.openInputStream(uri)?.use { inputStream ->
                // Get or create a file stream path for writing the output.
                val outputFile = getFileStreamPath(fileName)
                // MODE_PRIVATE truncates any existing file of that name before writing.
                openFileOutput(fileName, MODE_PRIVATE).use { fileOutputStream ->
                    // The stream is read once, so the raw copy below still gets the whole file
                    // after the resize has decoded it.
                    val bytes = inputStream.readBytes()
                    // If the maxSizeImage is valid and greater than 1, attempt to resize the image.
                    if (maxSizeImage > 1 && FileResizeUtility.resizeImageFile(
                            fileOutputStream, bytes.inputStream(), maxSizeImage, 100
                        )
                    ) {
                        // Return the file path if resizing is successful.
                        return@withContext outputFile.path
                    }

                    // If no resizing is done, copy the raw bytes to the output file.
                    // Reached when resizing is disabled (max size -1 or 1) or resizeImageFile
                    // returns false.
                    fileOutputStream.write(bytes)
                    // Return the path of the saved file.
                    return@withContext outputFile.path
                }
            } ?: run {
                // If the InputStream couldn't be opened, append an error message.
                appendErrorMessageToIntent(
                    resultIntent,
                    FilePickerError.FAILED_TO_OPEN_IMAGE,
                    "Failed to open image: \"$uri\""
                )
            }
        } catch (fileNotFoundException: FileNotFoundException) {
            // Append a specific error if the file wasn't found.
            appendErrorMessageToIntent(
                resultIntent,
                FilePickerError.FILE_NOT_FOUND,
                "File not found: \"$uri\""
            )
        } catch (ioException: IOException) {
            // Append a specific error if there was an I/O issue while reading or writing.
            appendErrorMessageToIntent(
                resultIntent,
                FilePickerError.FAILED_TO_READ_OR_WRITE,
                "Failed to read image: \"$uri\""
            )
        }

        // Return null if any error occurred.
        return@withContext null
    }

    /**
     * Appends an error code and message to the given [resultIntent].
     *
     * This function retrieves any previously existing error codes and messages from the
     * [resultIntent], adds the current error code and message to the respective lists,
     * and then updates the intent to include these new lists.
     *
     * @param resultIntent The intent to which the error code and message will be appended.
     * @param code The error code associated with the error (of type [FilePickerError]).
     * @param message The message describing the error.
     */
    private fun appendErrorMessageToIntent(
        resultIntent: Intent,
        code: FilePickerError,
        message: String
    ) {
        // Get the existing error codes and messages from the intent, or create new lists if they do not exist.
        val errorCodeList =
            resultIntent.getIntegerArrayListExtra(FilePicker.EXTRA_ERROR_CODE) ?: arrayListOf()
        // Codes and messages grow in step, so index i of both lists describes the same error.
        val errorMessageList =
            resultIntent.getStringArrayListExtra(FilePicker.EXTRA_ERROR_MESSAGE) ?: arrayListOf()

        // Add the current error code and message to the respective lists.
        errorCodeList.add(code.code)
        errorMessageList.add(message)

        // Update the intent with the new error code and message lists.
        resultIntent.putIntegerArrayListExtra(FilePicker.EXTRA_ERROR_CODE, errorCodeList)
        // Both lists are written back so the first error, which starts from fresh lists, is stored
        // in the intent.
        resultIntent.putStringArrayListExtra(FilePicker.EXTRA_ERROR_MESSAGE, errorMessageList)
    }

    /**
     * Extracts the file name from a given [Uri].
     *
     * This function uses the content resolver to query the file's display name from the [Uri],
     * which typically contains the file name with its extension.
     *
     * @return The file name if available, otherwise a fallback name ("file_selected").
     */
    private fun getFileNameFromUri(uri: Uri): String {
        // Use the content resolver to query the file's metadata (such as display name)
        val cursor = contentResolver.query(uri, null, null, null, null)
        // Falls back to "file_selected" when there is no cursor, the cursor has no rows, or the
        // display name is null.
        return cursor?.use {
            // Get the column index for the display name
            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // Move to the first row of the cursor
            if (it.moveToFirst()) {
                // Return the file's display name if available
                it.getString(nameIndex)
            } else {
                // Fallback name if no display name is found
                "file_selected"
            }
        } ?: "file_selected" // Fallback name if cursor or display name is null
    }
}
