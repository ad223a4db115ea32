// Replacement for Reservoir (com.anupcowkur.reservoir), written for this project: the answer of an async delete.
package com.anupcowkur.reservoir;

public interface ReservoirDeleteCallback {
    void onSuccess();

    void onFailure(Exception e);
}
