package com.telvilix.adapters.viewholders;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A camera's entry in the camera list.
 */
public class CameraViewHolder {
    /**
     * The last live image of each camera, by serial number.
     */
    public static final Map<String, Bitmap> sLiveImages = Collections.synchronizedMap(new HashMap<>());
}
