/*
 * Checks whether the app's signing certificate matches one of a set of expected SHA-1
 * fingerprints. getSignatures reads the signatures through the package manager call that suits the
 * API level, and verify hashes the first one and compares it with each expected value. Any
 * exception along the way, such as an empty signature array or a null argument, is logged and
 * reported as no match.
 */
package com.renvaro.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.renvaro.services.logging.LogSeverity;

import java.math.BigInteger;
import java.security.MessageDigest;

public class CertificateChecker {

    public static boolean verify(Context context, final String[] hashes) {
        try {
            Signature[] signatures = getSignatures(context);

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // Only the first signature is hashed; an empty array throws here, lands in the catch
            // and makes the result false.
            messageDigest.update(signatures[0].toByteArray());

            BigInteger number = new BigInteger(1, messageDigest.digest());
            // Signum 1 reads the digest as a non-negative number, so toString(16) gives lowercase
            // hex with no sign and no leading zeros.
            String hashText = number.toString(16);

            for (String hash : hashes) {
                // Colons are removed from each expected value and case is ignored, so an entry
                // written as "AB:CD:..." is compared with the plain hex text.
                if(hashText.equalsIgnoreCase(hash.replace(":", ""))) {
                    return true;
                }
            }
        } catch (Exception ex) {
            EventLog.logException(LogSeverity.Error, ex, "Error checking certificate signature");
        }

        return false;
    }

    @SuppressLint("PackageManagerGetSignatures")
    private static Signature[] getSignatures(Context context) throws PackageManager.NameNotFoundException {
        Signature[] signatures;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SigningInfo signingInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo;

            // On Android P and later, several signers give the current APK signers, while a single
            // signer gives its certificate history, whose first element verify then hashes.
            if(signingInfo.hasMultipleSigners()) {
                signatures = signingInfo.getApkContentsSigners();
            } else {
                signatures = signingInfo.getSigningCertificateHistory();
            }
        } else {
            signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures;
        }

        return signatures;
    }
}
