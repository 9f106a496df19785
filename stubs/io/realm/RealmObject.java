// Stand-in for Realm's RealmObject: the base class of stored model classes. It has no fields so
// Gson and Lombok see only the subclass's own fields.
package io.realm;

public abstract class RealmObject {
}
