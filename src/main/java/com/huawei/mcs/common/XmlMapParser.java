/*
 * Turns an XML string into a map of nested maps, starting from every "root" element. Elements
 * whose first child is text or CDATA become string entries keyed by the element name. Elements
 * with element children become nested maps, and the root itself is flattened into the top-level
 * map. External entity resolution is switched off when the parser supports it.
 */
package com.huawei.mcs.common;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlMapParser
{
	private static XmlMapParser instance = new XmlMapParser();

	private XmlMapParser()
	{
		super();
	}

	public static XmlMapParser getInstance()
	{
		return instance;
	}

	/**
	 * Duplicate element names at the same level overwrite each other, so only the last one
	 * remains.
	 */
	private void fillMap(NodeList nodelist, Map<String, Object> map)
	{
		for (int i = 0; i < nodelist.getLength(); i++)
		{
			Node node = nodelist.item(i);

			Map<String, Object> tmpMap = null;

			// A text node stores its text under its parent's name, so whitespace between element
			// children can write a whitespace entry under the parent's own name.
			if (node.getNodeType() == Node.TEXT_NODE)
			{
				String name = node.getParentNode().getNodeName();
				String value = node.getTextContent();
				map.put(name, value);
				continue;
			}

			if (node.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				String name = node.getParentNode().getNodeName();
				String value = node.getNodeValue();
				map.put(name, value);
				continue;
			}

			NodeList list = node.getChildNodes();

			// The root, an element without children, and an element whose first child is text or
			// CDATA are all written into the current map rather than a new one. For <a>1</a> this
			// gives a→"1", while an empty <a/> adds no entry.
			if ("root".equals(node.getNodeName()) || list.getLength() <= 0
					|| list.item(0).getNodeType() == Node.TEXT_NODE
					|| list.item(0).getNodeType() == Node.CDATA_SECTION_NODE)
			{
				fillMap(list, map);
				continue;
			}

			// 子节点为元素时作为嵌套Map保存
			tmpMap = new HashMap<String, Object>();
			map.put(node.getNodeName(), tmpMap);
			fillMap(list, tmpMap);
		}
	}

	public Map<String, Object> parseXml(String xmlString) throws Exception
	{

		Map<String, Object> map = new HashMap<String, Object>();
		// The XML is encoded as bytes in the platform default charset before parsing.
		ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes());

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// 解析器不支持该特性时沿用默认设置
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(bais);

		// Every element named "root" anywhere in the document is collected, and all of them merge
		// into the same result map.
		NodeList nodelist = doc.getElementsByTagName("root");

		fillMap(nodelist, map);
		return map;
	}
}
