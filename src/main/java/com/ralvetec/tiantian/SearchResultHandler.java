/*
 * SAX handler that builds one SentenceXML per sentence element and collects them in records in
 * document order. startElement() remembers the element name, characters() appends text to the
 * current sentence's chinese, english or pinyin, and endElement() adds the finished sentence and
 * clears the name. Text in those three elements needs an enclosing sentence, because characters()
 * writes into sentenceXML.
 */
package com.ralvetec.tiantian;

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
    /**
     * Local name of the latest start tag, used by characters() to route text to a field; an
     * element's text may come in several pieces, which are joined.
     */
    private String currentElement="";
 
    public void startDocument() throws SAXException {
        System.out.print("startDocument");
    }
    public void endDocument() throws SAXException {
    	 System.out.print("endDocument");
    }
    public void startElement(String namespaceURI, String localName, String qName,Attributes atts) throws SAXException {
    	 System.out.print(localName+"="+qName);
        // Matching uses localName, which SAX fills in for namespace-aware parsing.
        if(localName.equals("sentence"))
        {
        	sentenceXML = new SentenceXML();
        }
        currentElement = localName;
    }

    public void characters(char[] ch, int start, int length) {
    	System.out.print(ch);
    	if(currentElement.equals("chinese"))
    	{
    		// Objects.toString turns the initial null into "", so pieces "ni" and "hao" join to
    		// "nihao" rather than starting with "null".
    		sentenceXML.chinese = Objects.toString(sentenceXML.chinese, "") + new String(ch, start, length);
    	}
    	if(currentElement.equals("english"))
    	{
    		sentenceXML.english = Objects.toString(sentenceXML.english, "") + new String(ch, start, length);
    	}
    	if(currentElement.equals("pinyin"))
    	{
    		sentenceXML.pinyin = Objects.toString(sentenceXML.pinyin, "") + new String(ch, start, length);
    	}
        if (buffering)
            buff.append(ch, start, length);
    }
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	if(localName.equals("sentence"))
    	{
    		// Each sentence start creates a new object, so every record in the list is a separate
    		// instance.
    		records.add(sentenceXML);
    	}
    	// text after a closing tag belongs to no field
    	currentElement = "";
    }
}
