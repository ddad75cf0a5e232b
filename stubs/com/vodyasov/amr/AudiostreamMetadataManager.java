/*
 * Stand-in for com.vodyasov:amr, which no registry here serves: reads a stream's ICY metadata.
 * It asks for the stream with "Icy-MetaData: 1", hands the icy-* reply headers to onNewHeaders,
 * then reads the StreamTitle of every metadata block (one each icy-metaint bytes) and hands it to
 * onNewStreamTitle, both on the main thread.
 */
package com.vodyasov.amr;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A single shared instance holds the settings, and start() stops any running reader before
 * starting a daemon thread that copies the current uri, listener and user agent, so setters called
 * later only take effect on the next start(), and a null uri fails inside start(). stop() marks
 * the reader cancelled and disconnects it, and callbacks already queued on the main thread are
 * then dropped. A stream without a positive icy-metaint reports only its headers before the thread
 * ends.
 */
public final class AudiostreamMetadataManager {

    private static AudiostreamMetadataManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private OnNewMetadataListener listener;
    private UserAgent userAgent = UserAgent.WINDOWS_MEDIA_PLAYER;
    private Reader reader;

    private AudiostreamMetadataManager() {
    }

    public static synchronized AudiostreamMetadataManager getInstance() {
        if (instance == null) {
            instance = new AudiostreamMetadataManager();
        }
        return instance;
    }

    public AudiostreamMetadataManager setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public AudiostreamMetadataManager setOnNewMetadataListener(OnNewMetadataListener listener) {
        this.listener = listener;
        return this;
    }

    public AudiostreamMetadataManager setUserAgent(UserAgent userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public synchronized void start() {
        stop();
        reader = new Reader(uri.toString(), listener, userAgent.value);
        reader.start();
    }

    public synchronized void stop() {
        if (reader != null) {
            reader.cancel();
            reader = null;
        }
    }

    private final class Reader extends Thread {
        private final String url;
        private final OnNewMetadataListener listener;
        private final String agent;
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        Reader(String url, OnNewMetadataListener listener, String agent) {
            this.url = url;
            this.listener = listener;
            this.agent = agent;
            setDaemon(true);
        }

        void cancel() {
            cancelled = true;
            interrupt();
            HttpURLConnection open = connection;
            if (open != null) {
                open.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Icy-MetaData", "1");
                connection.setRequestProperty("User-Agent", agent);
                final HttpURLConnection c = connection;
                int metaint = c.getHeaderFieldInt("icy-metaint", 0);
                final List<String> name = header(c, "icy-name");
                final List<String> desc = header(c, "icy-description");
                final List<String> br = header(c, "icy-br");
                final List<String> genre = header(c, "icy-genre");
                final List<String> info = header(c, "icy-url");
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNewHeaders(url, name, desc, br, genre, info);
                    }
                });
                if (metaint <= 0) {
                    return;
                }
                InputStream in = c.getInputStream();
                while (!cancelled) {
                    skipFully(in, metaint);
                    int blocks = in.read();
                    if (blocks < 0) {
                        return;
                    }
                    byte[] meta = new byte[blocks * 16];
                    readFully(in, meta);
                    final String title = streamTitle(new String(meta, StandardCharsets.UTF_8));
                    if (title != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onNewStreamTitle(url, title);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // the stream ended or was stopped
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void post(final Runnable delivery) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        delivery.run();
                    }
                }
            });
        }
    }

    private static List<String> header(HttpURLConnection connection, String name) {
        String value = connection.getHeaderField(name);
        return value == null ? new ArrayList<String>() : new ArrayList<>(Collections.singletonList(value));
    }

    static String streamTitle(String metadata) {
        String start = "StreamTitle='";
        int from = metadata.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = metadata.indexOf("';", from);
        return to < 0 ? null : metadata.substring(from, to);
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new IOException("end of stream");
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            int read = in.read(buffer, done, buffer.length - done);
            if (read < 0) {
                throw new IOException("end of stream");
            }
            done += read;
        }
    }
}
