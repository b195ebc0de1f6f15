/*
 * Carries one channel id string, which the constructor sets and the getter returns; there is no
 * setter, so the id cannot change after construction.
 */
package com.norvivia.newlms.Objects.Events;

public class ChannelUpdateEvent {

    String channelId="";

    public ChannelUpdateEvent(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
