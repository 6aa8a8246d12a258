/*
 * Contract for the tutorial video view: configuration setters, a list of Combo items with access
 * to the current one, playback control, and one callback setter per event, covering start, combo
 * start and finish, motion start, playing and finish, all combos finished, and the pause, close,
 * prev and next buttons. ACVideoPlayer drives its audio from these callbacks and calls the two
 * count-in methods from its audio completion handler.
 */
package com.vallaria.tv.ui.videoplayer;

import java.util.ArrayList;

import org.json.JSONObject;

public interface ITutorialPlayer {
    public void setParams(JSONObject params);
    public void setFullScreen(boolean b);
    public void setTitle(String str);
    public void setOnStart(ICallback onCallback);
    public void setOnAllComboFinish(ICallback onCallback);
    public void setOnComboStart(ICallbackCombo onCallback);
    public void setOnComboFinish(ICallbackCombo onCallback);
    public void setOnMotionFinish(ICallbackWithData onCallback);
    public void setOnMotionStart(ICallbackWithData onCallback);
    public void setOnMotionPlaying(ICallbackWithData onCallback);
    public void setOnClickPauseButton(ICallback onCallback);
    public void setOnClickCloseButton(ICallback onCallback);
    public void setOnClickPrevButton(ICallback onCallback);
    public void setOnClickNextButton(ICallback onCallback);
    public void setMotoinTitle(String ms);

    public ArrayList<Combo> getMotions();
    public void setMotions(ArrayList<Combo> val);
    public void setMotionProgressText(String s);
    public Combo getCurrentCombo();
    public int getCurrentEleapseTime();

    public void play();
    public void pause();
    public void resume();
    public void stop();
    public void release();

    public void beginCountAfter321();
    public void beginChangeText321();
}
