// Replacement for PRDownloader: how far a download has got. totalBytes is -1 when the server
// sends no length.
package com.downloader;

public class Progress {
  public long currentBytes;
  public long totalBytes;

  public Progress(long currentBytes, long totalBytes) {
    this.currentBytes = currentBytes;
    this.totalBytes = totalBytes;
  }
}
