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
    private final File file;

    private UniFile(Context context, Uri uri, File file) {
        this.context = context;
        this.uri = uri;
        this.file = file;
    }

    public static UniFile fromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return fromFile(new File(uri.getPath()));
        return new UniFile(context, uri, null);
    }

    public static UniFile fromFile(File file) {
        return new UniFile(null, Uri.fromFile(file), file);
    }

    /** The file's path, null when it is no file. */
    public String getFilePath() {
        return file == null ? null : file.getPath();
    }

    public OutputStream openOutputStream() throws IOException {
        return file != null ? new FileOutputStream(file) : context.getContentResolver().openOutputStream(uri);
    }
}
