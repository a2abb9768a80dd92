/*
 * Thin entry point that forwards each call to the shared crop instance got from the given context,
 * so callers need not hold that instance.
 */
package com.mx.obnolin.live.api.crop;

import android.content.Context;

import io.reactivex.rxjava3.core.Observable;

public class MediaCrop {
    public void cancel(Context context) {
        MxMediaCrop.getInstance(context).cancel();
    }

    public Observable<ExecuteProgress> trimVideo(Context context, long startTimeMS, long endTimeMS, String videoPath, String targetPath) {
        return MxMediaCrop.getInstance(context).trimVideo(startTimeMS, endTimeMS, videoPath, targetPath);
    }
}
