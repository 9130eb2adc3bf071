/*
 * Immutable history summary for one user, holding two counts named before and after.
 */
package com.melnovel.melnovel.core.models;

public final class HistoryOverview {
    public final String user;
    public final int before;
    public final int after;

    public HistoryOverview(String user, int before, int after) {
        this.user = user;
        this.before = before;
        this.after = after;
    }
}
