// Stand-in for Realm's RealmConfiguration: it names the app's one (default) store.
package io.realm;

public class RealmConfiguration {
}
