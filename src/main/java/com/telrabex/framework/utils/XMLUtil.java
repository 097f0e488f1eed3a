/*
 * Parses XML from a file path or a stream into a DOM Document and runs XPath queries on nodes.
 * Both parse methods log and return null on any failure, so callers must check for null before
 * querying. Each query builds a new XPath object. selectSingleNode returns the first match in
 * document order, or null when nothing matches.
 */
package com.telrabex.framework.utils;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML读取与XPath查询。文档按不区分命名空间的方式解析，所以不带前缀的XPath也能匹配带命名空间的web.xml。
 */
public class XMLUtil {
	private static Logger logger = LogManager.getLogger(XMLUtil.class.getName());

	/**
	 * 读取xml文件，失败时返回null。
	 */
	public static Document xmlFile2Documnet(String filePath) {
		try {
			return newBuilder().parse(new File(filePath));
		} catch (Exception e) {
			logger.error("读取xml文件失败：" + filePath, e);
			return null;
		}
	}

	/**
	 * 读取xml流，失败时返回null。
	 */
	public static Document xmlFile2Documnet(InputStream in) {
		try {
			return newBuilder().parse(in);
		} catch (Exception e) {
			logger.error("读取xml失败", e);
			return null;
		}
	}

	public static NodeList selectNodes(Node node, String xpath) throws XPathExpressionException {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
	}

	public static Node selectSingleNode(Node node, String xpath) throws XPathExpressionException {
		return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODE);
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With namespace awareness off, an element in a default namespace keeps its plain name, so
		// an unprefixed path such as //servlet still matches it.
		factory.setNamespaceAware(false);
		return factory.newDocumentBuilder();
	}
}
