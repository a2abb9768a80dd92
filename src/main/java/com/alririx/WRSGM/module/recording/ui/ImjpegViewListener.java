/*
 * Callbacks reporting error, success, or a received Bitmap.
 */
package com.alririx.WRSGM.module.recording.ui;

import android.graphics.Bitmap;

public interface ImjpegViewListener {
    public void error();
    public void sucess();
    public void hasBitmap(Bitmap bitmap);
}
