package com.telvilix.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows how to reach the user's dealer.
 */
public class DealerInfoActivity extends AppCompatActivity {
}
