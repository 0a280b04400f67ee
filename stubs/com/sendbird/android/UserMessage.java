/* Stand-in for Sendbird's UserMessage (see SendBird): a text message. */
package com.sendbird.android;

public class UserMessage extends BaseMessage {
    private final String message;

    UserMessage(User sender, String message) {
        super(sender);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
