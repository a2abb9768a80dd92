/*
 * A GLSurfaceView that sizes itself to the largest rectangle of a given aspect ratio that fits
 * inside the space its parent offers. setAspectRatio stores the ratio and requests a new layout,
 * and onMeasure then applies it. Only the one-argument constructor asks for an OpenGL ES 3
 * context.
 */
package com.mx.obnolin.live.api.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.View

class MxGLSurfaceView(
    context: Context, attrs: AttributeSet?
) : GLSurfaceView(context, attrs) {
    private var mRatioWidth = 0
    private var mRatioHeight = 0

    /**
     * The client version has to be set before setRenderer is called, which addVideoView does after
     * construction.
     */
    constructor(context: Context) : this(context, null) {
        setEGLContextClientVersion(3)
    }

    // Fits the view inside the given bounds while keeping the aspect ratio
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)
        // A zero in either ratio part means no ratio, so the view fills its bounds; the
        // measure-spec modes are not read.
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height)
        } else {
            // With a 16:9 ratio in 1080x1920, newWidth is 3413, which is wider than 1080, so
            // height becomes 607 and width stays 1080. In 2400x1080, newWidth is 1920, which fits,
            // so the size is 1920x1080.
            val newWidth = mRatioWidth * height / mRatioHeight
            if (width < newWidth) {
                height = mRatioHeight * width / mRatioWidth
            } else {
                width = newWidth
            }
            setMeasuredDimension(width, height)
        }
    }

    fun setAspectRatio(width: Int, height: Int) {
        mRatioWidth = width
        mRatioHeight = height
        requestLayout()
    }

    companion object {
        private const val TAG = "MxGLSurfaceView"
    }

}
