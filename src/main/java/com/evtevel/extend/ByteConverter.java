/*
 * Static helpers that convert between hex text, byte arrays and 32-bit numbers, and compare
 * strings or arrays byte by byte. The four-byte readers use the first four bytes of the array and
 * throw if it is shorter. intToByte4 and byte4ToInt are inverses in big-endian order, and
 * byte4ToLong gives the same bits as an unsigned value.
 */
package com.evtevel.extend;

/**
 *  字节转换基础类
 */
public class ByteConverter {

    /**
     * 将16进制字符串转换为byte数组
     */
    public static byte[] hexStringToByte(String _str){
        byte[] ret;
        int j=0,i=0;
        StringBuffer buf = new StringBuffer(2);
        // An odd-length string is read as if it had a leading zero: the first digit alone becomes
        // byte 0 and pairs start at index 1, so "abc" gives {0x0a, 0xbc}.
        if(_str.length()%2 != 0){
            ret = new byte[_str.length()/2 + 1];
            buf.insert(0,_str.charAt(0));
            ret[0] = (byte)Integer.parseInt(buf.toString(), 16);
            buf.delete(0, 1);
            i=j=1;
        }else
            ret = new byte[_str.length()/2];

        for(;i<_str.length();i+=2,j++){
            buf.insert(0,_str.charAt(i));
            buf.insert(1,_str.charAt(i+1));
            ret[j] = (byte)Integer.parseInt(buf.toString(), 16);
            buf.delete(0, 2);
        }

        return  ret;
    }

    /**
     *  将byte数组转换为16进制字符串
     */
    public static String byteArrToHexString(byte[] _arr){
        StringBuilder _hex = new StringBuilder(_arr.length*2);
        for(byte b:_arr){
            // Values below 16 are padded so each byte yields exactly two lowercase digits; 0x0f
            // gives "0f", not "f".
            if((b&0xFF) < 16)
                _hex.append("0");
            _hex.append(Integer.toHexString(b&0xFF));
        }
        return _hex.toString();
    }

    /**
     *   凑4个byte为整型，采用大头表示，由于long 为64位，int为32位， 故仍然采用int返回
     */
    public static int byte4ToInt(byte[] _b){
        int _tmpc = 0;
        long _tmp;

        for(int i=0;i<4;++i){
            _tmp = _b[i];
            _tmp &= 0xff;
            // The mask above undoes sign extension, and byte 0 lands in bits 24-31, so
            // {0x12,0x34,0x56,0x78} gives 0x12345678; a first byte of 0x80 or above makes the int
            // negative.
            _tmpc |= _tmp << ((4-1-i)*8);
        }
        return _tmpc;
    }

    /**
     *  凑4个byte为整型，采用小头表示
     */
    public static int byte4ToIntLowFront(byte[] _arr){
        int _ret = 0;
        int _tmp;
        for(int i=0;i<4;++i){
            _tmp = _arr[i];
            _tmp &= 0xff;
            // Little-endian: byte i is shifted by 8*i, so {0x78,0x56,0x34,0x12} gives 0x12345678.
            // The shifted bytes never overlap, so the sum equals an OR.
            _ret += _tmp << (i*8);
        }
        return _ret;
    }

    /**
     * 凑4个byte为长整型
     */
    public static long byte4ToLong(byte[] _b){
        long _tmpc = 0;
        long _tmp;

        for(int i=0;i<4;++i){
            _tmp = _b[i];
            _tmp &= 0xff;
            // Same order as byte4ToInt, but built in a long so the result stays in 0..4294967295;
            // four 0xff bytes give 4294967295, not -1.
            _tmpc |= _tmp << ((4-1-i)*8);
        }
        return _tmpc;
    }

    /**
     * 将整型拆为4个byte
     */
    public static byte[] intToByte4(int _num){
        byte[] _byteArr = new byte[4];
        _byteArr[0] = (byte)((_num>>24)&0xff);
        _byteArr[1] = (byte)((_num>>16)&0xff);
        _byteArr[2] = (byte)((_num>>8)&0xff);
        _byteArr[3] = (byte)(_num&0xff);
        return _byteArr;
    }

    /**
     * 将byte数组倒置后返回一个新数组
     */
    public static byte[] reverseByteArr(byte[] _arr){
        byte[] _ret = new byte[_arr.length];
        for(int i=0;i<_arr.length;++i){
            _ret[i] = _arr[_arr.length-i-1];
        }
        return _ret;
    }

    /**
     * string比较，大于返回1，小于返回-1，等于返回0
     */
    public static int strcmp(String _s1,String _s2){
        // Strings are encoded with the platform default charset, and Java bytes are signed, so a
        // byte of 0x80 or above sorts before any ASCII byte. A prefix sorts first: "ab" against
        // "abc" returns -1.
        byte[] _b1 = _s1.getBytes();
        byte[] _b2 = _s2.getBytes();
        int _len;
        if(_b1.length > _b2.length)
            _len = _b2.length;
        else
            _len = _b1.length;

        for(int i=0;i<_len;++i){
            if(_b1[i] > _b2[i]){
                return 1;
            }else if(_b1[i] < _b2[i]){
                return -1;
            }
        }
        if(_b1.length > _b2.length){
            return 1;
        }else if(_b1.length < _b2.length){
            return -1;
        }
        return 0;
    }

    /**
     * byte数组比较
     */
    public static boolean byteArrCmp(byte[] _barr1,byte[] _barr2){
        int _size = _barr1.length;
        if(_size != _barr2.length)
            return false;

        for(int i=0;i<_size;++i){
            if(_barr1[i] != _barr2[i])
                return false;
        }
        return true;
    }


}
