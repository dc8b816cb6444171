// Stand-in for the host's download button view: a plain ImageView.
package com.instagram.common.ui.colorfilter;

import android.content.Context;
import android.widget.ImageView;

public class ColorFilterAlphaImageView extends ImageView {
    public ColorFilterAlphaImageView(Context context) {
        super(context);
    }
}
