/*
 * Tests FileResizeUtility.resizeImageToFit on real PNG files in a temporary folder. A large image
 * is written, scaled, into a new file beside it; a small one keeps its own path; a missing file
 * gives null. resize turns the callback into a value the test can wait on.
 */
package com.valsavan.nativemediapicker;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class FileResizeUtilityTest {
    /**
     * The rule gives each test a fresh folder and deletes it afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A PNG image of the given size, made here. */
    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static String size(String path) {
        // decodeFile gives null for a file it cannot read as an image, so this throws instead of
        // returning a size.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static String resize(String path, int maxSize) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        FileResizeUtility.resizeImageToFit(path, maxSize, 90, resized -> {
            result.complete(resized);
            return Unit.INSTANCE;
        });
        // Waits at most ten seconds; if the callback never fires, get throws TimeoutException and
        // the test fails.
        return result.get(10, SECONDS);
    }

    @Test
    public void shrinksALargeImageIntoANewFile() throws Exception {
        File photo = folder.newFile("photo.png");
        Files.write(photo.toPath(), png(400, 300));

        String resized = resize(photo.getPath(), 100);

        // The new file sits beside the original and is named with the limit, so photo.png at 100
        // becomes photo_resized_100.png, shrunk from 400x300 to 100x75.
        assertEquals(new File(folder.getRoot(), "photo_resized_100.png").getPath(), resized);
        assertEquals("100x75", size(resized));
    }

    @Test
    public void keepsASmallImageAndAnswersNullForAMissingFile() throws Exception {
        File icon = folder.newFile("icon.png");
        Files.write(icon.toPath(), png(80, 60));

        assertEquals(icon.getPath(), resize(icon.getPath(), 100));
        assertNull(resize(new File(folder.getRoot(), "missing.png").getPath(), 100));
    }
}
