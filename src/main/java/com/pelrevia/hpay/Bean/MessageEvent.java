package com.pelrevia.hpay.Bean;

/**
 * EventBus event about the card reader: status ("0" disconnected, "1" connecting/connected, "2" connect
 * failed, "3" connected, "4" reader info with its sn, "5" connection lost), the text and colour to show.
 */
public class MessageEvent {
    private String status;
    private String message;
    private int color;
    private String sn;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
