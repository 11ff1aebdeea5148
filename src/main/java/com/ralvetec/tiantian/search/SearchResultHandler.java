/*
 * A SAX handler that builds one SentenceXML per sentence element and fills its chinese, english
 * and pinyin fields from the text of the matching child elements. Each finished object is appended
 * to records when its sentence element closes. It compares localName, so the parser must be
 * namespace-aware.
 */
package com.ralvetec.tiantian.search;

import java.util.ArrayList;
import java.util.Objects;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchResultHandler extends DefaultHandler {
	StringBuffer buff = null;
	boolean buffering = false;

	public ArrayList records = new ArrayList();

	private SentenceXML sentenceXML = null;
	private String currentElement = "";

	@Override
	public void startDocument() throws SAXException {
		System.out.print("startDocument");
	}

	@Override
	public void endDocument() throws SAXException {
		System.out.print("endDocument");
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {

		System.out.print((localName + "=" + qName));
		// Each sentence gets a fresh object whose fields start as null.
		if (localName.equals("sentence")) {
			sentenceXML = new SentenceXML();
		}
		// Text is routed by the element opened last and still open; an element's text may come in
		// several pieces, which are joined.
		currentElement = localName;
	}

	@Override
	public void characters(char ch[], int start, int length) {
		System.out.print(ch);
		if (currentElement.equals("chinese")) {
			// Objects.toString turns a null field into "", so the first chunk does not pick up a
			// "null" prefix; for example, chunks "你" then "好" give "你好".
			sentenceXML.chinese = Objects.toString(sentenceXML.chinese, "") + new String(ch, start, length);
		} else if (currentElement.equals("english")) {
			sentenceXML.english = Objects.toString(sentenceXML.english, "") + new String(ch, start, length);
		} else if (currentElement.equals("pinyin")) {
			sentenceXML.pinyin = Objects.toString(sentenceXML.pinyin, "") + new String(ch, start, length);
		}
		if (buffering) {
			buff.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if (localName.equals("sentence")) {
			// Added at the closing tag even if some child elements were absent, in which case
			// those fields stay null.
			records.add(sentenceXML);
		}
		// text after a closing tag belongs to no field
		currentElement = "";
	}

}
