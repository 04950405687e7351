package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's single message (the Weibo app is the host). */
public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
