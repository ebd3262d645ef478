package com.evlazo.android.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the app's fragments; gives every text view of a fragment the app font.
 */
public class BaseFragment extends Fragment {

    private static final String FONT_ASSET = "fonts/app_font.ttf";

    /**
     * Loaded once and shared by all fragments, so the font file is read only for the first text
     * view.
     */
    private static Typeface sTypeface;

    /**
     * Sets the app font on the given view and on every text view below it.
     */
    protected void overrideFonts(final Context context, final View v) {
        // A group is only walked, never given the font itself; the recursion reaches every depth.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(context, group.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            if (sTypeface == null) {
                sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            }
            ((TextView) v).setTypeface(sTypeface);
        }
    }
}
