// Stand-in for the host's profile picture view: a plain ImageView.
package com.instagram.common.ui.widget.imageview;

import android.content.Context;
import android.widget.ImageView;

public class CircularImageView extends ImageView {
    public CircularImageView(Context context) {
        super(context);
    }
}
