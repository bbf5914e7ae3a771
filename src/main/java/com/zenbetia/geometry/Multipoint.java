/*
 * Set of points with an optional spatial reference that reports type code 2. It computes a
 * bounding box over all of its points, and its intersection is worked out by EcityMath from the
 * full point list.
 */
package com.zenbetia.geometry;

import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.util.EcityMath;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Multipoint", propOrder = {
  "points",
  "spatialReference"
})
public class Multipoint extends Geometry {
  @XmlElement(name = "points")
  protected List<Point> points;
  
  @XmlElement(name = "spatialReference")
  protected SpatialReference spatialReference;

  @Override
  public List<Point> getPoints() {
    return this.points;
  }

  public void setPoints(List<Point> points) {
    this.points = points;
  }

  public SpatialReference getSpatialReference() {
    return spatialReference;
  }

  public void setSpatialReference(SpatialReference spatialReference) {
    this.spatialReference = spatialReference;
  }

  @Override
  public Envelope getEnvelope(double buffer) {
    Envelope env = new Envelope();
    // Any buffer below 1e-6, negatives included, is treated as zero.
    if(buffer < 1e-6) buffer = 0;
    // The first point sets all four bounds and later points widen them; (1,5) and (3,2) give x
    // 1..3 and y 2..5. With no points, the new Envelope is passed on unchanged.
    for(int i = 0; i < this.points.size(); ++i){
      if(i == 0){
        env.xmax = points.get(i).x;
        env.xmin = points.get(i).x;
        env.ymin = points.get(i).y;
        env.ymax = points.get(i).y;
      } else {
        env.xmax = env.xmax < points.get(i).x ? points.get(i).x : env.xmax;
        env.xmin = env.xmin > points.get(i).x ? points.get(i).x : env.xmin;
        env.ymin = env.ymin > points.get(i).y ? points.get(i).y : env.ymin;
        env.ymax = env.ymax < points.get(i).y ? points.get(i).y : env.ymax;
      }
    }
    return env.getEnvelope(buffer);
  }

  @Override
  public List<Point> intersect(Geometry pGeometry) {
    return EcityMath.getIntersection(this.getPoints(),pGeometry.getPoints());
  }

  @Override
  public int getGeometryType() {
    return 2;
  }
}
