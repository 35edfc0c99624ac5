package com.zenlavex.toolbox.Utills;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the player draws the video on.
 */
public class SV extends SurfaceView {

    public SV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
