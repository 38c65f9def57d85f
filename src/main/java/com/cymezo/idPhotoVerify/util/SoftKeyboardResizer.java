/*
 * Shrinks the first child of the activity's content frame to the visible window height while the
 * soft keyboard is up, and restores it to full root height otherwise. assistActivity creates an
 * instance, which attaches a global layout listener. On each layout pass, the visible-frame height
 * is compared with the last one seen, and the view is resized only when it has changed.
 */
package com.cymezo.idPhotoVerify.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    private int lastVisibleHeight;

    private SoftKeyboardResizer(final Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustContentHeight();
                    }
                });
        // The cast relies on the child sitting in android.R.id.content, which is a FrameLayout.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }


    private int computeVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    private void adjustContentHeight() {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - visibleHeight;
            // An overlap larger than a quarter of the root counts as a keyboard. For example, with
            // root 2000 and visible 1200, the difference of 800 exceeds 500, so the height becomes
            // 1200.
            if (heightDifference > (rootViewHeight / 4)) {
                contentLayoutParams.height = rootViewHeight - heightDifference;
            }
            else {
                contentLayoutParams.height = rootViewHeight;
            }
            contentView.requestLayout();
            // Recording the height makes the next layout pass, triggered by requestLayout, skip
            // the resize instead of repeating it.
            lastVisibleHeight = visibleHeight;
        }
    }

    public static void assistActivity(Activity activity) {
        // No reference is kept here; the layout listener holds the instance for as long as the
        // view tree exists.
        new SoftKeyboardResizer(activity);

    }
}
