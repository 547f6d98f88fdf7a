/*
 * Wraps the Adjust SDK: the constructor configures and starts tracking, and later calls send
 * mapped events, forward activity pause and resume, and report install attribution. Event names
 * reach Adjust only through the token map given at construction. Attribution is read two ways: a
 * callback stores the tracker name in adjustFromParams, while InstallAppISFromAd and
 * GetAfInitParams query the SDK on each call and treat only a non-null tracker name other than
 * Organic as non-organic.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

import java.util.Map;

import org.json.JSONObject;

public class AdjustHandle {
    /**
     * Tracker name from the latest attribution callback; stays null until Adjust reports one.
     */
    public String adjustFromParams = null;
    /**
     * Maps event names to Adjust event tokens; names missing from it are never tracked.
     */
    private Map<String, String> m_adjustEventMap;

    public AdjustHandle(Context context, String adjustToken, Map<String, String> adjustEventMap) {
        Log.e("unity", "AdjustToken:" + adjustToken);
        m_adjustEventMap = adjustEventMap;
        // Production environment, so the data is treated as live rather than sandbox traffic.
        AdjustConfig adjustConfig = new AdjustConfig(context, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        // Asks Adjust to include cost data in attribution results.
        adjustConfig.needsCost = true;
        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                adjustFromParams = attribution.trackerName;
                Log.e("adjust", String.format("adjust  init  adjustFromParams:%s", adjustFromParams));
            }
        });
        // This listener and the three below only log the SDK's result; nothing is retried or
        // stored.
        adjustConfig.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                String eventSuccessResponseDataStr = eventSuccessResponseData.toString();
                Log.e("adjust", String.format("adjust  eventSuccessResponseData:%s", eventSuccessResponseDataStr));
            }
        });
        adjustConfig.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                String eventFailureResponseDataStr = eventFailureResponseData.toString();
                Log.e("adjust", String.format("adjust  eventFailureResponseData:%s", eventFailureResponseDataStr));
            }
        });
        adjustConfig.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                String sessionSuccessResponseDataStr = sessionSuccessResponseData.toString();
                Log.e("adjust", String.format("adjust  sessionSuccessResponseData:%s", sessionSuccessResponseDataStr));
            }
        });
        adjustConfig.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                String sessionFailureResponseDataStr = sessionFailureResponseData.toString();
                Log.e("adjust", String.format("adjust  sessionFailureResponseData:%s", sessionFailureResponseDataStr));
            }
        });

        // Hands the finished config, with all listeners attached, to the SDK to start tracking.
        Adjust.onCreate(adjustConfig);
    }

    public void AddAdjustLogEvent(String eventName, String str) {
        String[] array = eventName.split("@");
        String adjustEventName = array[0];
        String adjustEventToken = m_adjustEventMap.get(adjustEventName);
        if (adjustEventToken != null) {
            AdjustEvent event = new AdjustEvent(adjustEventToken);
            String[] strs = str.split("\\|");
            for (int j = 0; j < strs.length; j++) {
                String param = strs[j];
                String[] fields = param.split("@");
                String key = fields[0];
                // Double.parseDouble throws NumberFormatException on a non-numeric value, which
                // escapes this method before the event is tracked; the currency is always PHP.
                if (key.equals("isMoney")) {
                    event.setRevenue(Double.parseDouble(fields[2]), "PHP");
                } else if (key.equals("orderId")) {
                    event.setOrderId(fields[2]);
                }
                // Runs for every segment, including isMoney and orderId, so each value is also
                // sent as a parameter under its name field.
                event.addPartnerParameter(fields[1], fields[2]);
                event.addCallbackParameter(fields[1], fields[2]);
            }
            // The callback id is the bare event name, without anything after the first @.
            event.setCallbackId(adjustEventName);
            Adjust.trackEvent(event);
        }
    }

    /**
     * Forwards the host activity's resume so Adjust can count session time; pair it with
     * onActivityPaused.
     */
    public void onActivityResumed() {
        Adjust.onResume();
    }

    public void onActivityPaused() {
        Adjust.onPause();
    }

    /**
     * Returns false when there is no attribution, no tracker name, or the tracker is Organic; any
     * other tracker name gives true.
     */
    public boolean InstallAppISFromAd() {
        AdjustAttribution attribution = Adjust.getAttribution();
        String trackerName = null;
        if (attribution != null) {
            trackerName = attribution.trackerName;
            Log.e("adjust", String.format("adjust  getAttribution:%s", trackerName));
        }

        String fromParams = "Organic";
        if (trackerName != null && !trackerName.equals("Organic"))
            fromParams = "Non-organic";

        Log.d("adjust", "adjust fromparmas:" + fromParams);
        if (fromParams.equals("Organic")) {
            return false;
        }
        return true;
    }

    /**
     * Returns the text null, not a null reference, for organic or unknown attribution; otherwise
     * it returns the JSON object with af_status set to Non-organic.
     */
    public String GetAfInitParams() {
        AdjustAttribution attribution = Adjust.getAttribution();
        String trackerName = null;
        if (attribution != null) {
            trackerName = attribution.trackerName;
            Log.e("adjust", String.format("adjust  getAttribution:%s", trackerName));
        }

        String afInitJson = "null";
        if (trackerName != null && !trackerName.equals("Organic")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("af_status", "Non-organic");
                afInitJson = jsonObject.toString();
            } catch (Exception e) {

            }
        }

        Log.d("unity", "AS ad GetAfInitParams 222222:" + afInitJson);
        return afInitJson;
    }
}
