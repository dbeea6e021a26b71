/*
 * Base application that stores its context in a static field and acts as the hub for activity
 * lifecycle hooks and image lookup. onCreate stores the application context, which
 * getGlobalContext, getDataDirectory and isDebuggable read; before that they give null, null and
 * false. The activity base classes call the onFTActivity hooks from their own lifecycle methods,
 * and subclasses override them to track activities. prepareImages fills a map of drawable names to
 * resource ids and a set of asset file names, which getImage then searches in that order.
 * Subclasses supply the asset folder, the drawable resource class and the notification icon.
 */
package com.renvaro.android.extensions;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.multidex.MultiDexApplication;

public abstract class ApplicationBase extends MultiDexApplication {
    private static final String TAG = "ApplicationBase";
    /**
     * Set once in onCreate and shared by every static helper in this class.
     */
    private static Context _context;
    /**
     * Cached after the first lookup that had a context.
     */
    private static File _dataDir;
    /**
     * Both caches stay null until prepareImages runs; getImage depends on them.
     */
    private Set<String> assetImages;
    /**
     * Keys are the field names of the drawable resource class, values their int resource ids.
     */
    private Map<String, Integer> drawableImages;

    public static File getDataDirectory() {
        // Only cached once a context exists, so a call before onCreate returns null and the next
        // call tries again.
        if (_dataDir == null && _context != null)
            _dataDir = getDataDirectory(_context);
        return _dataDir;
    }

    private static File getDataDirectory(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return new File(packageInfo.applicationInfo.dataDir);
        } catch (PackageManager.NameNotFoundException e) {
            // The files directory sits inside the app data directory, so its parent serves as the
            // fallback.
            return context.getFilesDir().getParentFile();
        }
    }

    public static Context getGlobalContext() {
        return _context;
    }

    public static ObjectMapper getJSONMapper() {
        // A new mapper is built on every call and gets the Jackson module that handles org.json
        // JSONObject and JSONArray values.
        final ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new JsonOrgModule());
        return mapper;
    }

    public static boolean isDebuggable() {
        if (_context == null)
            return false;
        try {
            ApplicationInfo applicationInfo = _context.getPackageManager().getApplicationInfo(
                    _context.getPackageName(), 0);
            // True when the installed package was built with the debuggable flag.
            return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public abstract String getAssetImagesPath();

    public abstract Class<?> getDrawableResourcesClass();

    public Drawable getImage(String name) {
        // Precondition: prepareImages must have run, or the caches are null and this throws
        // NullPointerException. A drawable resource wins over an asset with the same name.
        if (drawableImages.containsKey(name))
            return getResources().getDrawable(drawableImages.get(name));
        if (assetImages.contains(name)) {
            // Opens the asset at folder plus "/" plus name, for example "images" and "logo.png"
            // give "images/logo.png"; try-with-resources closes the stream after decoding.
            try (InputStream stream = getAssets().open(getAssetImagesPath() + "/" + name)) {
                return Drawable.createFromStream(stream, null);
            } catch (IOException e) {
                // Falls through to return null
            }
        }
        // Reached when the name is in neither cache or the asset could not be read.
        return null;
    }

    public abstract int getSmallNotificationIcon();

    @SuppressWarnings("deprecation")
    public ComponentName getTopActivity() {
        final ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks is deprecated and gives limited results on newer Android versions.
        final List<ActivityManager.RunningTaskInfo> tasks = am
                .getRunningTasks(Integer.MAX_VALUE);

        // Only the first task whose base activity is in this package is used: with running
        // activities its top activity is returned, otherwise the loop stops and null is returned.
        for (final ActivityManager.RunningTaskInfo task : tasks)
            if (task.baseActivity.getPackageName().equals(getPackageName())) {
                if (task.numRunning > 0)
                    return task.topActivity;
                else
                    break;
            }

        return null;
    }

    @SuppressWarnings("deprecation")
    public boolean isAnyFTActivityRunning(Activity but) {
        final ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> tasks = am
                .getRunningTasks(Integer.MAX_VALUE);

        for (final ActivityManager.RunningTaskInfo task : tasks)
            if (task.baseActivity.getPackageName().equals(getPackageName())) {
                // More than one running activity in this package's task, or no activity to
                // exclude, counts as running.
                if (task.numRunning > 1)
                    return true;
                else if (but == null)
                    return true;
                else if (task.topActivity.getClass().equals(but.getClass()))
                    return true;
            }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any activity is created, so the static accessors work from activity code.
        _context = getApplicationContext();
    }

    // Overriden by classes that need activity monitoring
    public void onFTActivityCreated(Activity activity) {

    }

    // Overriden by classes that need activity monitoring
    public void onFTActivityDestroyed(Activity activity) {

    }

    // Overriden by classes that need activity monitoring
    public void onFTActivityPaused(Activity activity) {

    }

    // Overriden by classes that need activity monitoring
    public void onFTActivityResumed(Activity activity) {

    }

    // Called to prepare R.drawable and asset images
    public void prepareImages() {
        // Both caches are rebuilt from scratch on each call.
        prepareDrawableImages();
        prepareAssetImages();
    }

    // Prepares the internal cache of asset images
    private void prepareAssetImages() {
        assetImages = new HashSet<String>();
        String path = getAssetImagesPath();
        // With no asset folder the set stays empty, so getImage never opens assets.
        if (path == null)
            return;
        String[] files = null;
        AssetManager assets = getAssets();
        // If the listing fails the set stays empty.
        try {
            files = assets.list(path);
            for (String file : files) {
                assetImages.add(file);
            }
        } catch (IOException e) {
            // Intentionally does nothing
        }
    }

    private void prepareDrawableImages() {
        drawableImages = new HashMap<String, Integer>();

        // Any failure to get the class or make an instance, including a null class from the
        // subclass, leaves the map empty but not null.
        try {
            // Available resource fields
            final Class<?> _drawableResources = getDrawableResourcesClass();
            // An instance is made so getInt can be called the same way for every field; for static
            // fields the instance argument is ignored.
            Object instance = _drawableResources.newInstance();
            Field[] fields = _drawableResources.getDeclaredFields();

            for (Field field : fields) {
                // A field that cannot be read as an int is skipped on its own, so one bad field
                // does not stop the rest.
                try {
                    drawableImages.put(field.getName(), field.getInt(instance));
                } catch (Exception e) {
                    // Intentionally does nothing
                }
            }
        } catch (Exception e) {
            // Intentionally does nothing
        }
    }
}
