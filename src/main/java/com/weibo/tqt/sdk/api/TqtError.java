/*
 * An immutable error: a numeric code and a description, compared by value.
 */
package com.weibo.tqt.sdk.api;

final public class TqtError {
    public final String description;
    public final int code;

    /**
     * Built by ApiClient from server error fields or with Integer.MIN_VALUE for local failures.
     */
    TqtError(int code, String description) {
        this.description = description;
        this.code = code;
    }

    @Override
    final public String toString() {
        return "TQTError{" +
                "description='" + description + '\'' +
                ", code=" + code +
                '}';
    }

    @Override
    final public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TqtError)) return false;

        TqtError tqtError = (TqtError) o;

        if (code != tqtError.code) return false;
        // The description comparison treats null safely, with two null descriptions counting as
        // equal.
        return description != null ? description.equals(tqtError.description) : tqtError.description == null;

    }

    @Override
    public final int hashCode() {
        int result = description != null ? description.hashCode() : 0;
        result = 31 * result + code;
        return result;
    }
}
