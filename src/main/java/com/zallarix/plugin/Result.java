/*
 * parseResult takes the text between "resultStatus={" and the next "}"; resultStatus stays empty
 * when the marker is missing.
 */
package com.zallarix.plugin;

/** Reads the pay task's answer: resultStatus={...};memo={...};result={...}. */
public class Result {
    private static final String STATUS = "resultStatus={";
    private final String mContent;
    public String resultStatus = "";

    public Result(String content) {
        mContent = content == null ? "" : content;
    }

    public void parseResult() {
        int from = mContent.indexOf(STATUS);
        if (from < 0) {
            return;
        }
        from += STATUS.length();
        int end = mContent.indexOf("}", from);
        // With no closing brace the rest of the text is taken: "resultStatus={abc" gives "abc".
        resultStatus = end < 0 ? mContent.substring(from) : mContent.substring(from, end);
    }
}
