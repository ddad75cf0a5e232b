/*
 * Saves a bought track's stream as a file in the public Music folder. onStartCommand reads the
 * PlayerModel extra and starts a new thread that runs download and then stops the service for that
 * start id. Every start gets its own thread, so several downloads can run side by side. A failure
 * is only logged.
 */
package com.melvitix.dunia.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.melvitix.dunia.modelclases.PlayerModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Started with the PlayerModel of a bought track as extra "file": saves its stream into the
 * device's music folder under the track's name, off the main thread, then stops itself.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final PlayerModel track = (PlayerModel) intent.getSerializableExtra("file");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(track);
                } catch (IOException e) {
                    Log.e("DOWNLOAD", "failed: " + e);
                }
                // Runs after success or failure, and stops the service only if no later start has
                // come in since this start id.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the service is not recreated and an unfinished download is not
        // resumed.
        return START_NOT_STICKY;
    }

    private void download(PlayerModel track) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The result is ignored; if the folder is missing, opening the FileOutputStream throws and
        // the error is logged.
        folder.mkdirs();
        String extension = MimeTypeMap.getFileExtensionFromUrl(track.getStreamurl());
        // A stream URL ending in "song.mp3" gives the track name plus ".mp3"; a URL with no
        // extension gives the bare track name.
        File file = new File(folder, extension.isEmpty() ? track.getName() : track.getName() + "." + extension);
        try (InputStream in = new URL(track.getStreamurl()).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read reports the end of the stream; try-with-resources
            // closes both streams even when a read or a write throws.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
