package com.telvilix.fragments.cameras.ezviz;

import androidx.fragment.app.Fragment;

/**
 * Wizard step that names the camera just added.
 */
public class NameCameraStep extends Fragment {
    private String mDeviceId;

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }
}
