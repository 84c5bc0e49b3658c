/*
 * Converts between XML and model objects with a Simple XML Persister, with no state kept between
 * calls. readResponseFromSource parses a String or a File into an instance of the given class. It
 * returns null after logging when parsing fails. writeRequestFromSource turns an Operation into a
 * UTF-8 XML string, or writes any other object to the File passed as stream and returns "ok"; a
 * caught failure yields "nok".
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.model.Operation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlStreamController implements MdConstants {

    private static Logger LOG = LogManager.getLogger(XmlStreamController.class);

    public static Object readResponseFromSource(Class modelClass, Object stream) {

        Serializer serializer = new Persister();
        String xmlResponseString = null;
        File inFile = null;
        final String SEPARATOR = "\n|\r";
        Object obj = null;

        if (stream instanceof String) {
            xmlResponseString = (String) stream;

            try {

                boolean ok = false;

                // The pattern splits at every CR or LF on its own, so "a\r\nb" yields three
                // pieces: "a", "" and "b".
                String[] mdlineSplitInArray = xmlResponseString.split(SEPARATOR);
                StringBuffer sb = new StringBuffer();

                // multi-line content is joined with a separator marker instead of line breaks
                if(mdlineSplitInArray.length > 1){
                    // Every piece, the last one included, is followed by the marker, so "a\nb"
                    // becomes "a##+SEP+##b##+SEP+##".
                    for (String mdlineSplitIn : mdlineSplitInArray) {
                        sb.append(mdlineSplitIn);
                        sb.append("##+SEP+##");
                    }
                }
                else {
                    sb.append(xmlResponseString);
                }

                String xmlStringToProcess = sb.toString();

                try {
                    // Validation runs on the unmodified text while reading uses the marker-joined
                    // text; if validation returns false, obj stays null and no fallback read
                    // happens.
                    if (!ok && serializer.validate(modelClass, xmlResponseString)) {
                        obj = serializer.read(modelClass, xmlStringToProcess);
                    }
                } catch (Exception e) {
                    MdLog.logError("xmlResponseString error: " + xmlResponseString, e);

                    // Fallback: the unmodified text is read again from its UTF-8 bytes; if this
                    // also throws, the outer catch logs it and null is returned.
                    InputStream xmlInputByteStream =
                            new ByteArrayInputStream(xmlResponseString.getBytes(StandardCharsets.UTF_8));

                    obj = serializer.read(modelClass, xmlInputByteStream);
                }
            } catch (Exception e) {
                MdLog.logError("xmlResponseString error: " + xmlResponseString, e);
            }

        } else {
            // Any non-String stream is cast to File outside the try, so a stream of another type
            // throws ClassCastException to the caller.
            inFile = (File) stream;

            try {
                obj = serializer.read(modelClass, inFile);
            } catch (Exception e) {
                MdLog.logError("inFile error: " + xmlResponseString, e);
            }
        }
        return obj;
    }

    public static String writeRequestFromSource(Object objToWrite, Object stream) {

        Serializer serializer = new Persister();
        File inFile = null;
        String xmlRequestString = null;

        // An Operation is serialized to a string and the stream argument is ignored.
        if (objToWrite instanceof Operation) {
            Operation inOperation = (Operation) objToWrite;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                serializer.write(inOperation, baos);

                baos.flush();
                xmlRequestString = new String(baos.toByteArray(), StandardCharsets.UTF_8);
                baos.close();
                return xmlRequestString;
            } catch (Exception e) {
                MdLog.logError(e);
            }
        } else {
            inFile = (File) stream;

            try {
                serializer.write(objToWrite, inFile);
                return "OK".toLowerCase();
            } catch (Exception e) {
                MdLog.logError(e);
            }
        }
        return "NOK".toLowerCase();
    }
}
