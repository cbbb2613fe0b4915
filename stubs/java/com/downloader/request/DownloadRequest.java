// Replacement for PRDownloader: one download. start() fetches the URL with HttpURLConnection on
// its own thread into "<file>.temp", reporting progress per chunk read, and renames it to the file
// when complete. A non-2xx answer, an I/O failure or 20 s without data is an error; cancelAll stops
// the transfer. Both delete the partial file. Callbacks are posted on the main looper, and after
// onCancel no other callback of that download arrives.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DownloadRequest {
  private static final int TIMEOUT_MILLIS = 20000;
  private static final Set<DownloadRequest> RUNNING = new HashSet<>();

  private final String url;
  private final String dirPath;
  private final String fileName;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private OnCancelListener onCancelListener;
  private OnProgressListener onProgressListener;
  private OnDownloadListener onDownloadListener;
  private volatile boolean cancelled;

  DownloadRequest(String url, String dirPath, String fileName) {
    this.url = url;
    this.dirPath = dirPath;
    this.fileName = fileName;
  }

  public DownloadRequest setOnCancelListener(OnCancelListener onCancelListener) {
    this.onCancelListener = onCancelListener;
    return this;
  }

  public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
    this.onProgressListener = onProgressListener;
    return this;
  }

  public void start(OnDownloadListener onDownloadListener) {
    this.onDownloadListener = onDownloadListener;
    synchronized (RUNNING) {
      RUNNING.add(this);
    }
    new Thread(this::run, "PRDownloader").start();
  }

  /** Reports onCancel at once; the transfer stops at its next chunk and drops its partial file. */
  public static void cancelAll() {
    ArrayList<DownloadRequest> requests;
    synchronized (RUNNING) {
      requests = new ArrayList<>(RUNNING);
      RUNNING.clear();
    }
    for (DownloadRequest request : requests) {
      request.cancelled = true;
      request.handler.post(
          () -> {
            if (request.onCancelListener != null) {
              request.onCancelListener.onCancel();
            }
          });
    }
  }

  private void run() {
    final File file = new File(dirPath, fileName);
    File temp = new File(file.getPath() + ".temp");
    boolean complete = false;
    HttpURLConnection connection = null;
    try {
      File dir = file.getParentFile();
      if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
        throw new IOException("Cannot make " + dir);
      }
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      int code = connection.getResponseCode();
      if (code < 200 || code > 299) {
        throw new IOException("HTTP " + code);
      }
      long totalBytes = connection.getContentLengthLong();
      try (InputStream in = connection.getInputStream();
          OutputStream out = new FileOutputStream(temp)) {
        byte[] buffer = new byte[8192];
        long currentBytes = 0;
        int n;
        while (!cancelled && (n = in.read(buffer)) != -1) {
          out.write(buffer, 0, n);
          currentBytes += n;
          final Progress progress = new Progress(currentBytes, totalBytes);
          handler.post(
              () -> {
                if (!cancelled && onProgressListener != null) {
                  onProgressListener.onProgress(progress);
                }
              });
        }
      }
      complete = !cancelled && temp.renameTo(file);
    } catch (IOException e) {
      // Reported below as an error, unless cancelled.
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
      temp.delete();
      synchronized (RUNNING) {
        RUNNING.remove(this);
      }
    }
    final boolean completed = complete;
    handler.post(
        () -> {
          if (cancelled) {
            // onCancel is already reported; a file that completed meanwhile is dropped.
            if (completed) {
              file.delete();
            }
          } else if (completed) {
            onDownloadListener.onDownloadComplete();
          } else {
            onDownloadListener.onError(new Error());
          }
        });
  }
}
