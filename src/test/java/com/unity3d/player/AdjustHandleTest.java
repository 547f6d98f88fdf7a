/*
 * Checks the Adjust wrapper under Robolectric through what the SDK persists in the app's files
 * directory: the package queue holding tracked events, and a stored attribution that makes the
 * install count as coming from an ad. tearDown resets the SDK's static state after each test and,
 * when called directly, between the two phases of one test.
 */
package com.unity3d.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.adjust.sdk.*;

import java.io.*;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AdjustHandleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AdjustHandle start() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // The map ties the game-side event name "buy" to an Adjust event token; the test expects
        // names missing from the map to be dropped.
        return new AdjustHandle(app, "abcdefghijkl", Map.of("buy", "evtoken"));
    }

    @After
    public void tearDown() {
        AdjustTestOptions options = new AdjustTestOptions();
        options.teardown = true;
        options.context = app;
        Adjust.setTestOptions(options);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void onlyMappedEventIsTracked() throws Exception {
        AdjustHandle handle = start();
        handle.AddAdjustLogEvent("other", "level@lvl@3");
        handle.AddAdjustLogEvent("buy", "isMoney@price@9.99|orderId@order@A1|level@lvl@3");
        List<ActivityPackage> events = new ArrayList<>();
        // The SDK writes its queue asynchronously, so this polls for up to about 5 s and treats a
        // missing or partial file as not yet written.
        for (int i = 0; i < 50 && events.isEmpty(); i++) {
            Thread.sleep(100);
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(app.getFilesDir(), "AdjustIoPackageQueue")))) {
                for (ActivityPackage p : (List<ActivityPackage>) in.readObject()) {
                    if (p.getPath().equals("/event")) events.add(p);
                }
            } catch (Exception notYetWritten) {
            }
        }
        assertEquals(1, events.size());
        String params = "{\"price\":\"9.99\",\"order\":\"A1\",\"lvl\":\"3\"}";
        // The event string splits on | into flag@param@value entries. isMoney makes 9.99 the
        // revenue, which appears as "9.99000" in PHP. orderId also sets the deduplication id. Each
        // value appears under its param name in both the partner and callback parameters.
        Map<String, String> expected = Map.of("event_token", "evtoken", "revenue", "9.99000", "currency", "PHP",
                "event_callback_id", "buy", "deduplication_id", "A1", "partner_params", params, "callback_params", params);
        Map<String, String> found = new HashMap<>(events.get(0).getParameters());
        found.keySet().retainAll(expected.keySet());
        assertEquals(expected, found);
    }

    @Test
    public void installFromAdFollowsAttribution() throws Exception {
        AdjustHandle handle = start();
        assertFalse(handle.InstallAppISFromAd());
        assertEquals("null", handle.GetAfInitParams());
        // Resets the SDK so the next handle starts again, this time with the attribution file
        // written below.
        tearDown();
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "Campaign";
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app.getFilesDir(), "AdjustAttribution")))) {
            out.writeObject(attribution);
        }
        handle = start();
        for (int i = 0; i < 50 && Adjust.getAttribution() == null; i++) Thread.sleep(100);
        assertTrue(handle.InstallAppISFromAd());
        assertEquals("{\"af_status\":\"Non-organic\"}", handle.GetAfInitParams());
    }
}
