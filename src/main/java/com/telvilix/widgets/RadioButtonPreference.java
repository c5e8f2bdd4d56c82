package com.telvilix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.TwoStatePreference;

import com.telvilix.R;

/**
 * A two-state preference shown as a radio button. Keeping a group of them exclusive is left to
 * the screen.
 */
public class RadioButtonPreference extends TwoStatePreference {
    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_radio_button);
    }

    /** A checked radio button is turned off only by choosing another one. */
    @Override
    protected void onClick() {
        if (!isChecked()) {
            super.onClick();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ((RadioButton) holder.findViewById(R.id.radio_button)).setChecked(isChecked());
    }
}
