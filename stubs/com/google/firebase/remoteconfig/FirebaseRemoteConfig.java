/*
 * Stand-in for Firebase Remote Config, which no registry serves here. No remote values are
 * fetched, so every flag reads as unset: false.
 */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig sInstance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return sInstance;
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
