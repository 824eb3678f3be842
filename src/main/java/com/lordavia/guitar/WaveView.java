/*
 * A bare View that is usable from code or from layout XML; it adds no drawing or touch handling of
 * its own.
 */
package com.lordavia.guitar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A string or strum pad: the touch area the screens find by id and hit-test; its look comes from
 * the layout's background.
 */
public class WaveView extends View {

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
