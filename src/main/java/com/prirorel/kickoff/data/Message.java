/*
 * A Realm model for one news message, built from an ApiMap of attributes with defaults for missing
 * keys and ordered by send time.
 */
package com.prirorel.kickoff.data;

import com.google.gson.annotations.SerializedName;
import com.prirorel.kickoff.common.utilities.ApiMap;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A news message. kind is "inbox" or "push"; sendAt is in seconds, and a message shows once it
 * has passed.
 */
@Data
public class Message extends RealmObject implements Serializable, Comparable<Message> {
    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String message;
    private String photoUrl;
    private String kind;
    private long sendAt;

    public Message() {
    }

    public Message(String messageId, ApiMap<String, Object> data) {
        setId(messageId);
        setMessage((String) data.getOrDefault("message", ""));
        setPhotoUrl((String) data.getOrDefault("photoUrl", ""));
        setKind((String) data.getOrDefault("kind", ""));
        // Gson gives untyped numbers as Double, so the value is unboxed to double and then
        // truncated to long, e.g. 1.5E9 becomes 1500000000; a missing key gives 0, the epoch.
        setSendAt((long) (double) data.getOrDefault("sendAt", 0.0));
    }

    public Date getLocalSendAt() {
        // sendAt holds seconds and Date wants milliseconds: 1500000000 becomes 1500000000000 ms,
        // computed in long.
        return new Date(sendAt * 1000);
    }

    @Override
    public int compareTo(Message other) {
        // Long.compare sorts ascending, oldest first; equal times compare as 0.
        return Long.compare(sendAt, other.sendAt);
    }
}
