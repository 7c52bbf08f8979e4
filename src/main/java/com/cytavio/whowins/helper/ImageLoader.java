package com.cytavio.whowins.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from the server in image views. Downloads run on a small thread pool; pictures are
 * kept in memory and as files in the app's cache folder, so each address is fetched once. A view
 * that was given another address meanwhile (a reused list row) is left alone.
 */
public class ImageLoader {
    private final LruCache<String, Bitmap> memoryCache;
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService executorService = Executors.newFixedThreadPool(5);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = context.getCacheDir();
        // An eighth of the heap, counted in kilobytes.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        imageViews.put(imageView, String.valueOf(url));
        Bitmap _bitmap = url == null ? null : memoryCache.get(url);
        if (_bitmap != null || url == null) {
            imageView.setImageBitmap(_bitmap);
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap _loaded = getBitmap(url);
                if (_loaded != null) {
                    memoryCache.put(url, _loaded);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load clears the view rather than leave another row's picture.
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(_loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        File _file = new File(cacheDir, "img" + url.hashCode());
        if (!_file.exists()) {
            File _part = new File(cacheDir, _file.getName() + ".part");
            try {
                InputStream _in = GlobalApplication.OpenHttpConnection(url);
                OutputStream _out = new FileOutputStream(_part);
                byte[] _buffer = new byte[8192];
                int _count;
                while ((_count = _in.read(_buffer)) != -1) {
                    _out.write(_buffer, 0, _count);
                }
                _out.close();
                _in.close();
                _part.renameTo(_file);
            } catch (Exception e) {
                Log.e("MyError", "exception", e);
                _part.delete();
                return null;
            }
        }
        return BitmapFactory.decodeFile(_file.getPath());
    }
}
