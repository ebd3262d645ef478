/*
 * ScrollView whose constructors only forward to the framework; it differs from ScrollView solely
 * in how it answers focus requests meant for its descendants.
 */
package com.evlazo.fokuson.widgetportal.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NonFocusingScrollView extends ScrollView {

    public NonFocusingScrollView(final Context context) {
        super(context);
    }

    public NonFocusingScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    // Report focus as handled so that no child gets focused
    @Override
    protected boolean onRequestFocusInDescendants(int direction,
                                                  Rect previouslyFocusedRect) {
        // Returning true without calling super skips ScrollView's search for a focusable child.
        return true;
    }
}
