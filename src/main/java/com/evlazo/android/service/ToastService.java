/*
 * Shows messages in one reused Toast with a custom layout. Each call inflates a fresh view holding
 * the message and sets it on that Toast. The first call also records centre gravity and the
 * Toast's current offsets and margins, and every later call reuses those stored values.
 * cancelToast hides whatever is showing.
 */
package com.evlazo.android.service;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlazo.android.R;

public class ToastService {

    private Toast toast = null;
    /**
     * -1 marks "defaults not captured yet"; after the first show, the gravity is set to CENTER and
     * is no longer -1.
     */
    private int defaultToastGravity = -1;
    private int defaultToastYOffSet = -1;
    private int defaultToastXOffSet = -1;
    private float defaultToastHorizontalMargin = -1;
    private float defaultToastVerticalMargin = -1;

    public Toast showToast(Context context, String msg, int duration) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        TextView tv;
        View v;

        // Both branches inflate a new view because a Toast's view cannot be reused for new text
        // here. Only the first call creates the Toast, so the Toast keeps the context from that
        // first call.
        if ( toast == null ) {
            v = inflater.inflate( R.layout.ui_toast_layout, null, false);
            tv = (TextView)v.findViewById( R.id.toast_text );
            tv.setText( msg );

            toast = new Toast(context);
            toast.setView(v);
        } else {
            v = inflater.inflate( R.layout.ui_toast_layout, null, false);
            tv = (TextView)v.findViewById( R.id.toast_text );
            tv.setText( msg );

            toast.setView(v);
        }
        // Runs only once, so offsets and margins are read from the new Toast before anything
        // changes them.
        if( defaultToastGravity == -1 )
        {
            defaultToastGravity = Gravity.CENTER;
            defaultToastXOffSet = toast.getXOffset();
            defaultToastYOffSet = toast.getYOffset();
            defaultToastHorizontalMargin = toast.getHorizontalMargin();
            defaultToastVerticalMargin = toast.getVerticalMargin();
        }
        return showToast( context, msg, duration, defaultToastGravity, defaultToastXOffSet, defaultToastYOffSet, defaultToastHorizontalMargin, defaultToastVerticalMargin);
    }

    /**
     * Requires toast to be non-null, which the public overload ensures before calling.
     */
    private Toast showToast(Context context, String msg, int duration, int gravity, int xOffset, int yOffset, float horizontalMargin, float verticalMargin) {

        toast.setDuration(duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setMargin(horizontalMargin, verticalMargin);
        toast.show();
        return toast;
    }

    public void cancelToast()
    {
        // Does nothing until the first toast has been shown.
        if(toast!=null) {
            toast.cancel();
        }
    }
}
