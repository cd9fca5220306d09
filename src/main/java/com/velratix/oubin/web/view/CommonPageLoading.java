/*
 * A fixed-size loading indicator whose image plays a frame animation while the view is shown and
 * stops it while hidden. The size comes from a dimension resource read in the constructor and
 * forced in onMeasure. The image is found in onFinishInflate, and setVisibility drives both its
 * visibility and its animation.
 */
package com.velratix.oubin.web.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvatia.ennui.R;

public class CommonPageLoading extends FrameLayout {
    public ImageView loadingImage;
    public int loadingSize;

    public CommonPageLoading(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // The pixel offset truncates the dimension to an integer, which serves as both width and
        // height.
        loadingSize = getResources().getDimensionPixelOffset(R.dimen.sceneadsdk_progress_loading_bg_width);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        loadingImage = findViewById(R.id.sceneadsdk_loading_view);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first; then the view's own size is overridden to a
        // loadingSize square whatever the parent's specs say.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(loadingSize, loadingSize);
    }

    @Override
    public void setVisibility(int visibility) {
        // Before inflation finishes, loadingImage is null and only the container's visibility
        // changes.
        if (loadingImage != null){
            // The cast requires the image's background to be an AnimationDrawable; any other
            // drawable type throws ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
            // GONE and INVISIBLE both collapse the image to GONE and stop the animation, so it
            // does not keep running unseen.
            if (visibility == View.GONE || visibility == View.INVISIBLE){
                loadingImage.setVisibility(View.GONE);
                if (animationDrawable != null && animationDrawable.isRunning()){
                    animationDrawable.stop();
                }
            }else {
                // The isRunning check avoids restarting the animation from its first frame when it
                // is already playing.
                if (animationDrawable != null && !animationDrawable.isRunning()){
                    animationDrawable.start();
                }
                loadingImage.setVisibility(View.VISIBLE);
            }
        }
        super.setVisibility(visibility);
    }
}
