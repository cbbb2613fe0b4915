// Replacement for PRDownloader: a failed download (connection error or a non-2xx answer).
package com.downloader;

public class Error {}
