/** Stand-in for the Meishu ad SDK (com.meishu.sdk.core.MSAdConfig): holds the SDK settings; no ads are served here. */
package com.meishu.sdk.core;

public final class MSAdConfig {

    private final String appId;
    private final boolean test;
    private final boolean debug;
    private final int downloadConfirm;

    private MSAdConfig(Builder b) {
        this.appId = b.appId;
        this.test = b.test;
        this.debug = b.debug;
        this.downloadConfirm = b.downloadConfirm;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isTest() {
        return test;
    }

    public boolean isEnableDebug() {
        return debug;
    }

    public int getDownloadConfirm() {
        return downloadConfirm;
    }

    public static final class Builder {
        private String appId;
        private boolean test;
        private boolean debug;
        private int downloadConfirm;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder isTest(boolean test) {
            this.test = test;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder downloadConfirm(int downloadConfirm) {
            this.downloadConfirm = downloadConfirm;
            return this;
        }

        public MSAdConfig build() {
            return new MSAdConfig(this);
        }
    }
}
