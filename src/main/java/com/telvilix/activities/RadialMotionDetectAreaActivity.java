package com.telvilix.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits a camera's motion detection area with the radial editor.
 */
public class RadialMotionDetectAreaActivity extends AppCompatActivity {
}
