/*
 * Checks zoom in two ways: a profile view with profile JSON shows the username as the dialog title
 * and swaps in the HD bitmap, and a plain group zooms the first ImageView it finds without an id.
 */
package me.welriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.instagram.common.ui.widget.imageview.CircularImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

public class ZoomTest extends HostTest {
    /**
     * The image view inside whichever viewer dialog opened last.
     */
    private ImageView shown() {
        return ShadowAlertDialog.getLatestDialog().findViewById(instander.getIdEz("viewer_image"));
    }

    @Test
    public void profilePhotoIsShownInHd() throws Exception {
        File png = tmp.newFile("hd.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 7 × 5 picture, so a width of 7 proves the HD file replaced the placeholder.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        instander.zoom(new CircularImageView(act), new JSONObject("{username:ann,hd_profile_pic_url_info:{url:'" + png.toURI() + "'}}"));
        assertEquals("ann", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        // The loader posts its result to the main looper, so each wait idles it; the limit is 200
        // × 50 ms.
        for (int i = 0; i < 200 && !(shown().getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7, ((BitmapDrawable) shown().getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void groupZoomsItsFirstImageWithoutIdDepthFirst() {
        FrameLayout group = new FrameLayout(act);
        LinearLayout inner = new LinearLayout(act);
        ImageView withId = new ImageView(act), first = new ImageView(act), later = new ImageView(act);
        // An id excludes withId, even though it comes first.
        withId.setId(5);
        first.setImageDrawable(new ColorDrawable(0xff0000ff));
        later.setImageDrawable(new ColorDrawable(0xffff0000));
        inner.addView(first);
        group.addView(withId);
        group.addView(inner);
        group.addView(later);
        // first is inside inner, which is searched before the later sibling, so first wins over
        // later.
        instander.zoom(group, null);
        assertSame(first.getDrawable(), shown().getDrawable());
    }
}
