// Replacement for PRDownloader: told once a download has completed or failed.
package com.downloader;

public interface OnDownloadListener {
  void onDownloadComplete();

  void onError(Error error);
}
