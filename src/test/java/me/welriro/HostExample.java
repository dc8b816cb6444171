/*
 * Gives a single command-line run of the real download path on one media JSON file. It points the
 * download folder at the given directory, clicks a download button wired with no folder, picks the
 * second menu entry when a carousel dialog opens, runs the service and prints every saved file.
 */
package me.welriro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;

import com.instagram.common.ui.colorfilter.ColorFilterAlphaImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Plays the host app once: mvn -q test -Dtest=HostExample -Dmedia=FILE -Dout=DIR
 * downloads the media JSON in FILE into DIR with the download button, as a user would.
 */
public class HostExample extends HostTest {
    @Test
    public void run() throws Exception {
        File out = new File(System.getProperty("out"));
        // A file: URI makes downloads go straight to the directory instead of through a document
        // tree.
        setFolder(Uri.fromFile(out.getAbsoluteFile()).toString());
        JSONObject media = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("media")))));
        ColorFilterAlphaImageView button = new ColorFilterAlphaImageView(act);
        // A null folder files everything under the post's own user.
        instander.setOnDownListener(media, null, act, button);
        button.performClick();
        if (ShadowAlertDialog.getLatestDialog() != null)
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        runDownloads();
        try (Stream<Path> files = Files.walk(out.toPath())) {
            files.filter(Files::isRegularFile).forEach(System.out::println);
        }
    }
}
