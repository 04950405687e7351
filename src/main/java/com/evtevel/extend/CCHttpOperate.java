/*
 * Wraps one Apache HttpClient for a single exchange. The constructor normalizes the URL and sets
 * the timeouts. A GET or POST then stores the response body stream and its declared length, the
 * body is read as text or written to a file, and AndroidHttpClose releases everything. Closing
 * shuts the client down, so each instance serves one request. Both readers share the buffer sized
 * in the constructor.
 */
package com.evtevel.extend;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Http操作类
 *
 */
public class CCHttpOperate {
    static public String TAG = "CCHttpOperate";
    /**
     * This flag is appended after URL encoding when _isSpecial is set, so its characters are sent
     * as written.
     */
    public final static String HTTP_IMAGE_FLAG = "?uid=&sKey=";

    private String m_URL = "";
    private int m_timeout = 0;
    private HttpClient m_httpClient = null;
    /**
     * Length the server declared for the current body; -1 before a request, after close, or when
     * the length is unknown.
     */
    private int m_contentLen = -1;

    /**
     * Reused for every read; its size, given to the constructor, caps how many bytes one read
     * returns.
     */
    private byte[] m_rec = null;
    private BufferedInputStream m_reader = null;

    public CCHttpOperate(String _URL,int _bufferszie,int _timeout,boolean _isSpecial){

        // CCURLEncoder yields an empty string for a malformed URL, which makes both request
        // methods return false without connecting.
        m_URL = CCURLEncoder.encode(_URL);
        if(_isSpecial){
            m_URL +=HTTP_IMAGE_FLAG;
        }

        m_timeout = _timeout;
        m_rec = new byte[_bufferszie];

        if(m_httpClient == null)
            m_httpClient=new DefaultHttpClient();

        // Connect and read both use this one timeout, in milliseconds.
        m_httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, m_timeout);
        m_httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, m_timeout);
    }

    /**
     * 发起Http Get 请求，并打开接收回调流，最后需要关闭
     * @param _offset 请求的起始偏移位置，如果是0表示全部读取
     * @return true表示成功，如果false表示不成功，需要重新发起请求
     */
    @SuppressLint("UseValueOf")
    public boolean AndroidHttpOpenGet(int _offset ){
        boolean result = false;
        if(m_URL.length() == 0)
            return result;
        Log.d(TAG, "http get url " + m_URL);

        try {
            HttpGet _httpGet = new HttpGet(m_URL);
            // Offset 0 sends no Range header, so the whole resource is requested.
            if(_offset!=0)
                _httpGet.setHeader("Range","bytes="+_offset+"-");
            HttpResponse _response = m_httpClient.execute(_httpGet);
            HttpEntity _httpEntity = _response.getEntity();
            if(_httpEntity != null){
                m_contentLen = (int)_httpEntity.getContentLength();
                m_reader = new BufferedInputStream(_httpEntity.getContent());
            }
            // Returns true once any response arrives, and the HTTP status is not examined. If
            // there is no entity, m_reader stays null and the readers return null or false.
            result = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e){
            e.printStackTrace();
            Log.d(TAG,"IllegalStateException in AndroidHttpOpenGet");
        }
        return result;
    }
    /**
     * Posts the whole buffer as one entity with the given content type; the result and stream
     * handling follow AndroidHttpOpenGet.
     */
    boolean AndroidHttpPost(byte[] _postBuffer,String _contentType){
        boolean result = false;
        if(m_URL == null || m_URL.length() == 0)
            return result;
        Log.d(TAG, "http get post " + m_URL);
        try {
            HttpPost _httpPost = new HttpPost(m_URL);
            ByteArrayEntity _entity=new ByteArrayEntity(_postBuffer);
            _httpPost.addHeader("Connection", "Keep-Alive");
            _httpPost.addHeader("Content-Type", _contentType);
            _httpPost.setEntity(_entity);
            HttpResponse _response = m_httpClient.execute(_httpPost);
            HttpEntity _httpEntity = _response.getEntity();
            if(_httpEntity != null){
                m_contentLen = (int)_httpEntity.getContentLength();
                m_reader = new BufferedInputStream(_httpEntity.getContent());
            }
            result = true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Closes the response stream and shuts this instance's client down.
     */
    public void  AndroidHttpClose(){
        m_contentLen = -1;
        try {
            if(m_reader != null)
                m_reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG,"close http link error");
        }
        // After shutdown this client cannot send again, so the instance must not be reused.
        m_httpClient.getConnectionManager().shutdown();
    }


    /**
     * 返回当前流的字符串，读取到流结束或者以两个回车换行结尾的缓冲为止
     */
    public String retuenResponse(){
        if(m_reader == null)
            return null;

        int _ret;
        int _retnum = 0;
        String _response = null;
        try {
            while (((_ret = m_reader.read(m_rec)) != -1)) {
                _retnum += _ret;
                String _str = new String(m_rec,0,_ret);
                if(_response == null)
                    _response = _str;
                else
                    _response += _str;

                // Each read is decoded with the platform default charset. Reading stops early when
                // one read ends in CRLF CRLF, so a reply ending with a blank line returns without
                // waiting for the end of the stream.
                if(_ret >= 4 && m_rec[_ret-1] == '\n' && m_rec[_ret-2] == '\r' && m_rec[_ret-3] == '\n' && m_rec[_ret-4] == '\r')
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG,"RetuenResponse\u5931\u8d25 _retnum:"+_retnum);
            // An I/O error discards anything already read.
            _response = null;
        }
        return _response;
    }

    /**
     * 将流内容创建为文件 *被阻塞的调用（只有下载完成或者失败才能返回） *
     * @param _pathAndFileName 文件的全路径以及文件名
     * @param _offset 流的起始值
     * @param _tmpFile 用于创建保存偏移量的断点文件
     * @param _onProcess 下载进度的回调，如果为空表示不关注进度
     * @return 如果成功返回true，如果失败返回false
     */
    public boolean returnFile( String _pathAndFileName, int _offset, MapFile _tmpFile, OnHttpProcess _onProcess){
        boolean result = false;

        // Returns false at once when no response stream is open.
        if(m_reader == null)
            return result;

        RandomAccessFile _file;
        try {
            _file = new RandomAccessFile(_pathAndFileName, "rw"); // could set offset
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return result;
        }
        boolean _iscancel = false;
        int _ret;
        try {
            // Copies until _offset reaches the declared length, so an unknown length of -1 copies
            // nothing and returns false. For 3000 bytes and a 1024 buffer, reads of 1024, 1024 and
            // 952 bring _offset to 3000.
            while( _offset < m_contentLen && (_ret=m_reader.read(m_rec)) != -1  ) {
                _file.seek(_offset);
                _file.write(m_rec, 0, _ret);
                _offset += _ret;
                // The resume record is rewritten after every block, so it tracks the last byte on
                // disk.
                if(_tmpFile != null)_tmpFile.insertValueAndSave("offset", String.valueOf(_offset));
                if(_onProcess != null){
                    if(!_onProcess.onProcess(_offset, m_contentLen)){
                        _iscancel = true;
                        Log.d(TAG, "\u53d6\u6d88Http\u4e0b\u8f7d");
                        break;
                    }
                }
            }

            if(_onProcess != null){
                // A final report with the end position; its return value is ignored.
                _onProcess.onProcess(_offset, m_contentLen);
            }

            _file.close();
            // Success needs the full declared length and no cancellation; a cancelled or short
            // transfer leaves the partial file in place.
            if(_offset == m_contentLen && !_iscancel)
               return true;

            Log.d(TAG,"\u4e0b\u8f7dHttp\u5931\u8d25");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG,"\u4e0b\u8f7dHttp\u5931\u8d25");
            try {
                _file.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        return result;
    }

}
