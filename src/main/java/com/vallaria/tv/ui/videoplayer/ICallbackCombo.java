/*
 * Callback receiving the index of the combo that started or finished.
 */
package com.vallaria.tv.ui.videoplayer;

public interface ICallbackCombo {
    public void done(int index);
}
