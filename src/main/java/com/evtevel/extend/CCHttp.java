/*
 * Sends a local file to a server as a series of multipart POST requests, and downloads a URL into
 * a file, both through CCHttpOperate. Each upload chunk is wrapped in the same multipart header
 * and trailer, then posted to the base URL plus a key, the byte range and the total size. Before
 * each chunk the progress callback runs, and it can cancel the upload by returning false. With
 * resume on, the next offset is saved in a MapFile record after each accepted chunk and removed
 * after a full upload. Failures return a code string such as "1104,".
 */
package com.evtevel.extend;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * CCHttp 网络类
 *
 */
public class CCHttp {
    static String TAG = "CCHttp";

    /**
     *   上传语音文件
     * @param _pshost 上传文件的目标服务器URL地址以及文件名
     * @param _needBreakSave 是否需要支持断点，true 表示支持断点
     * @param _info  要上传的文件的信息
     * @param _onprocess  上传进度回调函数，为空表示不关注进度
     * @return 如果成功，返回服务器最后一次的响应， 如果失败，返回的是错误码和错误信息  例如 "errorcode,info"
     */
    public static String uploadAudio(String _pshost,boolean _isAudio,boolean _needBreakSave,
                                     HttpUpLoadInfo _info,OnHttpProcess _onprocess, int timeout ){
        String keyName;
        File _file = new File(_info.getFileFullPathAndName());
        // A missing source file also discards its resume record, so a later upload under that name
        // starts from zero.
        if(!_file.exists()){
            FileMgr.deleteFileOrDir(_info.getTmpPath()+_info.getFileName()+".tmp");
            return "1101,";
        }

        int _fileSize = (int)_file.length();
        String _url = _pshost;

        int _rangeSt = 0;
        MapFile _tmpfile = null;
        if(_needBreakSave){ // 支持断点则读取开启offset
            _tmpfile = new MapFile(_info.getTmpPath(), _info.getFileName()+".tmp");
            String _tstr = _tmpfile.getValue("rangST");
            // A stored offset skips bytes the server already accepted; with no record the upload
            // starts at 0.
            if(_tstr != null)_rangeSt = Integer.valueOf(_tstr);
        }

        String _headpack, _backpack;
        byte[] _head,_back;

        keyName =FileMgr.returnAudioFileName(_info.getFileFullPathAndName());

        _headpack = "-----------------------------7da32cc300f0\r\n" +
                "Content-Disposition: form-data; name=\"tempFile\"; filename=\""+ keyName + "\"\r\n" +
                "Content-Type: text/plain\r\n\r\n";

        // The delimiter lines carry two more dashes than the boundary named in the content type
        // below, as multipart framing requires; the file bytes sit between header and trailer.
        _backpack = "\r\n-----------------------------7da32cc300f0\r\n" +
                "Content-Disposition: form-data; name=\"Submit\"\r\n\r\n"+"upload"+"\r\n" +
                "-----------------------------7da32cc300f0--\r\n";
        try {
            _head = _headpack.getBytes("GBK");
            _back = _backpack.getBytes("GBK");

            // The key is md5Str (16 hex digits) over the GBK bytes of the base URL, "==" and the
            // file size, taken before any range parameters are added.
            String _enc = _url + "==" + String.valueOf(_fileSize);
            _url += "&key=" + CCMD5.md5Str(_enc.getBytes("GBK"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return "1102,";
        }

        int _tmpWriteSize = 65536; //默认最小写入64K
        // Each request carries one twelfth of the file, but never less than 64 KB: 1,200,000 bytes
        // gives 100,000-byte chunks, and 300,000 bytes gives 65,536.
        int _writeSize = _fileSize/12; // 每部写入值，先写入1/12的文件
        if(_writeSize < _tmpWriteSize)_writeSize = _tmpWriteSize;
        int _offset = _rangeSt;
        String _rsp = null,_contentType = "multipart/form-data; boundary=---------------------------7da32cc300f0";
        RandomAccessFile _is;
        try {
            _is = new RandomAccessFile(_info.getFileFullPathAndName(), "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "1103,";
        }

        boolean _isFail = false;

        byte[] _writeBuffer = new byte[_head.length+_writeSize+_back.length];
        System.arraycopy(_head, 0, _writeBuffer,0,_head.length);
        while(_offset < _fileSize) {
            if(_onprocess != null){
                if(!_onprocess.onProcess(_offset, _fileSize)){  //已经取消
                    _isFail = true;
                    break;
                }
            }
            if(_fileSize - _offset < _writeSize){ // 计算剩余字节是否不足上次的值
                _writeSize = _fileSize - _offset;
                // The last short chunk gets a smaller buffer so the trailer follows the data
                // directly; 300,000 bytes at 65,536 per chunk leaves 37,856 for the fifth request.
                _writeBuffer = new byte[_head.length+_writeSize+_back.length];
                System.arraycopy(_head, 0, _writeBuffer,0,_head.length);
            }
            int _rangeEd = _offset + _writeSize;
            String _turl = _url + "&range=" + _offset +"-"+ _rangeEd + "&total="+_fileSize;

            try {
                _is.seek(_offset);
                _is.read(_writeBuffer, _head.length, _writeSize);
            } catch (IOException e) {
                e.printStackTrace();
                _isFail = true;
                break;
            }
            System.arraycopy(_back, 0, _writeBuffer, _head.length+_writeSize, _back.length);

            // A new CCHttpOperate is built for each chunk because AndroidHttpClose shuts its
            // client down.
            CCHttpOperate _opt = new CCHttpOperate(_turl, 1024, timeout, false);

            if(!_opt.AndroidHttpPost(_writeBuffer, _contentType)){
                _isFail = true;
                break;
            }
            _rsp = _opt.retuenResponse();
            _opt.AndroidHttpClose();
            if( _rsp == null){
                _isFail = true;
                break;
            }
            Log.d(TAG, "upload log: response : " + _rsp); // 这里可以根据返回的具体值进行额外的操作

            _offset += _writeSize;

            if(_tmpfile != null){ // 保存断点值
                // The offset is saved only after the server answered, so a resumed upload re-sends
                // at most the chunk that was in flight.
                _tmpfile.insertValueAndSave("rangST", String.valueOf(_offset));
            }

        }
        // close
        try {
            _is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(!_isFail && _tmpfile != null){ //流程走完则删除断点值
            _tmpfile.deleteSelf();
        }

        if(_isFail == true){
            _rsp = "1104,";
        }

        // If the saved offset already equals the file size, the loop never runs and this is null.
        return  _rsp;
    }


    /**
     * 下载文件
     * @param _url 文件网络地址
     * @param _pathAndFileName 存储路径以及文件名，路径必须已经存在
     * @param _onprocess 下载进度回调，如果结果为空表示不关注进度
     * @param _timeout 下载超时
     * @return 如果成功返回true，如果失败返回false
     */
    public static boolean downLoad(String _url,String _pathAndFileName, OnHttpProcess _onprocess, int _timeout){
        boolean success = false;

        CCHttpOperate _httpope = new CCHttpOperate(_url, 1024, _timeout, false);
        // The file is written only if the GET produced a response, and only then is the connection
        // closed.
        if(_httpope.AndroidHttpOpenGet(0) == true){
            success = _httpope.returnFile(_pathAndFileName, 0, null, _onprocess);
            _httpope.AndroidHttpClose();
        }

        return success;
    }
}
