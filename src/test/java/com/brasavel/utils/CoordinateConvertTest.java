package com.brasavel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateConvertTest {

    @Test
    public void baiduTiananmenGivesItsGcjPoint() {
        double[] gcj = CoordinateConvert.bd092GCJ(39.915, 116.404);
        assertEquals(39.908657, gcj[0], 1e-6);
        assertEquals(116.397627, gcj[1], 1e-6);
    }

    @Test
    public void gcjToBaiduAndBackRoundTrips() {
        double[] bd = CoordinateConvert.gcj2BD09(22.543099, 114.057868);
        double[] gcj = CoordinateConvert.bd092GCJ(bd[0], bd[1]);
        assertEquals(22.543099, gcj[0], 1e-5);
        assertEquals(114.057868, gcj[1], 1e-5);
    }
}
