/*
 * Builds a TextView carrying the eq_error string and shows it in a popup centred over the layout
 * given at construction; each showDialog call makes a new view and popup, so two calls show two
 * popups.
 */
package com.calvonix.equlizeraccu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A message over the main layout that this device's equalizer could not be set.
 */
public class Dialog {

    private final Context context;
    private final View layout;

    public Dialog(Context context, View layout) {
        this.context = context;
        this.layout = layout;
    }

    public void showDialog() {
        TextView message = new TextView(context);
        message.setText(R.string.eq_error);
        message.setBackgroundColor(0xFF37474F);
        message.setTextColor(0xFFFFFFFF);
        message.setPadding(32, 32, 32, 32);
        // WRAP_CONTENT sizes the popup to the text plus its 32 px padding on each side, and the
        // true argument makes the popup focusable.
        PopupWindow popup = new PopupWindow(message, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }
}
