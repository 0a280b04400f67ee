/*
 * Pairs a chat name with its group channel in two private fields.
 */
package com.obnedor.android.almurrayportal.groupchannel;

import com.sendbird.android.GroupChannel;

public class chat {
    private String name;
    private GroupChannel channel;
}
