// Stand-in for Realm's RealmQuery: ANDed conditions on field values (read by reflection), run
// against a class's table or against the current rows of other results.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    // The rows to search: null for the whole table.
    private final RealmResults<E> base;
    private Predicate<E> condition = row -> true;

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> base) {
        this.realm = realm;
        this.clazz = clazz;
        this.base = base;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return and(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return and(field, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> in(String field, String[] values) {
        if (values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided");
        }
        List<String> list = Arrays.asList(values);
        return and(field, list::contains);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return and(field, v -> v != null && compare((Number) v, value) < 0);
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return and(field, v -> v != null && compare((Number) v, value) > 0);
    }

    public RealmQuery<E> beginsWith(String field, String prefix) {
        return and(field, v -> v != null && prefix != null && ((String) v).startsWith(prefix));
    }

    public RealmQuery<E> isNotEmpty(String field) {
        return and(field, v -> v != null && !((String) v).isEmpty());
    }

    public RealmResults<E> findAll() {
        return results(null);
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAllSorted(String field) {
        return findAllSorted(field, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAllSorted(String field, Sort sort) {
        Comparator<E> order = Comparator.comparing(
                row -> (Comparable) value(row, field), Comparator.nullsFirst(Comparator.naturalOrder()));
        return results(sort == Sort.ASCENDING ? order : order.reversed());
    }

    /**
     * A field name that the class lacks, or a value of the wrong type, fails only when the rows
     * are read, and only if there is a row to test; Realm instead checks the field when the
     * condition is added.
     */
    private RealmQuery<E> and(String field, Predicate<Object> test) {
        condition = condition.and(row -> test.test(value(row, field)));
        return this;
    }

    private RealmResults<E> results(Comparator<E> order) {
        Predicate<E> test = condition;
        return new RealmResults<>(realm, clazz, () -> {
            List<E> rows = new ArrayList<>();
            for (E row : base == null ? realm.rows(clazz) : base) {
                if (test.test(row)) {
                    rows.add(row);
                }
            }
            if (order != null) {
                rows.sort(order);
            }
            return rows;
        });
    }

    /**
     * The name must match a field declared on the row's class or one of its superclasses. A dotted
     * path through a linked object finds no field here and throws, though Realm accepts such
     * paths.
     */
    private static Object value(Object row, String field) {
        return Realm.fieldValue(row, f -> f.getName().equals(field));
    }

    private static int compare(Number number, long value) {
        if (number instanceof Double || number instanceof Float) {
            return Double.compare(number.doubleValue(), value);
        }
        return Long.compare(number.longValue(), value);
    }
}
