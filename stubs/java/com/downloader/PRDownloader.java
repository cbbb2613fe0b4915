// Replacement for PRDownloader: downloads a URL over HTTP into a file on a background thread,
// with every callback on the main looper.
package com.downloader;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

public final class PRDownloader {
  private PRDownloader() {}

  /** fileName may hold subfolders below dirPath; missing folders are made. */
  public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
    return new DownloadRequestBuilder(url, dirPath, fileName);
  }

  /** Stops every running download; each deletes its partial file and reports onCancel. */
  public static void cancelAll() {
    DownloadRequest.cancelAll();
  }
}
