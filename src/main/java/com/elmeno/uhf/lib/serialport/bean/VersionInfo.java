package com.elmeno.uhf.lib.serialport.bean;

import androidx.annotation.NonNull;

/**
 * A version text block: 64 content bytes and a length byte, held as hex text. validContent is the
 * part of content the length byte marks as used.
 */
public class VersionInfo {
    String content;
    String contentLen;
    String validContent;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentLen() {
        return contentLen;
    }

    public void setContentLen(String contentLen) {
        this.contentLen = contentLen;
    }

    public String getValidContent() {
        return validContent;
    }

    public void setValidContent(String validContent) {
        this.validContent = validContent;
    }

    @NonNull
    @Override
    public String toString() {
        // The wire encoding: content, then the length byte.
        return content + contentLen;
    }
}
