package com.zalvimex.util;

import java.util.Vector;

public class SimpleTags 
{
	/**
	 * Search position is static state shared by every caller, so calls that continue with reset
	 * false are not safe across threads or interleaved sources.
	 */
	private static int _fromIndex = 0;
	
	public static String getStringForTag(String tag, String source)
	{
		return getStringForTag(tag, source, true);
	}
	
	public static String getStringForTag(String tag, String source, boolean reset)
	{
		String result = null;
		
		String tagBeginString = new StringBuffer().append("<").append(tag).append(">").toString();
		String tagEndString = new StringBuffer().append("</").append(tag).append(">").toString();
		
		if(reset)
			_fromIndex = 0;
		
		int tagBeginIndex = source.indexOf(tagBeginString, _fromIndex);
		// The closing tag is searched after the opening one, so a stray closing tag before it is
		// skipped; a nested tag of the same name ends at the first closing tag.
		int tagEndIndex = source.indexOf(tagEndString, tagBeginIndex + tagBeginString.length());
		
		if(tagBeginIndex != -1 && tagEndIndex != -1)
		{
			result = source.substring(tagBeginIndex + tagBeginString.length(), tagEndIndex);
		
			_fromIndex = tagEndIndex + tagEndString.length();
		}
		
		return result;
	}
	
	/**
	 * Collects each tag body in order until no further opening and closing pair is found; the
	 * result is empty if none exist.
	 */
	public static Vector allStringsForTag(String tag, String source)
	{
		Vector result = new Vector(0, 2);
		
		String item = getStringForTag(tag, source, true);
		
		while(item != null)
		{
			result.addElement(item);
			
			item = getStringForTag(tag, source, false);
		}
		
		return result;
	}
}
