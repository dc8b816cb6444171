/*
 * Picks a download folder the way a user would, through a fake documents provider and the settings
 * screen, then checks downloads and moveFile against that document tree. The @Before step must run
 * first, because both tests rely on the tree URI it stores.
 */
package me.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import documents.FolderProvider;
import me.welriro.preference.Preference;

public class FolderTest extends HostTest {
    Uri tree;

    /** Registers the documents provider as Android would, and picks the folder in the settings screen. */
    @Before
    public void pickFolder() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "documents";
        // The provider must exist before the settings result arrives, since DocumentFile resolves
        // the tree through it.
        Robolectric.buildContentProvider(FolderProvider.class).create(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.providerInfo = info;
        // Resolve info for PROVIDER_INTERFACE makes the provider visible as a documents provider.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), resolve);
        instander.startGBsettings();
        Preference settings = Robolectric.buildActivity(Preference.class, shadowOf(app).getNextStartedActivity()).setup().get();
        android.preference.Preference entry = settings.findPreference("download_folder");
        // Clicking the entry starts the tree picker, whose started intent is answered with tree
        // below.
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        // The folder's own path serves as the tree's document id.
        tree = DocumentsContract.buildTreeDocumentUri("documents", folder.getPath());
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(tree));
    }

    @Test
    public void pickedFolderGetsTheDownloadsAndSkipsListedNames() throws Exception {
        // The stored value is the tree's root document URI, not the raw tree URI.
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, folder.getPath()).toString(),
                instander.getStrEzDef("download_folder", null));
        new File(folder, "ann").mkdir();
        // An existing 0001 file pushes the new download to 0002 and is left untouched.
        Files.write(new File(folder, "ann/ann-" + TODAY + "-0001.jpg").toPath(), "old".getBytes());
        instander.download(photo("ann", source("a.jpg", "photo")), act);
        runDownloads();
        assertEquals("old", read("ann/ann-%s-0001.jpg"));
        assertEquals("photo", read("ann/ann-%s-0002.jpg"));
    }

    @Test
    public void moveFileCopiesIntoThePickedFolder() throws Exception {
        File file = new File(tmp.getRoot(), "clip.mp4");
        // The second pass finds clip.mp4 already there and replaces its content with "newer".
        for (String text : new String[]{"new", "newer"}) {
            Files.write(file.toPath(), text.getBytes());
            // The returned URI is the document for ann/clip.mp4 inside the picked tree.
            assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, folder.getPath() + "/ann/clip.mp4"),
                    instander.moveFile(file.getPath(), "ann"));
            assertEquals(text, read("ann/clip.mp4"));
            // The source is deleted once the copy succeeds.
            assertFalse(file.exists());
        }
        // A folder in the way makes the copy fail; the source stays.
        new File(folder, "ann/clip.mp4").delete();
        new File(folder, "ann/clip.mp4").mkdir();
        Files.write(file.toPath(), "kept".getBytes());
        assertThrows(Exception.class, () -> instander.moveFile(file.getPath(), "ann"));
        assertTrue(file.exists());
    }
}
