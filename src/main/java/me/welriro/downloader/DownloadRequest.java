/*
 * Carries a link and the user it is filed under to the service; Serializable lets it travel as an
 * intent extra.
 */
package me.welriro.downloader;

import java.io.Serializable;

/** One download, handed to the downloader service in the intent extra "request". */
public class DownloadRequest implements Serializable {
    public final String url;
    public final String username;
    public final boolean is_direct;

    public DownloadRequest(String url, String username, boolean is_direct) {
        this.url = url;
        this.username = username;
        this.is_direct = is_direct;
    }
}
