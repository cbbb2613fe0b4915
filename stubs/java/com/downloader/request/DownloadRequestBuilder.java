// Replacement for PRDownloader: builds a download request.
package com.downloader.request;

public class DownloadRequestBuilder {
  private final String url;
  private final String dirPath;
  private final String fileName;

  public DownloadRequestBuilder(String url, String dirPath, String fileName) {
    this.url = url;
    this.dirPath = dirPath;
    this.fileName = fileName;
  }

  /** The tag only serves cancelling by tag, which nothing here does. */
  public DownloadRequestBuilder setTag(Object tag) {
    return this;
  }

  public DownloadRequest build() {
    return new DownloadRequest(url, dirPath, fileName);
  }
}
