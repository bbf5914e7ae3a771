/*
 * Multi-part line made of paths plus an optional spatial reference, reporting type code 3. Its
 * bounding box spans every path, while getPoints and intersect use only the points of the first
 * path.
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
@XmlType(name = "Polyline", propOrder = {
    "paths",
    "spatialReference"
})
public class Polyline extends Geometry {
  @XmlElement(required = true)
  protected List<Path> paths;
  
  @XmlElement(name = "spatialReference")
  protected SpatialReference spatialReference;

  public List<Path> getPaths() {
    return paths;
  }

  public void setPaths(List<Path> paths) {
    this.paths = paths;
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
    // Buffers under 1e-6 have already been set to zero, and an empty path list gives null.
    if(paths.size() == 0) return null;
    List<Point> points = new ArrayList<Point>();
    // Points from all paths are merged before the scan; paths (0,0)-(2,1) and (5,-3) give x 0..5
    // and y -3..1.
    for(Path path : paths) points.addAll(path.getPointArray());
    for(int i = 0; i < points.size(); ++i){
      if(i == 0){
        env.xmin = points.get(i).getX();
        env.xmax = points.get(i).getX();
        env.ymin = points.get(i).getY();
        env.ymax = points.get(i).getY();
      } else {
        // Each bound keeps its current value unless the new coordinate lies beyond it, which is
        // the same min/max rule Polygon uses, written with the comparison reversed.
        env.xmin = env.xmin < points.get(i).getX()? env.xmin : points.get(i).getX();
        env.xmax = env.xmax > points.get(i).getX()? env.xmax : points.get(i).getX();
        env.ymin = env.ymin < points.get(i).getY()? env.ymin : points.get(i).getY();
        env.ymax = env.ymax > points.get(i).getY()? env.ymax : points.get(i).getY();
      }
    }
    return env.getEnvelope(buffer);
  }

  @Override
  public List<Point> getPoints() {
    if(paths.size()>0){
      // Returns the first path's pointArray field itself, or a new empty list when there are no
      // paths.
      return this.paths.get(0).pointArray;
    }
    return new ArrayList<Point>();
  }

  @Override
  public List<Point> intersect(Geometry pGeometry) {
    return EcityMath.getIntersection(this.getPoints(), pGeometry.getPoints());
  }

  @Override
  public int getGeometryType() {
    return 3;
  }
  
}
