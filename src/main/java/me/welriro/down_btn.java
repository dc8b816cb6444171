/*
 * Holds one media item and its folder until the button is clicked, then starts the download for
 * the activity behind the stored context.
 */
package me.welriro;

import android.content.Context;
import android.view.View;

/** The download button's listener: downloads the media it was set up with. */
public class down_btn implements View.OnClickListener {
    private final Object media;
    private final Object folder;
    private final Context act;

    public down_btn(Object media, Object folder, Context act) {
        this.media = media;
        this.folder = folder;
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        // unwrap turns a wrapped context back into its activity, as HelperTest shows for two
        // nested ContextWrappers.
        instander.download(media, instander.unwrap(act), folder);
    }
}
