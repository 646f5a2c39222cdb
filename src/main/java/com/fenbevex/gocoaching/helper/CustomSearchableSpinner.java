/*
 * SearchableSpinner that uses the spinnerDialogOpen flag to pass only the first touch-up in a
 * burst to the base class. Every other touch event cancels any pending timer and starts a new one
 * that clears the flag 500 ms later.
 */
package com.fenbevex.gocoaching.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ParcelCreator")
public   class CustomSearchableSpinner extends com.toptoche.searchablespinner.SearchableSpinner implements Parcelable  {
    public  boolean spinnerDialogOpen = false;
    private Timer closeTimer;
    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void scheduleDialogClose() {
        // Each call starts a new Timer, and run executes on that timer's own thread rather than
        // the UI thread.
        closeTimer = new Timer();
        closeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                setIsSpinnerDialogOpen(false);
            }
        }, 500);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // For example, a down event schedules the reset, and the up that follows finds the flag
        // false, sets it and is passed on; another up before the reset fires is consumed here.
        if (event.getAction() == MotionEvent.ACTION_UP && !spinnerDialogOpen) {
            setIsSpinnerDialogOpen(true);
            return super.onTouch(v, event);
        } else {
            if (closeTimer != null) {
                closeTimer.cancel();
            }
            scheduleDialogClose();
        }

        return true;
    }

    public void setIsSpinnerDialogOpen(Boolean isSpinnerDialogOpen) {
        spinnerDialogOpen = isSpinnerDialogOpen;
    }
}
