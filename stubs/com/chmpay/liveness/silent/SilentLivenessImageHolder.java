// Stand-in for the liveness SDK's image holder (com.chmpay.liveness.silent): the face image the last liveness run took, kept statically for the next screen.
package com.chmpay.liveness.silent;

public final class SilentLivenessImageHolder {
    private static byte[] imageData;

    private SilentLivenessImageHolder() {
    }

    /** The image bytes (JPEG/PNG) the liveness run took, or null. */
    public static byte[] getImageData() {
        return imageData;
    }

    /** Filled by the liveness run (here: its caller or a test). */
    public static void setImageData(byte[] data) {
        imageData = data;
    }
}
