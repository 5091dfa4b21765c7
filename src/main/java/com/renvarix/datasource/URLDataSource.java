/*
 * Reads data from a URL, opening a new URLConnection on each getInputStream call. For URLs whose
 * protocol starts with "http" and whose user info contains a colon, it also adds an HTTP Basic
 * Authorization header built from that user info. getURI and toString give the same URL as a URI
 * and as a short label.
 */
package com.renvarix.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.codec.binary.Base64;

public class URLDataSource extends AbstractDataSource {

	private URL url;

 
    public URLDataSource(){
    }

	public URLDataSource(String path) throws MalformedURLException {
    	this.setUrl(new URL(path));
	}
	public URLDataSource(URL url) throws MalformedURLException {
    	this.setUrl(url);
	}
	@Override
	public String getDescription() {
		return toString();
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	/**
	 * Returns null when no URL is set. Otherwise each call opens a new connection and stream,
	 * which the caller must close.
	 */
	public InputStream getInputStream() throws IOException {
		if (url == null) {
			return null;
		}
		URLConnection urlConnection = url.openConnection();
		// support basic auth here
        String protocol = url.getProtocol();
        if (protocol != null && protocol.startsWith("http")){
        	String authority = url.getAuthority();
        	if (authority != null){
        		int atIndex = authority.indexOf('@');
        		// The test atIndex > 0 and the colon test below skip empty or password-less user
        		// info, so "user:pass@host" sends a header while "user@host" and "@host" send
        		// none.
        		if (atIndex > 0){
        			String authInfo = authority.substring(0,atIndex);
        			if (authInfo.indexOf(':') > 0){
	        			// The whole user:password text, colon included, is Base64 encoded as the
	        			// Basic scheme expects.
	        			byte[] authEncBytes = Base64.encodeBase64(authInfo.getBytes());
	        			String authInfoEnc = new String(authEncBytes);
	        			urlConnection.setRequestProperty("Authorization", "Basic " + authInfoEnc);
        			}
        		}
        	}
        }
		return urlConnection.getInputStream();
	}

	@Override
	public String toString() {
		String className = getClass().getName();
		// Keeps only the simple class name, so the label reads "URLDataSource:" followed by the
		// URL, or "URLDataSource:null" when none is set.
		return className.substring(className.lastIndexOf(".") + 1) + ":" + url;
	}

	public URI getURI() {
		try {
			if (url == null) {
				return null;
			}
			// Spaces and backslashes are rewritten first so that path-like URLs still parse. A URI
			// that still fails to parse yields null rather than an exception.
			return new URI(Utils.urify(url.toExternalForm()));
		} catch (URISyntaxException e) {
			return null;
		}
	}
	
}
