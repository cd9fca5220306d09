/*
 * A text view whose text is always drawn in synthetic bold, because the constructor turns on
 * fake-bold on its paint once, before any drawing.
 */
package com.renvatia.ennui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FakeBoldTextView extends AppCompatTextView {

    public FakeBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getPaint().setFakeBoldText(true);
    }
}
