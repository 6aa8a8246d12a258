package com.vallaria.tv.ui.videoplayer;

public class Combo {
    public String m_id = "", m_title = "";
    public ComboType m_type = ComboType.motion;
    /**
     * m_cal defaults to 10. addComboCal treats it as a per-minute rate.
     */
    public int m_sleep = 0, m_cnt = 0, m_cal= 10;
    public int m_elapsed = 0, t_elapsed = 0;
    public String video_file = "", audio_file = "";
}
