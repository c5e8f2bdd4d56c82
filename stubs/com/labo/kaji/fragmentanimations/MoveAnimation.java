/*
 * Stand-in for the fragment-animation library's MoveAnimation, which no registry serves here: a
 * screen slides in or out along the given direction.
 */
package com.labo.kaji.fragmentanimations;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MoveAnimation {
    public static final int UP = 1;
    public static final int RIGHT = 2;
    public static final int DOWN = 3;
    public static final int LEFT = 4;

    /**
     * The screen moves towards the direction: an entering one comes from the opposite side, a
     * leaving one goes out on that side.
     */
    public static Animation create(int direction, boolean enter, long duration) {
        float x = direction == LEFT ? -1 : direction == RIGHT ? 1 : 0;
        float y = direction == UP ? -1 : direction == DOWN ? 1 : 0;
        int parent = Animation.RELATIVE_TO_PARENT;
        Animation animation = enter
                ? new TranslateAnimation(parent, -x, parent, 0, parent, -y, parent, 0)
                : new TranslateAnimation(parent, 0, parent, x, parent, 0, parent, y);
        animation.setDuration(duration);
        return animation;
    }
}
