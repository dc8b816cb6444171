/*
 * Checks that the settings screen opened by startGBsettings shows the helper's defaults and that
 * its switches change what the helper reads, and that init reloads the verified-tick switch.
 */
package me.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.SwitchPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.welriro.preference.Preference;

public class SettingsTest extends HostTest {
    @Test
    public void settingsScreenSetsWhatTheHelperReads() {
        instander.startGBsettings();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Preference.class.getName(), intent.getComponent().getClassName());
        Preference settings = Robolectric.buildActivity(Preference.class, intent).setup().get();
        // split_by_username starts switched on.
        assertTrue(((SwitchPreference) settings.findPreference("split_by_username")).isChecked());
        assertFalse(instander.autoplayOff(false));
        ((SwitchPreference) settings.findPreference("stories_autoplay_off")).setChecked(true);
        assertTrue(instander.autoplayOff(false));
    }

    @Test
    public void initLoadsTheVerifiedTick() {
        // Each init reads "galo4ki" again, so shouldMark follows the stored value.
        instander.init(app);
        assertFalse(instander.shouldMark);
        app.getSharedPreferences("Instander", 0).edit().putBoolean("galo4ki", true).commit();
        instander.init(app);
        assertTrue(instander.shouldMark);
    }
}
