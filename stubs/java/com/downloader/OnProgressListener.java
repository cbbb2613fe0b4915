// Replacement for PRDownloader: told as the bytes of a download arrive.
package com.downloader;

public interface OnProgressListener {
  void onProgress(Progress progress);
}
