/*
 * Models a single x/y coordinate with an optional spatial reference, serialized by JAXB as X, Y
 * and spatialReference. It implements Geometry as a one-vertex shape: its envelope is a square
 * around the point, its point list holds only itself, intersection goes through EcityMath, and its
 * type code is 1.
 */
package com.zenbetia.geometry;

import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.util.EcityMath;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Point", propOrder = {
    "x",
    "y",
    "spatialReference"
})
public class Point extends Geometry {
  @XmlElement(name = "X")
  protected double x;

  @XmlElement(name = "Y")
  protected double y;

  @XmlElement(name = "spatialReference")
  protected SpatialReference spatialReference;

  public Point() {
  }

  public Point(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public void setX(double x) {
    this.x = x;
  }

  public double getY() {
    return y;
  }

  public void setY(double y) {
    this.y = y;
  }

  public SpatialReference getSpatialReference() {
    return spatialReference;
  }

  public void setSpatialReference(SpatialReference value) {
    this.spatialReference = value;
  }

  @Override
  public Envelope getEnvelope(double buffer) {
    Envelope env = new Envelope();
    // Buffers below 1e-6 count as 0 and give a zero-size box; point (3,4) with buffer 1 spans x
    // 2..4 and y 3..5. Unlike Envelope, the spatial reference is not carried into the box.
    if(buffer < 1e-6) buffer = 0;
    env.xmin = x - buffer;
    env.xmax = x + buffer;
    env.ymin = y - buffer;
    env.ymax = y + buffer;
    return env;
  }

  @Override
  public List<Point> getPoints() {
    List<Point> points = new ArrayList<Point>();
    // The list holds this instance itself, so changing the returned point changes this point.
    points.add(this);
    return points;
  }

  @Override
  public List<Point> intersect(Geometry pGeometry) {
    return EcityMath.getIntersection(this.getPoints(), pGeometry.getPoints());
  }

  @Override
  public int getGeometryType() {
    return 1;
  }
}
