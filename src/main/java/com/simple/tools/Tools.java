/*
 * Static helpers that save an image file into the shared photo album and copy text to the
 * clipboard, reporting progress to Unity through Log. SaveToAlbum inserts the file into
 * MediaStore, resolves the returned content URI to a file path with a query, then broadcasts a
 * media scan of that path.
 */
package com.simple.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

public class Tools {
    /**
     * Forwards msg to the Message method of the Unity object named SimpleTools.
     */
    public static void Log(String msg) {
        UnityPlayer.UnitySendMessage("SimpleTools", "Message", msg);
    }

    /**
     * Returns null when the URI is null, the query gives no cursor, or the result does not hold
     * exactly one row.
     */
    private static String getFilePathByContentResolver(Activity activity, Uri uri) {
        if (null == uri) {
            return null;
        }

        Cursor c = activity.getContentResolver().query(uri, null, null, null, null);
        String filePath = null;
        if (null == c) {
            Log("Query on " + uri + " returns null result.");
            return null;
        }
        try {
            if ((c.getCount() != 1) || !c.moveToFirst()) {
                return null;
            } else {
                // getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is
                // absent; the finally block still closes the cursor.
                filePath = c.getString(c.getColumnIndexOrThrow(MediaStore
                        .Images.Media.DATA));
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return filePath;
    }

    public static void SaveToAlbum(Activity activity, String target) {
        try {
            File file = new File(target);
            if (file.exists()) {
                // Copies the image into MediaStore with the title barcode and an empty
                // description, and returns its content URI as a string.
                String insertImage = MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), "barcode", "");
                String filePath = getFilePathByContentResolver(activity, Uri.parse(insertImage));
                Log("filePath = " + filePath);
                File insertedFile = new File(filePath);

                Log("file exist:" + file.exists());
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(insertedFile));
                activity.sendBroadcast(intent);
            } else {
                Log("SaveToAlbum: Error:" + target);
            }
        } catch (IOException e) {
            // insertImage reports an unreadable source with FileNotFoundException, which is caught
            // here.
            Log("SaveToAlbum: Exception:" + e);
        }
    }

    public static void SaveToClipboard(Activity activity, String msg) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("data", msg);
        cm.setPrimaryClip(clipData);
    }
}
