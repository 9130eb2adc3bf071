// Stand-in for the ECG SDK, which no registry serves.
package com.yyh.sdk.ecg.bean;

/**
 * A finished ECG record.
 */
public class EcgBean {
    private final String length;
    private final String heart;
    private final String wendu;
    private final String filePath;

    public EcgBean(String length, String heart, String wendu, String filePath) {
        this.length = length;
        this.heart = heart;
        this.wendu = wendu;
        this.filePath = filePath;
    }

    public String getLength() {
        return length;
    }

    public String getHeart() {
        return heart;
    }

    public String getWendu() {
        return wendu;
    }

    public String getFilePath() {
        return filePath;
    }
}
