package com.telvilix.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits a camera's motion detection area with the rectangular editor.
 */
public class RectangularMotionDetectAreaActivity extends AppCompatActivity {
}
