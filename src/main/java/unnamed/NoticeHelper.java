/*
 * Groups two unrelated helpers: a toast that any thread can raise by hopping onto the main looper,
 * and blocking reads from a URL. readString drains openStream's stream into memory in 4 KB chunks
 * and decodes the bytes. It rethrows a missing resource but turns other I/O failures into null, so
 * callers can tell "not there" apart from "couldn't read".
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows short notices, and reads from addresses for the fetch tasks.
 */
public class NoticeHelper {

    /**
     * Posts the toast to the main thread, so any thread may call this.
     */
    public static void show(final Context context, final String text) {
        // Each call creates a Handler bound to the main looper, not the caller's, so worker
        // threads that have no looper can still call this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Throws FileNotFoundException when nothing is at the address (an HTTP 404, for one).
     */
    public static InputStream openStream(String url) throws IOException {
        return new URL(url).openStream();
    }

    /**
     * Returns the whole text at the address as UTF-8, or null on an I/O error other than a missing
     * page.
     */
    public static String readString(String url) throws FileNotFoundException {
        try {
            // This blocks the calling thread until the whole body has arrived.
            InputStream in = openStream(url);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                // The finally closes the stream both on a normal return and when a read throws.
                in.close();
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first and
            // rethrown; otherwise the next catch would swallow it into null.
            throw e;
        } catch (IOException e) {
            return null;
        }
    }
}
