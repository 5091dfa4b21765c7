/*
 * Static helpers for the data source classes: draining streams and readers into strings or byte
 * arrays, and closing streams while ignoring IOException. They also turn path-like text into
 * URI-safe text, load Properties from a data source, and strip the directory part from a name.
 */
package com.renvarix.datasource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static String copyToString(InputStream input) throws IOException {
    	// Decodes with the platform default charset. The stream is read to its end but not closed.
    	InputStreamReader reader = new InputStreamReader(input);
    	return copyToString(reader);
    }
    public static String copyToString(Reader reader) throws IOException {
        StringWriter sw = new StringWriter();
        char[] buffer = new char[4048];
        int cnt = 0;
        // read returns -1 only at end of input, so the loop copies every chunk, each holding up to
        // 4048 chars.
        while(-1 != (cnt =reader.read(buffer))){
        	sw.write(buffer,0,cnt);
        }
        return sw.toString();
    }
    
    public static byte[] copyToByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4048];
        int cnt = 0;
        while(-1 != (cnt =input.read(buffer))){
        	output.write(buffer,0,cnt);
        }
        return output.toByteArray();
    }
    /**
     * Null-tolerant close for finally blocks; a failing close is ignored, so it cannot replace an
     * exception already being thrown.
     */
    public static void justClose(InputStream stream){
    	try {
			if ( stream != null )
				stream.close();
		} catch (IOException e) {
			// ignore
		}
    }
    public static void justClose(OutputStream stream){
    	try {
			if ( stream != null )
				stream.close();
		} catch (IOException e) {
			// ignore
		}
    }

    public static void justClose(Reader reader){
    	try {
			if ( reader != null )
				reader.close();
		} catch (IOException e) {
			// ignore
		}
    }
 
    public static void justClose(Writer writer){
    	try {
			if ( writer != null )
				writer.close();
		} catch (IOException e) {
			// ignore
		}
    }

    /**
     * Matches a single space or a single backslash; the doubled escaping yields the regex class [
     * \\].
     */
    private static Pattern p = Pattern.compile("[ \\\\]");
	
	// urify url's
	public static String urify(String input) {
		StringBuffer result = new StringBuffer();
		Matcher matcher = p.matcher(input);
		// Example: "C:\dir\my file" becomes "C:/dir/my%20file". The replacement texts contain no $
		// or backslash, so appendReplacement inserts them literally.
		while (matcher.find()) {
			char target = matcher.group().charAt(0);
			matcher.appendReplacement(result, target == ' ' ? "%20" : "/");
		}
		matcher.appendTail(result);
		return result.toString();
	}
	
	/**
	 * Returns null when the source yields no stream. Otherwise the stream is closed even if load
	 * fails.
	 */
	public static Properties loadProperties(IDataSource src) throws IOException{
		InputStream is = src.getInputStream();
		if ( is == null )
			return null;
		Properties props = new Properties();
		try{
			props.load(is);
		}finally{
			is.close();
		}
		return props;
	}
	
	public static String removePath(String input){
		int len = input.length();
		int i = len -1;
		// Scans backwards for the last backslash, colon or slash; if none is found, i ends at -1
		// and the whole input is returned. Example: "file:./rules/Decision.xlsx" stops at the last
		// slash and yields "Decision.xlsx".
		for(i = len-1; i >= 0; i--){
			char c = input.charAt(i);
			if ( c == '\\' || c == ':' || c == '/')
				break;
		}
		return input.substring(i+1);
	}
	
	public static void main(String[] args) {
		String fileName = "file:./rules/Decision.xlsx";
		String name = Utils.removePath(fileName);
		System.out.println(name);
	}
}
