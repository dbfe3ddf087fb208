/*
 * Writes one bitmap as a PNG into a directory private to the app, and reads it back or deletes it
 * there. The setters return this so they can be chained, and each operation rebuilds the path from
 * the current names, so the setters must be called before save, load or delete to take effect.
 */
package com.ixtelix.helpers.datamanager.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStore {

    private String fileName = "image.png";
    private String directoryName = "images";

    private Context context;

    public ImageStore(Context context) {
        // Keeps the application context so the store does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public ImageStore setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageStore setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    /**
     * Returns whether the bitmap was written in full.
     */
    public boolean saveBitmap(Bitmap bitmap) {
        // Stays false if the stream cannot open, if compress reports failure or throws (a null
        // bitmap included), or if closing fails.
        boolean saved = false;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(buildFile());
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                    saved = false;
                }
            }
        }
        return saved;
    }

    @NonNull
    private File buildFile() {
        // getDir creates the directory when it is missing, so saving needs no separate setup.
        File directory = context.getDir(directoryName, Context.MODE_PRIVATE);
        return new File(directory, fileName);
    }

    public File getFile() {
        return buildFile();
    }

    public Bitmap loadBitmap() {
        FileInputStream fileInputStream = null;
        Bitmap bitmap = null;
        try {
            fileInputStream = new FileInputStream(buildFile());
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
        } catch (Exception | OutOfMemoryError error) {
            error.printStackTrace();
            bitmap = null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public boolean deleteFile() {
        // Returns false when the file does not exist or cannot be removed.
        return buildFile().delete();
    }
}
