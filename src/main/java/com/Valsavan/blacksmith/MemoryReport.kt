/*
 * Reports the device's memory figures from ActivityManager.MemoryInfo, converted from bytes to
 * whole megabytes. Each public call fetches a fresh snapshot, so two calls in a row may see
 * different values.
 */
package com.valsavan.blacksmith

import android.app.ActivityManager
import android.content.Context

internal class MemoryReport {
    companion object {
        // All values are reported in megabytes.
        @JvmStatic
        fun availableMemory(context: Context): Long {
            // Integer division by 0x100000 (1,048,576 bytes) truncates, so 1,572,864 bytes reports
            // as 1.
            return getMemoryInfo(context).availMem / 0x100000L
        }

        @JvmStatic
        fun totalMemory(context: Context): Long {
            return getMemoryInfo(context).totalMem / 0x100000L
        }

        @JvmStatic
        fun memoryThreshold(context: Context): Long {
            return getMemoryInfo(context).threshold / 0x100000L
        }

        /**
         * Creates a new MemoryInfo and has the system ActivityManager fill it in place.
         */
        private fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo {
            val memoryInfo = ActivityManager.MemoryInfo()
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(memoryInfo)
            return memoryInfo
        }
    }
}
