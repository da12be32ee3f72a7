/** Stand-in for the Meishu ad SDK (com.meishu.sdk.core.loader.ShareInfo): what an ad offers to share. */
package com.meishu.sdk.core.loader;

public class ShareInfo {

    private final String title;
    private final String url;

    public ShareInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
