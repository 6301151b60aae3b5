// Stand-in for the Smaato SDK: a plain replacement so the project's code runs; not the real SDK.
package com.smaato.soma;

public class AdSettings {
    private int mPublisherId;
    private int mAdspaceId;

    public void setPublisherId(int publisherId) {
        mPublisherId = publisherId;
    }

    public int getPublisherId() {
        return mPublisherId;
    }

    public void setAdspaceId(int adspaceId) {
        mAdspaceId = adspaceId;
    }

    public int getAdspaceId() {
        return mAdspaceId;
    }
}
