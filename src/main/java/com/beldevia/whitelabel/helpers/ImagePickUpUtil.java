/*
 * Turns a picked image Uri into a local file path, copying content Uris into the cache so callers
 * can read a plain file.
 */
package com.beldevia.whitelabel.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file behind a picked image: a file Uri's own path, else a copy of the content in the cache
 * folder; null when it cannot be read.
 */
public class ImagePickUpUtil {

    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) return null;
        // File Uris are used where they are, without copying.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        // The timestamp gives each copy its own name, so earlier copies are not overwritten; the
        // .jpg suffix is used whatever the content is.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return copy.getPath();
        } catch (Exception e) {
            // Any read or write failure returns null instead of throwing.
            return null;
        }
    }
}
