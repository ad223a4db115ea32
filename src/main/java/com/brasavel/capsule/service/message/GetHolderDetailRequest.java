/*
 * Serializable holder of two long ids, monitorId and holderId, exposed through plain getters and
 * setters; both are 0 until set.
 */
package com.brasavel.capsule.service.message;

import java.io.Serializable;

public class GetHolderDetailRequest implements Serializable {

    private static final long serialVersionUID = 3506468937874365406L;
    private long monitorId;
    private long holderId;

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

}
