package com.telvilix.enums.helix;

/**
 * Kinds of push notification a camera can send. Their event types end with the kind's endpoint.
 */
public enum PushNoticeType {
    CAMERAS("motion"),
    DOORBELLS("doorbell");

    private final String mEndpoint;

    PushNoticeType(String endpoint) {
        mEndpoint = endpoint;
    }

    public String getEndpoint() {
        return mEndpoint;
    }
}
