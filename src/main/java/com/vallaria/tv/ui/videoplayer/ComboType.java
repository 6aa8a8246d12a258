/*
 * Two combo kinds with int codes 1 and 2, convertible both ways.
 */
package com.vallaria.tv.ui.videoplayer;

public enum ComboType { /*motion combo type*/
    motion(1), time(2); /*time: elapsed time combo. motion:nr of motions combo.*/

    private int value = 0;
    private ComboType(int value) { this.value = value; }

    /**
     * Maps 1 and 2 to their kinds; any other code falls back to motion.
     */
    public static ComboType valueOf(int value) {
        ComboType comboType = ComboType.motion;
        switch (value) {
            case 1: comboType = ComboType.motion; break;
            case 2: comboType = ComboType.time; break;
            default: comboType = ComboType.motion; break;
        }
        return comboType;
    }

    public int value() {
        return this.value;
    }
}
