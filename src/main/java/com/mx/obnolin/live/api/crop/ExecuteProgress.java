/*
 * Value object for one trim report: a state code, a progress value and a progress time, with the
 * single-argument constructor setting both numbers to 0.
 */
package com.mx.obnolin.live.api.crop;

public class ExecuteProgress {

    public int state;
    public int progress;
    public long progressTime;

    public ExecuteProgress(int state, int progress,long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }

    public ExecuteProgress(int state) {
        this(state,0,0);
    }


    @Override
    public String toString() {
        return "ExecuteProgress{" +
                "state=" + state +
                ", progress=" + progress +
                ", progressTime=" + progressTime +
                '}';
    }
}
