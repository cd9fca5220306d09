package com.renvatia.ennui;

import android.content.Context;
import android.util.AttributeSet;

import c.b.f.z;

public class FakeBoldTextView extends z {

    public FakeBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getPaint().setFakeBoldText(true);
    }
}
