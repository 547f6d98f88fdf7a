/*
 * Runs the Unity-side helper tools under Robolectric and checks their effects through shadows: log
 * lines tagged Unity, the clipboard's primary clip, and the broadcasts sent after saving an image
 * to the album. Album saves go through a media content provider that writePicture registers, and
 * writePicture also writes the small PNG that gets saved.
 */
package com.simple.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import java.io.*;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Registers the MediaProvider class under MediaStore's authority so MediaStore calls in the
     * code under test reach it, then returns the path of an 8x8 PNG written to the cache
     * directory.
     */
    public static String writePicture(Activity activity) throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File picture = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture.getPath();
    }

    @Test
    public void logReachesUnity() {
        Tools.Log("hello");
        // The UnityPlayer class joins object, method and message as "object.method: message", so
        // this prefix means Tools sent the message to object SimpleTools, method Message.
        assertEquals("SimpleTools.Message: hello", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void saveToClipboardSetsPrimaryClip() {
        Tools.SaveToClipboard(activity, "copied");
        assertEquals("copied", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void saveToAlbumInsertsPictureOrReportsMissingFile() throws Exception {
        Tools.SaveToAlbum(activity, "/no/such.png");
        Tools.SaveToAlbum(activity, writePicture(activity));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // The missing file is reported first; the second log line carries the saved copy's path
        // after "filePath = ", and that prefix is stripped so the file can be opened.
        assertEquals("SimpleTools.Message: SaveToAlbum: Error:/no/such.png", logs.get(0).msg);
        File saved = new File(logs.get(1).msg.replace("SimpleTools.Message: filePath = ", ""));
        assertTrue(saved.length() > 0);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Only the successful save is expected to broadcast a scan request, so there is exactly
        // one intent, and it must point at the saved copy.
        assertEquals(1, sent.size());
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", sent.get(0).getAction());
        assertEquals(Uri.fromFile(saved), sent.get(0).getData());
    }
}
