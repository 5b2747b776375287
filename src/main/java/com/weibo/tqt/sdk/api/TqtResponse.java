/*
 * An immutable result holding an error or data; in ApiClient one of the two is always null.
 * Equality and hashing cover both fields.
 */
package com.weibo.tqt.sdk.api;

final public class TqtResponse<T> {
    public final TqtError error;
    public final T data;

    /**
     * Success uses a null error with data; failure uses an error with null data.
     */
    TqtResponse(TqtError error, T data) {
        this.error = error;
        this.data = data;
    }

    @Override
    public final String toString() {
        return "TQTResponse{" +
                "error=" + error +
                ", data=" + data +
                '}';
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TqtResponse)) return false;

        TqtResponse<?> that = (TqtResponse<?>) o;

        // Null-safe field comparison: two nulls are equal, while a null and a non-null are not.
        if (error != null ? !error.equals(that.error) : that.error != null) return false;
        return data != null ? data.equals(that.data) : that.data == null;
    }

    @Override
    public final int hashCode() {
        int result = error != null ? error.hashCode() : 0;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
