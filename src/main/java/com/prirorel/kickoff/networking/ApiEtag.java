/*
 * Realm row holding the last ETag per model class, keyed by the lower-cased class name, so later
 * requests can send If-None-Match.
 */
package com.prirorel.kickoff.networking;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ApiEtag extends RealmObject {


    @PrimaryKey
    private String id;
    private String value;

    public ApiEtag(String id, String value) {
        this.id = id;
        this.value = value;
    }

}
