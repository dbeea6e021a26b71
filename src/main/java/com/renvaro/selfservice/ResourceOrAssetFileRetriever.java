/*
 * Resolves an image name to a Drawable, preferring an override file known to ResourceFileManager
 * and otherwise asking the application's own getImage. Override files are decoded twice: once for
 * dimensions only, then at a power-of-two sample size that keeps the bitmap at least as wide as
 * the requested width. The form-icon and quick-action lookups each try two spellings of the name
 * in turn, stopping at the first that yields a drawable.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Holds static helpers only; the private constructor stops instances from being made.
 */
public final class ResourceOrAssetFileRetriever {
    private ResourceOrAssetFileRetriever() {
    }

    /**
     * Width in dp requested for form icons, converted to pixels inside getImage.
     */
    private static final int FORM_ICON_WIDTH = 50;

    private static final String TAG = ResourceOrAssetFileRetriever.class.getSimpleName();

    public static Drawable getFormIconImage(String formName, Activity activity) {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Asked for form icon image for form: " + formName);
        String newFormIconName = "fico-" + formName;
        // For a form named "Report Fault" the names tried are "fico-Report Fault" and then
        // "fico_report_fault"; Locale.ENGLISH keeps the lowercasing independent of the device
        // language.
        String originalFormIconName = "fico_" + formName.replace(' ', '_').toLowerCase(Locale.ENGLISH);

        Drawable retVal = getImage(newFormIconName,  activity, FORM_ICON_WIDTH);
        if (retVal == null) {
            retVal = getImage(originalFormIconName, activity, FORM_ICON_WIDTH);
        }

        return retVal;
    }

    /**
     * Returns null when neither source has the image. It also returns null when the override
     * exists but fetching its file throws FileNotFoundException, and in that case the
     * application's images are not consulted.
     */
    public static Drawable getImage(String imageName, Activity activity, int imageWidthDpi)
    {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Asked for image of name: " + imageName);
        // If there is an override, load that in preference to anything else
        if (ResourceFileManager.imageExists(imageName)) {
            try {
                File resourceFileName = ResourceFileManager.getImageResourceFileName(imageName);

                // Convert desired width from DP to pixels
                int width = imageWidthDpi * activity.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;

                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(resourceFileName.getPath(), options);

                // Calculate sample size - the largest power of 2 that keeps the image at least the displayed width
                int sample = 1;
                // E.g. with outWidth 1000 and width 150, 500 >= 150 gives 2, 250 >= 150 gives 4,
                // and 125 < 150 stops, so the bitmap decodes 250 px wide; if the bounds pass
                // fails, outWidth is -1 and sample stays 1.
                while (options.outWidth / sample / 2 >= width) {
                    sample *= 2;
                }

                // Decode the image at the correct sample size
                final BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = sample;
                Bitmap bmp = BitmapFactory.decodeFile(resourceFileName.getPath(), options2);
                Drawable newDrawable = new BitmapDrawable(activity.getResources(), bmp);

                EventLog.addLogEntry(TAG, LogSeverity.Trace, "Found image name: " + imageName + " in ref data");
                return newDrawable;
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        // Standard assets for the image
        Drawable retVal = ((ApplicationBase) activity.getApplication()).getImage(imageName);

        if (retVal == null) {
            EventLog.addLogEntry(TAG, LogSeverity.Trace, "Failed to find image " + imageName);
        } else {
            EventLog.addLogEntry(TAG, LogSeverity.Trace, "Found image " + imageName + " in assets/drawables");
        }
        return retVal;
    }

    public static Drawable getQuickActionImage(String formName, Activity activity) {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Asked for quick action image for form: " + formName);
        String newFormIconName = "quico-" + formName;
        String originalFormIconName = "quico_" + formName.replace(' ', '_').toLowerCase(Locale.ENGLISH);

        // Calculate width - this is based on entire screen, display is 2 columns
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // E.g. a 1080 px wide screen gives 540, which getImage receives as its width argument and
        // scales by densityDpi / 160.
        int width = metrics.widthPixels / 2;

        Drawable retVal = getImage(newFormIconName,  activity, width);
        if (retVal == null) {
            retVal = getImage(originalFormIconName, activity, width);
        }

        return retVal;
    }
}
