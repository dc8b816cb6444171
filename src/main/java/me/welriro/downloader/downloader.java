/*
 * Runs as a foreground service that receives each DownloadRequest by intent and queues it on one
 * worker thread. The worker streams the link's bytes into the output that instander.getFile
 * returns, then stops the service for that start id. Each start command must carry the "request"
 * extra, and the notification must exist before work begins.
 */
package me.welriro.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welriro.instander;

/** Saves each requested link into the file instander.getFile picks, one at a time. */
public class downloader extends Service {
    private static final String CHANNEL = "downloads";
    /**
     * One thread keeps requests in arrival order, and no two files are written at once.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final DownloadRequest request = (DownloadRequest) intent.getSerializableExtra("request");
        // Every request reuses id 1, so only one download notification is shown however many are
        // queued.
        startForeground(1, notification());
        worker.execute(new Runnable() {
            public void run() {
                save(request);
                // stopSelf(startId) stops the service only once the latest start id has finished;
                // HostTest waits for this id to reach the number of requests it sent.
                stopSelf(startId);
            }
        });
        // A killed service is not restarted, so downloads still queued at that moment are lost
        // rather than replayed with a null intent.
        return START_NOT_STICKY;
    }

    private void save(DownloadRequest request) {
        try (InputStream in = new URL(request.url).openConnection().getInputStream();
             OutputStream out = instander.getFile(request.url, request.username).openOutputStream()) {
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the loop; each chunk writes only the
            // len bytes actually read.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // A failure is only logged, and a partly written file stays where it is; the worker
            // still reaches stopSelf because the exception is caught here.
            Log.e("instander", "download failed: " + request.url, e);
        }
    }

    private Notification notification() {
        Notification.Builder builder;
        // Notification channels exist only from Android 8.0 (API 26), and there a builder without
        // a channel id would show nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL, instander.getString("download", this), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(instander.getString("downloading", this))
                .build();
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
