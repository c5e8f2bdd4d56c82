/*
 * Stand-in for the camera maker's SDK type: the state of a camera's memory card (3 while
 * formatting, with the rate done so far).
 */
package com.videogo.openapi.bean;

public class EZStorageStatus {
    private final int mStatus;
    private final int mFormatRate;

    public EZStorageStatus(int status, int formatRate) {
        mStatus = status;
        mFormatRate = formatRate;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getFormatRate() {
        return mFormatRate;
    }
}
