package com.velratix.oubin.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvatia.ennui.R;

import java.util.List;
import java.util.logging.Level;

import base.core.main.event.BaseEvent;
import l.a.a.c_2;
import l.a.a.e_2;
import l.a.a.m_2;
import l.a.a.o;
import l.a.a.p;
import l.a.a.q;

import org.greenrobot.eventbus.ThreadMode;

public class PermissionStatementActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setContentView(R.layout.permission_statement);
        String content = getIntent().getStringExtra("intent_content");
        if (!TextUtils.isEmpty(content)) {
            ((TextView)findViewById(R.id.text)).setText(content);
        }

        // Register this activity's @Subscribe methods on the default bus
        c_2 eventBus = c_2.b();
        Class subscriberClass = getClass();
        p methodFinder = eventBus.i;
        List<o> subscriberMethods = p.a_4.get(subscriberClass);
        if (subscriberMethods == null) {
            p.a findState = methodFinder.c();
            findState.e = subscriberClass;
            findState.f = false;
            findState.g = null;
            while (findState.e != null) {
                l.a.a.s.a info = findState.g;
                l.a.a.s.a superInfo;
                if (info != null && info.c() != null) {
                    superInfo = findState.g.c();
                    if (findState.e != superInfo.b()) {
                        superInfo = null;
                    }
                } else {
                    superInfo = null;
                }
                findState.g = superInfo;
                if (superInfo != null) {
                    for (o method : superInfo.a()) {
                        if (findState.a(method.a, method.c)) {
                            findState.a.add(method);
                        }
                    }
                } else {
                    methodFinder.a(findState);
                }
                findState.c();
            }
            subscriberMethods = methodFinder.b(findState);
            if (subscriberMethods.isEmpty()) {
                throw new e_2("Subscriber " + subscriberClass
                        + " and its super classes have no public methods with the @Subscribe annotation");
            }
            p.a_4.put(subscriberClass, subscriberMethods);
        }
        synchronized (eventBus) {
            for (o method : subscriberMethods) {
                eventBus.j(this, method);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister this activity from the default bus
        c_2 eventBus = c_2.b();
        synchronized (eventBus) {
            List subscribedTypes = eventBus.b.get(this);
            if (subscribedTypes != null) {
                for (Class eventType : (List<Class>) subscribedTypes) {
                    List subscriptions = eventBus.a_4.get(eventType);
                    if (subscriptions != null) {
                        int size = subscriptions.size();
                        for (int i = 0; i < size; i++) {
                            q subscription = (q) subscriptions.get(i);
                            if (subscription.a == this) {
                                subscription.c = false;
                                subscriptions.remove(i);
                                i--;
                                size--;
                            }
                        }
                    }
                }
                eventBus.b.remove(this);
            } else {
                eventBus.p.a(Level.WARNING,
                        "Subscriber to unregister was not registered before: " + String.valueOf(getClass()));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_OUTSIDE){
            finish();
        }
        return super.dispatchTouchEvent(ev);
    }

    public static class PermissionEvent extends BaseEvent {

    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onPermissionEvent(PermissionEvent event) {
        finish();
    }
}
