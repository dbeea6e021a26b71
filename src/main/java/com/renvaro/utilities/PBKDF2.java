package com.renvaro.utilities;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Simple fully static implementation of PBKDF2 using HMAC with a 64 byte block
 * and 20 byte output blocks.
 */
public final class PBKDF2 {
    
    // Some constants
    private static final String _encoding = "UTF-8";
    private static final byte _ipad = (byte)0x36;
    private static final byte _opad = (byte)0x5C;
    
    // PBKDF2 public static methods
    public static byte[] getBytes(String digestAlgorithm,String password,byte[] salt,int iterationCount,int keyLength) throws UnsupportedEncodingException, NoSuchAlgorithmException  {
        return getBytes(digestAlgorithm,password.getBytes(_encoding),salt,iterationCount,keyLength);
    }
    /**
     * hLen is fixed at 20, so the digest must produce 20 bytes, and the HMAC block is 64 bytes.
     * Whole blocks are derived and then truncated: keyLength 32 gives l = 2, so 40 bytes are
     * computed and 32 returned.
     */
    public static byte[] getBytes(String digestAlgorithm,byte[] password,byte[] salt,int iterationCount,int keyLength) throws NoSuchAlgorithmException  {
        // Algorithm declaration
        int hLen = 20;
        int l = (keyLength + hLen - 1) / hLen;
        // Salt followed by a 4-byte big-endian block counter. The counter starts at zero and is
        // incremented before each block, so the first block uses 1.
        byte[] i = new byte[salt.length+4];
        System.arraycopy(salt, 0, i, 0, salt.length);
        byte[] r = new byte[l * hLen];
        int ti_offset = 0;
        MessageDigest mD1 = getHash(digestAlgorithm);
        MessageDigest mD2 = getHash(digestAlgorithm);
        // Hash the password if it is longer than the 64 byte block
        byte[] k = password;;
        // As in HMAC, keys longer than the block are hashed first and shorter keys are
        // zero-padded.
        if(password.length>64)
           k = mD1.digest(password);
        // Pad the password (k) to the 64 byte block
        byte[] k_ipad = new byte[64];
        System.arraycopy(k,0,k_ipad,0,k.length);
        byte[] k_opad = new byte[64];
        // XOR the password (K) with ipad and opad values
        for(int j=0;j<64;j++) {
           k_ipad[j] = (byte)(k_ipad[j] ^ _ipad);
           // k_ipad already holds k XOR ipad; XOR with ipad again cancels that, leaving k XOR
           // opad.
           k_opad[j] = (byte)(k_ipad[j] ^ _ipad ^ _opad);
        }
        // Algorithm
        for(int jj=0;jj<l;jj++) {
            // Each block starts from PRF(password, salt || INT(block index))
            incrementBigEndianIndex(i, salt.length);
            byte[] last = i;
            // Each round computes HMAC(k, last) and XORs it into this block's slot of r, so the
            // slot ends as U1 ^ U2 ^ … ^ Uc.
            for(int c=0;c<iterationCount;c++) { 
                mD1.reset();
                mD2.reset();
                mD1.update(k_ipad, 0, 64);
                mD1.update(last, 0, last.length);
                byte[] in = mD1.digest();
                mD2.update(k_opad, 0, 64);
                mD2.update(in, 0, in.length);
                last = mD2.digest();
                xorByteArray(last,0,hLen,r,ti_offset);
            }
            ti_offset += hLen;
        }

        byte[] result = new byte[keyLength];
        System.arraycopy(r,0,result,0,keyLength);
        return result;
    }
    
    // Hide the constructor
    private PBKDF2() {}
    
    // Gets a hash 
    private static MessageDigest getHash(String digestAlgorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(digestAlgorithm);
    }
    
    // Increments the index
    private static void incrementBigEndianIndex(byte[] b, int offset) {
        // A byte that wraps from 0xFF to 0x00 carries into the next more significant byte.
        if(++b[offset+3]!=0) 
            return;
        if(++b[offset+2]!=0) 
            return;
        if(++b[offset+1]!=0) 
            return;
        ++b[offset+0];
    }
    
    // XORs two byte arrays
    private static void xorByteArray(byte[] b1,int sOffset,int len,byte[] b2,int dOffset) {
        int sPos = sOffset;
        int dPos = dOffset;
        // Accumulates into b2 in place; b1 is unchanged.
        for(int pos=sPos+len;sPos!=pos;) {
            b2[dPos++]^=b1[sPos++];
        }
    }
}
