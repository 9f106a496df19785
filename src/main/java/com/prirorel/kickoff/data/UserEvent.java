package com.prirorel.kickoff.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirorel.kickoff.common.interfaces.UserApiObject;
import com.prirorel.kickoff.common.utilities.ApiMap;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Data;

/**
 * An event the user has marked. Rows are kept per user, so the stored ones are the current
 * user's.
 */
@Data
public class UserEvent extends RealmObject implements Serializable, UserApiObject {
    @PrimaryKey
    @SerializedName("id")
    private String id;
    private String eventId;

    public UserEvent() {
    }

    public UserEvent(String userEventId, ApiMap<String, Object> data) {
        setId(userEventId);
        setEventId((String) data.getOrDefault("eventId", ""));
    }

    /**
     * The user's row for the event, or null.
     */
    public static UserEvent get(Context context, Event event) {
        return Realm.getDefaultInstance().where(UserEvent.class).equalTo("eventId", event.getId()).findFirst();
    }
}
