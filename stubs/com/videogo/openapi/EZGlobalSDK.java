/*
 * Stand-in for the camera maker's SDK, which no registry serves here. It reaches the cameras of
 * the running cloud service stand-in (cloud.CloudService), each a plain in-memory camera that,
 * like one on the network, takes a moment to answer.
 */
package com.videogo.openapi;

import com.videogo.openapi.bean.EZDeviceVersion;
import com.videogo.openapi.bean.EZStorageStatus;

import java.util.Collections;
import java.util.List;

import cloud.CloudService;

public class EZGlobalSDK {
    private static final EZGlobalSDK sInstance = new EZGlobalSDK();

    public static EZGlobalSDK getInstance() {
        return sInstance;
    }

    private static CloudService.Camera camera(String serial) {
        try {
            Thread.sleep(50);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        CloudService.Camera camera = CloudService.running().camera(serial);
        if (camera == null || !camera.online) {
            throw new IllegalStateException("camera " + serial + " is not reachable");
        }
        return camera;
    }

    public EZDeviceVersion getDeviceVersion(String serial) {
        CloudService.Camera camera = camera(serial);
        return new EZDeviceVersion(camera.firmware, camera.availableFirmware, camera.upgradeProgress >= 0);
    }

    public boolean setDeviceName(String serial, String name) {
        camera(serial).cameraName = name;
        return true;
    }

    /** Starts formatting the card; each status read after that moves it on. */
    public boolean formatStorage(String serial, int index) {
        CloudService.Camera camera = camera(serial);
        if (camera.storageStatus == 4) {
            return false;
        }
        camera.storageStatus = 3;
        camera.formatRate = 0;
        return true;
    }

    public List<EZStorageStatus> getStorageStatus(String serial) {
        CloudService.Camera camera = camera(serial);
        if (camera.storageStatus == 3) {
            camera.formatRate += 50;
            if (camera.formatRate >= 100) {
                camera.storageStatus = 0;
            }
        }
        return Collections.singletonList(new EZStorageStatus(camera.storageStatus, camera.formatRate));
    }
}
