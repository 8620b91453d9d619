/*
 * Loads album-art bitmaps for the rows of a browse list on a fixed thread pool and hands them to a
 * listener on the handler's thread. setRowArray and needRows record the list and the needed row
 * range, then queue work for that range first and for the ranges after and before it. Each
 * UrlImageLoader rescales the URL, tries the ImageCache, otherwise downloads and scales the image,
 * and then calls handleAlbumArtReady, which delivers it only if the list id still matches and the
 * row is still in the active window. The loading and loaded row sets are guarded by this object's
 * monitor and stop a row from being queued twice. reset replaces the pool and clears all state,
 * and suspendLoading pauses queuing.
 */
package com.mellelin.emas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.mellelin.emaslib.middleware.AAMInfoSingleRow;
import com.mellelin.emaslib.middleware.AAMMain;
import com.mellelin.emaslib.middleware.AAMSource;
import com.mellelin.emaslib.tunneling.AATEnum;
import com.mellelin.emaslib.util.ImageCache;
import com.mellelin.emaslib.util.Log;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrowseAlbumArtLoader {

    public static final int DEFAULT_POOL_SIZE = 2;
    int mListId;
    List<AAMInfoSingleRow> mRowArray;
    int mNeedStartRow;
    /**
     * Before needRows is called, the window is rows 0..20, which covers rows 1..20 and gives a
     * window size of 20.
     */
    int mNeedEndRow = DEFAULT_IMAGE_COUNT;
    private static final int DEFAULT_IMAGE_COUNT = 20;
    /**
     * Row numbers that are queued but whose task has not started yet.
     */
    Set<Integer> mLoadingRowSet = new HashSet<>();
    /**
     * Row numbers already delivered to the listener; cleared by loadedRowRemoved or reset.
     */
    Set<Integer> mLoadedRowSet = new HashSet<>();

    BrowseAlbumArtLoaderListener mListener;
    AAMMain mMiddleware;
    boolean mSuspendLoading;
    int mScaleType = SCALE_TYPE_CENTER_CROP;
    public static final int SCALE_TYPE_CENTER_INSIDE = 0;
    public static final int SCALE_TYPE_CENTER_CROP = 1;

    /**
     * reset shuts this pool down and replaces it with one of the requested size.
     */
    ExecutorService mExecutor = Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);
    float mTargetWidth;
    float mTargetHeight;

    public static final int SHOW_ALBUM_ART_ALWAYS = 0;
    public static final int SHOW_ALBUM_ART_DIRECTORIES_AND_IRADIO = 1;
    public static final int SHOW_ALBUM_ART_NEVER = 2;

    ImageCache mImageCache;
    public static final String CACHE_NAME = "BrowseAlbumArtCache";

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so listener callbacks run
     * on that thread.
     */
    Handler mHandler = new Handler();

    public interface BrowseAlbumArtLoaderListener {
        void onAlbumArtReady(int browseRowNum, Bitmap image);
    }

    public BrowseAlbumArtLoader(AAMMain middleWare, BrowseAlbumArtLoaderListener listener, float targetWidth, float targetHeight) {
        mMiddleware = middleWare;
        mListener = listener;
        Log.d("BrowseAlbumArtLoader", "TargetWidth: " + targetWidth + " TargetHeight: " + targetHeight);
        mTargetWidth = targetWidth;
        mTargetHeight = targetHeight;

        // Entries are keyed by the scaled URL, so the cache key depends on the target size.
        mImageCache = new ImageCache(mMiddleware.getContext(), CACHE_NAME);
    }

    public void setScaleType(int value) {
        mScaleType = value;
    }

    public synchronized void setRowArray(int listId, List<AAMInfoSingleRow> rowArray) {
        mListId = listId;
        mRowArray = rowArray;

        loadNextImage();
    }

    /**
     * Add the rows that should be loaded first. After these rows have been queued,
     * the rows of the same window size after and before them are queued as well.
     * @param start as in first row that should be loaded, 1-indexed
     * @param end as in last row that is visible, 1-indexed
     */
    public synchronized void needRows(int start, int end) {
        mNeedStartRow = start;
        mNeedEndRow = end;

        loadNextImage();
    }

    private void loadNextImage() {
        if (!mSuspendLoading && mRowArray != null) {
            // Start with the needed rows
            loadNextImageFromWindow(mNeedStartRow, mNeedEndRow);

            // Continue loading rows of same size before and after the needed window
            int windowSize = getWindowSize();
            // Example: needRows(11, 20) gives window size 9, so rows 11..20 are queued, then
            // 21..29, then 2..10.
            loadNextImageFromWindow(mNeedEndRow + 1, mNeedEndRow + windowSize);
            loadNextImageFromWindow(mNeedStartRow - windowSize, mNeedStartRow - 1);
        }
    }

    private void loadNextImageFromWindow(int windowFirst, int windowLast) {
        // The loop walks list positions from 1 and stops once past windowLast; parts of a window
        // below 1 simply match no rows.
        for (int row = 1; row <= mRowArray.size(); row++) {
            if (row >= windowFirst && row <= windowLast) {
                AAMInfoSingleRow rowInfo = mRowArray.get(row - 1);

                // Skips null rows, rows with a null or empty URL, and rows already loading or
                // loaded, keyed by getRowNumber rather than list position.
                if (rowInfo != null && rowInfo.getMetadata().getAlbumArtUrl() != null && rowInfo.getMetadata().getAlbumArtUrl().length() > 0 &&
                        !mLoadedRowSet.contains(rowInfo.getRowNumber()) && !mLoadingRowSet.contains(rowInfo.getRowNumber())) {
                    if (isShowAlbumArtAllowed(mMiddleware, rowInfo)) {
                        // The row is marked before execute so that another needRows call before
                        // the task starts cannot queue it again.
                        mLoadingRowSet.add(rowInfo.getRowNumber());

                        mExecutor.execute(new UrlImageLoader(mListId, rowInfo.getRowNumber(), rowInfo.getMetadata().getAlbumArtUrl()));
                    }
                }
            } else if (row > windowLast) {
                break;
            }
        }
    }

    public static boolean isShowAlbumArtAllowed(AAMMain middleWare, AAMInfoSingleRow rowInfo) {
        int showSetting = getAlbumArtShowPreference(middleWare.getContext());

        if (showSetting == SHOW_ALBUM_ART_ALWAYS) {
            return true;
        } else if (showSetting == SHOW_ALBUM_ART_DIRECTORIES_AND_IRADIO) {
            // In this mode only browsable rows and internet radio rows qualify.
            return rowInfo.isBrowsable() || isInternetRadioRow(middleWare, rowInfo);
        } else {
            return false;
        }
    }

    public static int getAlbumArtShowPreference(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The setting is stored as a string whose default is the directories-and-radio mode; a
        // non-numeric stored value makes parseInt throw.
        String albumArtPref = pref.getString("generalAlbumArt", Integer.toString(SHOW_ALBUM_ART_DIRECTORIES_AND_IRADIO));
        return Integer.parseInt(albumArtPref);
    }

    private static boolean isInternetRadioRow(AAMMain middleWare, AAMInfoSingleRow rowInfo) {
        // A row whose source handle resolves to no source is not treated as radio.
        AAMSource source = middleWare.getSources().getSourceForHandle(rowInfo.getSourceHandle());

        if (source == null) {
            return false;
        }

        switch (source.getCapabilityId()) {
            case AATEnum.CAP_ID_SRC_IRADIO:
                return true;
            case AATEnum.CAP_ID_SRC_AIRABLE:
                // Rows of aiab types 1 and 3 are excluded
                return 3 != rowInfo.getAiabType() && 1 != rowInfo.getAiabType();
            default:
                return false;
        }

    }

    private synchronized void handleAlbumArtReady(final int listId, final int rowNumber, final Bitmap aImage) {

        // A null bitmap from a failed load, or a list id that changed since queuing, is dropped
        // without marking the row loaded, so a later needRows can queue it again.
        if (aImage != null && listId == mListId) {
            // Check if this row is still in active window
            if (isRowInActiveWindow(rowNumber)) {
                // Marking the row here stops it from reloading; rows outside the window stay
                // unmarked and can be requeued.
                mLoadedRowSet.add(rowNumber);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onAlbumArtReady(rowNumber, aImage);
                    }
                });
            }
        }
    }

    private boolean isRowInActiveWindow(int rowNumber) {
        int windowSize = getWindowSize();

        // Example: with window 11..20 (size 9), rows 2..29 count as active.
        return rowNumber >= mNeedStartRow - windowSize && rowNumber <= mNeedEndRow + windowSize;
    }

    private int getWindowSize() {
        return mNeedEndRow - mNeedStartRow;
    }

    public synchronized void reset(int poolSize) {
        Log.d("BrowseAlbumArtLoader", "reset poolSize=" + poolSize);

        // shutdownNow interrupts running tasks and drops queued ones; tasks that still finish
        // carry the old list id and are dropped unless it equals the new one.
        mExecutor.shutdownNow();
        mExecutor = Executors.newFixedThreadPool(poolSize);

        mListId = 0;
        mNeedStartRow = 0;
        mNeedEndRow = DEFAULT_IMAGE_COUNT;
        mLoadedRowSet.clear();
        mLoadingRowSet.clear();
        mRowArray = null;
    }

    public synchronized void suspendLoading(boolean suspend) {
        // Only a change of state has an effect, and resuming queues work at once for the current
        // window.
        if (suspend != mSuspendLoading) {
            Log.d("BrowseAlbumArtLoader", "suspendLoading " + suspend);
            mSuspendLoading = suspend;

            if (!suspend) {
                loadNextImage();
            }
        }
    }

    public void setAdditionalCacheIdentifier(String cacheId) {
        Log.d("BrowseAlbumArtLoader", "setAdditionalCacheIdentifier " + cacheId);
        mImageCache.setAdditionalIdentifier(cacheId);
    }

    public String getAdditionalCacheIdentifier() {
        return mImageCache.getAdditionalIdentifier();
    }

    /**
     * Captures the list id, row number and URL at queue time, so results can be checked against
     * the loader's current state.
     */
    public class UrlImageLoader implements Runnable {

        int mListId;
        int mRowNumber;
        String mImageUrl;

        public UrlImageLoader(int aListId, int aRowNumber, String aImageUrl) {
            mListId = aListId;
            mRowNumber = aRowNumber;
            mImageUrl = aImageUrl;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;

            synchronized (BrowseAlbumArtLoader.this) {
                // The row leaves the loading set as the task starts; if it has scrolled out of the
                // window, the task quits, and the row can be queued again later.
                mLoadingRowSet.remove(mRowNumber);

                // quit early if row is not in active window
                if (!isRowInActiveWindow(mRowNumber)) {
                    return;
                }
            }

            try {
                Log.d("UrlImageLoader", "url " + mImageUrl);
                String scaledUrl = AirableUtil.applyScaleToUrl(mImageUrl, mTargetWidth, mTargetHeight);
                bitmap = mImageCache.find(scaledUrl);

                if (bitmap == null) {
                    ImageSize size = new ImageSize((int) mTargetWidth, (int) mTargetHeight);
                    // Any exception, such as a null result reaching scaleBitmap, is caught below
                    // and leaves bitmap null, so handleAlbumArtReady drops the row.
                    bitmap = scaleBitmap(ImageLoader.getInstance().loadImageSync(scaledUrl, size), mTargetWidth, mTargetHeight);
                    mImageCache.add(scaledUrl, bitmap);
                }
            } catch (Exception e) {
                Log.e("UrlImageLoader","Bitmap loading exception: " + e.getMessage());
            }
            // Runs outside the try, so every task that passes the window check reports back, even
            // after a failure.
            handleAlbumArtReady(mListId, mRowNumber, bitmap);
        }

        public Bitmap scaleBitmap(Bitmap bitmap, float targetWidth, float targetHeight) throws Exception {
            float scaleFactor;
            float scaleX = targetWidth / bitmap.getWidth();
            float scaleY = targetHeight / bitmap.getHeight();
            // Example: target 100x100 with a 200x400 bitmap gives scaleX 0.5 and scaleY 0.25;
            // center-inside uses 0.25 for 50x100, and center-crop uses 0.5 for 100x200, which
            // covers the target.
            if (mScaleType == SCALE_TYPE_CENTER_INSIDE) {
                scaleFactor = Math.min(scaleX, scaleY);
            } else {
                scaleFactor = Math.max(scaleX, scaleY);
            }

            return Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scaleFactor), (int)(bitmap.getHeight() * scaleFactor), true);
        }
    }

    /**
     * Lets the row load again after the caller discards its image.
     */
    public synchronized void loadedRowRemoved(Integer rowNumber) {
        mLoadedRowSet.remove(rowNumber);
    }
}
