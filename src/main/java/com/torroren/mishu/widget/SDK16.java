/*
 * Runs a Runnable on the view's next animation frame, which needs API 16 or later.
 */
package com.torroren.mishu.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View v,Runnable r) {
        v.postOnAnimation(r);
    }
}
