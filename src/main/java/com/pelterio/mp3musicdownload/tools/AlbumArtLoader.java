/*
 * Loads album cover bitmaps from the media store's album-art content URI, sized to fit a requested
 * box. A bounds-only decode measures the image first; a power-of-two sample size then keeps the
 * real decode near the target, and a final scale makes it exact. Decode options are static and
 * shared by every call. Albums without art give null.
 */
package com.pelterio.mp3musicdownload.tools;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class AlbumArtLoader {
    private static final Uri ALBUM_ART_URI =
        Uri.parse("content://media/external/audio/albumart");
    
    private static final BitmapFactory.Options decodeOptions;
    
    @SuppressLint("UseSparseArrays")
	private static final HashMap<Integer, Drawable> drawableCache 
    	= new HashMap<Integer, Drawable>();
    
    private static final BitmapFactory.Options scaledDecodeOptions;

    static {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = false;

        scaledDecodeOptions = new BitmapFactory.Options();
        scaledDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        scaledDecodeOptions.inDither = false;
    }

    /**
     * An album id of -1 means no album, so null is returned without querying the resolver.
     */
    public Bitmap getAlbumArt(Context context, int albumId, int width, int height) {
    	if(albumId == -1)  {
    		return null;
    	}
    	return AlbumArtLoader.loadAlbumArt(context, albumId, width, height);
    }

    public static Bitmap loadAlbumArt(Context context, int albumId, int width, int height) {
        Bitmap bitmap = null;
        // The returned bitmap is 2 px smaller than requested in each dimension.
        width -= 2;
        height -= 2;
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
            	// openFileDescriptor throws FileNotFoundException when the album has no art; that
            	// is caught below, and null is returned.
            	fd = res.openFileDescriptor(uri, "r");

                // A bounds-only pass fills outWidth and outHeight without allocating pixels.
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, decodeOptions);

                int inSampleSize = 1;
                // Example: a 1000x1000 image and a 202x202 request (200 after the shrink). The
                // halves start at 500; 500 > 200 gives sample 2 and 250; 250 > 200 gives sample 4
                // and 125. The loop stops, so decoding yields about 250x250.
                int originalWidth = decodeOptions.outWidth >> 1;
                int originalHeight = decodeOptions.outHeight >> 1;
                while (originalWidth > width && originalHeight > height) {
                	inSampleSize <<= 1;
                	originalWidth >>= 1;
                	originalHeight >>= 1;
                }
                decodeOptions.inSampleSize = inSampleSize;
                decodeOptions.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, decodeOptions);
                // After decoding, outWidth and outHeight hold the decoded size. Any mismatch is
                // scaled to the exact target, without keeping the aspect ratio.
                if (bitmap != null && (decodeOptions.outWidth != width || decodeOptions.outHeight != height)) {
                    Bitmap tmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    bitmap.recycle();
                    bitmap = tmp;
                }
            } catch (FileNotFoundException e) {
            } finally {
            	// The descriptor is closed on every path once opened; an error on close is
            	// ignored.
            	if (fd != null) {
	                try {
	                    fd.close();
	                } catch (IOException e) {
	                }
            	}
            }
        }
        return bitmap;
    }
}
