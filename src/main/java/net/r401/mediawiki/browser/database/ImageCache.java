/*
 * Loads cached site icons as Bitmaps and fills that cache from bundled assets. cacheIcon copies an
 * asset into the image directory under the site id, choosing wikipedia.ico for URLs that contain
 * "wikipedia" and DEFAULT_ICON for all others. loadBitmap decodes such a file, falling back to
 * DEFAULT_ICON from the assets when the file is missing.
 */
package net.r401.mediawiki.browser.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.r401.android.common.Util;

public class ImageCache {

    public static String DEFAULT_ICON = "ic_language_grey600_48dp.png";

    public static Bitmap loadBitmap(Context context, File imageFile) {
        Bitmap bitmap = null;
        try (InputStream inputStream = new FileInputStream(imageFile)) {
            // Decoding goes through SkippingInputStream, whose skip continues until the requested
            // count is skipped or the stream ends.
            SkippingInputStream contentInputStream = new SkippingInputStream(inputStream);
            bitmap = BitmapFactory.decodeStream(contentInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Resources resources = context.getResources();
            AssetManager assetManager = resources.getAssets();
            try (InputStream inputStream = assetManager.open(DEFAULT_ICON)) {
                SkippingInputStream contentInputStream = new SkippingInputStream(inputStream);
                bitmap = BitmapFactory.decodeStream(contentInputStream);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static void cacheIcon(Context context, long siteId, String url) {
        Resources resources = context.getResources();
        AssetManager assetManager = resources.getAssets();
        File imagepath = new File(Util.getImageDir(context));
        if (!imagepath.exists()) {
            // mkdir creates only the last directory level, so the parent must already exist.
            imagepath.mkdir();
        }
        File file = new File(Util.getImageDir(context)+ '/' + siteId);
        // Any earlier icon for this site is removed first, so if opening the asset fails, no icon
        // file is left.
        file.delete();
        String iconFileName = DEFAULT_ICON;
        // The match is case-sensitive and can occur anywhere in the URL.
        boolean isWikipedia = url.contains("wikipedia");
        if (isWikipedia) {
            iconFileName = "wikipedia.ico";
        }
        try (InputStream inputStream = assetManager.open(iconFileName);
             FileOutputStream outputStream = new FileOutputStream(file)) {
            int count;
            byte[] buffer = new byte[256];
            while ((count = inputStream.read(buffer)) != -1 ) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
        } catch (IOException e) {
            // Failure is reported as status 0 on action SITE_LOADER under extra SE_LOADING.
            StatusBroadcaster broadcaster = new StatusBroadcaster(context, "SITE_LOADER", "SE_LOADING");
            broadcaster.sendStatus(0);
            e.printStackTrace();
        }
    }



}
