/*
 * Parses map server request parameters: identify layer lists, per-layer definition expressions,
 * object ID lists, statistic names and attribute JSON; also maps MIME content types to file
 * extensions. The parsers append into a caller-supplied list or return a fresh one, and signal
 * malformed input with EcityException, except the layer list parser, which quietly skips bad IDs.
 * The extension lookup builds a static table on its first call and reuses it, guarded by the class
 * lock.
 */
package com.zenbetia.util;

import com.zenbetia.define.map.LayerExpression;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.exception.EcityException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ServerUtil {

	/**
	 * 解析图层定义
	 * 
	 * @param layers
	 * @param listLayer
	 * @return
	 */
	public static int parseLayers_identify(String layers, List<Integer> listLayer) {
		// 2 is also returned when the prefix is not all, visible or top; e.g. "visible:0,3" gives
		// 3, "top:1" gives 1, "foo:1" gives 2.
		int identifyOption = 2;

		// Only the first colon separates the option from the IDs; with no colon the whole string
		// is treated as the option.
		int sepIndex = layers.indexOf(":");
		String operation = "";
		if (sepIndex >= 0) {
			operation = layers.substring(0, sepIndex).trim().toLowerCase();
		} else {
			operation = layers.trim().toLowerCase();
		}
		if (operation.equals("all")) {
			identifyOption = 2;
		} else if (operation.equals("visible")) {
			identifyOption = 3;
		} else if (operation.equals("top")) {
			identifyOption = 1;
		}

		// With no colon, sepIndex is -1 and this keeps the whole string, so a bare "all" is also
		// split as an ID list; its token fails to parse and is skipped.
		layers = layers.substring(sepIndex + 1);

		String strLayerIds[] = layers.split(",");
		for (String strLayerId : strLayerIds) {
			try {
				int i = 0;
				// parseInt does not trim, so a token such as " 2" in "all:1, 2" throws and is
				// dropped, as is any non-numeric or empty token.
				int iLayerId = Integer.parseInt(strLayerId);
				// Linear scan of the caller's list, which may already hold IDs; == compares the
				// unboxed int, and the ID is appended only when the scan ran to the end.
				// Duplicates within the input or with existing entries are therefore added once:
				// list [3] with "all:3,4,4" ends as [3,4].
				for (i = 0; i < listLayer.size(); i++) {
					if (listLayer.get(i) == iLayerId) {
						break;
					}
				}

				if (i == listLayer.size()) {
					listLayer.add(iLayerId);
				}
			} catch (Exception er) {

			}
		}

		return identifyOption;
	}

	/**
	 * 解析查询语句
	 * 
	 * @param layerDefs
	 *            查询语句
	 * @param expressions
	 *            返回解析后的数据
	 * @throws EcityException 格式错误的查询语句
	 */
	public static void parseLayerDefs(String layerDefs, List<LayerExpression> expressions) throws EcityException {
		// A whitespace-only string passes this check and then fails in the semicolon branch,
		// because parseInt rejects it.
		if (layerDefs == null || layerDefs.length() == 0) {
			return;
		}

		// A leading brace selects the JSON form, such as {"0":"POP>100","2":"TYPE='A'"}, where
		// each key is a layer ID and its value the expression.
		if (layerDefs.trim().startsWith("{")) {
			try {
				JSONObject jsonObj = new JSONObject(layerDefs);
				// Any failure, including a non-numeric key, throws EcityException, but expressions
				// added before the failing key stay in the caller's list.
				for (int i = 0; jsonObj.names() != null && i < jsonObj.names().length(); i++) {
					String key = jsonObj.names().get(i).toString();
					LayerExpression expression = new LayerExpression();
					expression.layerid = Integer.parseInt(key);
					expression.expression = jsonObj.getString(key);
					expressions.add(expression);
				}
			} catch (Exception er) {
				throw new EcityException("invalid layerDefs: " + layerDefs);
			}
			return;
		}

		// Otherwise the input is id:expression items joined by semicolons, e.g.
		// "0:POP>100;2:NAME='a:b'".
		String[] layerDefItems = layerDefs.split(";");
		for (String layerDefItem : layerDefItems) {
			// Limit 2 splits at the first colon only, so the expression may itself contain colons.
			// An item with no colon makes parts[1] throw and becomes an EcityException. split
			// drops trailing empty items, but an empty item between two semicolons fails on
			// parseInt.
			String[] parts = layerDefItem.split(":", 2);
			try {
				LayerExpression expression = new LayerExpression();
				expression.layerid = Integer.parseInt(parts[0]);
				expression.expression = parts[1];
				expressions.add(expression);
			} catch (Exception er) {
				throw new EcityException("invalid layerDefs: " + layerDefItem);
			}
		}
	}

	/**
	 * 检查对象ID列表只含数字、空白和逗号
	 */
	public static void checkObjectIds(String objectIds) throws EcityException {
		// The pattern must cover the whole string and needs at least one character, so an empty
		// string throws, while "1, 2,3" and "1,,2" both pass; a null argument throws
		// NullPointerException.
		if (!objectIds.matches("[\\d\\s,]+"))
			throw new EcityException("objectIds must be numbers: " + objectIds);
	}

	/**
	 * 是否为可用的统计类型
	 */
	public static boolean isStatisticType(String type) {
		// Wrapping both the list and the trimmed, lowercased name in commas forces a whole-name
		// match: " SUM " matches, while "su" or an empty name does not.
		return ",count,sum,min,max,avg,stddev,var,".indexOf("," + type.trim().toLowerCase() + ",") > -1;
	}

	/**
	 * 解析属性字符串
	 * 
	 * @param json
	 * @return
	 * @throws EcityException
	 */
	public static List<AttributeValue> parseAttributeValue(String json) throws EcityException {
		// Null, empty or the literal text null all return this empty list rather than an error.
		List<AttributeValue> listVal = new ArrayList<AttributeValue>();

		try {
			if (json == null || json.length() == 0 || "null".equals(json)) {
				return listVal;
			}

			JSONObject jsonObj = new JSONObject(json);
			for (int i = 0; jsonObj.names() != null && i < jsonObj.names().length(); i++) {
				String key = jsonObj.names().get(i).toString();
				// Each value is read with getString, so callers receive it as text, one
				// AttributeValue per top-level key.
				String value = jsonObj.getString(key);

				AttributeValue av = new AttributeValue();
				av.key = key;
				av.value = value;
				listVal.add(av);
			}

			return listVal;
		} catch (JSONException e) {
			// Malformed text surfaces as EcityException with the input echoed in its message.
			throw new EcityException(json + " is not json String!");
		}
	}

	/**
	 * Raw Hashtable keyed by lowercase content type, holding one extension per key; it stays null
	 * until the first getFileExtByContentType call fills it.
	 */
	private static Hashtable _hsFileExtention = null;

	/**
	 * 通过ContentType获取文件扩展名
	 * 
	 * @param contentType
	 * 
	 * @return
	 */
	public static synchronized String getFileExtByContentType(String contentType) {
		// The table is filled at most once, and because the method is synchronized, concurrent
		// first calls cannot both build it.
		if (_hsFileExtention == null) {
			_hsFileExtention = new Hashtable();
			_hsFileExtention.put("application/andrew-inset", "ez");
			_hsFileExtention.put("application/mac-binhex40", "hqx");
			_hsFileExtention.put("application/mac-compactpro", "cpt");
			_hsFileExtention.put("application/msword", "doc");
			_hsFileExtention.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
			// put followed by putIfAbsent on the same key keeps the first value, so
			// application/octet-stream stays mapped to bin; the later entries, including rar
			// further down, change nothing.
			_hsFileExtention.put("application/octet-stream", "bin");
			_hsFileExtention.putIfAbsent("application/octet-stream", "dms");
			_hsFileExtention.putIfAbsent("application/octet-stream", "lha");
			_hsFileExtention.putIfAbsent("application/octet-stream", "lzh");
			_hsFileExtention.putIfAbsent("application/octet-stream", "exe");
			_hsFileExtention.putIfAbsent("application/octet-stream", "class");
			_hsFileExtention.putIfAbsent("application/octet-stream", "so");
			_hsFileExtention.putIfAbsent("application/octet-stream", "dll");
			_hsFileExtention.put("application/oda", "oda");
			_hsFileExtention.put("application/pdf", "pdf");
			// Repeated put calls overwrite, so the last one wins: application/postscript ends as
			// ps, text/html as htm, text/plain as txt, audio/mpeg as mp3 and
			// application/vnd.ms-powerpoint as pps.
			_hsFileExtention.put("application/postscript", "ai");
			_hsFileExtention.put("application/postscript", "eps");
			_hsFileExtention.put("application/postscript", "ps");
			_hsFileExtention.put("application/smil", "smi");
			_hsFileExtention.put("application/smil", "smil");
			_hsFileExtention.put("application/vnd.mif", "mif");
			_hsFileExtention.put("application/vnd.ms-excel", "xls");
			// This key holds two types joined by a space, so only the substring scan below reaches
			// it, for input such as application/x-excel.
			_hsFileExtention.put("application/vnd.ms-excel application/x-excel", "xls");
			_hsFileExtention.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
			_hsFileExtention.put("application/vnd.ms-powerpoint", "ppt");
			_hsFileExtention.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
			_hsFileExtention.put("application/vnd.wap.wbxml", "wbxml");
			_hsFileExtention.put("application/vnd.wap.wmlc", "wmlc");
			_hsFileExtention.put("application/vnd.wap.wmlscriptc", "wmlsc");
			_hsFileExtention.put("application/x-bcpio", "bcpio");
			_hsFileExtention.put("application/x-cdlink", "vcd");
			_hsFileExtention.put("application/x-chess-pgn", "pgn");
			_hsFileExtention.put("application/x-cpio", "cpio");
			_hsFileExtention.put("application/x-csh", "csh");
			_hsFileExtention.put("application/x-director", "dcr");
			_hsFileExtention.put("application/x-director", "dir");
			_hsFileExtention.put("application/x-director", "dxr");
			_hsFileExtention.put("application/x-dvi", "dvi");
			_hsFileExtention.put("application/x-futuresplash", "spl");
			_hsFileExtention.put("application/x-gtar", "gtar");
			_hsFileExtention.put("application/x-hdf", "hdf");
			_hsFileExtention.put("application/x-javascript", "js");
			_hsFileExtention.put("application/x-koan", "skp");
			_hsFileExtention.put("application/x-koan", "skd");
			_hsFileExtention.put("application/x-koan", "skt");
			_hsFileExtention.put("application/x-koan", "skm");
			_hsFileExtention.put("application/x-latex", "latex");
			_hsFileExtention.put("application/x-netcdf", "nc");
			_hsFileExtention.put("application/x-netcdf", "cdf");
			_hsFileExtention.put("application/x-sh", "sh");
			_hsFileExtention.put("application/x-shar", "shar");
			_hsFileExtention.put("application/x-shockwave-flash", "swf");
			_hsFileExtention.put("application/x-stuffit", "sit");
			_hsFileExtention.put("application/x-sv4cpio", "sv4cp");
			_hsFileExtention.put("application/x-sv4crc", "sv4cr");
			_hsFileExtention.put("application/x-tar", "tar");
			_hsFileExtention.put("application/x-tcl", "tcl");
			_hsFileExtention.put("application/x-tex", "tex");
			_hsFileExtention.put("application/x-texinfo", "texin");
			_hsFileExtention.put("application/x-texinfo", "texi");
			_hsFileExtention.put("application/x-troff", "t");
			_hsFileExtention.put("application/x-troff", "tr");
			_hsFileExtention.put("application/x-troff", "roff");
			_hsFileExtention.put("application/x-troff-man", "man");
			_hsFileExtention.put("application/x-troff-me", "me");
			_hsFileExtention.put("application/x-troff-ms", "ms");
			_hsFileExtention.put("application/x-ustar", "ustar");
			_hsFileExtention.put("application/x-wais-source", "src");
			_hsFileExtention.put("application/xhtml+xml", "xhtml");
			_hsFileExtention.put("application/xhtml+xml", "xht");
			_hsFileExtention.put("application/zip", "zip");
			_hsFileExtention.put("application/x-zip-compressed", "zip");
			_hsFileExtention.put("application/x-compress", "z");
			_hsFileExtention.putIfAbsent("application/octet-stream", "rar");
			_hsFileExtention.put("application/vnd.ms-powerpoint", "pps");
			_hsFileExtention.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "ppsx");
			_hsFileExtention.put("audio/basic", "au");
			_hsFileExtention.put("audio/basic", "snd");
			_hsFileExtention.put("audio/midi", "mid");
			_hsFileExtention.put("audio/midi", "midi");
			_hsFileExtention.put("audio/midi", "kar");
			_hsFileExtention.put("audio/mpeg", "mpga");
			_hsFileExtention.put("audio/mpeg", "mp2");
			_hsFileExtention.put("audio/mpeg", "mp3");
			_hsFileExtention.put("audio/x-aiff", "aif");
			_hsFileExtention.put("audio/x-aiff", "aiff");
			_hsFileExtention.put("audio/x-aiff", "aifc");
			_hsFileExtention.put("audio/x-mpegurl", "m3u");
			_hsFileExtention.put("audio/x-pn-realaudio", "ram");
			_hsFileExtention.put("audio/x-pn-realaudio", "rm");
			_hsFileExtention.put("audio/x-pn-realaudio-plugin", "rpm");
			_hsFileExtention.put("audio/x-realaudio", "ra");
			_hsFileExtention.put("audio/x-wav", "wav");
			_hsFileExtention.put("chemical/x-pdb", "pdb");
			_hsFileExtention.put("chemical/x-xyz", "xyz");
			_hsFileExtention.put("image/bmp", "bmp");
			_hsFileExtention.put("image/gif", "gif");
			_hsFileExtention.put("image/ief", "ief");
			_hsFileExtention.put("image/jpeg", "jpg");
			// The key ends with a space, so an exact lookup of image/png misses, and the scan
			// below returns png through the substring match instead.
			_hsFileExtention.put("image/png ", "png");
			_hsFileExtention.put("image/tiff", "tiff");
			_hsFileExtention.put("image/tiff", "tif");
			_hsFileExtention.put("image/vnd.djvu", "djvu");
			_hsFileExtention.put("image/vnd.djvu", "djv");
			_hsFileExtention.put("image/vnd.wap.wbmp", "wbmp");
			_hsFileExtention.put("image/x-cmu-raster", "ras");
			_hsFileExtention.put("image/x-portable-anymap", "pnm");
			_hsFileExtention.put("image/x-portable-bitmap", "pbm");
			_hsFileExtention.put("image/x-portable-graymap", "pgm");
			_hsFileExtention.put("image/x-portable-pixmap", "ppm");
			_hsFileExtention.put("image/x-rgb", "rgb");
			_hsFileExtention.put("image/x-xbitmap", "xbm");
			_hsFileExtention.put("image/x-xpixmap", "xpm");
			_hsFileExtention.put("image/x-xwindowdump", "xwd");
			_hsFileExtention.put("model/iges", "igs");
			_hsFileExtention.put("model/iges", "iges");
			_hsFileExtention.put("model/mesh", "msh");
			_hsFileExtention.put("model/mesh", "mesh");
			_hsFileExtention.put("model/mesh", "silo");
			_hsFileExtention.put("model/vrml", "wrl");
			_hsFileExtention.put("model/vrml", "vrml");
			_hsFileExtention.put("text/css", "css");
			_hsFileExtention.put("text/html", "html");
			_hsFileExtention.put("text/html", "htm");
			_hsFileExtention.put("text/plain", "asc");
			_hsFileExtention.put("text/plain", "txt");
			_hsFileExtention.put("text/richtext", "rtx");
			_hsFileExtention.put("text/rtf", "rtf");
			_hsFileExtention.put("text/sgml", "sgml");
			_hsFileExtention.put("text/sgml", "sgm");
			_hsFileExtention.put("text/tab-separated-values", "tsv");
			_hsFileExtention.put("text/vnd.wap.wml", "wml");
			_hsFileExtention.put("text/vnd.wap.wmlscript", "wmls");
			_hsFileExtention.put("text/x-setext", "etx");
			_hsFileExtention.put("text/xml", "xsl");
			_hsFileExtention.put("text/xml", "xml");
			_hsFileExtention.put("video/mpeg", "mpeg");
			_hsFileExtention.put("video/mpeg", "mpg");
			_hsFileExtention.put("video/mpeg", "mpe");
			_hsFileExtention.put("video/quicktime", "qt");
			_hsFileExtention.put("video/quicktime", "mov");
			_hsFileExtention.put("video/vnd.mpegurl", "mxu");
			_hsFileExtention.put("video/x-msvideo", "avi");
			_hsFileExtention.put("video/x-sgi-movie", "movie");
			_hsFileExtention.put("x-conference/x-cooltalk", "ice");
		}

		// Keys are stored in lower case, so lowering the input makes the exact lookup
		// case-insensitive; a null contentType throws NullPointerException here.
		Object ext = _hsFileExtention.get(contentType.toLowerCase());
		if (ext != null) {
			return ext.toString();
		}
		// Fallback that returns the extension of the first key containing the input as a
		// substring. Hashtable key order is unspecified, so a broad input like "audio" or an empty
		// string may return any matching key's extension. Input with parameters, such as
		// "text/plain; charset=utf-8", is contained in no key and falls through.
		Enumeration e = _hsFileExtention.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement().toString();
			if (key.toLowerCase().contains(contentType.toLowerCase())) {
				return _hsFileExtention.get(key).toString();
			}
		}

		// Anything still unmatched gets jpg rather than null.
		return "jpg";
	}
}
