/*
 * Singleton bundle of app-wide helpers (animations, Connects, Methods, Prefs, Contents) built from
 * one Context, plus helpers that draw a custom multi-line toast. getInstance keeps the Context
 * passed on its first call and ignores the argument on later calls. The constructor is public, so
 * constructing directly creates a separate set of helpers.
 */
package com.valnorex.rakuten.global;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class Globals {

    public Anims anims;
    public Connects connects;
    public Methods methods;
    public Prefs prefs;
    public Contents contents;
    public boolean popup_news;
    private static Globals mInstance = null;
    /**
     * Used for every toast view and Toast. The Context passed to makeToastUIThread only picks the
     * thread.
     */
    private final Context context;

    public static Globals getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Globals(context);
        }
        return mInstance;
    }

    public Globals(Context context) {
        this.context = context;
        connects = new Connects();
        anims = new Anims(context);
        methods = new Methods(context);
        prefs = Prefs.getInstance();
        contents = new Contents();
    }

    private void procToast(String message) {
        TextView textView = new TextView(context);
        textView.setMaxLines(10);
        textView.setSingleLine(false);
        textView.setText(message);
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(20, 20, 20, 20);
        // Semi-transparent dark gray background, with 0xaa as the alpha byte.
        textView.setBackgroundColor(0xaa333333);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public void makeToast(String message) {
        // An empty message shows nothing, and a null message throws because equals is called on
        // it.
        if (message.equals("")) {
            return;
        }
            procToast(message);
    }


    public void makeToastUIThread(Context context, String message) {
        if (message.equals("")) {
            return;
        }
        // Only an Activity can post to its UI thread here, so for any other Context nothing is
        // shown.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> procToast(message));
        } else {
            new StringBuilder().append("Context is not an instance of Activity: ").append(context.getClass().getName());
        }
    }

    public void makeToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

}
