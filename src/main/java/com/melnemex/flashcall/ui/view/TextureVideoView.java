package com.melnemex.flashcall.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video file, looping, on this view. The player is prepared as soon as the source is
 * set and is given the surface once it exists, so play() may come before the surface does.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
  private static final String TAG = "TextureVideoView";

  public enum ScaleType {
    CENTER_CROP
  }

  private MediaPlayer mMediaPlayer;
  private Surface mSurface;
  private String mDataSource;
  private ScaleType mScaleType;
  private boolean mIsPrepared;
  private boolean mIsPlayRequested;
  private int mVideoWidth;
  private int mVideoHeight;

  public TextureVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setSurfaceTextureListener(this);
  }

  public ScaleType getScaleType() {
    return mScaleType;
  }

  public void setScaleType(ScaleType scaleType) {
    mScaleType = scaleType;
    updateTransform();
  }

  /**
   * The same path again, as every resume sets it, keeps the player and its position.
   */
  public void setDataSource(String path) {
    if (mMediaPlayer != null && path.equals(mDataSource)) return;
    stop();
    mDataSource = path;
    mMediaPlayer = new MediaPlayer();
    mMediaPlayer.setSurface(mSurface);
    mMediaPlayer.setLooping(true);
    mMediaPlayer.setOnPreparedListener(mp -> {
      mIsPrepared = true;
      if (mIsPlayRequested) mp.start();
    });
    mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
      mVideoWidth = width;
      mVideoHeight = height;
      updateTransform();
    });
    try {
      mMediaPlayer.setDataSource(path);
      mMediaPlayer.prepareAsync();
    } catch (Exception e) {
      Log.e(TAG, "Cannot play " + path, e);
      stop();
    }
  }

  public void play() {
    mIsPlayRequested = true;
    if (mIsPrepared && !mMediaPlayer.isPlaying()) mMediaPlayer.start();
  }

  public void pause() {
    mIsPlayRequested = false;
    if (mIsPrepared && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
  }

  /**
   * Releases the player; safe to call again.
   */
  public void stop() {
    mIsPlayRequested = false;
    mIsPrepared = false;
    mDataSource = null;
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
  }

  /**
   * CENTER_CROP scales the video evenly until it covers the view, around the view's centre.
   */
  private void updateTransform() {
    int width = getWidth();
    int height = getHeight();
    if (mScaleType != ScaleType.CENTER_CROP || mVideoWidth == 0 || mVideoHeight == 0
        || width == 0 || height == 0) return;
    float scale = Math.max((float) width / mVideoWidth, (float) height / mVideoHeight);
    Matrix matrix = new Matrix();
    matrix.setScale(mVideoWidth * scale / width, mVideoHeight * scale / height, width / 2f, height / 2f);
    setTransform(matrix);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    mSurface = new Surface(surfaceTexture);
    if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
    updateTransform();
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    updateTransform();
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
    mSurface.release();
    mSurface = null;
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
}
