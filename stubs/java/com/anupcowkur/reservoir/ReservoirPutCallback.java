// Replacement for Reservoir (com.anupcowkur.reservoir), written for this project: the answer of an async put.
package com.anupcowkur.reservoir;

public interface ReservoirPutCallback {
    void onSuccess();

    void onFailure(Exception e);
}
