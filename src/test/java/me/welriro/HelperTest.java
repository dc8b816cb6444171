/*
 * Checks the helper's small readers against the "Instander" preferences, named resources, base64,
 * toasts, context unwrapping and number padding, all on the Robolectric host that HostTest sets
 * up.
 */
package me.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HelperTest extends HostTest {
    @Test
    public void switchesReadTheHelpersPreferences() {
        // With nothing stored, autoplayOff returns its argument, minOrMax returns its first value,
        // and split_by_username reads true.
        assertFalse(instander.autoplayOff(false));
        assertTrue(instander.autoplayOff(true));
        assertEquals(3, instander.minOrMax(3, 5));
        assertTrue(instander.getBoolTrueEz("split_by_username"));
        app.getSharedPreferences("Instander", 0).edit().putBoolean("stories_autoplay_off", true)
                .putBoolean("max_video_bitrate", true).putBoolean("hide_direct_typing", true)
                .putBoolean("save_check", true).commit();
        // Once the switches are on, autoplayOff is true whatever is passed and minOrMax picks the
        // second value, 5.
        assertTrue(instander.autoplayOff(false));
        assertEquals(5, instander.minOrMax(3, 5));
        assertTrue(instander.HideTyping());
        assertTrue(instander.getBoolean(app, "save_picker"));
        assertTrue(instander.getBoolEz("save_picker"));
        assertFalse(instander.getBoolFalseEz("save_picker"));
        // A missing key falls back to the given default.
        assertEquals("x", instander.getStrEzDef("missing", "x"));
    }

    @Test
    public void resourcesAreFoundByName() {
        assertEquals("Download", instander.clickdownload());
        assertEquals("Download started", instander.getStringEz("down_start"));
        assertNotEquals(0, instander.getID("viewer", "layout", app));
        assertNotEquals(0, instander.getIdEz("viewer_image"));
        // A name with no matching resource gives id 0 rather than an exception.
        assertEquals(0, instander.getDrawableIdEz("missing"));
    }

    @Test
    public void base64IsDecoded() {
        assertEquals("hi there", instander.base64Decode("aGkgdGhlcmU="));
    }

    @Test
    public void longPressShowsTheEgg() {
        View view = new View(act);
        instander.setEggListener(view);
        view.performLongClick();
        assertEquals("Made with love", ShadowToast.getTextOfLatestToast());
        // Without reset, the first toast would satisfy the second assert even if egg added no
        // listener.
        ShadowToast.reset();
        instander.egg(view);
        view.performLongClick();
        assertEquals("Made with love", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void makeTextShowsAToast() {
        instander.MakeText("done");
        assertEquals("done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unwrapFindsTheActivity() {
        // unwrap walks through both wrappers to the activity itself.
        assertSame(act, instander.unwrap(new ContextWrapper(new ContextWrapper(act))));
    }

    @Test
    public void numbersArePaddedToFourDigits() {
        // Padding is to at least four digits: 7 gives 0007, 420 gives 0420 and 1000 stays 1000.
        assertEquals("0007", instander.getNumber(7));
        assertEquals("0042", instander.getNumber(42));
        assertEquals("0420", instander.getNumber(420));
        assertEquals("1000", instander.getNumber(1000));
    }
}
