/*
 * Hosts the settings screen of one camera: on first creation it passes the intent's device id and
 * serial to a new EzVizSettingsFragment placed in content_detail.
 */
package com.telvilix.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telvilix.R;
import com.telvilix.fragments.cameras.ezviz.EzVizSettingsFragment;

/**
 * The settings of the camera in the "EXTRA_DEVICE_ID" and "serial" extras; its sub-screens replace
 * content_detail.
 */
public class CameraSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Skipped after recreation, when the fragment manager restores the fragment itself;
        // replacing it again would drop the restored screen's state.
        if (savedInstanceState == null) {
            EzVizSettingsFragment fragment = new EzVizSettingsFragment();
            fragment.setDeviceId(getIntent().getStringExtra("EXTRA_DEVICE_ID"));
            fragment.setSerialNumber(getIntent().getStringExtra("serial"));
            getSupportFragmentManager().beginTransaction().replace(R.id.content_detail, fragment).commit();
        }
    }
}
