package com.telvilix.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telvilix.R;
import com.telvilix.fragments.cameras.ezviz.ProvisionCameraStep;

/**
 * Adds a camera: with "do_provision" (the default) it registers the camera of the "qr_string"
 * extra; the steps that follow replace content_detail.
 */
public class SetupCameraActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        if (savedInstanceState == null && getIntent().getBooleanExtra("do_provision", true)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_detail, ProvisionCameraStep.newInstance(getIntent().getStringExtra("qr_string")), "provision_camera")
                    .commit();
        }
    }
}
