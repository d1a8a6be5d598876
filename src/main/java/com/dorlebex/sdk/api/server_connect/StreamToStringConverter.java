/*
 * Reads a stream line by line in the named charset and returns the text, with lines either kept
 * apart by '\n' or run together; the reader, and with it the stream, is closed whether reading
 * ends or fails.
 */
package com.dorlebex.sdk.api.server_connect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a whole stream into a String.
 */
public class StreamToStringConverter {

    /**
     * @param charsetName the stream's charset, UTF-8 when null
     * @param keepLineBreaks whether lines are joined with line breaks or run together
     */
    public static String readStream(InputStream inputStream, String charsetName, boolean keepLineBreaks) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charsetName == null ? "UTF-8" : charsetName));
        try {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops each terminator (\n, \r or \r\n), so breaks are rebuilt as '\n'
                // only between lines: "a\r\nb\n" gives "a\nb", or "ab" without breaks, and an
                // empty stream gives "".
                if (keepLineBreaks && builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
            return builder.toString();
        } finally {
            reader.close();
        }
    }
}
