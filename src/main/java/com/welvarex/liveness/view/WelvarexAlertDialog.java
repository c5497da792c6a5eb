/*
 * Builds a titled two-button dialog entirely in code. initDialog creates the dialog, the title
 * view and the button row, and setCancelable, setTitle, both button setters and show dereference
 * those objects, so initDialog must run first. Each setter returns this for chaining.
 */
package com.welvarex.liveness.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title and two buttons (android.R.id.button2 negative, button1 positive), set up
 * fluently. A button click closes the dialog before its listener runs.
 */
public class WelvarexAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView title;
    private LinearLayout buttons;

    public WelvarexAlertDialog(Context context) {
        this.context = context;
    }

    public WelvarexAlertDialog initDialog() {
        // Converts 16 dp to pixels for the padding, e.g. density 2.0 gives 32 px on every side;
        // the cast drops any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextSize(18);
        root.addView(title);
        buttons = new LinearLayout(context);
        root.addView(buttons);
        dialog = new Dialog(context);
        // Turns off the window's own title so the TextView acts as the only title;
        // requestWindowFeature has to come before setContentView.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return this;
    }

    public WelvarexAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public WelvarexAlertDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public WelvarexAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return addButton(android.R.id.button2, text, listener);
    }

    public WelvarexAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return addButton(android.R.id.button1, text, listener);
    }

    private WelvarexAlertDialog addButton(int id, String text, final View.OnClickListener listener) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // Width 0 with weight 1 makes the buttons share the row equally, in the order the setters
        // were called. Calling a setter twice adds a second button with the same id instead of
        // replacing the first.
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        // Returns false before initDialog rather than failing on the null dialog.
        return dialog != null && dialog.isShowing();
    }
}
