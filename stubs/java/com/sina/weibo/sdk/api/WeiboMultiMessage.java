package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's message of several parts (the Weibo app is the host). */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
