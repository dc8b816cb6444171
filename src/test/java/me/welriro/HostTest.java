/*
 * Base for every helper test: it grants storage access, builds an activity, calls instander.init
 * and points the download folder at a fresh temporary directory before each test. Subclasses make
 * sources with source and photo, push queued service intents through the downloader with
 * runDownloads, and read results with read.
 */
package me.welriro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.welriro.downloader.downloader;

/** Plays the host: storage permission granted, an activity, init, and a download folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    /**
     * Matches the date part of saved names; read puts it where %s appears.
     */
    static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    Activity act;
    File folder;

    @Before
    public void setUpHost() throws Exception {
        // Granted up front so downloads are queued at once instead of going through the permission
        // activity.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        act = Robolectric.buildActivity(Activity.class).setup().get();
        instander.init(app);
        folder = tmp.newFolder("dl");
        // A file: URI makes the folder a plain directory for each test.
        setFolder(Uri.fromFile(folder).toString());
    }

    void setFolder(String uri) {
        // "com.instander" is the file the settings screen writes the folder into.
        app.getSharedPreferences("com.instander", 0).edit().putString("download_folder", uri).commit();
    }

    /** A file: link to a new file holding text. */
    String source(String name, String text) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes());
        // A file: URI lets the downloader's URL connection read it without a network.
        return file.toURI().toString();
    }

    static JSONObject photo(String user, String link) throws Exception {
        // One 640-wide candidate, so widest has a single choice.
        return new JSONObject("{media_type:1,user:{username:" + user + "},image_versions2:{candidates:[{url:'" + link + "',width:640}]}}");
    }

    /** Starts the downloader service as Android would, with each request it was sent, and waits for it. */
    int runDownloads() throws Exception {
        ServiceController<downloader> service = Robolectric.buildService(downloader.class).create();
        int started = 0;
        Intent intent;
        // Each pending intent gets the next start id, 1 to n, as Android would number them.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            service.withIntent(intent).startCommand(0, ++started);
        // The worker runs on its own thread; this waits up to 200 × 50 ms = 10 s for stopSelf on
        // the last id.
        for (int i = 0; i < 200 && shadowOf(service.get()).getStopSelfId() < started; i++)
            Thread.sleep(50);
        // The number of requests sent, not a count of successful saves.
        return started;
    }

    /** The text of a saved file; %s in its path stands for today's date. */
    String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(folder, String.format(path, TODAY)).toPath()));
    }
}
