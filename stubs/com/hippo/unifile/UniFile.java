// Stand-in for the UniFile library, which no reachable registry serves: a file or a content URI
// that can be written. Only the members the helper and the downloader call.
package com.hippo.unifile;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UniFile {
    private final Context context;
    private final Uri uri;

    private UniFile(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public static UniFile fromUri(Context context, Uri uri) {
        return new UniFile(context, uri);
    }

    public static UniFile fromFile(File file) {
        return new UniFile(null, Uri.fromFile(file));
    }

    /** The file's path, null when it is no file. */
    public String getFilePath() {
        return "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    public OutputStream openOutputStream() throws IOException {
        String path = getFilePath();
        return path != null ? new FileOutputStream(path) : context.getContentResolver().openOutputStream(uri);
    }
}
