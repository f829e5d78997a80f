/*
 * Stand-in for com.dramenix.ads.core.DramenixAdSDK. The ad SDK and its ad network are not served,
 * so they are not rebuilt here. This class keeps the positions of the config JSON and shows blank
 * ads: a position is loaded a moment after preload; showing a loaded one calls its listener at
 * once (onReward for a reward-type position, then onAdClose), uses it up and loads it again. A
 * banner shows nothing.
 */
package com.dramenix.ads.core;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.dramenix.ads.core.model.listener.SimpleAdListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DramenixAdSDK {

    /** How long a position takes to load. */
    private static final long LOAD_DELAY_MS = 500;

    private static final String TYPE_REWARD = "reward";

    private static final DramenixAdSDK INSTANCE = new DramenixAdSDK();

    /** Position name to its type ("reward", "banner", "interstitial"), from the config. */
    private final Map<String, String> positionTypes = new HashMap<>();

    private final Set<String> loadedPositions = new HashSet<>();

    public static DramenixAdSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the positions of configJson: {"positions":[{"name":..., "type":...}, ...]}. The
     * channel and debug flag change nothing here.
     */
    public void init(Application app, String channel, boolean debug, String configJson) throws JSONException {
        JSONArray positions = new JSONObject(configJson).getJSONArray("positions");
        for (int i = 0; i < positions.length(); i++) {
            JSONObject position = positions.getJSONObject(i);
            positionTypes.put(position.getString("name"), position.getString("type"));
        }
    }

    /** A blank ad needs no activity, so this keeps nothing. */
    public void setActivity(Activity activity) {
    }

    /** The position is loaded LOAD_DELAY_MS later, on the main thread. */
    public void preload(final String position) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadedPositions.add(position);
            }
        }, LOAD_DELAY_MS);
    }

    public boolean isLoaded(String position) {
        return loadedPositions.contains(position);
    }

    /**
     * Shows the loaded ad of position at once and returns true; it is used up and loads again.
     * When it is not loaded, starts loading it and returns false.
     */
    public boolean showOrRequest(String position, Activity activity, SimpleAdListener listener) {
        if (!loadedPositions.remove(position)) {
            preload(position);
            return false;
        }
        preload(position);
        if (listener != null) {
            if (TYPE_REWARD.equals(positionTypes.get(position))) {
                listener.onReward();
            }
            listener.onAdClose();
        }
        return true;
    }

    /** A banner shows nothing: parent stays as it is and false is returned. */
    public boolean showOrRequest(String position, ViewGroup parent, SimpleAdListener listener) {
        return false;
    }
}
