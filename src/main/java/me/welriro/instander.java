/*
 * Static helpers that read feature flags from shared preferences, look up resources by name,
 * choose where and under what name downloaded media is saved, and pass download requests to the
 * downloader service. Most helpers use the static ctx field, so init must run before any of them.
 * A download enters at download or newDownload and is checked for storage permission. It then goes
 * either straight to makeRequest or through PreviewMenu for multi-item media, and
 * makeRequestSDKCheck starts the service. Static fields link the calls: task carries a pending
 * action from check_Permission to onPermResult, and position carries the selected item from
 * setPosition to PreviewMenu.
 */
package me.welriro;

import X._1m4;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.hippo.unifile.UniFile;
import com.instagram.common.ui.colorfilter.ColorFilterAlphaImageView;
import com.instagram.common.ui.widget.imageview.CircularImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.welriro.downloader.DownloadRequest;
import me.welriro.downloader.downloader;
import me.welriro.preference.Preference;
import me.welriro.verify.Galo4ki;
import me.welriro.viewer.ImageViewer;

public class instander {
    public static String defaultDownloadDir = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Instander")).toString();
    public static boolean isInstander = false;
    public static boolean shouldMark = false;
    public static boolean isrestart = false;
    protected static char[] hexArray;
    /**
     * Set by init; every "Ez" helper, Toast call and preference read without a Context argument
     * dereferences it.
     */
    public static Context ctx;
    /**
     * Index of the currently shown item of a multi-item post, written by setPosition and read by
     * the first option of PreviewMenu.
     */
    private static int position = 0;
    /**
     * Holds the action to resume after the permission screen; a later check_Permission call
     * overwrites an earlier pending one.
     */
    public static Runnable task;
    private static downloader myDownloader;
    public static ArrayList<Pair<String, String>> requests = new ArrayList<>();

    /**
     * True when the stories_autoplay_off flag is on, or whenever the caller forces it.
     */
    public static boolean autoplayOff(boolean is_force) {
        return getBoolEz("stories_autoplay_off") || is_force;
    }

    /**
     * Picks the larger value when max_video_bitrate is on and the smaller one otherwise, e.g. def
     * 1000 and num 2000 give 2000 with the flag on and 1000 with it off.
     */
    public static int minOrMax(int def, int num) {
        return getBoolEz("max_video_bitrate") ? Math.max(def, num) : Math.min(def, num);
    }

    /**
     * The decoded bytes are turned into a String with the platform default charset.
     */
    public static String base64Decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because ctx need not be an Activity; the permission
     * activity is expected to call onPermResult to run the saved task.
     */
    public static void check_Permission(Runnable f) {
        task = f;
        Intent i = new Intent(ctx, permission.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    /**
     * The download overloads differ only in which of username and folder they pass on; null means
     * newDownload derives the value itself.
     */
    public static void download(Object obj, Activity act) {
        newDownload(obj, act, null, null);
    }

    public static void download(Object obj, Activity act, Object folder) {
        newDownload(obj, act, null, folder);
    }

    public static void download(Object obj, Activity act, String username) {
        newDownload(obj, act, username, null);
    }

    // "_picker" preferences are stored under their matching "_check" key
    public static boolean getBool(Context context, String pref) {
        // Both branches default to false. A key containing neither "_check" nor "_picker" passes
        // through unchanged.
        if (pref.contains("_check"))
            return context.getSharedPreferences("Instander", Context.MODE_PRIVATE).getBoolean(pref, false);
        else
            return context.getSharedPreferences("Instander", Context.MODE_PRIVATE).getBoolean(pref.replace("_picker", "_check"), false);
    }

    public static boolean getBoolean(Context context, String pref) {
        if (pref.contains("_check"))
            return context.getSharedPreferences("Instander", Context.MODE_PRIVATE).getBoolean(pref, false);
        else
            return context.getSharedPreferences("Instander", Context.MODE_PRIVATE).getBoolean(pref.replace("_picker", "_check"), false);
    }

    /**
     * Unlike the Context overload, the key is read exactly as given, with no "_picker" to "_check"
     * translation.
     */
    public static boolean getBoolean(String pref) {
        return ctx.getSharedPreferences("Instander", Context.MODE_PRIVATE).getBoolean(pref, false);
    }

    public static boolean getBoolEz(String pref) {
        return getBool(ctx, pref);
    }

    public static boolean getBoolFalse(Context context, String pref) {
        return context.getSharedPreferences("Instander", Context.MODE_PRIVATE).getBoolean(pref, false);
    }

    public static boolean getBoolFalseEz(String pref) {
        return getBoolFalse(ctx, pref);
    }

    /**
     * Defaults to true, so a feature read through this helper is on until the user turns it off.
     */
    public static boolean getBoolTrue(Context context, String pref) {
        return context.getSharedPreferences("Instander", Context.MODE_PRIVATE).getBoolean(pref, true);
    }

    public static boolean getBoolTrueEz(String pref) {
        return getBoolTrue(ctx, pref);
    }

    public static String getString(String pref, Context context) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(pref, "string", context.getPackageName()));
    }

    public static String getStringEz(String pref) {
        return getString(pref, ctx);
    }

    /**
     * Resolves a resource of any type by name within this package; returns 0 when nothing matches.
     */
    public static int getID(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getid(String pref, Context context) {
        return context.getResources().getIdentifier(pref, "id", context.getPackageName());
    }

    public static int getIdEz(String pref) {
        return getid(pref, ctx);
    }

    public static int getDrawableIdEz(String id) {
        return ctx.getResources()
                .getIdentifier(id, "drawable", ctx.getPackageName());
    }

    public static void setEggListener(View item) {
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(ctx, getStringEz("egg"), Toast.LENGTH_LONG).show();
                return true;
            }
        });
    }

    public static UniFile getFile(String url, String username) {
        Uri destFolderUri = Uri.parse(getStrEzDef("download_folder", defaultDownloadDir));
        UniFile destFile;
        // Dropping the query string keeps the extension clean, e.g. ".../b.jpg?x=1" becomes
        // ".../b.jpg" and the extension taken later is "jpg".
        String name = url.split("\\?")[0];
        // m4a files are treated as voice messages and get their own "voice" subfolder in both
        // branches.
        boolean is_audio = MimeTypeMap.getFileExtensionFromUrl(url).equals("m4a");

        // Storage Access Framework branch: tree URIs need DocumentFile calls, since plain File
        // paths do not work for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && DocumentFile.isDocumentUri(ctx, destFolderUri)) {
            DocumentFile destFolderFile = DocumentFile.fromTreeUri(ctx, destFolderUri);
            if (getBoolTrueEz("split_by_username")) {
                // An existing username folder is reused and only created when findFile finds none.
                DocumentFile userFolder = destFolderFile.findFile(username);
                if (userFolder == null)
                    userFolder = destFolderFile.createDirectory(username);
                destFolderFile = userFolder;
            }

            if (is_audio) {
                DocumentFile voiceFolder = destFolderFile.findFile("voice");
                if (voiceFolder == null)
                    voiceFolder = destFolderFile.createDirectory("voice");
                destFolderFile = voiceFolder;
            }

            // The folder is listed once, and the loop below checks candidate names against this
            // snapshot instead of querying for each attempt.
            ArrayList<String> files = listFilenames(ctx, destFolderFile.getUri());
            int count = 0;
            String filename;
            while (true) {
                count++;
                String currentDate = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
                // Names are username-date-counter, e.g. "user-<yyyyMMdd>-0001.jpg". If that name
                // is taken, the counter rises to 0002 and so on until a free name is found.
                filename = username + "-" + currentDate + "-" + getNumber(count) + "." + name.substring(name.lastIndexOf(".") + 1);
                if (!files.contains(filename)) {
                    break;
                }
            }
            // The MIME type is guessed from the URL extension, and the display name chosen above
            // is passed as the file name.
            DocumentFile outputDocument = destFolderFile.createFile(
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
                    , filename);
            destFile = UniFile.fromUri(ctx, outputDocument.getUri());
        } else {
            // File-path branch: the folder path is built from the UniFile path plus the optional
            // username and "voice" parts, and mkdirs creates any that are missing.
            UniFile destFolder = UniFile.fromUri(ctx, destFolderUri);
            File destFolderFile = new File(destFolder.getFilePath() + "/" +
                    (getBoolTrueEz("split_by_username") ? username + "/" : "") +
                    (is_audio ? "voice/" : ""));

            if (!destFolderFile.exists())
                destFolderFile.mkdirs();

            // Same naming scheme as the document branch, but each candidate is checked directly
            // with File.exists.
            int count = 0;
            File tempFile;
            do {
                count++;
                String currentDate = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
                tempFile = new File(destFolderFile, username + "-" + currentDate + "-" + getNumber(count) + "." + name.substring(name.lastIndexOf(".") + 1));
            } while (tempFile.exists());
            destFile = UniFile.fromFile(tempFile);
        }

        return destFile;
    }

    public static final String getMediaLink(Object media) {
        // Media of type _1m4 supply their own link through A03(null). Anything else is sent to the
        // video or photo link lookup in decoding.
        if (media instanceof _1m4)
            return ((_1m4) media).A03(null);
        else
            return decoding.isVideo(media) ? decoding.getVideoLink(media) : decoding.getPhotoLink(media, ctx);
    }

    /**
     * Zero-pads to four digits, e.g. 7 gives "0007" and 42 gives "0042". Numbers from 1000 up,
     * such as 12345, are used as they are.
     */
    public static String getNumber(int i) {
        String res;
        if (i < 10)
            res = "000" + i;
        else if (i < 100)
            res = "00" + i;
        else if (i < 1000)
            res = "0" + i;
        else
            res = i + "";
        return res;
    }

    public static int getPosition() {
        return position;
    }

    public static String getStrEzDef(String pref, String defaultPre) {
        // Reads string preferences, including download_folder, from the "com.instander"
        // preferences file.
        return ctx.getSharedPreferences("com.instander", Context.MODE_PRIVATE).getString(pref, defaultPre);
    }

    public static boolean hasNotStoragePermission() {
        // Before Android M, permissions are granted at install time, so nothing needs asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        try {
            // checkSelfPermission is called through reflection on ctx. Any failure, including ctx
            // not being an Activity, is reported as a missing permission, so the caller goes to
            // the permission screen.
            return !(Integer.parseInt(Activity.class.getMethod("checkSelfPermission", String.class).invoke(ctx, "android.permission.WRITE_EXTERNAL_STORAGE").toString()) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Must be called before any helper that uses ctx; it also passes the context to
     * Galo4ki.loadGalo4ki.
     */
    public static void init(Context ctx2) {
        ctx = ctx2;
        Galo4ki.loadGalo4ki(ctx2);
    }

    public static Uri moveFile(String filepath, String username) throws IOException {
        File sourceFile = new File(filepath);
        String destFolderUri = getStrEzDef("download_folder", defaultDownloadDir);
        DocumentFile destFolderFile = DocumentFile.fromTreeUri(ctx, Uri.parse(destFolderUri));

        if (getBoolTrueEz("split_by_username")) {
            // A missing or non-existent username folder is created; otherwise the existing one is
            // used as the target.
            if (destFolderFile.findFile(username) == null || !destFolderFile.findFile(username).exists())
                destFolderFile = destFolderFile.createDirectory(username);
            else
                destFolderFile = destFolderFile.findFile(username);
        }

        DocumentFile outputDocument = destFolderFile.findFile(sourceFile.getName());

        if (outputDocument == null) {
            outputDocument = destFolderFile.createFile(
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(sourceFile.getAbsolutePath())),
                    sourceFile.getName());
        }

        try (InputStream in = new FileInputStream(sourceFile); OutputStream out = ctx.getContentResolver().openOutputStream(outputDocument.getUri())) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
        // The source file is deleted once the copy succeeded.
        sourceFile.delete();

        return outputDocument.getUri();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ArrayList<String> listFilenames(Context context, Uri treeUri) {
        ContentResolver resolver = context.getContentResolver();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                treeUri,
                DocumentsContract.getDocumentId(treeUri));
        ArrayList<String> filenames = new ArrayList<>();

        try (Cursor c = resolver.query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME},
                null, null, null)) {
            while (c.moveToNext()) {
                filenames.add(c.getString(0));
            }
        } catch (Exception e) {
            Log.w("instander listFiles", "Failed query: " + e);
        }
        return filenames;
    }

    public static void makeRequest(String url, String usr, Context ctx) {
        makeRequest(url, usr, ctx, false);
    }

    public static void makeRequest(String url, String usr, Context ctx, boolean is_direct) {
        // The request object, including the is_direct flag, travels to the downloader service as
        // the "request" Intent extra.
        DownloadRequest request = new DownloadRequest(url, usr, is_direct);
        makeRequestSDKCheck(ctx, request);
    }

    private static void makeRequestSDKCheck(Context context, DownloadRequest request) {
        Log.d("instagram", "make request");
        final Intent intent = new Intent(context, downloader.class);
        intent.putExtra("request", request);
        // From Android O on, a service started this way must be started with
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else context.startService(intent);
    }

    public static void newDownload(Object media, Context act, String un, Object folder) {
        // Falls back to the static ctx when no Activity is given, so Toasts and requests still
        // have a context.
        Context ctx2 = act != null ? act : ctx;
        if (hasNotStoragePermission()) {
            // Without permission, the same call with the same arguments is saved as the pending
            // task and repeated after the permission screen.
            check_Permission(new Runnable() {
                public void run() {
                    newDownload(media, act, un, folder);
                }
            });
            return;
        }

        if (media instanceof _1m4) {
            // With no A0K value, the user sees a "feature not available" Toast and nothing is
            // requested.
            if (((_1m4) media).A0K == null) {
                Toast.makeText(ctx2, getStringEz("feature_not_available"), Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(ctx2, getStringEz("down_start"), Toast.LENGTH_SHORT).show();
            // This path sends A0K as a direct request (is_direct true) and skips the list and link
            // lookup below.
            makeRequest(((_1m4) media).A0K, decoding.getUserName(media), ctx2, true);
            return;
        }

        // An explicit username wins; otherwise it is derived from the media and the optional
        // folder object.
        String username = un == null ? decoding.getUserName(media, folder) : un;
        List medias = decoding.getMediaList(media);
        // A non-null media list means a multi-item post, so the user chooses between the current
        // item and all items; single media are requested at once.
        if (medias != null)
            PreviewMenu(ctx2, medias, username);
        else
            makeRequest(getMediaLink(media), username, ctx2);
    }

    public static void onPermResult() {
        // The task is posted to a Handler on the calling thread's looper and cleared, so it runs
        // at most once per check_Permission.
        if (task != null) {
            new Handler().post(task);
            task = null;
        }
    }

    public static void PreviewMenu(final Context ctx2, final List list, final String username) {
        final dialog_maker menu = new dialog_maker(ctx2);

        String only_image = getStringEz("gb_download_only_image_list_media");
        String normal = String.format(getStringEz("gb_download_list_media"), list.size());

        DialogInterface.OnClickListener downloadItemListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Option 0 downloads only the item at the static position; option 1 sends a
                // separate request for each item in the list.
                switch (which) {
                    case 0: {
                        makeRequest(getMediaLink(list.get(position)), username, ctx2);
                        break;
                    }
                    case 1: {
                        for (Object item : list) {
                            makeRequest(getMediaLink(item), username, ctx2);
                        }
                        break;
                    }
                }
            }
        };

        menu.addDialogMenuItems(new String[]{only_image, normal}, downloadItemListener);
        menu.setCanceledOnTouchOutside(true);
        menu.getDialog().show();
    }

    public static void setOnDownListener(Object media, Object folder, Context act, ColorFilterAlphaImageView item) {
        item.setOnClickListener(new down_btn(media, folder, act));
    }

    public static void setPosition(int pos) {
        position = pos;
    }

    /**
     * Points a PreferenceManager at the same "Instander" file the boolean helpers read, so the
     * settings screen and flag reads share storage.
     */
    public static void SetShared(PreferenceManager pref) {
        pref.setSharedPreferencesName("Instander");
        pref.setSharedPreferencesMode(Context.MODE_PRIVATE);
    }

    public static void startGBsettings() {
        Intent i = new Intent(ctx, Preference.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    public static Activity unwrap(Context context) {
        // Peels ContextWrapper layers until an Activity is reached, e.g. a themed wrapper around
        // an Activity returns that Activity.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        return (Activity) context;
    }

    public static String clickdownload() {
        return getString("download", ctx);
    }

    public static void egg(View item) {
        item.setOnLongClickListener(new egg());
    }

    public static boolean HideTyping() {
        // Reads the hide_direct_typing key as given, defaulting to false.
        return getBoolean("hide_direct_typing");
    }

    public static void MakeText(String s){
        // Any exception from showing the Toast is swallowed, so callers never fail because of it.
        try {
            Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            return;
        }
    }

    public static void zoom(View item, Object json) {
        ImageView item_view;
        // A non-ImageView is assumed to be a ViewGroup and searched for its first ImageView
        // without an id.
        if (item instanceof ImageView)
            item_view = (ImageView) item;
        else
            item_view = findRootIV((ViewGroup) item);
        Log.d("instander", "zoom: " + item_view);
        if (item_view != null)
            if (item_view instanceof CircularImageView)
                new ImageViewer(item.getContext(), item_view, decoding.getHDLinkProfile(json), decoding.getUsernameFromProfile(json)).show();
            else
                new ImageViewer(item_view.getContext(), item_view).show();
    }

    public static ImageView findRootIV(ViewGroup viewGroup) {
        // Depth-first search in child order. An ImageView with an id is skipped and not searched
        // further, and the first ImageView without an id is returned.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View current_item = viewGroup.getChildAt(i);
            if (current_item instanceof ImageView) {
                if (current_item.getId() == View.NO_ID)
                    return (ImageView) current_item;
            } else if (current_item instanceof ViewGroup) {
                ImageView item = findRootIV((ViewGroup) current_item);
                if (item != null) return item;
            }
        }
        return null;
    }

    /**
     * Does the same as the anonymous listener in setEggListener: a long press shows the "egg"
     * string and consumes the event.
     */
    private static class egg implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
            Toast.makeText(ctx, getStringEz("egg"), Toast.LENGTH_LONG).show();
            return true;
        }
    }
}
