/*
 * Shrinks an image so its longer side equals a size limit, keeping the aspect ratio, and writes
 * the result either next to the source file or to a stream the caller supplies. Both suspend
 * variants decode with the options from retrievesBitmapOption and return early when both sides
 * already fit. Otherwise they scale with resizeBitmap, compress with quality clamped to 0..100,
 * and then recycle both bitmaps. resizeImageToFit wraps the path-based variant for callers without
 * coroutines and hands its result to a callback.
 */
package com.valsavan.nativemediapicker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class FileResizeUtility {
    companion object {
        @JvmStatic
        fun resizeImageToFit(path: String, maxSize: Int, quality: Int, callback: ((String?) -> Unit)?) {
            // The launched job runs in its own scope, not as a child of runBlocking, so this call
            // returns without waiting; the callback fires later on an IO thread with the new path,
            // the unchanged path or null.
            runBlocking {
                CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                    val result = resizeImageFile(path, maxSize, quality)

                    callback?.invoke(result)
                }
            }
        }

        @JvmStatic
        suspend fun resizeImageFile(path: String, maxSize: Int, quality: Int): String? = withContext(Dispatchers.IO) {
            try {
                val file = File(path)
                if (!file.exists()) {
                    Log.e("FilePicker", "$path doesn't exist")
                    // This exception is caught below, so the caller gets null rather than the
                    // throw.
                    throw IllegalArgumentException("File does not exist: $path")
                }

                val options = retrievesBitmapOption()

                val originalBitmap =
                    FileInputStream(file).use { BitmapFactory.decodeStream(it, null, options) } ?: return@withContext null

                // An image that already fits is left as it is and its own path is returned, e.g.
                // 800x600 with maxSize 1024.
                if (originalBitmap.width <= maxSize && originalBitmap.height <= maxSize) {
                    originalBitmap.recycle()
                    return@withContext path
                }

                val resizedBitmap = resizeBitmap(originalBitmap, maxSize)

                // Save the resized image to the file
                val compressFormat =
                    if (file.extension.equals("png", ignoreCase = true) && resizedBitmap.hasAlpha()) {
                        Bitmap.CompressFormat.PNG
                    } else if (file.extension.equals("jpg", ignoreCase = true) ||
                        file.extension.equals("jpeg", ignoreCase = true)
                    ) {
                        Bitmap.CompressFormat.JPEG
                    } else {
                        Log.e("FilePicker", "Unsupported file format, defaulting to PNG")
                        Bitmap.CompressFormat.PNG
                    }

                // For example, photo.jpg with maxSize 1024 becomes photo_resized_1024.jpg in the
                // same directory, overwriting any file already there.
                val newFile = File(file.parent, "${file.nameWithoutExtension}_resized_$maxSize.${file.extension}")
                FileOutputStream(newFile).use {
                    val success = resizedBitmap.compress(compressFormat, quality.coerceIn(0, 100), it)
                    Log.i("FilePicker", "File compressed (success: $success) to: ${newFile.absolutePath}")
                }

                originalBitmap.recycle()
                resizedBitmap.recycle()

                newFile.absolutePath // Indicate success
            } catch (e: Exception) {
                // Any decode, I/O or scaling error ends here and yields null.
                e.printStackTrace()
                null
            }
        }

        @JvmStatic
        suspend fun resizeImageFile(
            outputStream: FileOutputStream,
            inputStream: InputStream,
            maxSize: Int,
            quality: Int
        ): Boolean =
            withContext(Dispatchers.IO) {
                try {
                    val options = retrievesBitmapOption()

                    val originalBitmap = BitmapFactory.decodeStream(inputStream, null, options) ?: return@withContext false

                    if (originalBitmap.width <= maxSize && originalBitmap.height <= maxSize) {
                        originalBitmap.recycle()
                        // Nothing is written to outputStream when no resize is needed, and the
                        // result is false, the same value a failure returns.
                        return@withContext false
                    }

                    val resizedBitmap = resizeBitmap(originalBitmap, maxSize)

                    // Save the resized image to the output stream
                    val compressFormat =
                        if (resizedBitmap.hasAlpha()) {
                            Bitmap.CompressFormat.PNG
                        } else {
                            Bitmap.CompressFormat.JPEG
                        }

                    val success = resizedBitmap.compress(compressFormat, quality.coerceIn(0, 100), outputStream)

                    originalBitmap.recycle()
                    resizedBitmap.recycle()

                    success
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }

        private fun retrievesBitmapOption(): BitmapFactory.Options {
            val options = BitmapFactory.Options()

            // Enable hardware acceleration if available
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the decoder is asked for a hardware-backed bitmap; on older versions
                // the default config is used.
                options.inPreferredConfig = Bitmap.Config.HARDWARE
            }

            return options
        }

        @JvmStatic
        private fun resizeBitmap(
            originalBitmap: Bitmap,
            maxSize: Int,
        ): Bitmap {
            val aspectRatio = originalBitmap.width.toFloat() / originalBitmap.height.toFloat()
            val newWidth: Int
            val newHeight: Int

            // Landscape: 4000x3000 with maxSize 1000 gives a ratio of 1.333, so 1000x750. Portrait
            // or square: 3000x4000 gives 750x1000. toInt truncates the computed side.
            if (originalBitmap.width > originalBitmap.height) {
                newWidth = maxSize
                newHeight = (newWidth / aspectRatio).toInt()
            } else {
                newHeight = maxSize
                newWidth = (maxSize * aspectRatio).toInt()
            }
            return Bitmap.createScaledBitmap(
                originalBitmap,
                newWidth,
                newHeight,
                true,
            )
        }
    }
}
