/* Stand-in for Sendbird's BaseMessage (see SendBird): a message keeps its sender and creation time. */
package com.sendbird.android;

public abstract class BaseMessage {
    private final User sender;
    private final long createdAt = System.currentTimeMillis();

    BaseMessage(User sender) {
        this.sender = sender;
    }

    public User getSender() {
        return sender;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
