package com.pelrevia.hpay.Bean;

/**
 * An image sent for recognition (findImageInfo): its Base64, the kind of recognition ("bankcard") and the file type.
 */
public class UploadRequestDTO {
    private String base64;
    private String action;
    private String ext;

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
