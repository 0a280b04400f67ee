/* Stand-in for Sendbird's BaseChannel (see SendBird). */
package com.sendbird.android;

public abstract class BaseChannel {
    final String url;

    public enum ChannelType { OPEN, GROUP }

    BaseChannel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
