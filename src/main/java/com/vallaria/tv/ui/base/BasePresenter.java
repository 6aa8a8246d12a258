/*
 * A lifecycle pair for presenters: start begins their work and stop halts it.
 */
package com.vallaria.tv.ui.base;

public interface BasePresenter {

    void start();

    void stop();
}
