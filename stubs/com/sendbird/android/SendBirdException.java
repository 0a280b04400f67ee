/* Stand-in for Sendbird's SendBirdException (see SendBird). */
package com.sendbird.android;

public class SendBirdException extends Exception {
    public SendBirdException(String message) {
        super(message);
    }
}
