/*
 * Callback receiving combo type, current motion number and total for motion events.
 */
package com.vallaria.tv.ui.videoplayer;

public interface ICallbackWithData {
    public void done(ComboType type, int nr, int total);
}
