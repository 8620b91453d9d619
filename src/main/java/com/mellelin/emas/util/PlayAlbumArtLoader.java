/*
 * Loads album-art bitmaps one URL at a time on an AsyncTask and hands each result to a listener on
 * the main thread. URLs wait in an insertion-ordered set, and mCurrentUrl marks the one in flight;
 * the next queued URL starts only after it finishes. Before loading, a scale=WxH part in the URL
 * is rewritten to fit the configured view size. That width and height are read on the background
 * thread and also set the decode target, so they should be set before loadAlbumArt.
 */
package com.mellelin.emas.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mellelin.emaslib.util.Log;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayAlbumArtLoader {

  UrlImageLoader mImageLoader;
  String mCurrentUrl;
  int mAlbumArtWidth;
  int mAlbumArtHeight;

  PlayAlbumArtLoaderListener mListener;
  /**
   * Duplicates collapse, so a URL requested again while still queued is loaded once; the oldest
   * entry is always taken next.
   */
  Set<String> mLoadUrlQueue = new LinkedHashSet<>();

  public interface PlayAlbumArtLoaderListener {
    void onAlbumArtReady(String url, Bitmap bitmap);
  }

  public PlayAlbumArtLoader(PlayAlbumArtLoaderListener listener) {
    super();
    mListener = listener;
  }

  public void loadAlbumArt(String playAlbumArtUrl) {
    mLoadUrlQueue.add(playAlbumArtUrl);
    loadNextImage();
  }

  public void setAlbumArtWidth(int albumArtWidth) {
    mAlbumArtWidth = albumArtWidth;
  }
  public void setAlbumArtHeight(int albumArtHeight) {mAlbumArtHeight = albumArtHeight;}

  private void loadNextImage() {
    // The null check keeps at most one task running; calls made while a load is in flight only
    // leave their URL queued.
    if(mCurrentUrl == null &&
       mLoadUrlQueue.size() > 0) {

      Log.d("PlayAlbumArtLoader", "loadNextImage");
      mCurrentUrl = mLoadUrlQueue.iterator().next();
      mImageLoader = new UrlImageLoader();
      mImageLoader.execute(mCurrentUrl);
    }
  }

  private void handleAlbumArtReady(Bitmap albumArt) {

    Log.d("PlayAlbumArtLoader", "handleAlbumArtReady");
    if (mCurrentUrl != null) {
      mLoadUrlQueue.remove(mCurrentUrl);
      // The bitmap is null when loading failed, so listeners must handle null.
      mListener.onAlbumArtReady(mCurrentUrl, albumArt);
      mCurrentUrl = null;

      loadNextImage();
    }
  }

  /**
   * Only the running task is cancelled. onCancelled clears mCurrentUrl, but the URL stays in the
   * queue, so the next loadAlbumArt call starts with that URL again.
   */
  public void cancel() {
    if (mImageLoader != null) {
      mImageLoader.cancel(true);
    }
  }

  final static String SCALE_FORMAT = "scale=%dx%d";
  final static Pattern mScalePattern = Pattern.compile("scale=(\\d+)x(\\d+)");
  public class UrlImageLoader extends AsyncTask<String, Integer, Bitmap> {
    @Override
    protected Bitmap doInBackground(String... params) {

      Bitmap curAlbumArtBitmap = null;
      try {
        String url = params[0];
        Log.d("PlayAlbumArtLoader", "UrlImageLoader url " + url);

        String scaledUrl = applyScaleToUrl(url);
        // This is also true when the URL had a scale part whose fitted size equals the original,
        // so such URLs go through the resizer too.
        if (scaledUrl.equals(url)) {
          // If no scale is applied through Airable image url, use Airable resizer to fit to the imageView
          scaledUrl = AirableUtil.applyScaleToUrl(scaledUrl, mAlbumArtWidth, mAlbumArtHeight);
        }
        ImageSize targetSize = new ImageSize(mAlbumArtWidth, mAlbumArtHeight);
        curAlbumArtBitmap = ImageLoader.getInstance().loadImageSync(scaledUrl, targetSize);

      } catch(Exception e) {
        Log.e("PlayAlbumArtLoader", "Bitmap loading exception: " + e.getMessage());
        e.printStackTrace();
      }

      return curAlbumArtBitmap;
    }

    private String applyScaleToUrl(String url) {
      Matcher matcher = mScalePattern.matcher(url);
      if (matcher.find()) {
        // For example, scale=600x400 with a 300x300 view gives factors 0.5 and 0.75. The smaller
        // factor, 0.5, keeps the aspect ratio and yields scale=300x200. A number too large for int
        // throws here, which doInBackground catches.
        int origImgWidth = Integer.parseInt(matcher.group(1));
        int origImgHeight = Integer.parseInt(matcher.group(2));
        float fitScale = getScaleFactor(origImgWidth, origImgHeight);
        int newImgWidth = (int)((float)origImgWidth * fitScale);
        int newImgHeight = (int)((float)origImgHeight * fitScale);
        String newScalePart = String.format(SCALE_FORMAT, newImgWidth, newImgHeight);
        url = matcher.replaceFirst(newScalePart);
        Log.d("UI", "New scale is applied " + url);
      }

      return url;
    }

    private float getScaleFactor(int origWidth, int origHeight) {
      float widthFitScaleFactor;
      float heightFitScaleFactor;

      Log.d("UI", "Album Art viewWidth " + mAlbumArtWidth);
      Log.d("UI", "Album Art viewHeight " + mAlbumArtHeight);

      widthFitScaleFactor = (float)mAlbumArtWidth / (float)origWidth;
      heightFitScaleFactor = (float)mAlbumArtHeight / (float)origHeight;
      return Math.min(widthFitScaleFactor, heightFitScaleFactor);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      handleAlbumArtReady(result);
    }
    @Override
    protected void onCancelled() {
      mCurrentUrl = null;
    }
  }

}
