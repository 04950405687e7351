package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's answer (the WeChat app is the host). */
public class BaseResp {
    public int errCode;
    public String errStr;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
