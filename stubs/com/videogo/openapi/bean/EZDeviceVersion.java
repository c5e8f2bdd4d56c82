/*
 * Stand-in for the camera maker's SDK type: a camera's firmware and whether an update waits.
 */
package com.videogo.openapi.bean;

public class EZDeviceVersion {
    private final String mCurrentVersion;
    private final String mNewVersion;
    private final boolean mUpgrading;

    public EZDeviceVersion(String currentVersion, String newVersion, boolean upgrading) {
        mCurrentVersion = currentVersion;
        mNewVersion = newVersion;
        mUpgrading = upgrading;
    }

    public String getCurrentVersion() {
        return mCurrentVersion;
    }

    public int getIsNeedUpgrade() {
        return mNewVersion != null && !mUpgrading ? 1 : 0;
    }

    public int getIsUpgrading() {
        return mUpgrading ? 1 : 0;
    }

    public String getUpgradeDesc() {
        return mNewVersion == null ? null : "Firmware " + mNewVersion;
    }
}
