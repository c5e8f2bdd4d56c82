package com.telvilix.fragments.panels;

import androidx.fragment.app.Fragment;

import com.labo.kaji.fragmentanimations.MoveAnimation;

/**
 * A panel's screen.
 */
public class LegacyPanelFragment extends Fragment {
    /**
     * The direction the panel screens slide in and out.
     */
    public static int sNavAnimationDirection = MoveAnimation.LEFT;
}
