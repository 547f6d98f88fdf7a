/*
 * Walks through the plugins in the order a Unity game would call them, printing results instead of
 * asserting them. Robolectric's log output goes to standard out so the Unity-tagged messages show
 * up. It reuses ToolsTest.writePicture for the album save and runs the socket API against its own
 * test server on a fixed port.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;

import cn.ay.clinkapi.*;

import com.simple.tools.Tools;
import com.simple.tools.ToolsTest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playTheGame() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.setupActivity(Activity.class);
        Tools.Log("game started");
        Tools.SaveToClipboard(activity, "invite code 1234");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());

        Tools.SaveToAlbum(activity, ToolsTest.writePicture(activity));
        Tools.SaveToAlbum(activity, "/no/such.png");

        // Grants INTERNET before the handle is built, as AdjustHandleTest does.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        AdjustHandle adjust = new AdjustHandle(activity, "0123456789ab", Map.of("buy", "abc123"));
        // The resume and pause calls bracket the event the way an activity's lifecycle would.
        adjust.onActivityResumed();
        adjust.AddAdjustLogEvent("buy", "isMoney@price@4.99|orderId@order@G-1");
        System.out.println("InstallAppISFromAd: " + adjust.InstallAppISFromAd() + ", GetAfInitParams: " + adjust.GetAfInitParams());
        adjust.onActivityPaused();

        Api api = new Api();
        ApiTest test = new ApiTest();
        // The fixed port 47321 must be free; start reuses it in address:port form.
        System.out.println("startTestServer: " + test.startTestServer(47321) + ", link: " + test.link("127.0.0.1", 47321));
        System.out.println("ping: " + test.ping() + " ms, sendData: " + test.sendData() + ", recvData: " + test.recvData());
        System.out.println("closeLink: " + test.closeLink());
        System.out.println("start: " + api.start("127.0.0.1:47321") + ", stop: " + api.stop());
        System.out.println("addLog: " + test.addLog("linked") + ", getLog: " + test.getLog().trim());
        System.out.println("clearLog: " + test.clearLog() + ", emptyLog: " + test.emptyLog());
    }
}
