/*
 * A callback that receives a dialog's result as a single yes/no flag.
 */
package com.vallaria.tv.ui.base.dialog;

public interface DialogContract {
    //执行操作
    void onSelection(boolean yes);
}
