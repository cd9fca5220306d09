/*
 * An error panel that looks up its refresh button once inflation has finished and lets the owner
 * attach a retry click handler to it.
 */
package com.velratix.oubin.web.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvatia.ennui.R;

public class CommonErrorView extends FrameLayout {
    public TextView retryButton;


    public CommonErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        retryButton = findViewById(R.id.btn_refresh);
    }

    /**
     * Must be called after onFinishInflate; before that retryButton is null and this throws
     * NullPointerException.
     */
    public void setRefrshBtClickListner(View.OnClickListener l) {
        retryButton.setOnClickListener(l);
    }
}
