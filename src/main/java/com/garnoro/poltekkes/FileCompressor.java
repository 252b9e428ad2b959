/*
 * Makes a smaller JPEG copy of an image file. compressToFile first reads only the image's size and
 * uses it to pick a power-of-two sample factor. It then decodes the pixels at that factor and
 * writes them at quality 75 into an images folder under the app's cache.
 */
package com.garnoro.poltekkes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a photo before upload: decodes it scaled down to at most MAX_SIZE pixels a side (by powers of two)
 * and writes it as a JPEG into the app's cache.
 */
public class FileCompressor {

    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 75;
    private final Context context;

    public FileCompressor(Context context) {
        this.context = context;
    }

    public File compressToFile(File imageFile) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and loads no pixels, so even a very
        // large photo costs no memory here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        options.inSampleSize = 1;
        // The loop uses integer division and doubles the factor until the longer side fits. A
        // 4000x3000 photo gives 4000/1 and then 4000/2=2000, both over 1280, so it stops at 4/4
        // with 1000; the photo decodes at about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // A file that does not decode as an image gives null and is turned into an IOException
        // here, before any folder or file is made.
        if (bitmap == null) {
            throw new IOException("Bukan gambar: " + imageFile);
        }
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        // Only the last extension is replaced: "IMG_1.png" becomes "IMG_1.jpg" and "a.b.c" becomes
        // "a.b.jpg". A second source with the same base name overwrites the earlier copy.
        File compressed = new File(dir, imageFile.getName().replaceFirst("\\.[^.]*$", "") + ".jpg");
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        }
        return compressed;
    }
}
