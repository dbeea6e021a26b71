/*
 * Unpacks the databases and resources bundled under the APK's Database and Resource asset folders
 * into device storage, but only when the installed versionCode is greater than the one recorded in
 * AppPrefs. deployBundledAssetsIfRequired does all of the work: it lists both asset folders and
 * always queues every validly named database. It queues only those resources whose deployed copy
 * is missing, differently named or of a different size. It copies the queue while reporting
 * progress through readySupport and deletes deployed resources that are no longer bundled. It
 * records the version only when no copy failed, then copies the resource directory into the
 * working directory under unversioned names and invalidates the forms cache.
 */
package com.renvaro.selfservice.refdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renvaro.business.FormManager;
import com.renvaro.common.FileUtility;
import com.renvaro.selfservice.ApplicationReadyEventSupport;
import com.renvaro.selfservice.R;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.FileType;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Unpacks the databases and resources bundled in the APK assets when the installed
 * version is newer than the one last unpacked.
 **/
public class BundledResourceDeployment {

    /**
     * If this were false, verifyDeployedAsset could never report a match, and every bundled
     * resource would be copied again on each deployment.
     */
    protected static final boolean RES_VERIFICATION_SIZE_COMPARISON = true;
    /**
     * Holds the versionCode as a decimal string, which is read back with Integer.parseInt.
     */
    protected static final String PREF_DEPLOY_FORMS_VER = "DeployedFormsVersion";
    protected static final String PREFS_FILE = "AppPrefs";

    private Context              context;
    private ApplicationReadyEventSupport readySupport;

    public BundledResourceDeployment(
            Context context,
            ApplicationReadyEventSupport readySupport) {

        this.context = context;
        this.readySupport = readySupport;
    }
    /**
     * Each file in the resource directory is copied to the working directory under its name with
     * the version removed. An IOException on one file is printed and the remaining files are still
     * copied.
     */
    private void copyDeployedResourcesToWorkingDir() {
        File deployDir = ResourceFileManager.getResourceDirectory();
        File destination = ResourceFileManager.getWorkingDirectory();

        if (!destination.exists()) destination.mkdirs();

        for (File file : deployDir.listFiles()) {
            File target = new File(destination, ResourceFileManager.getFileNameWithoutVersion(file.getName()));

            try {
                FileUtility.copy(file, target);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Uses a 1 MiB buffer and writes only bytesRead bytes each pass, because a read can fill
        // the buffer partly. The loop ends when read returns -1.
        byte[] buffer = new byte[1048576];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }
    }
    /**
     * Matches on the full file name, version included. The result of delete is ignored, so a file
     * that cannot be removed stays without notice.
     */
    private void deleteAnyDeployedFilesNotInBundle(File[] deployedFiles, Set<String> bundledFiles) {
        for (File deployedFile : deployedFiles)
            if (!bundledFiles.contains(deployedFile.getName()))
                deployedFile.delete();
    }
    /**
     * commit writes synchronously. If the package lookup fails, nothing is stored and the next
     * call deploys again.
     */
    private void saveUnpackedVersionNumber() {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionCode = Integer.toString(packageInfo.versionCode);
            prefs.edit().putString(PREF_DEPLOY_FORMS_VER, versionCode).commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * For example, "Resource/sub/x.txt" becomes "x.txt", and a name without a slash is returned
     * unchanged.
     */
    private static String stripLeadingPathFromAssetName(String fileName) {
        String strippedFileName = fileName;

        if (fileName.contains("/")) {
            String[] name = fileName.split("/");
            strippedFileName = name[name.length - 1];
        }

        return strippedFileName;
    }
    /**
     * True only when the stripped asset name equals the deployed file's name and the deployed
     * length equals the asset's available() count. Any IOException, including failure to open the
     * asset, yields false, so the resource gets queued for copying.
     */
    private boolean verifyDeployedAsset(String fileName, File deployedFile) {
        try {
            if (stripLeadingPathFromAssetName(fileName).equals(deployedFile.getName())) {
                InputStream asset = context.getAssets().open(fileName);
                long assetSize = asset.available();
                asset.close();

                return RES_VERIFICATION_SIZE_COMPARISON && deployedFile.length() == assetSize;
            }
        } catch (IOException ex) {
        }

        return false;
    }
    public void deployBundledAssetsIfRequired() {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String ver = prefs.getString(PREF_DEPLOY_FORMS_VER, null);

        // A missing preference means no deployment has been recorded yet, so everything below
        // runs.
        if (ver != null) {
            int previousVersionCode = 0;

            try {
                // An unparsable stored value leaves 0, so any positive versionCode deploys again.
                previousVersionCode = Integer.parseInt(ver);
            } catch (NumberFormatException e) {}

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // An equal or older install returns here, which also skips the working-directory
                // copy and the cache invalidation.
                if (packageInfo.versionCode <= previousVersionCode) return;
            } catch (PackageManager.NameNotFoundException e) {
                // When the package lookup fails, the method falls through and deploys.
                e.printStackTrace();
            }
        }

        // assetsToDeploy holds folder-prefixed paths used to open the assets, while
        // completeAssetListInBundle holds bare names compared against deployed files during
        // cleanup. Both are HashSets, so duplicates collapse and the copy order is unspecified.
        Set<String> assetsToDeploy = new HashSet<String>();
        Set<String> completeAssetListInBundle = new HashSet<String>();

        // Make sure the target folders exist
        File dbDir = ResourceFileManager.getDatabaseDirectory();
        if (!dbDir.exists()) dbDir.mkdirs();
        File resDir = ResourceFileManager.getResourceDirectory();
        if (!resDir.exists()) resDir.mkdirs();

        // Scan assets bundled in APK
        String[] filesInDatabase;
        String[] filesInResource;
        List<String> bundledDatabases = new ArrayList<String>();
        List<String> bundledResources = new ArrayList<String>();
        File[] currentlyDeployedFiles;

        // A listing failure returns before any file is touched or any version is saved.
        try {
            // Add all bundled databases
            filesInDatabase = context.getAssets().list(FileType.Database.name());
            if (filesInDatabase != null) for (String f : filesInDatabase)
                // Entries containing '.' are taken to be files rather than folders
                if (f.contains(".")) bundledDatabases.add(f);

            // Add all bundled resources
            filesInResource = context.getAssets().list(FileType.Resource.name());
            if (filesInResource != null) for (String f : filesInResource)
                // Entries containing '.' are taken to be files rather than folders
                if (f.contains(".")) bundledResources.add(f);

            // Get current external resources
            currentlyDeployedFiles = ResourceFileManager.getResourceDirectory().listFiles();
            // A null listing is treated as empty, so no deployed resource is compared or deleted.
            if (currentlyDeployedFiles == null) currentlyDeployedFiles = new File[0];
        } catch (IOException ex) {
            EventLog.logException(ex, "Unable to deploy any resources");
            return;
        }

        // Every validly versioned bundled database is deployed
        for (String fullName : bundledDatabases) {
            String fileName = stripLeadingPathFromAssetName(fullName);
            // The name is added before the version check, so a bundled file with an invalid
            // versioned name still protects a deployed file of the same name from cleanup.
            completeAssetListInBundle.add(fileName);

            if (!ResourceFileManager.isValidVersionedFileName(fileName))
                EventLog.addLogEntry(LogSeverity.Error, fileName + " is not versioned name");
            else {
                ResourceFileManager.getFileNameWithoutVersion(fileName);

                // Databases are queued without any comparison to an existing copy, so each
                // deployment overwrites them.
                assetsToDeploy.add(FileType.Database.name() + "/" + fullName);
            }
        }

        // Get all bundled resources that are not already deployed
        for (String fullName : bundledResources) {
            String fileName = stripLeadingPathFromAssetName(fullName);
            completeAssetListInBundle.add(fileName);
            boolean deploymentCompleted = false;

            if (!ResourceFileManager.isValidVersionedFileName(fileName))
                EventLog.addLogEntry(LogSeverity.Error, fileName + " is not versioned name");
            else {
                // Get the file name without the version
                String fileNameWithoutVersion = ResourceFileManager.getFileNameWithoutVersion(fileName);

                // If there is a deployed version not matching the bundled version, delete it
                for (File deployedFile : currentlyDeployedFiles) {
                    String n = ResourceFileManager.getFileNameWithoutVersion(deployedFile.getName());

                    // Among deployed files sharing the unversioned name, an exact name match is
                    // verified and ends the scan, while a copy with another version is deleted.
                    // The resource is queued unless that verification succeeded.
                    if (fileNameWithoutVersion.equals(n)) {
                        if (fileName.equals(deployedFile.getName())) {
                            deploymentCompleted = verifyDeployedAsset(fullName, deployedFile);
                            break;
                        } else
                            deployedFile.delete();
                    }
                }

                // If everything is exactly how it should be, do nothing
                if (!deploymentCompleted)
                    assetsToDeploy.add(FileType.Resource.name() + "/" + fullName);
            }
        }

        boolean deploymentErrors = false;
        String loadingStateFormat = context.getResources().getString(R.string.unpacking_resources);

        // The unpacking message with an ellipsis is shown only when there is something to copy.
        if (assetsToDeploy.size() > 0)
            readySupport.applicationLoadingStateChange(
                    loadingStateFormat + "\u2026");

        int i = 0;
        for (String assetName : assetsToDeploy) {
            File targetFile;

            if (assetName.startsWith(FileType.Database.name()))
                targetFile = new File(dbDir, stripLeadingPathFromAssetName(assetName));
            else
                targetFile = new File(resDir, stripLeadingPathFromAssetName(assetName));

            // Computed before i is incremented: four assets show 0, 25, 50 and 75%, so 100% never
            // appears. The int cast truncates, so 1 of 3 shows 33.
            readySupport.applicationLoadingStateChange(loadingStateFormat + ": " + (int)(((double)i / (double)assetsToDeploy.size()) * 100.0) + "%");
            i++;

            EventLog.addLogEntry(LogSeverity.Trace, "Creating asset: " + assetName);
            FileOutputStream out = null;
            InputStream inputStream = null;

            try {
                inputStream = context.getAssets().open(assetName);

                // The file is deleted and recreated empty, so opening it in append mode still
                // writes from the start.
                if (targetFile.exists()) targetFile.delete();
                targetFile.createNewFile();
                out = new FileOutputStream(targetFile, true);

                copyFile(inputStream, out);

                inputStream.close();
                out.close();
            } catch (IOException ex) {
                deploymentErrors = true;
                EventLog.logException(ex, "Unable to deploy asset " + assetName);
            } finally {
                if (inputStream != null) try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (out != null) try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    deploymentErrors = true;
                }
            }
        }

        // Runs even when nothing was deployed, so that resources left over from a previous
        // version that are no longer bundled get deleted; hence the complete list of bundled
        // files rather than just those deployed now.
        deleteAnyDeployedFilesNotInBundle(currentlyDeployedFiles, completeAssetListInBundle);

        // Leaving the version unsaved after any error makes the next launch repeat the whole
        // deployment.
        if (!deploymentErrors)
            saveUnpackedVersionNumber();

        // Runs whenever the version check and scan were passed, even when nothing was copied or
        // some copies failed.
        copyDeployedResourcesToWorkingDir();
        FormManager.getInstance().invalidateFormsCache();
    }
}
