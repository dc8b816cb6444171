/*
 * Copies the "galo4ki" setting into instander.shouldMark, which SettingsTest shows init refreshes
 * on every call.
 */
package me.welriro.verify;

import android.content.Context;

import me.welriro.instander;

/** The verified-tick switch. */
public class Galo4ki {
    public static void loadGalo4ki(Context context) {
        instander.shouldMark = instander.getBool(context, "galo4ki");
    }
}
