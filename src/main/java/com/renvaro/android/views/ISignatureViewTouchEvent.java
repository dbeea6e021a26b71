package com.renvaro.android.views;

import android.view.MotionEvent;

/**
 * Told of each touch event that a SignatureView handles.
 */
public interface ISignatureViewTouchEvent {
	void onTouchEvent(MotionEvent motionEvent);
}
