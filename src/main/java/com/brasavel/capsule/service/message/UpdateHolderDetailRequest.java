package com.brasavel.capsule.service.message;

import java.io.Serializable;

/**
 * A change of a holder's details: its id and the monitor's, and the name, grade, relation and head
 * picture (the path of a local picture) to set; a field left null or empty is not changed.
 */
public class UpdateHolderDetailRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private long monitorId;
    private String name;
    private String grade;
    private String relation;
    private String avatar;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
