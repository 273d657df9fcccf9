/*
 * Pull-parses an XML country list from a stream, in which each Country element holds Code,
 * DialingCode and Country_name children. findDialingCode returns the DialingCode after a matching
 * Code. hasDialingCode reports whether any DialingCode equals the given value. readCountries
 * collects each country that has a dialing code, along with the dialing code of the country whose
 * Code matches. Each method reads the stream as UTF-8 only as far as its search goes, and none of
 * them closes it.
 */
package org.ralvoto.messages.util;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.ralvoto.messages.contact.SortableEntry;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DialingCodeParser {
	
	
	public static String findDialingCode(InputStream inputStream, String code) throws IOException, XmlPullParserException {
		String result = null;
		boolean hit = false;

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType) {
			case XmlPullParser.START_TAG:
				String eleName = parser.getName();
				// nextText moves the parser to the Code end tag, so the DialingCode test below can
				// only match on a later start tag.
				if("Code".equals(eleName) && code.equals(parser.nextText())) {
					// hit is never reset, so the first DialingCode after the matching Code is
					// returned: code FR followed by <DialingCode>33</DialingCode> gives 33.
					hit = true;
				}
				if(hit && "DialingCode".equals(parser.getName())) {
					return parser.nextText();
				}
				break;
			}
			eventType = parser.next();
		}
		// Stays null when no matching Code is followed by a DialingCode before the document ends.
		return result;
	}
	
    public static Boolean hasDialingCode(InputStream inputStream, String code) throws IOException,XmlPullParserException
    {
        boolean hit = false;          

        // The class lock serializes hasDialingCode and readCountries with each other;
        // findDialingCode does not take it.
        synchronized(DialingCodeParser.class) 
        { 
           XmlPullParser parser = Xml.newPullParser();
           parser.setInput(inputStream, "UTF-8" );

           int eventType = parser.getEventType();
           while(eventType != XmlPullParser.END_DOCUMENT) 
           {
              switch(eventType) 
              {
                 case XmlPullParser.START_TAG :
                 String eleName = parser.getName();
                 if("DialingCode".equals(eleName)) 
                 {
                    String val = parser.nextText();
                    if(code.equals(val)) {
                       hit = true;
                       // Stops at the first equal DialingCode without reading the rest of the
                       // stream.
                       return hit;
                    }
                 }
                 break;                 
              }
              eventType = parser.next();
           } // end while
        }
        
        return hit;
    }

	/**
	 * Returns a two-slot array: slot 0 holds the matching country's dialing code or null, and slot
	 * 1 holds an ArrayList of SortableEntry.
	 */
	public static Object[] readCountries(InputStream inputStream, String code) throws IOException, XmlPullParserException {
        Object[] result = new Object[2];

        synchronized(DialingCodeParser.class) 
		{
		    ArrayList<SortableEntry> countries = new ArrayList<SortableEntry>();
            
		    String countryCode = null;
			boolean hit = false;
			SortableEntry country = null;
	
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
	
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_TAG:
					if("Country".equals(parser.getName())) {
						// A fresh entry per Country start tag. The child tags below fill it in:
						// Code becomes the address, DialingCode the label and Country_name the
						// sort key.
						country = new SortableEntry();
					}
					if("Code".equals(parser.getName())) {
						String getCode = parser.nextText();
						country.setAddress(getCode);
						// Recomputed at every Code, so hit reflects only the current country.
						hit = code.equals(getCode)? true:false;
					}
					if("DialingCode".equals(parser.getName())) {
						String dialingCode = parser.nextText();
						country.setLabel(dialingCode);
						if(hit) {
				            // Only the matching country gets its dialing code as group.
				            country.setGroup(dialingCode);
				            countryCode = dialingCode;
						}
					}
					if("Country_name".equals(parser.getName())) {
						String countryName = parser.nextText();
						country.setSortKey(countryName);
					}
					break;
				case XmlPullParser.END_TAG:
					// A country is kept only if it ended up with a non-empty DialingCode label.
					if(country != null && "Country".equals(parser.getName()) && !TextUtils.isEmpty(country.getLabel())) {
						countries.add(country);
					}
					break;
				}
				eventType = parser.next();
			}
			// When several Codes match, the dialing code of the last one read wins.
			result[0] = countryCode;
			result[1] = countries;
		}
		return result;
	}
	
}
