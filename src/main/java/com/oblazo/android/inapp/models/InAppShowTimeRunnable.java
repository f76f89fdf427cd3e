/*
 * Posted by InAppShowTask once the show time passes; forwards code, WebView and time to the task's
 * callback, which is non-null whenever posted.
 */
package com.oblazo.android.inapp.models;

class InAppShowTimeRunnable implements Runnable{

    final InAppShowTask outer;
    final int showTime;

    InAppShowTimeRunnable(InAppShowTask outer, int showTime) {
        this.outer= outer;
        this.showTime = showTime;
    }

    @Override
    public void run() {
        outer.callback.onShowTimeFinished(outer.inApp.getSchema().getCode(), outer.view, showTime);
    }
}
