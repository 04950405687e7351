/*
 * MD5 helpers built on MessageDigest that render digests as lowercase hex through ByteConverter.
 * One helper returns the full hex of a string's UTF-8 bytes, while two others keep only the middle
 * 16 digits. CCHttp uses md5Str to build its upload key.
 */
package com.evtevel.extend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CCMD5 {
    public static byte[] md5(byte[] _data){
        byte[] _hash = null;

        try {
            // Gives null if the runtime has no MD5 implementation; the String and byte-array
            // callers pass that null on.
            _hash = MessageDigest.getInstance("MD5").digest(_data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return _hash;
    }

    public static String md5(String _str){
        String hex = null;

        try {
            byte[] _hash = md5(_str.getBytes("UTF-8"));
            if(_hash == null)
                return hex;
            // Returns all 32 hex digits, unlike md5Str and getFileMD5, which keep only digits 8 to
            // 23.
            hex = ByteConverter.byteArrToHexString(_hash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hex;
    }

    public static String md5Str(byte[] _data){
        byte[] _hash = md5(_data);
        if(_hash == null)
            return null;
        String _retstr = ByteConverter.byteArrToHexString(_hash);
        // Digits 8 to 23 are digest bytes 4 to 11, so the result is always 16 characters.
        _retstr = _retstr.substring(8, 24);
        return _retstr;
    }


    public static String getFileMD5(File file){  //可以用来计算md5key
        MessageDigest digest = null;
        byte buffer[] = new byte[1024];
        int len;
        FileInputStream in = null;
        try {
            digest = MessageDigest.getInstance("MD5");

            in = new FileInputStream(file);
            // The file is streamed in 1 KB blocks, so its size does not bound memory use.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                in.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return null;
        }
        // Returns 16 hex digits taken from positions 8 to 23 of the digest, or null if the file
        // could not be read.
        return ByteConverter.byteArrToHexString(digest.digest()).substring(8, 24);
    }

}
