/*
 * Checks whether an installed package whose name contains com.calrivio.safepic is signed by the
 * expected certificate. checkSignature filters the name and reads the first signer from
 * PackageManager. compareSignature then parses those bytes as an X.509 certificate and compares
 * its signature value byte for byte with SIGNATURE_BYTES. Any failed lookup or parse yields false
 * instead of an exception.
 */
package com.calrivio.safepic.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class SignatureVerifier {
    /**
     * signatureBytes must be an encoded certificate as returned by Signature.toByteArray. Only
     * getSignature, the certificate's signature value, is compared, not the whole encoding, and
     * Arrays.equals needs both the length and every byte to match.
     */
    private static boolean compareSignature(byte[] signatureBytes, byte[] expect) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(signatureBytes));
            byte[] curByte = x509Cert.getSignature();
            if (Arrays.equals(expect, curByte)) {
                return true;
            } else {
                return false;
            }
        } catch (CertificateException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * This is the expected certificate signature value. compareSignature matches it against
     * getSignature output, so it must be replaced whenever the signing certificate changes, or
     * every check returns false.
     */
    private final static byte[] SIGNATURE_BYTES = {
            99, -22, 119, 122,
            -10, -17, -112, -21,
            -53, 43, 64, -16,
            -9, -57, 96, -70,
            -123, 6, 74, -44,
            93, 115, -16, 106,
            38, 38, 25, -11,
            -101, 36, -93, -100,
            75, 51, 117, -54,
            -13, -84, -61, -57,
            39, -95, -84, 109,
            -80, -42, -37, -85,
            -15, -12, -48, -12,
            85, -38, 127, -55,
            -59, -119, -25, 36,
            -116, 106, 19, -110,
            110, 70, -65, -76,
            17, -82, -43, -53,
            -83, -88, 120, 34,
            99, 2, -37, 39,
            -44, 99, 97, -39,
            -57, -61, 110, 44,
            -22, -29, -31, -104,
            -38, -61, -57, -100,
            4, 50, 67, -76,
            4, -69, -113, 7,
            -41, 104, 18, 39,
            61, 33, 93, 98,
            -92, 49, -27, -53,
            -14, 107, -68, 74,
            30, 17, 99, 28,
            -3, -20, 114, 95,
            73, -82, -79, -81,
            -40, -10, -103, 14,
            -111, 42, -42, 26,
            -118, 30, 1, -82,
            111, -116, -113, 6,
            -112, -8, 118, 56,
            -10, -90, -28, -90,
            107, -77, -50, 102,
            -33, -85, -113, -90,
            98, 23, 10, -107,
            49, 58, -25, 3,
            -82, 79, -16, 56,
            47, 92, 65, 63,
            116, -120, -60, 87,
            -32, -68, 82, -122,
            31, 42, -45, -109,
            -40, -17, -13, -39,
            17, 103, -13, -26,
            122, -34, -103, 55,
            77, 6, 82, 83,
            46, 117, 97, 51,
            -15, -127, 116, -61,
            -42, 57, 69, 49,
            -51, 28, 113, 30,
            -41, 86, 25, -119,
            -3, -34, -105, -79,
            5, 120, -19, 82,
            54, -17, 59, 54,
            111, 73, -122, 28,
            117, 37, -13, 115,
            71, -82, -6, 81,
            -73, -120, 69, -50,
    };

    /**
     * Null names, and names not containing "com.calrivio.safepic", return false. The test is
     * containment, not equality, so longer names pass it.
     */
    public static boolean checkSignature(Context context, String pkgName) {
        if (pkgName == null) {
            return false;
        } else if (!pkgName.contains("com.calrivio.safepic")) {
            return false;
        } else {
            byte[] arrayBytes = SIGNATURE_BYTES;
            try {
                PackageManager pm = context.getPackageManager();
                // GET_SIGNATURES makes PackageManager fill packageInfo.signatures with the
                // package's signing certificates.
                PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                // Only the first signer is compared; any further signers are not checked.
                Signature signature = signatures[0];
                return arrayBytes != null && compareSignature(signature.toByteArray(), arrayBytes);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
