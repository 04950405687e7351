package com.evtevel.extend;

import Decoder.BASE64Encoder;

import java.io.File;

public class FileMgr {
        
	/**
	 * Deletes a file or a whole directory tree. Nothing happens if the path does not exist. Failed
	 * deletions are ignored.
	 */
	public static void deleteFileOrDir(String _fn){
	    File file = new File(_fn);
	    deleteFileInner(file);
	}
	
	private static void deleteFileInner(File _file){
	    if (_file.exists()) {
	        if (_file.isFile()) {
	            _file.delete();
	        }else if (_file.isDirectory()) {
	            File fa [] = _file.listFiles();
	            if (fa != null) {
	                for (int i = 0; i < fa.length; i++) {
	                    File fs = fa[i];
	                    deleteFileInner(fs);
	                }
	            }
	        }
	        _file.delete();
	    }
	}
	
	/**
	 * Returns null if the file is missing or can't be read. Otherwise returns the Base64 encoding
	 * of the MD5 string's bytes, followed by ".mdya".
	 */
	public static String returnAudioFileName(String srcFilePath) {
	    String s=null;
	    File f = new File(srcFilePath);
	    if (!f.exists()) {
	        return s;
	    }
	    String tmp = CCMD5.getFileMD5(f);
	    if (tmp == null) {
	        return s;
	    }
	    CCLog.e(tmp + " tmplength:" + tmp.length());
	    BASE64Encoder encoder = new BASE64Encoder();
	    s = encoder.encode(tmp.getBytes()) + ".mdya";
	    return s;
	}

}
