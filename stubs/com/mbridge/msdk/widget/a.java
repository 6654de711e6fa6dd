package com.mbridge.msdk.widget;

import android.view.View;

/** Stand-in for the com.mbridge ad SDK's click listener base: a click hands the view to a(View). */
public abstract class a implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        a(view);
    }

    protected abstract void a(View view);
}
