/*
 * Polygon boundary that stores its points exactly as Path does and adds no members.
 */
package com.zenbetia.geometry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Ring")
public class Ring extends Path {

}
