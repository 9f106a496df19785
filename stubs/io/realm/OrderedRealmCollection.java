// Stand-in for Realm's OrderedRealmCollection: a list of stored rows in a fixed order.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
