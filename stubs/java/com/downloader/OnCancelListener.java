// Replacement for PRDownloader: told when a download is cancelled.
package com.downloader;

public interface OnCancelListener {
  void onCancel();
}
