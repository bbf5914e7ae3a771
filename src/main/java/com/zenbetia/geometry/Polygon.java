/*
 * Polygon made of rings plus an optional spatial reference, reporting type code 6. Its bounding
 * box covers every ring, while getPoints, and so intersect, look only at the first ring.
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
@XmlType(name = "Polygon", propOrder = {
  "rings",
  "spatialReference"
})
public class Polygon extends Geometry {
  @XmlElement(required = true)
  protected List<Ring> rings;
  
  @XmlElement(name = "spatialReference")
  protected SpatialReference spatialReference;

  public List<Ring> getRings() {
    return rings;
  }
  
  public void setRings(List<Ring> rings) {
    this.rings = rings;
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
    if(buffer < 1e-6) buffer = 0;
    // Buffers below 1e-6, negatives included, have already been set to zero. With no rings, the
    // result is null rather than an envelope.
    if(rings.size() == 0) return null;
    List<Point> points = new ArrayList<Point>();
    // Points from all rings are pooled, so inner rings also count in the scan; rings spanning x
    // 0..4 and x 10..12 give xmin 0 and xmax 12.
    for(Ring ring : rings) points.addAll(ring.getPointArray());
    for(int i = 0; i < points.size(); ++i){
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
public List<Point> getPoints() {
	// Only the first ring's point list is returned. With no rings, a new empty list is returned.
	if(this.rings.size() > 0){
		return this.rings.get(0).getPointArray();
	}
	return new ArrayList<Point>();
}

@Override
public List<Point> intersect(Geometry pGeometry) {
	// Rings after the first take no part, because getPoints returns only the first ring.
	return  EcityMath.getIntersection(this.getPoints(),pGeometry.getPoints());
}

@Override
public int getGeometryType() {
	return 6;
}
  
}
