package com.dralatia.helpers;

/**
 * Helper class that contains HTML related constants
 *
 */
public class HTMLHelper {
	
	// HTML template used for wrapping hotels HTML content sent 
	// from API servers. To use this template:
	// 1. Replace %CONTENT% with the body content
	
	private static String hotelTemplate = 
		"<html>\n" +
	    "    <head>\n" +
	    "        <style type=\"text/css\">\n" +
	    "            body\n" +
	    "            {\n" +
	    "                font-family: Helvetica;\n" +
	    "                background-color: #F0F0F0;\n" +
	    "            }\n" +
	    "        \n" +
	    "            a\n" +
	    "            {\n" +
	    "                color: #66cc00;\n" +
	    "            }\n" +
	    "        </style>\n" +
	    "    </head>\n" +
	    "\n" +
	    "    <body>\n" +
	    "        %CONTENT%\n" +
	    "    </body>\n" +
	    "</html>";
	
	/***
	 * Wraps a long string with hotel HTML description with our own
	 * hotel template
	 * @param html
	 * @return
	 */
	public static String wrapHotelHTML(String html) {
		String returned = hotelTemplate;
		// Every %CONTENT% marker is replaced by html as-is, with nothing escaped. html must not be
		// null, since String.replace rejects null.
		returned = returned.replace("%CONTENT%", html);
		
		return returned;
	}
}
