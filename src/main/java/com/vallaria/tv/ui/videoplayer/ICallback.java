/*
 * No-argument event callback for player start, finish and button presses.
 */
package com.vallaria.tv.ui.videoplayer;

public interface ICallback {
    public void done();
}
