/*
 * Contract for cancelling and for trimming a video into progress updates.
 */
package com.mx.obnolin.live.api.crop;

import io.reactivex.rxjava3.core.Observable;

public interface IMediaCrop {
    void cancel();

    Observable<ExecuteProgress> trimVideo(long startTimeMS, long endTimeMS, String videoPath, String targetPath);
}
