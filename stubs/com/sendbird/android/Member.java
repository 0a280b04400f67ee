/* Stand-in for Sendbird's Member (see SendBird): a user as a member of a channel. */
package com.sendbird.android;

public class Member extends User {
    Member(String userId) {
        super(userId);
    }
}
