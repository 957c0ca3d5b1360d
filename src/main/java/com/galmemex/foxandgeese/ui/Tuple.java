/*
 * Holds two values of one type, compared and hashed by value and in order, so (1, 2) differs from
 * (2, 1).
 */
package com.galmemex.foxandgeese.ui;

import java.util.Objects;

/**
 * A pair of values, equal to another pair with equal values.
 */
public class Tuple<T> {
    private final T x;
    private final T y;

    public Tuple(T x, T y) {
        this.x = x;
        this.y = y;
    }

    public T getX() {
        return x;
    }

    public T getY() {
        return y;
    }

    public boolean isEqualValue(Tuple<T> other) {
        // Objects.equals lets either value be null; two nulls match.
        return other != null && Objects.equals(x, other.x) && Objects.equals(y, other.y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tuple && isEqualValue((Tuple<T>) o);
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares, so equal pairs hash alike.
        return Objects.hash(x, y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
