/*
 * Drives the helper's download entry points against a faked host and checks what lands in the
 * download folder. HostTest supplies file: links as sources, runs the queued service requests, and
 * reads results back by user/user-date-number paths. Together the cases cover numbering, the
 * widest video, the carousel menu, direct items, the button listener, the flat layout and the
 * permission detour.
 */
package me.welriro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.instagram.common.ui.colorfilter.ColorFilterAlphaImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import X._1m4;

public class DownloadTest extends HostTest {
    @Test
    public void photoPostIsSavedAndNumbered() throws Exception {
        JSONObject post = photo("ann", source("a.jpg", "photo"));
        // The same post saved twice gets numbers 0001 and 0002 under ann/, so nothing is
        // overwritten.
        instander.download(post, act);
        instander.download(post, act);
        assertEquals(2, runDownloads());
        assertEquals("photo", read("ann/ann-%s-0001.jpg"));
        assertEquals("photo", read("ann/ann-%s-0002.jpg"));
    }

    @Test
    public void videoPostSavesItsWidestVersion() throws Exception {
        // Widths 320 and 1080: the 1080 version wins.
        instander.download(new JSONObject("{media_type:2,user:{username:bo},video_versions:[{url:'"
                + source("s.mp4", "small") + "',width:320},{url:'" + source("b.mp4", "big") + "',width:1080}]}"), act);
        runDownloads();
        assertEquals("big", read("bo/bo-%s-0001.mp4"));
    }

    @Test
    public void carouselMenuSavesTheShownItemOrAll() throws Exception {
        JSONObject post = new JSONObject("{media_type:8,user:{username:cy}}").put("carousel_media",
                new JSONArray().put(photo("cy", source("0.jpg", "zero"))).put(photo("cy", source("1.jpg", "one"))));
        // Marks item 1 as the one on screen. Menu item 0 saves only that item ("one" as 0001);
        // menu item 1 saves every item in order ("zero" as 0002, "one" as 0003).
        instander.setPosition(1);
        for (int item = 0; item < 2; item++) {
            instander.download(post, act);
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
            // runDownloads drains only the newly started requests: one for the shown item, then
            // two for all.
            assertEquals(item + 1, runDownloads());
        }
        assertEquals("one", read("cy/cy-%s-0001.jpg"));
        assertEquals("zero", read("cy/cy-%s-0002.jpg"));
        assertEquals("one", read("cy/cy-%s-0003.jpg"));
    }

    @Test
    public void directItemIsSavedAndVoiceGoesToVoice() throws Exception {
        _1m4 item = new _1m4();
        item.put("user", new JSONObject().put("username", "di"));
        // With A0K null the item has no link, so only a toast appears and no request is queued.
        instander.download(item, act);
        assertEquals("This item can't be downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(0, runDownloads());
        item.A0K = source("v.m4a", "voice");
        instander.download(item, act);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        runDownloads();
        // The voice link is filed under a voice subfolder of the sender.
        assertEquals("voice", read("di/voice/di-%s-0001.m4a"));
    }

    @Test
    public void downloadButtonSavesUnderTheFoldersUser() throws Exception {
        ColorFilterAlphaImageView button = new ColorFilterAlphaImageView(act);
        // The folder's username "owner" replaces the post's author "ann" for both the folder and
        // the file name.
        instander.setOnDownListener(photo("ann", source("a.jpg", "photo")), new JSONObject("{username:owner}"), act, button);
        button.performClick();
        runDownloads();
        assertEquals("photo", read("owner/owner-%s-0001.jpg"));
    }

    @Test
    public void withoutSplitByUsernameThereIsNoUserFolder() throws Exception {
        // Written to "Instander", the helper's switch file; off means files sit directly in the
        // download folder.
        app.getSharedPreferences("Instander", 0).edit().putBoolean("split_by_username", false).commit();
        instander.download(photo("ann", source("a.jpg", "photo")), act);
        runDownloads();
        assertEquals("photo", read("ann-%s-0001.jpg"));
    }

    @Test
    public void parkedDownloadRunsOnlyAfterAGrant() throws Exception {
        String[] asked = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        shadowOf(app).denyPermissions(asked);
        // -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED; each pass opens the permission
        // activity instead of queuing a download.
        for (int result = -1; result <= 0; result++) { // refused, then granted
            instander.download(photo("ann", source("a.jpg", "photo")), act);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(permission.class.getName(), intent.getComponent().getClassName());
            assertEquals(0, runDownloads());
            if (result == 0)
                shadowOf(app).grantPermissions(asked);
            Robolectric.buildActivity(permission.class, intent).setup().get()
                    .onRequestPermissionsResult(1, asked, new int[]{result});
            // Runs any work the grant posted to the main thread before the next pass or the final
            // count.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the granted pass's download ran; the refused one was not kept for later.
        assertEquals(1, runDownloads());
    }
}
