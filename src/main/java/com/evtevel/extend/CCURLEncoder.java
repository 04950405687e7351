package com.evtevel.extend;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * URL 编码
 *
 */
public class CCURLEncoder {

    private static final String HTTP_ST = "http://";
    private static final String HTTPS_ST = "https://";

    /**
     * URL编码
     */
    public static String encode(String _url){
        if(!_url.startsWith(HTTP_ST) && !_url.startsWith(HTTPS_ST)){
            _url = HTTP_ST + _url;
        }
        // 这里要注意http格式的情况
        URL _turl;
        try {
            _turl = new URL(_url);
        } catch (MalformedURLException e){
            e.printStackTrace();
            return ""; // error code
        }

        String _ret = _turl.getProtocol() + "://" + _turl.getHost();
        String _enc = "UTF-8";

        if (_turl.getPort() != -1)
            _ret += ":" + _turl.getPort();

        try {
            String[] _paths = _turl.getPath().split("/");
            for(int i=0;i< _paths.length;++i){
                // split drops trailing empty strings, so "/a/b" and "/a/b/" both become "/a/b";
                // the leading empty segment restores the first slash.
                _ret += URLEncoder.encode(_paths[i], _enc);
                if(i != _paths.length-1) // 排除最后一个为空
                    _ret += "/";
            }
            // 判断是不是以/结尾的#xx格式
            int _id = _url.indexOf('#');
            boolean _is = false;
            // Restores a trailing slash that the split lost when it sat right before '#', so
            // "/dir/#top" keeps "/dir/".
            if(_id != -1 && (_id-1) < _url.length() && _url.charAt(_id-1) == '/'){
                _is = true;
            }

            // 再判断是否有tag
            String _ref = _turl.getRef();
            if(_ref != null){
                if(_is)
                    _ret += "/";
                // The '#' is encoded too, becoming %23, and the fragment is placed before the
                // query.
                _ret += URLEncoder.encode("#"+_ref, _enc);
            }

            // 然后判断是否有参数值
            String _query = _turl.getQuery();
            if(_query!= null && _query.length() > 0){
                _ret += "?";
                String[] _params = _query.split("&");

                for(int i=0;i<_params.length;++i){
                   String[] _pair = _params[i].split("=");
                   _ret += _pair[0]+"="+(_pair.length > 1 ? URLEncoder.encode(_pair[1], _enc) : "");
                    if(i != _params.length-1)
                        _ret += "&";
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return ""; // error code
        }
        CCLog.d(_url + " URLencode result: " + _ret);
        return _ret;
    }
}
