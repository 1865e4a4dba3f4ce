/*
 * Loads images from their URLs into views. A bitmap comes from a memory cache shared by all
 * loaders, else from the disk cache (a file named by the MD5 of the URL in the "images" folder of
 * the cache directory), else from the network. Loading runs on a small thread pool and the result
 * is set on the UI thread, unless the view has been given another URL meanwhile, as reused list
 * rows are.
 */
package com.raldarel.android.tbilisi.utils.images;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.raldarel.android.tbilisi.utils.CacheKeys;

public final class ImageLoader {

    /**
     * The pool is static, so it is shared by all loaders: at most three loads run at once and
     * further requests wait in its queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    // Sized in bytes to an eighth of the heap.
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            // The cache budget is counted in pixel bytes, not entries. For example, a 100x100
            // ARGB_8888 bitmap has 400 bytes per row times 100 rows, which is 40 000 bytes.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    private final Context context;
    private final int placeholderResId;
    private final ImageLoadListener listener;
    /**
     * The handler is bound to the main looper, so the result is applied on the UI thread whichever
     * thread finishes the load.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // The URL each view was last given; used on the UI thread only.
    private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

    public ImageLoader(Context context) {
        this(context, 0, null);
    }

    public ImageLoader(Context context, int placeholderResId, ImageLoadListener listener) {
        // Only the application context is kept, so a loader that outlives an activity does not
        // hold on to it.
        this.context = context.getApplicationContext();
        this.placeholderResId = placeholderResId;
        this.listener = listener;
    }

    /**
     * Must be called on the UI thread, because viewUrls is read and written there without locking.
     */
    public void displayImage(ImageView imageView, String url, final boolean cacheOnDisk) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL forgets the view's last URL, so any load still pending for it is
            // dropped at the check below. The image already shown is left in place.
            viewUrls.remove(imageView);
            return;
        }
        // The URL is recorded before the cache lookup so that even a cache hit cancels an older
        // pending load. For example, a view given A and then B keeps B, and A's result is ignored
        // when it arrives.
        viewUrls.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        // A memory hit is applied at once, and the listener gets onLoaded without a preceding
        // onLoading.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (listener != null) {
                listener.onLoaded(imageView);
            }
            return;
        }
        if (listener != null) {
            listener.onLoading(imageView);
        }
        if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        }
        final ImageRequest request = new ImageRequest(url, imageView, listener);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread and may block on disk or network I/O.
                final Bitmap loaded = load(request.url, cacheOnDisk);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the view has been given another URL, or no URL,
                        // since this load began.
                        if (!request.url.equals(viewUrls.get(request.imageView))) {
                            return;
                        }
                        // On failure the placeholder stays, but onLoaded is still sent so that any
                        // progress indicator ends.
                        if (loaded != null) {
                            request.imageView.setImageBitmap(loaded);
                        }
                        if (request.listener != null) {
                            request.listener.onLoaded(request.imageView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads synchronously on the caller's thread, always through the disk cache, and ignores the
     * request's view and listener. It can hit the network, so it blocks.
     */
    public Bitmap loadBitmap(ImageRequest request) {
        if (TextUtils.isEmpty(request.url)) {
            return null;
        }
        return load(request.url, true);
    }

    public static File getCacheFile(Context context, String url) {
        // The same URL always maps to the same file under the "images" folder of the cache
        // directory, named by CacheKeys.md5 of the URL.
        return new File(new File(context.getCacheDir(), "images"), CacheKeys.md5(url));
    }

    public static boolean download(String url, File file) {
        HttpURLConnection connection = null;
        File temp = null;
        try {
            file.getParentFile().mkdirs();
            // The download goes to a temporary file in the target folder and is then renamed, so a
            // partial download never appears under the final name.
            temp = File.createTempFile("image", ".tmp", file.getParentFile());
            connection = open(url);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            // Returns false if the rename fails. Any IOException, including a non-200 status
            // thrown by open, also yields false.
            return temp.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (temp != null) {
                // After a successful rename the temporary file no longer exists, so this only
                // removes a partial or unrenamed copy.
                temp.delete();
            }
        }
    }

    private Bitmap load(String url, boolean cacheOnDisk) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            File file = getCacheFile(context, url);
            // && binds tighter than ||. An existing file is decoded whatever cacheOnDisk says.
            // With cacheOnDisk, a missing file is downloaded, and a failed download leaves bitmap
            // null without trying fetch. Without cacheOnDisk, a missing file goes to fetch.
            if (file.exists() || cacheOnDisk && download(url, file)) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            } else if (!cacheOnDisk) {
                bitmap = fetch(url);
            }
            if (bitmap != null) {
                // Only successful decodes are cached, so a failed URL is retried on its next
                // request.
                memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    // Decodes the image straight from the network, for images kept off the disk cache.
    private static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Connects at once through getResponseCode, waiting up to 15 000 ms to connect and 30 000 ms
     * per read. Any status other than 200, redirects included, disconnects and throws, so callers
     * need handle only IOException.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return connection;
    }
}
