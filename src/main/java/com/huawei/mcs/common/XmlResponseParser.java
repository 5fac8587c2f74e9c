/*
 * Reads a result code and description from a response XML with a SAX handler, taking them either
 * from text inside retCode/return and retDesc/desc elements or from resultCode and desc attributes
 * on any element. Parse errors are logged, and whatever was read before the error is returned as a
 * two-element array [code, desc].
 */
package com.huawei.mcs.common;

import com.huawei.tep.utils.LogUtil2;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/*
 * xml元素解析类 <br/>:从response xml中解析出desc和resultCode
 */
public class XmlResponseParser extends DefaultHandler
{

	/**
	 * The fields are not cleared between calls, so reusing one instance can return values left
	 * over from an earlier response.
	 */
	private String resultCode;
	private String resultDesc;

	private String currentTag = null;

	/**
	 * 解析Result
	 */
	public String[] parseResult(String xml)
	{
		try
		{
			StringReader sr = new StringReader(xml);
			InputSource is = new InputSource(sr);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			try
			{
				// 禁止解析外部实体
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
				// 解析器不支持该特性时沿用默认设置
			}
			reader.setContentHandler(this);

			reader.parse(is);
		}
		catch (Exception e)
		{
			LogUtil2.error("HttpResponseHandler", "doParse: " + e.getMessage());
		}
		// Either entry may be null if nothing matching was found.
		return new String[]
				{resultCode, resultDesc};
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// Each call replaces the stored value with the characters it receives rather than
		// appending them.
		if (currentTag != null)
		{
			String data = new String(ch, start, length);
			if (currentTag.equals("retCode") || currentTag.equals("return"))
			{
				resultCode = data;
			}
			else if (currentTag.equals("retDesc") || currentTag.equals("desc"))
			{
				resultDesc = data;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException
	{
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		// Clearing the tag here stops whitespace between elements from overwriting a value already
		// captured.
		currentTag = null;
	}

	@Override
	public void startDocument() throws SAXException
	{
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		// A parser that is not namespace-aware reports an empty localName, so qName is used
		// instead.
		currentTag = (localName == null || localName.length() == 0) ? qName : localName;
		if (attributes != null)
		{
			// Attribute values are applied when an element starts, and text read later from a
			// matching element replaces them.
			String loResultCode = attributes.getValue("resultCode");
			if (loResultCode != null)
			{
				resultCode = loResultCode;
			}
			String description = attributes.getValue("desc");
			if (description != null)
			{
				resultDesc = description;
			}
		}
	}

}
