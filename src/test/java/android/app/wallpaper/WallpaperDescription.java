package android.app.wallpaper;

/**
 * Host fix: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 type, which SDK 35's
 * android-all lacks, so WallpaperManager could not load without it.
 */
public final class WallpaperDescription {}
