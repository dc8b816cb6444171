/*
 * The settings activity: it points its PreferenceManager at the helper's file, inflates the
 * "settings" XML by name, and lets the user pick a download folder through the system tree picker.
 * The chosen tree is kept with a persistable grant and stored as a document URI that the download
 * code reads back.
 */
package me.welriro.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.documentfile.provider.DocumentFile;

import me.welriro.instander;

/** The settings screen: its switches write the preferences file the helper reads. */
public class Preference extends PreferenceActivity {
    private android.preference.Preference folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the XML is loaded, so the switches it inflates store into the file SetShared
        // selects; SettingsTest shows a toggled switch changes what the helper reads at once.
        instander.SetShared(getPreferenceManager());
        addPreferencesFromResource(instander.getID("settings", "xml", this));
        folder = findPreference("download_folder");
        // Shows the saved folder, or defaultDownloadDir when none is stored yet.
        folder.setSummary(instander.getStrEzDef("download_folder", instander.defaultDownloadDir));
        folder.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(android.preference.Preference preference) {
                // The picked tree comes back in onActivityResult; request code 1 is not checked
                // there.
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the stored folder and the summary as they were.
        if (resultCode != RESULT_OK)
            return;
        Uri treeUri = data.getData();
        // Without a persisted grant, access to the tree would end when the app process dies.
        getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // For a tree URI whose document id is /x/dl, this gives the document URI of /x/dl inside
        // that tree, as FolderTest asserts.
        String folderUri = DocumentFile.fromTreeUri(this, treeUri).getUri().toString();
        // Written to "com.instander", the same file HostTest.setFolder writes, not the "Instander"
        // file the switches use.
        getSharedPreferences("com.instander", MODE_PRIVATE).edit().putString("download_folder", folderUri).apply();
        folder.setSummary(folderUri);
    }
}
