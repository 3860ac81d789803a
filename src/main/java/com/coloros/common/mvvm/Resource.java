/*
 * Pairs a Status with optional data and an optional message, plus a mutable errorCode. Static
 * factories build each state: success carries only data, empty carries nothing, error carries a
 * message and optional data, and loading carries optional data. Equality and the hash code are
 * based on status, message and data.
 */
package com.coloros.common.mvvm;

import static com.coloros.common.mvvm.Status.EMPTY;
import static com.coloros.common.mvvm.Status.ERROR;
import static com.coloros.common.mvvm.Status.LOADING;
import static com.coloros.common.mvvm.Status.SUCCESS;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class Resource<T> {
    public final Status status;
    @Nullable
    public final T data;
    @Nullable
    public final String message;

    // 错误码，默认-1
    public int errorCode = -1;

    public Resource(Status status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(SUCCESS, data, null);
    }

    public static <T> Resource<T> empty() {
        return new Resource<>(EMPTY, null, null);
    }

    public static <T> Resource<T> error(String msg, T data) {
        return new Resource<>(ERROR, data, msg);
    }

    /**
     * Only this factory changes errorCode; every other factory leaves it at -1.
     */
    public static <T> Resource<T> errorWithCode(int errorCode, String msg, T data) {
        Resource<T> resource = new Resource<>(ERROR, data, msg);
        resource.errorCode = errorCode;
        return resource;
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(LOADING, data, null);
    }

    public static <T> Resource<T> loadingEmpty() {
        return loading(null);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals a plain Resource, even with
        // the same fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Resource<?> resource = (Resource<?>) obj;
        // errorCode is not compared, so errorWithCode(404, "x", null) equals error("x", null).
        return status == resource.status &&
                Objects.equals(message, resource.message) &&
                Objects.equals(data, resource.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, message, data);
    }

    @NonNull
    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
