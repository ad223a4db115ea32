package com.brasavel.capsule.bean.json;

/**
 * Point whose equality allows a tolerance of buf on each axis.
 */
public class Position {

    public int x;

    public int y;

    private int buf;

    public Position(int x, int y) {
        super();
        this.x = x;
        this.y = y;
    }

    public void setBuffer(int buf) {
        this.buf = buf;
    }

    /**
     * Uses this object's own buf, which defaults to 0, so only exact matches count until setBuffer
     * is called.
     */
    @Override
    public boolean equals(Object pt) {

        if (pt instanceof Position) {
            return Math.abs(x - ((Position)pt).x) <= buf && Math.abs(y - ((Position)pt).y) <= buf;
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        // Constant, since positions within buf of each other must share a hash code.
        return 0;
    }

}
