package com.dorlario;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fetches and reads the feeds that the list pages show.
 */
public class XMLfunctions {

	/**
	 * Returns the document at url with one char per byte (ISO-8859-1), so that the callers can turn
	 * a value back into its bytes and decode those as UTF-8. Returns "" when the fetch fails.
	 */
	public static String getXML(String url) {
		StringBuilder text = new StringBuilder();
		try {
			InputStream in = new URL(url).openStream();
			Reader reader = new InputStreamReader(in, "ISO8859_1");
			char[] buffer = new char[4096];
			for (int n; (n = reader.read(buffer)) != -1;) {
				text.append(buffer, 0, n);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return text.toString();
	}

	/**
	 * Parses the text as characters, so its chars are kept as they are. Text that does not parse
	 * gives an empty Document.
	 */
	public static Document XMLfromString(String xml) {
		DocumentBuilder db;
		try {
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		try {
			return db.parse(new InputSource(new StringReader(xml)));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return db.newDocument();
	}

	/** The number of result elements in the document. */
	public static int numResults(Document doc) {
		return doc.getElementsByTagName("result").getLength();
	}

	/** The text of the first element below item named tag, or "" when there is none. */
	public static String getValue(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return "";
		}
		return nodes.item(0).getTextContent();
	}
}
