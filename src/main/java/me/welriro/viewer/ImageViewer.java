/*
 * Opens a dialog that first shows the source view's current drawable. If an HD link was given, a
 * background thread downloads and decodes it, then posts the bitmap back to the UI thread to
 * replace the placeholder. A failed load leaves the placeholder in place.
 */
package me.welriro.viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import me.welriro.instander;

/** Shows a picture large in a dialog; with an HD link, loads it and shows it in its place. */
public class ImageViewer {
    private final Context context;
    private final ImageView source;
    private final String hdLink;
    private final String username;

    public ImageViewer(Context context, ImageView source) {
        // Without a link there is no background load, and the dialog has no title.
        this(context, source, null, null);
    }

    public ImageViewer(Context context, ImageView source, String hdLink, String username) {
        this.context = context;
        this.source = source;
        this.hdLink = hdLink;
        this.username = username;
    }

    public void show() {
        // show() comes before findViewById because the dialog's content view exists only once the
        // dialog has been created.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(username)
                .setView(instander.getID("viewer", "layout", context))
                .show();
        final ImageView image = dialog.findViewById(instander.getid("viewer_image", context));
        // The same drawable object is shared with the source view, which ZoomTest checks with
        // assertSame.
        image.setImageDrawable(source.getDrawable());
        if (hdLink != null)
            new Thread(new Runnable() {
                public void run() {
                    try (InputStream in = new URL(hdLink).openStream()) {
                        // decodeStream gives null for data it cannot decode, and setting that null
                        // bitmap clears the image.
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // Views may be touched only from their UI thread, so the bitmap is handed
                        // over with post.
                        image.post(new Runnable() {
                            public void run() {
                                image.setImageBitmap(bitmap);
                            }
                        });
                    } catch (IOException e) {
                        Log.w("instander", "HD picture failed: " + hdLink, e);
                    }
                }
            }).start();
    }
}
