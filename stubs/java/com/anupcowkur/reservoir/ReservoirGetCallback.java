// Replacement for Reservoir (com.anupcowkur.reservoir), written for this project: the answer of an async get.
package com.anupcowkur.reservoir;

public interface ReservoirGetCallback<T> {
    void onSuccess(T object);

    void onFailure(Exception e);
}
