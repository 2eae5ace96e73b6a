package com.aws.android.lib.security;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Hashing class 
 */
public final class HmacUrl {
	
	/**
	 * Not read anywhere in this class.
	 */
	public static final boolean useQaKey = false;
	
	public static final String authId_android_qa = "YOUR_AUTH_ID";
	public static final String authId_android_prod = "YOUR_AUTH_ID";
	public static final String authId_android_prod_elite = "YOUR_ELITE_AUTH_ID";
	
	public static final String hashKey_android_qa = "YOUR_QA_HASH_KEY";
	public static final String hashKey_android_prod = "YOUR_PROD_HASH_KEY";
	public static final String hashKey_android_prod_elite = "YOUR_ELITE_HASH_KEY";

	/**
	 * Joins every field of the hash data. Client and server must build the same string, so this
	 * character and the field order are fixed.
	 */
	static final char Delimiter = '\n';
	
	private HmacUrl() {}
	
	/**
	 * Returns the Base64 HMAC-SHA256 of the UTF-8 bytes of input, keyed with the UTF-8 bytes of
	 * key. The result depends on the exact bytes, so any change to key or input encoding changes
	 * every hash.
	 */
	static String HashDataWithKey(String key, String input) throws NoSuchAlgorithmException, 
			InvalidKeyException, UnsupportedEncodingException {
		
		// HMAC provides a keyed-hash MAC ("Message Authentication Code") 
		Mac mac = Mac.getInstance("HmacSHA256");

		// get the inputData in bytes
		byte[] inputDataBytes = input.getBytes("UTF-8");

		// initialize our Mac with key info
		SecretKeySpec authHashKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
		mac.init(authHashKeySpec);

		byte[] hash = mac.doFinal(inputDataBytes);

		// Base64.DEFAULT ends the output with a newline, and trim removes it. A SHA-256 MAC is 32
		// bytes, which is 44 Base64 characters. That is under the 76-character wrap, so no line
		// breaks appear inside.
		String hashString = Base64.encodeToString(hash, Base64.DEFAULT).trim();
		return hashString;
	}
	
	static final String HmacId = "authid";
	static final String HmacTs = "timestamp";
	static final String HmacHash = "hash";
	
	/**
	 *  Builds the data to hash:
	 * 
	 *  REST method in upper case + Delimiter + 
	 *  URI + Delimiter +
	 *  POST/PUT payload + Delimiter + 
	 *  timestamp (seconds since epoch, empty if absent), followed by
	 *  Delimiter + name + Delimiter + value for each remaining query parameter, sorted by name.
	 *  The timestamp, authid and hash parameters are not included in the name/value list.
	 * 
	 * @param httpMethod
	 * @param uri
	 * @param postPayload
	 * @param qparamPairs
	 * @return the data to hash
	 */
	@SuppressLint("DefaultLocale")
	private static String AssembleHashData(
		String httpMethod, 
		String uri, 
		String postPayload, 
		Map<String, String> qparamPairs) {
		
		// The method is uppercased so "get" and "GET" sign the same string.
		httpMethod = httpMethod.toUpperCase();
		StringBuilder dataBuilder = new StringBuilder();
		
		dataBuilder.append(httpMethod);					// REST Method
		dataBuilder.append(Delimiter);
		// Only the path is signed here, not the host or the query.
		dataBuilder.append(uri);						// URI
		dataBuilder.append(Delimiter);					
		// A null payload would be appended as the text "null", so callers pass an empty string
		// when there is no body.
		dataBuilder.append(postPayload);				// POST payload
		dataBuilder.append(Delimiter);
		
		// The timestamp goes in a fixed slot after the payload, not in sorted order. Null becomes
		// empty so the text "null" is never hashed.
		String timestamp = qparamPairs.get(HmacTs);
		if (timestamp == null) {
			timestamp = "";
		}
		
		dataBuilder.append(timestamp);	// Timestamp
		
		// Sort by name so the hashed order is deterministic
		List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(qparamPairs.entrySet());
		// String.compareTo orders by UTF-16 code units, so the sort is case-sensitive and "B"
		// sorts before "a".
		Collections.sort( list, new Comparator<Map.Entry<String, String>>()
	    {
	        @Override
	        public int compare(Map.Entry<String,String> lhs, Map.Entry<String,String> rhs) {
	            return lhs.getKey().compareTo( rhs.getKey());
	        }    
	    });
		
		// Example: GET, "/v1/x", empty payload, timestamp 100 and a=1 give
		// "GET\n/v1/x\n\n100\na\n1".
		for (Map.Entry<String, String> kvp : list) {
			
			// Timestamp, authid, and hash are not included here
			if (kvp.getKey().equals(HmacTs) || kvp.getKey().equals(HmacId) || kvp.getKey().equals(HmacHash)) {
				continue;
			}
			
			dataBuilder.append(Delimiter); // Append another newline
			dataBuilder.append(kvp.getKey());
			dataBuilder.append(Delimiter); // Append another newline
			dataBuilder.append(kvp.getValue());
		}
		
		String HashData = dataBuilder.toString();
		Log.d("HmacUrl_AssembleHashData", HashData);
		return HashData;
	}
	
	/**
	 *  Use to add Hmac Authentication parameters to a url
	 *  
	 *  The steps for generating HMAC are:
	 *  
	 *  1. Generate the Hash data (See AssembleHashData for a more detailed explanation)
	 *  	a. REST Method in uppercase (GET), DELIMITER, uri, DELIMITER, post data, DELIMITER, timestamp
	 *  		i. timestamp is in epoch format, as seconds since the 1970 epoch.
	 *  	b. Followed by a new line separated list of param names and values.
	 *  		i. paramName, DELIMITER, paramValue. No equals sign between name and value
	 *  	c. The timestamp, authid, and hash params are ommitted from the generated hash data
	 *  
	 *  2. Generate the hash from the hash data
	 *  	a. HMAC SHA-256
	 *  	b. Represented as a trimmed BASE-64 string
	 *  
	 *  3. Add the authid, timestamp, and hash params to the queryParameters
	 *  	a. The authid will be added as-is
	 *  	b. An existing timestamp is kept, otherwise the current time in seconds since epoch is used
	 *  	c. The generated hash will be added to the params collection
	 *  
	 * @param hmacId identifier of the client
	 * @param hmacKey shared secret or API key
	 * @param verb HTTP VERB for API call GET, PUT, POST, DELETE
	 * @param urlPathComponent url path component without query parameters
	 * @param postData post data if applicable otherwise empty
	 * @param queryParameters collection of query parameters; authid, timestamp, and hash are added to it
	 * @throws InvalidKeyException Thrown from HashDataWithKey
	 * @throws NoSuchAlgorithmException Thrown from HashDataWithKey
	 * @throws UnsupportedEncodingException Thrown from HashDataWithKey
	 */
public static void AddAuthenticationParameters(
		String hmacId, 
		String hmacKey, 
		String verb, 
		String urlPathComponent, 
		String postData,
		Map<String, String> queryParameters) throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
		
		// Mutates the caller's map and overwrites any authid already in it.
		queryParameters.put(HmacId, hmacId);
		
		// The timestamp must be in the map before hashing, because AssembleHashData reads it from
		// there. A caller-supplied value is kept.
		String timestamp = queryParameters.get(HmacTs);
		
		if (timestamp == null) {
			// Whole seconds, truncated. For example, 5999 ms gives "5".
			timestamp = Long.toString(new Date().getTime() / 1000L); 
		}
		
		queryParameters.put(HmacTs, timestamp);
		
		String hashData = AssembleHashData(verb, urlPathComponent, postData, queryParameters);
		String hmacHash = HashDataWithKey(hmacKey, hashData);
		
		// Added last. Any stale hash already in the map is skipped when the data is assembled, so
		// it never affects the new value.
		queryParameters.put(HmacHash, hmacHash);
	}

/**
 * Returns a new URL whose query holds the original parameters plus authid, timestamp and hash. The
 * URL passed in is left unchanged.
 */
public static URL AddAuthenticationParameters(
		String hmacId, 
		String hmacKey, 
		String verb,
		String postData,
		URL url) throws URISyntaxException, InvalidKeyException, NoSuchAlgorithmException, MalformedURLException, UnsupportedEncodingException {
	
	// Throws URISyntaxException when the URL does not form a valid URI.
	URI uri = url.toURI();
	Map<String,String> queryParameters = new HashMap<String,String>();
	
	// Copy url parms
	for(NameValuePair nvp : URLEncodedUtils.parse(uri, "UTF-8")){
        // Values are decoded here. A repeated name keeps only its last value, because the map
        // holds one value per name.
        queryParameters.put(nvp.getName(), nvp.getValue());
    }
	
	AddAuthenticationParameters(
			hmacId, 
			hmacKey, 
			verb, 
			url.getPath(), 
			postData, 
			queryParameters);
	
	// HashMap order is unspecified, so the query order is arbitrary. The server checks against the
	// sorted form, so this order does not matter.
	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
	
	Iterator<Map.Entry<String, String>> i = queryParameters.entrySet().iterator();
	while(i.hasNext()){
		Map.Entry<String, String> kvp = i.next();
		parameters.add(new BasicNameValuePair(kvp.getKey(), kvp.getValue()));
	}
	
	// Re-encodes the names and values as form-urlencoded text, where a space becomes '+'.
	String paramString = URLEncodedUtils.format(parameters, "UTF-8");
	
	// Rebuilt from scheme, authority and path only, so the original query is dropped here and
	// replaced by paramString.
	url = new URI(
            uri.getScheme(),
            uri.getAuthority(),
            uri.getPath(),
            null,
            "")
            .toURL();
	
	String urlString = url.toString();
	
	// Drop a trailing '#' left by the empty fragment
	if(urlString.charAt(urlString.length() - 1) == '#'){
		urlString = urlString.substring(0, urlString.length() - 1);
	}
	
	return new URL(urlString + "?" + paramString);
}
	
}
