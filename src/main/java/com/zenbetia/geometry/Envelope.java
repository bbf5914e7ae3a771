/*
 * Models an axis-aligned rectangle with min and max corners and an optional spatial reference,
 * serialized by JAXB as XMin, YMin, XMax, YMax and spatialReference in that order. It implements
 * the Geometry operations: a buffered copy, its corners as a closed ring, intersection through
 * EcityMath on those corners, and geometry type code 5.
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
@XmlType(name = "Envelope", propOrder = {
    "xmin",
    "ymin",
    "xmax",
    "ymax",
    "spatialReference"
})
public class Envelope extends Geometry {
  @XmlElement(name = "XMin")
  public double xmin;

  @XmlElement(name = "YMin")
  public double ymin;

  @XmlElement(name = "XMax")
  public double xmax;

  @XmlElement(name = "YMax")
  public double ymax;

  @XmlElement(name = "spatialReference")
  public SpatialReference spatialReference;

  public double getXmin() {
    return xmin;
  }

  public void setXmin(double xmin) {
    this.xmin = xmin;
  }

  public double getYmin() {
    return ymin;
  }

  public void setYmin(double ymin) {
    this.ymin = ymin;
  }

  public double getXmax() {
    return xmax;
  }

  public void setXmax(double xmax) {
    this.xmax = xmax;
  }

  public double getYmax() {
    return ymax;
  }

  public void setYmax(double ymax) {
    this.ymax = ymax;
  }

  @Override
  public Envelope getEnvelope(double buffer) {
    Envelope env = new Envelope();
    // Buffers below 1e-6, including any negative value, count as 0, so the copy is never shrunk;
    // for example, buffer 2 on x 0..10 gives -2..12.
    if(buffer < 1e-6) buffer = 0;
    env.xmin = xmin - buffer;
    env.xmax = xmax + buffer;
    env.ymin = ymin - buffer;
    env.ymax = ymax + buffer;
    // The copy refers to the same SpatialReference object rather than a clone.
    env.spatialReference = spatialReference;
    return env;
  }

  // 信封的四个角点, 按外环顺序首尾闭合
  @Override
  public List<Point> getPoints() {
    // The order is lower-left, upper-left, upper-right, lower-right, then lower-left again, giving
    // five points.
    List<Point> points = new ArrayList<Point>();
    points.add(new Point(xmin, ymin));
    points.add(new Point(xmin, ymax));
    points.add(new Point(xmax, ymax));
    points.add(new Point(xmax, ymin));
    points.add(new Point(xmin, ymin));
    return points;
  }

  @Override
  public List<Point> intersect(Geometry pGeometry) {
    // Intersection works only on vertex lists, so the envelope takes part through its corner
    // points.
    return EcityMath.getIntersection(this.getPoints(), pGeometry.getPoints());
  }

  @Override
  public int getGeometryType() {
    return 5;
  }
}
