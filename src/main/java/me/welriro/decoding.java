/*
 * Static readers that pull links, names and carousel items out of the host's media JSON. Every
 * method casts its Object argument to JSONObject, so anything else fails with ClassCastException.
 * Photo and video links both go through widest, and getUserName with a folder lets the folder's
 * username replace the post's author.
 */
package me.welriro;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the host's media, handed in as org.json.JSONObject: media_type (1 photo, 2 video,
 * 8 carousel), image_versions2.candidates[] and video_versions[] (url, width, height),
 * carousel_media[] and user.username; a profile has username and hd_profile_pic_url_info.url.
 */
public class decoding {
    /**
     * Only type 2 counts, so a carousel (8) is not a video even when its items are.
     */
    public static boolean isVideo(Object media) {
        return ((JSONObject) media).optInt("media_type") == 2;
    }

    public static String getVideoLink(Object media) {
        return widest(((JSONObject) media).optJSONArray("video_versions"));
    }

    public static String getPhotoLink(Object media, Context ctx) {
        return widest(((JSONObject) media).optJSONObject("image_versions2").optJSONArray("candidates"));
    }

    public static String getUserName(Object media) {
        return ((JSONObject) media).optJSONObject("user").optString("username");
    }

    public static String getUserName(Object media, Object folder) {
        return folder == null ? getUserName(media) : ((JSONObject) folder).optString("username");
    }

    /**
     * Returns null rather than an empty list when carousel_media is absent, so callers can tell a
     * carousel from a single post; items keep the host's order.
     */
    public static List getMediaList(Object media) {
        JSONArray items = ((JSONObject) media).optJSONArray("carousel_media");
        if (items == null)
            return null;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++)
            list.add(items.opt(i));
        return list;
    }

    public static String getHDLinkProfile(Object json) {
        return ((JSONObject) json).optJSONObject("hd_profile_pic_url_info").optString("url");
    }

    public static String getUsernameFromProfile(Object json) {
        return ((JSONObject) json).optString("username");
    }

    /**
     * Keeps the first entry with strictly the greatest width, so a tie stays with the earlier one:
     * for widths 320 and 1080 it returns the 1080 url. The array must be present and hold an
     * object at index 0, since best starts there.
     */
    private static String widest(JSONArray versions) {
        JSONObject best = versions.optJSONObject(0);
        for (int i = 1; i < versions.length(); i++)
            if (versions.optJSONObject(i).optInt("width") > best.optInt("width"))
                best = versions.optJSONObject(i);
        return best.optString("url");
    }
}
