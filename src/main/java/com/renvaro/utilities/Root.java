/*
 * Decides whether the device appears rooted by running 25 numbered probes and reporting true if
 * any of them fires. Every string a probe needs (file paths, package names, patterns) is stored as
 * Base64 AES ciphertext and decrypted with the fixed key just before use. isDeviceRooted calls
 * rootCheck with each number from 1 to 25. rootCheck dispatches through a switch to build-property
 * tests, installed-package lookups, and file existence, write and read tests.
 */
package com.renvaro.utilities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.security.Key;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides root checking functionality for the device by performing various checks.
 */
public class Root
{
    /**
     * Any exception from creating or querying the File, such as a SecurityException, yields false,
     * so a failed probe never counts as a hit.
     */
    private boolean checkFileExists(String path)
    {
        try
        {
            File f = new File(path);
            return f.exists();
        }
        catch(Exception ex)
        {
            return false;
        }
    }

    /**
     * Same pattern as checkFileExists but tests whether the current process may read the path;
     * exceptions yield false.
     */
    private boolean checkFileReadable(String path)
    {
        try
        {
            File f = new File(path);
            return f.canRead();
        }
        catch(Exception ex)
        {
            return false;
        }
    }

    /**
     * Tests whether the current process may write the path; cases 13 to 24 each use it, and
     * exceptions yield false.
     */
    private boolean checkFileWritable(String path)
    {
        try
        {
            File f = new File(path);
            return f.canWrite();
        }
        catch(Exception ex)
        {
            return false;
        }
    }

    // Encryption key for AES
    private static final byte[] keyValue = new byte[] {
        'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '0'
    };

    /**
     * Wraps the 16 bytes of keyValue as an AES key, which makes it a 128-bit key; a new
     * SecretKeySpec is built on every decrypt call.
     */
    private static Key generateKey()
    {
        return new SecretKeySpec(keyValue, "AES");
    }

    // Encrypted strings for Root Checking Strings

    private static String encryptedString01 = "Pi9EVDylKlI+sH6wjobEpg==";
    /**
     * Each value is Base64 of AES ciphertext: one 16-byte block gives 24 characters ending in
     * "==", two blocks give 44, and three blocks (encryptedString17) give 64; encryptedString19 is
     * shared by cases 13 and 25.
     */
    private static String encryptedString02 = "yRRanYwN74FlHa4NLvxtjoLVyJkwOfwdOuwuahjsDRo=";
    private static String encryptedString03 = "uvkyTkCPSwSz0XTtZxie2IARjdljKhW39zx0a9vCz54=";
    private static String encryptedString04 = "qNJj8Axg/l6fPntJ4ZubwEL4HMKanUghD9cgQiywO+A=";
    private static String encryptedString05 = "X5k1FjCw39yTBKBmPlX/C3ubqoWytFsJnqonag91pwg=";
    private static String encryptedString06 = "pXl+u+729YJg8XhyCQlv0hZoyuBt8PkBKtLVP1qKLK8=";
    private static String encryptedString07 = "psr+WvLcKk0mOIjvhGuD4gRr2HUIxximEQGr8ayW5TY=";
    private static String encryptedString08 = "WAb6A/HOSsdMOqMX5/sQW6Om0aB9fHT7jT5OjqfqPuE=";
    private static String encryptedString09 = "v2XdJsLULwZ+GLZ9KOf4Pd5iYIbluB/FX7p5c3a53UE=";
    private static String encryptedString10 = "+fJOQ8VKZ/HpqA4tpyjpY8chLMAY3CFu0Q5srXOaxLo=";
    private static String encryptedString11 = "x6MFGSg5kbah0ouPW7u8YmRbN0IBdJNF2qw/vVUGpx8=";
    private static String encryptedString12 = "MwGcZ/nW05PvW16yW14Vow==";
    private static String encryptedString13 = "zkB1JuR/sxUFTy43ol53EQ==";
    private static String encryptedString14 = "w7ctn4N2+JwkGJW4WtTG2Q==";
    private static String encryptedString15 = "nLugvxgdH3EjxuSkdQ52ig==";
    private static String encryptedString16 = "RpGjCR+UqJLmSCxLbnE1aI1R1+QpX5llTGWvtdEiGHU=";
    private static String encryptedString17 = "1t7XTZLctS+NzSbU+oeSClMWM/omDYGZSOjBuJfuP0nt1YYcvqJtGWEWZo0yH5q5";
    private static String encryptedString18 = "XCPdqswY8sbLDKJt7TK5Lg==";
    private static String encryptedString19 = "Ep5OCP4JxnuUxwX/ReykHg==";
    private static String encryptedString20 = "X+zhlD1zMxkrN493PjLmuw==";
    private static String encryptedString21 = "xndWn7SRo9w8+V1J0zcZKw==";
    private static String encryptedString22 = "I8cq0f9vXh33SR0h2lslkQ==";
    private static String encryptedString23 = "xQcRthTWkvX3G916aI4LWw==";
    private static String encryptedString24 = "X1iAhh68iVUR9P28DbfZbQ==";
    private static String encryptedString25 = "dogzoE3xG4eRnH7jvALwBw==";
    private static String encryptedString26 = "5bcedRi0hqHeQZOdvdmu1Q==";
    private static String encryptedString27 = "vQA5uDBHtWxJAJwemgzxKQ==";
    private static String encryptedString28 = "yh8nTqIaotlUyZq5me8Q6Q==";
    private static String encryptedString29 = "XcUSTO4hANSVfckiqmg2xQ==";
    private static String encryptedString30 = "MNclfQ0yiEHIf5qoHtGknw==";
    private static String encryptedString31 = "2uth8tHO2a9cW0N6MZL8Rg==";

    /**
     * Runs the single probe selected by checkNumber and returns true when it indicates root.
     * Number 0 hits the default branch, and numbers outside 0 to 25 skip the loop; both return
     * true.
     */
    private boolean rootCheck(Context context, int checkNumber)
    {
        // The loop only locates the matching index; each case returns, so at most one probe runs
        // per call.
        for (int i = 0; i < 26; i++)
        {
            if (checkNumber == i)
            {
                switch (i)
                {
                    case 1:
                        // A debug build returns false before any build property is read.
                        if (BuildChecks.isDebugVersion(context))
                            return false;
                        String buildProduct = Build.PRODUCT;
                        // Build.PRODUCT is matched as a whole-string regular expression against
                        // the decrypted pattern, and a match exempts the device from the tags
                        // test.
                        if (buildProduct != null && buildProduct.matches(decrypt(encryptedString31)))
                            return false;
                        String buildTags = Build.TAGS;
                        // Substring test on Build.TAGS; a null TAGS value gives false.
                        return buildTags != null && buildTags.contains(decrypt(encryptedString01));
                    case 2:
                        return checkFileExists(decrypt(encryptedString02));
                    case 3:
                        // Inverted test: this probe fires when the decrypted path is absent.
                        return !checkFileExists(decrypt(encryptedString03));
                    case 4:
                        PackageManager packageManager = context.getPackageManager();
                        // Each installed package name is compared against six decrypted names, and
                        // decrypt runs inside the loop, so 200 packages cost up to 1200
                        // decryptions.
                        List<PackageInfo> packages = packageManager.getInstalledPackages(128);
                        for (PackageInfo packageInfo : packages)
                        {
                            if (packageInfo.packageName.equals(decrypt(encryptedString04))) return true;
                            if (packageInfo.packageName.equals(decrypt(encryptedString05))) return true;
                            if (packageInfo.packageName.equals(decrypt(encryptedString06))) return true;
                            if (packageInfo.packageName.equals(decrypt(encryptedString07))) return true;
                            if (packageInfo.packageName.equals(decrypt(encryptedString08))) return true;
                            if (packageInfo.packageName.equals(decrypt(encryptedString09))) return true;
                        }
                        return false;
                    case 5:
                        try
                        {
                            // The lookup throws for an unknown package, and a package with no
                            // activities leaves the array null, so the loop throws; both cases
                            // land in the catch and return false.
                            ActivityInfo [] activityInfo = context.getPackageManager().getPackageInfo(decrypt(encryptedString10), PackageManager.GET_ACTIVITIES).activities;

                            for (ActivityInfo info : activityInfo)
                            {
                                // Only the activity name is lowercased, so the decrypted fragment
                                // matches only if it is itself lowercase.
                                String name = info.name.toLowerCase();
                                if (name.contains(decrypt(encryptedString11))) return true;
                            }
                        }
                        catch(Exception e) { return false; }
                        return false;
                    case 6:
                        return checkFileExists(decrypt(encryptedString12));
                    case 7:
                        return checkFileExists(decrypt(encryptedString13));
                    case 8:
                        return checkFileExists(decrypt(encryptedString14));
                    case 9:
                        return checkFileExists(decrypt(encryptedString15));
                    case 10:
                        return checkFileExists(decrypt(encryptedString16));
                    case 11:
                        return checkFileExists(decrypt(encryptedString17));
                    case 12:
                        return checkFileExists(decrypt(encryptedString18));
                    case 13:
                        return checkFileWritable(decrypt(encryptedString19));
                    case 14:
                        return checkFileWritable(decrypt(encryptedString20));
                    case 15:
                        return checkFileWritable(decrypt(encryptedString21));
                    case 16:
                        return checkFileWritable(decrypt(encryptedString22));
                    case 17:
                        return checkFileWritable(decrypt(encryptedString23));
                    case 18:
                        return checkFileWritable(decrypt(encryptedString24));
                    case 19:
                        return checkFileWritable(decrypt(encryptedString25));
                    case 20:
                        return checkFileWritable(decrypt(encryptedString26));
                    case 21:
                        return checkFileWritable(decrypt(encryptedString27));
                    case 22:
                        return checkFileWritable(decrypt(encryptedString28));
                    case 23:
                        return checkFileWritable(decrypt(encryptedString29));
                    case 24:
                        return checkFileWritable(decrypt(encryptedString30));
                    case 25:
                        // Reuses the path from case 13 but tests readability rather than
                        // writability.
                        return checkFileReadable(decrypt(encryptedString19));
                    default:
                        // Inside this loop the default branch is reached only when checkNumber is
                        // 0.
                        return true;
                }
            }
        }

        return true;
    }

    /**
     * Base64-decodes the input, AES-decrypts it with the fixed key, and returns the bytes as a
     * String in the platform default charset. Any failure, including bad Base64, bad padding or
     * wrong length, returns an empty string instead of throwing.
     */
    public String decrypt(String encryptedData)
    {
        try
        {
            Key key = generateKey();
            // "AES" without a mode or padding leaves both to the provider's default; the cipher is
            // created and initialised anew on each call.
            Cipher c = Cipher.getInstance(ALGORITHM);
            c.init(Cipher.DECRYPT_MODE, key);
            byte[] decordedValue = Base64.decode(encryptedData, Base64.DEFAULT);
            byte[] decValue = c.doFinal(decordedValue);
            return new String(decValue);
        }
        catch(Exception ex)
        {
            return "";
        }
    }

    /**
     * Declared after decrypt, but as a static final constant it is initialised before any instance
     * method runs.
     */
    private static final String ALGORITHM = "AES";

    /**
     * Performs several checks on the device to determine if it has been rooted.
     * @param context The android context
     * @return True if the device has been rooted, otherwise false
     */
    public boolean isDeviceRooted(Context context)
    {
        // Every probe runs even after a hit, with no early exit; the result is true if any of the
        // 25 returns true.
        boolean result = false;
        for (int i = 1; i <= 25; i++)
        {
            if (rootCheck(context, i))
                result = true;
        }

        return result;
    }
}
