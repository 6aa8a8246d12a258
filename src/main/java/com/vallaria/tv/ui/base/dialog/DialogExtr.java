/*
 * Holds two package-private strings, yes and on, and has no behaviour.
 */
package com.vallaria.tv.ui.base.dialog;

public class DialogExtr {

    String yes;
    String on;
}
