package com.ixtelix.location;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.ImageView;

import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.datamanager.ads.ImageStore;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.model.ThemeItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Background worker for theme and banner images. Call start() and then init() before queueing
 * work. Results are posted to the response handler's thread. load and saveBitmap are one-shot and
 * end the thread; decode may be called again.
 */
public class ImageLoader extends HandlerThread {

    private final Handler responseHandler;
    private final ImageDecodeListener listener;
    // File name part of the cached image: the Parse image key for load, the whole name for save.
    private final String imageKey;
    private Handler workerHandler;

    public ImageLoader(Handler responseHandler, ImageDecodeListener listener, String imageKey) {
        super("ImageLoader");
        this.responseHandler = responseHandler;
        this.listener = listener;
        this.imageKey = imageKey;
    }

    // getLooper() waits until start() has prepared the thread's looper.
    public void init() {
        workerHandler = new Handler(getLooper());
    }

    /**
     * Finds the cached files ParseDataLoader saved for each item (object id + key) and hands the
     * list back through onThemesLoaded.
     */
    public void load(final ArrayList<ThemeItem> items) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ThemeItem item : items) {
                    item.previewFile = cachedFile(item.objectId + imageKey);
                    item.logoFile = cachedFile(item.objectId + "LogoPic");
                }
                responseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onThemesLoaded(items);
                        }
                    }
                });
                quit();
            }
        });
    }

    public void decode(final byte[] data, final ImageView imageView) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (OutOfMemoryError e) {
                    CrashReporter.reportError(e);
                }
                final Bitmap result = bitmap;
                responseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onImageDecoded(result, imageView);
                        }
                    }
                });
            }
        });
    }

    // Saves under imageKey in the Parse image directory, where ThemeItem and WallPaperActivity look.
    public void saveBitmap(final Bitmap bitmap) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                new ImageStore(AppContext.getInstance().getContext()).setFileName(imageKey)
                        .setDirectoryName(ParseDataLoader.parseDirectory).saveBitmap(bitmap);
                quit();
            }
        });
    }

    private File cachedFile(String name) {
        File file = new ImageStore(AppContext.getInstance().getContext()).setFileName(name)
                .setDirectoryName(ParseDataLoader.parseDirectory).getFile();
        return file.length() > 0 ? file : null;
    }

    public interface ImageDecodeListener {
        void onImageDecoded(Bitmap bitmap, ImageView imageView);

        void onThemesLoaded(ArrayList<ThemeItem> items);
    }
}
