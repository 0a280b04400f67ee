/* Stand-in for Sendbird's FileMessage (see SendBird); the app sends no files, so none is made. */
package com.sendbird.android;

public class FileMessage extends BaseMessage {
    FileMessage(User sender) {
        super(sender);
    }
}
