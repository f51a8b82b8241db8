/*
 * Checks that MemoryReport turns the ActivityManager's memory figures from bytes into whole
 * mebibytes.
 */
package com.valsavan.blacksmith;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoryReportTest {
    @Test
    public void reportsWholeMebibytes() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 3_221_225_472L;
        // 6_442_450_944 bytes is 6144 MiB. Adding 1_048_575, one byte short of another MiB, still
        // reports 6144, so a partial mebibyte is dropped, not rounded up.
        info.totalMem = 6_442_450_944L + 1_048_575L;
        info.threshold = 268_435_456L;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);

        // 3_221_225_472 / 1_048_576 = 3072, and the threshold of 268_435_456 gives 256.
        assertEquals(3072, MemoryReport.availableMemory(context));
        assertEquals(6144, MemoryReport.totalMemory(context));
        assertEquals(256, MemoryReport.memoryThreshold(context));
    }
}
