/*
 * Plain data holder for a map view: a Baidu LatLng center plus two integer spans, set through the
 * constructor or through the setters.
 */
package com.brasavel.capsule.push.model;

import com.baidu.mapapi.model.LatLng;

public class CenterGeoPointModel {

  public CenterGeoPointModel() {

  }

  public CenterGeoPointModel(int spanLatDelta, int spanLngDelta, LatLng centerGeoPoint) {
    this.spanLatDelta = spanLatDelta;
    this.spanLngDelta = spanLngDelta;
    this.centerGeoPoint = centerGeoPoint;
  }

  LatLng centerGeoPoint;

  public LatLng getCenterGeoPoint() {
    return centerGeoPoint;
  }

  public void setCenterGeoPoint(LatLng centerGeoPoint) {
    this.centerGeoPoint = centerGeoPoint;
  }

  /**
   * Spans are stored as given, with no unit or range enforced; the no-argument constructor leaves
   * both at 0 and the center null.
   */
  int spanLatDelta;
  int spanLngDelta;

  public int getSpanLatDelta() {
    return spanLatDelta;
  }


  public void setSpanLatDelta(int spanLatDelta) {
    this.spanLatDelta = spanLatDelta;
  }

  public int getSpanLngDelta() {
    return spanLngDelta;
  }

  public void setSpanLngDelta(int spanLngDelta) {
    this.spanLngDelta = spanLngDelta;
  }

}
