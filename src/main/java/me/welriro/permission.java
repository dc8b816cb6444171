/*
 * Runs as a throwaway activity: it asks for storage access at once, and on a grant it lets
 * instander run the download that check_Permission parked, then closes either way.
 */
package me.welriro;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Asks for the storage permission and, once granted, replays the download parked by check_Permission. */
public class permission extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was cancelled. DownloadTest shows a refusal runs
        // nothing, and after a later grant only one download runs in all.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            instander.onPermResult();
        finish();
    }
}
