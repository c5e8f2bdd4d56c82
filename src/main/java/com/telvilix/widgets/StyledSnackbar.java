/*
 * Builds snackbars with the app's dark primary background and accent-coloured action text.
 */
package com.telvilix.widgets;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.telvilix.R;

/**
 * Snackbars in the app's colours.
 */
public final class StyledSnackbar {
    private StyledSnackbar() {
    }

    public static Snackbar make(@NonNull View view, @StringRes int text, int duration) {
        // The colours are resolved through the view's context. The snackbar is returned unshown,
        // so the caller adds any action and calls show().
        Snackbar snackbar = Snackbar.make(view, text, duration);
        snackbar.setBackgroundTint(ContextCompat.getColor(view.getContext(), R.color.colorPrimaryDark));
        snackbar.setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.colorAccent));
        return snackbar;
    }
}
