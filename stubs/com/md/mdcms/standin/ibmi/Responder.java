// Stand-in for the server program behind the IBM i data queues: answers one XML request that a
// client wrote to its request queue with the XML reply put on its response queue.
package com.md.mdcms.standin.ibmi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface Responder {

	String respond(String requestXml);

	/** Answers every request with the request's GLOBAL container and nothing else. */
	Responder ECHO = requestXml -> {
		Matcher global = Pattern.compile("<container type=\"GLOBAL\".*?</container>", Pattern.DOTALL).matcher(requestXml);
		String container = global.find() ? global.group() : "<container type=\"GLOBAL\"><field id=\"FUNCTION\" value=\"\"/></container>";
		return "<operation>" + container.replaceAll(">\\s+<", "><") + "</operation>";
	};
}
