/*
 * Ordered list of points that forms one part of a polyline. JAXB binds the fields, writing the
 * list under the element name PointArray, and XmlSeeAlso lets the subclass Ring bind through it.
 */
package com.zenbetia.geometry;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Path", propOrder = {
  "pointArray"
})
@XmlSeeAlso({
  Ring.class
})
public class Path implements Serializable {
  @XmlElement(name = "PointArray")
  protected List<Point> pointArray;

  public List<Point> getPointArray() {
    return pointArray;
  }

  public void setPointArray(List<Point> pointArray) {
    this.pointArray = pointArray;
  }

}
