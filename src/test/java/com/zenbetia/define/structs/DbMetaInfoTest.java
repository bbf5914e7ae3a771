/*
 * Builds a layer's metadata holding one net feature with one field, marshals it with JAXB to XML
 * text and unmarshals that text again. It then checks that the layer name, the SRID, the feature
 * name, the feature SRID and the field name all come back.
 */
package com.zenbetia.define.structs;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class DbMetaInfoTest {

	/** A layer's metadata with its net features and their fields goes to XML and back. */
	@Test
	public void xmlRoundTrip() throws Exception {
		DbMetaInfo info = new DbMetaInfo();
		info.setLayername("water");
		info.setSrid(4547);
		DbMetaNetFeature net = new DbMetaNetFeature();
		net.setDname("valve");
		net.setSrid(4547);
		DbMetaField field = new DbMetaField();
		field.setName("gj");
		net.getListField().add(field);
		info.getNet().add(net);

		JAXBContext context = JAXBContext.newInstance(DbMetaInfo.class);
		StringWriter xml = new StringWriter();
		// Wrapping the object in a JAXBElement named meta gives the marshaller a root element, and
		// the unmarshal overload that takes the declared type returns a JAXBElement whose value is
		// the copy.
		context.createMarshaller().marshal(new JAXBElement<DbMetaInfo>(new QName("meta"), DbMetaInfo.class, info), xml);
		DbMetaInfo back = context.createUnmarshaller()
				.unmarshal(new StreamSource(new StringReader(xml.toString())), DbMetaInfo.class).getValue();
		assertEquals("water", back.getLayername());
		assertEquals(4547, back.getSrid());
		assertEquals("valve", back.getNet().get(0).getDname());
		assertEquals(4547, back.getNet().get(0).getSrid());
		assertEquals("gj", back.getNet().get(0).getListField().get(0).getName());
	}
}
