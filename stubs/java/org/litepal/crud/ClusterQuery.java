/*
 * Stand-in for the LitePal library (not served by any registry), written from the app's callers.
 */
package org.litepal.crud;

import java.util.List;

/**
 * A query being built by DataSupport.where / DataSupport.order, run by find or findFirst.
 */
public class ClusterQuery {
    private String where;
    private String[] args;
    private String order;

    ClusterQuery() {
    }

    /** conditions[0] is the where clause with ? placeholders, the rest are its arguments. */
    public ClusterQuery where(String... conditions) {
        where = Storage.clause(conditions);
        args = Storage.args(conditions);
        return this;
    }

    /** An ORDER BY clause such as "id desc". */
    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public <T extends DataSupport> List<T> find(Class<T> modelClass) {
        return Storage.query(modelClass, where, args, order, null);
    }

    /** The first matching row (lowest id unless an order was given), or null. */
    public <T extends DataSupport> T findFirst(Class<T> modelClass) {
        List<T> list = Storage.query(modelClass, where, args, order != null ? order : Storage.ID, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
