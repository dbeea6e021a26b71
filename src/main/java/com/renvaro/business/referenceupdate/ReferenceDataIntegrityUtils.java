/*
 * Keeps a working directory in step with the resource files listed by ResourceFileManager.
 * isDirectoryRefreshRequired walks the expected files and compares each one's MD5 digest with the
 * same-named file already in the working directory. It copies the resource over any file that is
 * missing or differs, and logs what it finds. It reports true only when one of those copies
 * throws. refreshWorkingDirectory is the heavier path: it clears the directory, recreates it and
 * copies every resource file afresh.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.common.FileUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.referencedata.ReferenceUpdateFile;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ReferenceDataIntegrityUtils
{
    private static final boolean MD5_VERIFICATION_ENABLED = true;              
    /**
     * Short class name, passed as the tag on refreshWorkingDirectory's log entries.
     */
    private static final String TAG = ReferenceDataIntegrityUtils.class.getSimpleName();

    /**
     * Returns true as soon as one copy fails, leaving the remaining expected files unchecked.
     * Otherwise it repairs mismatches in place and returns false, so false means every expected
     * file either matched or was copied. With an empty resource list nothing is compared or
     * copied, and the result is false.
     */
    public static boolean isDirectoryRefreshRequired()
    {    
        Long start = System.currentTimeMillis();
        
        List<ReferenceUpdateFile> expectedFiles = ResourceFileManager.getResourceFiles();        
        HashMap<String, File> existingFiles = new HashMap<String, File>();
        // Indexes the working directory's entries by bare file name, so each expected file needs
        // only one map lookup below.
        for (File file : ResourceFileManager.getWorkingDirectory().listFiles())
            existingFiles.put(file.getName(), file);
                        
        for (ReferenceUpdateFile expectedFile : expectedFiles)
        {
            // Only the last path segment of the expected file name is used as the lookup key. The
            // copy destination further down uses the full name relative to the working directory.
            File existingFile = existingFiles.get(new File(expectedFile.getFileName()).getName());
            boolean matched = false;
            if (existingFile != null)
            { 
                try
                {
                    // The buffer is shared by both reads and its bytes are thrown away; only the
                    // digest state that DigestInputStream updates on each read matters.
                    byte[] buffer = new byte[8192];
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    InputStream is = new FileInputStream(existingFile);
                    is = new DigestInputStream(is, digest);
                    // Read the whole file so the digest covers its content
                    while (is.read(buffer) != -1) { }
                    byte[] existingFileDigest = digest.digest();
                    is.close();
                    
                    File expectedFileOnFs = ResourceFileManager.getResourceFileName(expectedFile);
                    digest = MessageDigest.getInstance("MD5");
                    is = new FileInputStream(expectedFileOnFs);
                    is = new DigestInputStream(is, digest);
                    while (is.read(buffer) != -1) { }
                    byte[] expectedFileDigest = digest.digest();
                    is.close();
                    
                    // Arrays.equals compares the two MD5 results byte by byte, so identical file
                    // content yields equal arrays.
                    if (Arrays.equals(existingFileDigest, expectedFileDigest))
                        // We have that file already and the md5 hashes were the same 
                        matched = true;
                    else
                        // We have the file but the md5 hashes were not the same                          
                        EventLog.addLogEntry(LogSeverity.Warning, "Found file for " + expectedFile.getFileName() + " but MD5 sum did not match");                        
                }
                catch (Exception ex)
                {
                    // We have the file but couldn't generate hash - copy it again anyway
                    EventLog.addLogEntry(LogSeverity.Error, "Found file for " + expectedFile.getFileName() + " but got exception " + ex.getClass() + " and message " + ex.getMessage());
                }
            }
            
            // Reached for a missing file, a digest mismatch or an exception while hashing. In
            // every case the resource is copied over the working copy.
            if (!matched)
            {
                try
                {
                    File src = ResourceFileManager.getResourceFileName(expectedFile);
                    File dest = new File(ResourceFileManager.getWorkingDirectory(), expectedFile.getFileName());
                    
                    EventLog.addLogEntry(LogSeverity.Trace, String.format("Copying %1$s (%2$s) from %3$s to %4$s", expectedFile.getFileName(), expectedFile.getVersion(), src, dest));
                    FileUtility.copy(src, dest);                    
                }
                catch (Exception e)
                {
                    return true; // failed to copy a resource file, a refresh is required
                }
            }
        }
        
        // The measured time covers the whole scan, including any copies made during it.
        Long finish = System.currentTimeMillis();
        EventLog.addLogEntry(LogSeverity.Information, "Checking ref data integrity took: " + (finish - start) + "msec");                        
        
        return false;
    }
    
    /**
     * Unlike the check above, any IOException from the delete or a copy goes to the caller. A
     * failure midway leaves the directory holding only the files copied so far.
     */
    public static void refreshWorkingDirectory() throws IOException
    {
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Refreshing working directory...");          
        
        // Clearing and recreating the directory first means files that are not in the resource
        // list do not survive the refresh.
        FileUtility.delete(ResourceFileManager.getWorkingDirectory(), true);
        ResourceFileManager.getWorkingDirectory().mkdir();
        
        for (ReferenceUpdateFile file : ResourceFileManager.getResourceFiles())
        {            
            File src = ResourceFileManager.getResourceFileName(file);
            File dest = new File(ResourceFileManager.getWorkingDirectory(), file.getFileName());
            
            EventLog.addLogEntry(TAG, LogSeverity.Trace, String.format("Copying %1$s (%2$s) from %3$s to %4$s", file.getFileName(), file.getVersion(), src, dest));
            FileUtility.copy(src, dest);
        }  
        
        EventLog.addLogEntry(TAG, LogSeverity.Trace, "Refresh completed.");      
    }
}
