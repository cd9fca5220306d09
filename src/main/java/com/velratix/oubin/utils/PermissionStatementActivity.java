/*
 * Shows a non-modal banner across the top of the screen with a statement text taken from the
 * intent. The banner closes itself when the user touches outside it, or when a PermissionEvent is
 * posted on the default EventBus. onCreate sets up the window and registers with the bus, and
 * onDestroy unregisters, so the two calls must stay paired.
 */
package com.velratix.oubin.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvatia.ennui.R;

import base.core.main.event.BaseEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PermissionStatementActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        // FLAG_WATCH_OUTSIDE_TOUCH makes those touches arrive here as ACTION_OUTSIDE.
        // FLAG_NOT_TOUCHABLE means the banner itself takes no touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setContentView(R.layout.permission_statement);
        String content = getIntent().getStringExtra("intent_content");
        // A missing or empty extra keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(content)) {
            ((TextView)findViewById(R.id.text)).setText(content);
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // ACTION_OUTSIDE arrives only because FLAG_WATCH_OUTSIDE_TOUCH was set in onCreate; the
        // event is still passed on to super after finish.
        if (action == MotionEvent.ACTION_OUTSIDE){
            finish();
        }
        return super.dispatchTouchEvent(ev);
    }

    public static class PermissionEvent extends BaseEvent {

    }

    /**
     * MAIN thread mode makes finish run on the UI thread wherever the event was posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionEvent(PermissionEvent event) {
        finish();
    }
}
