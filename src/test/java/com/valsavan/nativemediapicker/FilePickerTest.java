/*
 * Tests FilePicker.nativeMediaPicker end to end in a launched app. The game's call starts
 * FilePickerActivity, that activity opens a chooser around ACTION_OPEN_DOCUMENT, and the test
 * answers the chooser as the system document picker would. Documents come from the Documents
 * provider under the "docs" authority, with their bytes registered per URI on the content
 * resolver. The callbacks gather copied paths into copies and error codes into errors, which the
 * assertions read once pick has waited.
 */
package com.valsavan.nativemediapicker;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.valsavan.airlinesmanageroverride.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The game's pick, through FilePickerActivity, with the test playing the system document picker. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    /** The documents the system picker offers: each is named after its last path segment. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            // Only DISPLAY_NAME is offered, one row per URI, so "other/a.txt" is named "a.txt"
            // just like "a.txt".
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final List<String> copies = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private Activity game;

    @Before
    public void launch() throws Exception {
        game = App.launch(null).get();
        Robolectric.setupContentProvider(Documents.class, "docs");
        // The image size limit is set through the class, so it is reset before each test and the
        // 100 set in the resize test cannot carry into others.
        FilePicker.setImageMaxSize(-1);
    }

    private Uri document(String name, byte[] bytes) {
        Uri uri = Uri.parse("content://docs/" + name);
        // The content resolver's shadow hands these bytes back when the URI is opened; the
        // provider only supplies the name.
        shadowOf(game.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Runs one pick as the game calls it; the system picker answers with resultCode and data. */
    private void pick(int max, int resultCode, Intent data) throws InterruptedException {
        FilePicker.nativeMediaPicker(game, new String[] {"*/*"}, true, max,
                paths -> {
                    copies.addAll(asList(paths));
                    return Unit.INSTANCE;
                },
                (code, message) -> {
                    errors.add(code);
                    return Unit.INSTANCE;
                });
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        // Building FilePickerActivity from the very intent the game's call started gives it the
        // call's arguments, and setup runs it up to starting the chooser.
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, started).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT,
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        shadowOf(picker).receiveResult(chooser, resultCode, data);
        // Results may arrive after receiveResult returns, so each round idles the main looper to
        // run posted work and then sleeps. The loop stops at the first copy or error, or after 500
        // rounds of at least 10 ms, leaving the assertions to report a miss.
        for (int i = 0; i < 500 && copies.isEmpty() && errors.isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Intent picked(Uri... uris) {
        // The first URI founds the ClipData and the rest are added as items, so at least one URI
        // is needed.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(Paths.get(path));
    }

    @Test
    public void pickedFilesAreCopiedIntoTheAppStorage() throws Exception {
        pick(5, Activity.RESULT_OK, picked(document("a.txt", "first".getBytes()), document("b.txt", "second".getBytes()),
                document("other/a.txt", "third".getBytes())));

        assertEquals(emptyList(), errors);
        assertEquals(3, copies.size());
        // The third document shares the name "a.txt" with the first. Reading "first" back from
        // copies.get(0) and "third" from the third path shows it got its own file instead of
        // overwriting.
        assertEquals(game.getFileStreamPath("a.txt").getPath(), copies.get(0));
        assertArrayEquals("first".getBytes(), read(copies.get(0)));
        assertArrayEquals("second".getBytes(), read(copies.get(1)));
        assertArrayEquals("third".getBytes(), read(copies.get(2)));
    }

    @Test
    public void moreFilesThanTheMaximumKeepTheFirstAndWarn() throws Exception {
        FilePicker.setWarningToastTextMaximumSelection("Pick up to %d");

        pick(1, Activity.RESULT_OK, picked(document("a.txt", "first".getBytes()), document("b.txt", "second".getBytes())));

        // With a maximum of 1, only the first of two documents is copied and MORE_FILES_THAN_MAX
        // is reported. The toast fills %d with the maximum, giving "Pick up to 1".
        assertEquals(asList(game.getFileStreamPath("a.txt").getPath()), copies);
        assertEquals(asList(FilePickerError.MORE_FILES_THAN_MAX.getCode()), errors);
        assertEquals("Pick up to 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledPickReportsOnlyTheError() throws Exception {
        pick(5, Activity.RESULT_CANCELED, null);

        assertEquals(emptyList(), copies);
        assertEquals(asList(FilePickerError.FILE_SELECTION_CANCELED.getCode()), errors);
    }

    @Test
    public void withAMaxSizeLargeImagesAreShrunkAndSmallOnesKeptWhole() throws Exception {
        FilePicker.setImageMaxSize(100);
        byte[] small = FileResizeUtilityTest.png(80, 60);

        // A single document comes as plain data, not clip data. Scaling 400x300 to fit 100 keeps
        // its shape, 300 × 100 / 400 = 75, giving 100x75.
        pick(1, Activity.RESULT_OK, new Intent().setData(document("big.png", FileResizeUtilityTest.png(400, 300))));
        assertEquals("100x75", FileResizeUtilityTest.size(copies.get(0)));

        copies.clear();
        pick(1, Activity.RESULT_OK, new Intent().setData(document("small.png", small)));
        // An 80x60 image already within 100 is copied byte for byte.
        assertArrayEquals(small, read(copies.get(0)));
        assertEquals(emptyList(), errors);
    }
}
