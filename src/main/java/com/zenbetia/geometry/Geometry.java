/*
 * Base class for the geometry types, plus static factories that turn text into a Point, Envelope,
 * Polyline or Polygon. Each public getInstance picks a private parser, either by looking for keys
 * in the string or by a type code. Each parser removes spaces, reads the text as JSON if it holds
 * a brace and otherwise as comma-separated numbers, and lets a wkid found in the text replace the
 * one passed in. A spatial reference is attached only when the final wkid is positive. Subclasses
 * supply bounding boxes, point lists, intersections and type codes.
 */
package com.zenbetia.geometry;

import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.exception.EcityException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * JAXB binds fields directly, and XmlSeeAlso registers the five subclasses so a value typed as
 * Geometry can be marshalled as any of them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Geometry")
@XmlSeeAlso({
    Point.class,
    Multipoint.class,
    Envelope.class,
    Polyline.class,
    Polygon.class
})
public abstract class Geometry implements Serializable {
  private static final long serialVersionUID = 1L;

  // The shown subclasses scan their coordinates for minimum and maximum values, then pass the box
  // and the buffer to Envelope.getEnvelope.
  public abstract Envelope getEnvelope(double buffer);
  // The shown subclasses pass their own getPoints and the argument's getPoints to
  // EcityMath.getIntersection.
  public abstract List<Point> intersect(Geometry pGeometry);
  public abstract List<Point> getPoints();
  // These codes match the ones the three-argument getInstance accepts, which has no branch for
  // Multipoint's 2.
  public abstract int getGeometryType();

  /**
   * @brief 从字符串中获取Geometry
   * @param jsonGeometry 含xmin时为信封，含paths时为折线，含rings时为多边形，否则为点
   * @param wkid 当jsonGeometry没有指定时，就取wkid
   * @return     实例化的Geometry类型
   */
  public static Geometry getInstance(String jsonGeometry, int wkid) throws EcityException {
    // The checks run in this order on raw substrings, so any text containing xmin becomes an
    // envelope even if it also has paths; "120.5,30.2" matches none of them and is parsed as a
    // point.
    if(jsonGeometry.contains("xmin")){
      return getEnvelope(jsonGeometry, wkid);
    } else if(jsonGeometry.contains("paths")){
      return getPolyline(jsonGeometry, wkid);
    } else if(jsonGeometry.contains("rings")){
      return getPolygon(jsonGeometry, wkid);
    } else {
      return getPoint(jsonGeometry, wkid);
    }
  }
  
  // geometryType: 1 点, 3 折线, 5 信封, 6 多边形
  public static Geometry getInstance(String strGeometry, int geometryType, int wkid) throws EcityException {
    // Unlike the other overload, the code alone picks the parser, so plain comma lists for lines
    // and polygons can be routed here; any code other than 1, 3, 5 or 6 ends in the exception
    // below.
    if(geometryType == 1){
      return getPoint(strGeometry, wkid);
    }
    if(geometryType == 5){
      return getEnvelope(strGeometry, wkid);
    }
    if(geometryType == 3){
      return getPolyline(strGeometry, wkid);
    }
    if(geometryType == 6){
      return getPolygon(strGeometry, wkid);
    }
    throw new EcityException("未实现");
  }
  
  /**
   * @brief 从json字串或xmin,ymin,xmax,ymax中获取信封
   */
  private static Envelope getEnvelope(String estr,int sr) throws EcityException{
    if(estr == null) throw new NullPointerException(estr);
    // 去掉多余的空格
    estr = estr.replace(" ", "");
    // Any brace marks JSON. Spaces are already removed, so "1, 2, 3, 4" takes the comma branch as
    // 1,2,3,4.
    boolean isJson = estr.indexOf("{") > -1;
    
    Envelope localEnvelope = null;
    localEnvelope = new Envelope();
    double xmin = 0.0, ymin = 0.0, xmax = 0.0, ymax = 0.0;
    if(isJson){// json
      try{
        JSONObject jsonObj = new JSONObject(estr);
        xmin = jsonObj.getDouble("xmin");
        ymin = jsonObj.getDouble("ymin");
        xmax = jsonObj.getDouble("xmax");
        ymax = jsonObj.getDouble("ymax");
        // 检查, 仅当有引用时才有用
        if(jsonObj.has("spatialReference") && !jsonObj.getString("spatialReference").equalsIgnoreCase("null")){
          // A value whose string form is "null" is skipped. Any other value must be an object, or
          // getJSONObject throws a JSONException, which is wrapped below.
          JSONObject spObj = jsonObj.getJSONObject("spatialReference");
          if(spObj.has("wkid")){
            // A wkid inside the JSON replaces the caller's sr.
            sr = spObj.getInt("wkid");
          } 
        }
        
      }catch(JSONException e){
        // Missing xmin/ymin/xmax/ymax keys or non-numeric values end here as an EcityException
        // that carries the input with spaces removed.
        throw new EcityException(estr + " json error! " + e.getMessage());
      }
    } else {// 一般形式 xmin,ymin,xmax,ymax[,wkid]
      // At least four values are needed. Fewer values throw ArrayIndexOutOfBoundsException and
      // non-numbers throw NumberFormatException, and neither is wrapped. Example: "0,0,10,5,4326"
      // gives xmin 0, ymin 0, xmax 10, ymax 5 and sr 4326.
      String[] values = estr.split(",");
      xmin = Double.parseDouble(values[0].trim());
      ymin = Double.parseDouble(values[1].trim());
      xmax = Double.parseDouble(values[2].trim());
      ymax = Double.parseDouble(values[3].trim());
      // wkid
      if(values.length > 4 && values[4] != null && !values[4].isEmpty()){
        sr = Integer.parseInt(values[4]);
      }
    }
    localEnvelope.xmin = xmin;
    localEnvelope.ymin = ymin;
    localEnvelope.xmax = xmax;
    localEnvelope.ymax = ymax;
    // A non-positive sr, such as a caller's 0 with no wkid in the text, leaves spatialReference
    // unset.
    if(sr > 0){
      SpatialReference spatialReference = new SpatialReference();
      spatialReference.wkid = sr;
      localEnvelope.spatialReference = spatialReference;
    }   
    return localEnvelope;  
  }
  
  /**
   * @brief 从json字串及x,y中获取点
   * @param pstr  point 的字符串表达 { x: _x, y: _y }|x,y
   * @param sr  指定的空间引用
   */
  private static Point getPoint(String pstr,int sr) throws EcityException{
    if(pstr == null) throw new NullPointerException(pstr);
    // 去掉多余的空格
    pstr = pstr.replace(" ", "");
    boolean isJson = pstr.indexOf("{") > -1;
    double x = 0, y = 0;
    Point localPoint = null;
    localPoint = new Point();
    if(isJson){ // 读取json
      try{
        JSONObject jsonObj = new JSONObject(pstr);
        x = jsonObj.getDouble("x");
        y = jsonObj.getDouble("y");
        // 检查, 仅当有引用时才有用
        if(jsonObj.has("spatialReference") && !jsonObj.getString("spatialReference").equalsIgnoreCase("null")){
          JSONObject spObj = jsonObj.getJSONObject("spatialReference");
          if(spObj.has("wkid")){
            sr = spObj.getInt("wkid");
          } 
        }
      } catch(JSONException e){
        throw new EcityException(pstr +" is not json string!" + e.getMessage());
      }
    } else {
      // Same rule as for envelopes: "3,4,4326" gives x 3, y 4 and wkid 4326, while "3,4" keeps the
      // caller's sr.
      String[] values = pstr.split(",");
      x = Double.parseDouble(values[0].trim());
      y = Double.parseDouble(values[1].trim());
      if(values.length > 2 && !values[2].isEmpty()){
        sr = Integer.parseInt(values[2]);
      }
    }
    localPoint.setX(x);
    localPoint.setY(y);
    if(sr > 0){
      SpatialReference spatialReference = new SpatialReference();
      spatialReference.wkid = sr;
      localPoint.setSpatialReference(spatialReference);
    }
    return localPoint;
  }
  
  /**
   * @brief 从json字串或x1,y1,x2,y2...中获取折线
   * @param estr 折线的字符串表达 { paths: [[[_x1,_y1],...]] } | x1,y1,x2,y2,...[,wkid]
   */
  private static Polyline getPolyline(String estr,int sr) throws EcityException{
    if(estr == null) throw new NullPointerException(estr);
    // 去掉多余的空格
    estr = estr.replace(" ", "");
    boolean isJson = estr.indexOf("{") > -1;
    Polyline localPolyline = null;
    localPolyline = new Polyline();
    if(isJson){
      try{
        // The paths array is flattened to text: [[[1,2],[3,4]],[[5,6],[7,8]]] becomes
        // 1,2,3,4;5,6,7,8, with ; between paths and commas between all coordinates.
        JSONObject jsonObj = new JSONObject(estr);
        // 各路径之间以;分隔
        estr = jsonObj.getString("paths").replace("]],[[", ";").replace("[", "").replace("]", "");
        // 检查, 仅当有引用时才有用
        if(jsonObj.has("spatialReference") && !jsonObj.getString("spatialReference").equalsIgnoreCase("null")){
          JSONObject spObj = jsonObj.getJSONObject("spatialReference");
          if(spObj.has("wkid")){
            sr = spObj.getInt("wkid");
          } 
        }
      } catch(JSONException e){
        throw new EcityException(estr +" is not json string!"+ e.getMessage());
      }
    }
    List<Path> paths = new ArrayList<Path>();
    // JSON and plain input both reach this loop, and plain text may also use ; to separate several
    // paths.
    for(String pathString : estr.split(";")){
      List<Point> pointArray = new ArrayList<Point>();
      String[] values = pathString.split(",");
      // Values are read as x,y pairs. An odd leftover value is parsed as a wkid, so "0,0,5,5,4326"
      // gives one two-point path with sr 4326. When several paths carry one, the last wins, even
      // over a wkid from the JSON.
      for(int i = 0; i < values.length; i+=2){
        if(i + 1 < values.length){
          Point localPoint = new Point();
          localPoint.setX(Double.parseDouble(values[i].trim()));
          localPoint.setY(Double.parseDouble(values[i + 1].trim()));
          pointArray.add(localPoint);
        } else {
          sr = Integer.parseInt(values[i]);
        }
      }
      Path path = new Path();
      path.setPointArray(pointArray);
      paths.add(path);
    }
    localPolyline.setPaths(paths);
    if(sr > 0){
      SpatialReference spatialReference = new SpatialReference();
      spatialReference.wkid = sr;
      localPolyline.setSpatialReference(spatialReference);
    }   
    return localPolyline;   
  }
  
  /**
   * @brief 从json字串或x1,y1,x2,y2...中获取多边形
   */
  private static Polygon getPolygon(String estr,int sr) throws EcityException{
    if(estr == null) throw new NullPointerException(estr);
    // 去掉多余的空格和引号
    estr = estr.replace(" ", "").replace("\"", "");
    // Quotes are removed along with spaces before the brace test, so the JSON is parsed with bare
    // keys.
    boolean isJson = estr.indexOf("{") > -1;
    Polygon localPolygon = null;
    if(isJson){
      try{
        // Rings are flattened as for polylines: [[[0,0],[4,0],[4,3],[0,0]]] becomes
        // 0,0,4,0,4,3,0,0.
        JSONObject jsonObj = new JSONObject(estr);
        // 各环之间以;分隔
        estr = jsonObj.getString("rings").replace("]],[[", ";").replace("[", "").replace("]", "");
        // 检查, 仅当有引用时才有用
        if(jsonObj.has("spatialReference") && !jsonObj.getString("spatialReference").equalsIgnoreCase("null")){
          JSONObject spObj = jsonObj.getJSONObject("spatialReference");
          if(spObj.has("wkid")){
            sr = spObj.getInt("wkid");
          }
        }
      } catch(JSONException e){
        throw new EcityException(estr +" is not json string!"+ e.getMessage());
      }
    }
    localPolygon = new Polygon();
    List<Ring> rings = new ArrayList<Ring>();
    // Text without ; gives a single ring, and each ring follows the same pairing rule, where an
    // odd trailing value becomes the wkid.
    for(String ringString : estr.split(";")){
      String[] values = ringString.split(",");
      List<Point> pointArray = new ArrayList<Point>();
      for(int i = 0; i < values.length; i+=2){
        if(i+1 < values.length){
          Point localPoint = new Point();
          localPoint.setX(Double.parseDouble(values[i].trim()));
          localPoint.setY(Double.parseDouble(values[i + 1].trim()));
          pointArray.add(localPoint);
        } else {
          sr = Integer.parseInt(values[i]);
        }
      }
      Ring ring = new Ring();
      ring.setPointArray(pointArray);
      rings.add(ring);
    }
    localPolygon.setRings(rings);
    if(sr > 0){
      SpatialReference spatialReference = new SpatialReference();
      spatialReference.wkid = sr;
      localPolygon.setSpatialReference(spatialReference);
    }   
    return localPolygon;   
  }
}
