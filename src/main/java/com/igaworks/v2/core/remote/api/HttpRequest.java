/*
 * Sends one JSON payload as an HTTP POST and returns the status code and body as an
 * HttpResponse.ResponseResult. The body is either the plain JSON text or an AES/CBC cipher text
 * written as lowercase hex, with the Content-Type header matching the choice. For URLs starting
 * with "https" it installs a TLS socket factory and a hostname verifier that are built lazily and
 * cached in fields of the instance. execute does not throw: each failure is logged and becomes a
 * result holding the last status code seen (-1 if none) and whatever body was read. In finally,
 * streams are closed and the connection is dropped.
 */
package com.igaworks.v2.core.remote.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.igaworks.v2.core.SdkCore;
import com.igaworks.v2.core.common.util.AdLogger;
import com.igaworks.v2.core.common.util.Codec;
import com.igaworks.v2.core.common.util.CommonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class HttpRequest{

	private JSONObject 	params;
	
	/**
	 * Only FLAG_FALSE is tested; such a request returns (-1, "") without any network access.
	 */
	private int 		requestType;
	
	private String 		url = "";
	
	/**
	 * Set and cleared inside execute, so overlapping execute calls on one instance would share it.
	 */
	private HttpURLConnection connection;
	
	private Context context;
	
	private String logTag = "AbxUrlConnection";
	
	private int timeoutMs;
	
	private boolean encrypted;
	
	private SSLSocketFactory socketFactory;
	private HostnameVerifier hostnameVerifier;
	
	public static final int FLAG_TRUE = 1;
	public static final int FLAG_FALSE = 0;
	
	/**
	 * Instantiates a new http request.
	 *
	 * @param context the context
	 * @param requestType the request type
	 * @param url the url
	 * @param paramJSON the param json
	 * @param timeoutMs the timeout ms
	 */
	public HttpRequest(Context context, int requestType, String url,
                       JSONObject paramJSON, int timeoutMs)
	{
		this.url = url;
		this.requestType = requestType;
		this.params = paramJSON;
		this.context = context;
		this.timeoutMs = timeoutMs;
		// Encryption is on whenever SdkCore.encryptionKey is non-empty; the other constructor
		// takes the choice from the caller instead.
		this.encrypted = (!CommonUtils.isEmpty(SdkCore.encryptionKey));
	}
	
	public HttpRequest(Context context, int requestType, String url,
            JSONObject paramJSON, int timeoutMs, boolean encrypted)
	{
		this.url = url;
		this.requestType = requestType;
		this.params = paramJSON;
		this.context = context;
		this.timeoutMs = timeoutMs;
		this.encrypted = encrypted;
	}
	
	/**
	 * Append suffix.
	 *
	 * @param rawString the raw string
	 * @return the string
	 */
	private String appendSuffix(String rawString) {
		// Appends a fixed suffix decoded by Codec from the char array; the result is the key
		// string passed to encryptAes.
		return rawString + Codec.decode(String.valueOf(
                new char[]{'c', '2', 'd', 'l', 'a', '3', 'J', 'z', 'b', 'X', 'R', 'i', 'Y', 'Q', '=', '='})
        );
	}
	
	/**
	 * Encrypt aes.
	 *
	 * @param plain the plain
	 * @param encryptionKey the encryption key
	 * @return the hex encoded cipher text, or null if it is empty
	 * @throws InvalidAlgorithmParameterException the invalid algorithm parameter exception
	 * @throws InvalidKeyException the invalid key exception
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 * @throws BadPaddingException the bad padding exception
	 * @throws IllegalBlockSizeException the illegal block size exception
	 * @throws NoSuchPaddingException the no such padding exception
	 */
	private String encryptAes(String plain, String encryptionKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String result = null;
		IvParameterSpec iv;
		// The IV is the first 16 characters of the key string, so a key shorter than 16 characters
		// throws StringIndexOutOfBoundsException.
		iv = new IvParameterSpec(encryptionKey.substring(0,16).getBytes());
		// AES accepts only 16-, 24- or 32-byte keys; any other length of the key bytes makes init
		// throw InvalidKeyException.
		SecretKeySpec skeySpec = new SecretKeySpec(encryptionKey.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		byte[] encrypted = cipher.doFinal(plain.getBytes());

		if(encrypted != null && encrypted.length != 0){
			StringBuffer sb = new StringBuffer(encrypted.length*2);
	        for (int i = 0; i < encrypted.length; i++) {
	            // Masking gives 0..255 and the leading zero pads short values, e.g. byte -6 gives
	            // 250, "0fa", kept "fa", while byte 5 gives "05", kept "05".
	            String data = "0" + Integer.toHexString(encrypted[i] & 0xFF);
	            sb.append(data.substring(data.length()-2));
	        }
	        result = sb.toString();
		}

		return result;
	}
	
	/**
	 * Configure keep alive.
	 */
	private void configureKeepAlive() {
		// Parses the legacy string form of the SDK level; the property it sets applies to every
		// HTTP connection in the process, not only this one.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			// Disable connection pooling before Froyo.
			System.setProperty("http.keepAlive", "false");
		}
	}
	
	/**
	 * Gets the params.
	 *
	 * @return the params
	 */
	public JSONObject getParams() {
		return params;
	}
	
	/**
	 * Sets the params.
	 *
	 * @param params the new params
	 */
	public void setParams(JSONObject params) {
		this.params = params;
	}


	/**
	 * Gets the hostname verifier.
	 *
	 * @return the hostname verifier
	 */
	private HostnameVerifier getHostnameVerifier(){
		
		// Built once per instance and reused on later https requests.
		if(this.hostnameVerifier != null){
			return this.hostnameVerifier;
		}
		
		this.hostnameVerifier = new HostnameVerifier() {
			
			@Override
			public boolean verify(String hostname, SSLSession session) {
				// Looks up the platform default verifier on every check and returns its answer
				// unchanged.
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			}
		};
		
		return this.hostnameVerifier;
	}
	/**
	 * Gets the socket factory.
	 *
	 * @return the socket factory
	 */
	private SSLSocketFactory getSocketFactory() {
		if(this.socketFactory != null){
			return this.socketFactory;
		}

		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");

			// Default trust managers: server certificates are checked against the system trust store.
			sslContext.init(null, null, new SecureRandom());

			this.socketFactory = sslContext.getSocketFactory();

		} catch (GeneralSecurityException e) {
			Log.e("Adbrix_QA", "JsonHttpsUrlConnection > SSL Error: " + e.getMessage());
		}

		// Null when context setup failed; setSSLSocketFactory then throws
		// IllegalArgumentException, which execute catches and turns into a failed result.
		return this.socketFactory;
	}

	/**
	 * Execute.
	 *
	 * @return the response result
	 */
	public HttpResponse.ResponseResult execute(){
		HttpResponse.ResponseResult result;
		BufferedWriter writer 	= null;
		InputStream in 			= null;
		OutputStream out 		= null;
		BufferedReader reader 	= null;
		// Stays -1 when the request fails before a status code is read.
		int responseCode 		= -1;
		String responseData 	= "";
		
		try {
			// Requests of type FLAG_FALSE are not sent.
			if(this.requestType == HttpRequest.FLAG_FALSE){
				// Returns before the URL is parsed; finally still runs but finds no connection.
				return new HttpResponse.ResponseResult(responseCode, responseData);
			}
			if(SdkCore.qaMode) {
				Log.d("Adbrix_QA", "QA서버로 전송합니다. url : " + this.url);
			}
			URL targetUrl = new URL(url);
			
			// print out the request string
			if(SdkCore.verboseLog){
				AdLogger.log("Adbrix_QA", params);
			}else{
				AdLogger.log(this.context, "Adbrix_QA", this.logTag + ": HTTP POST > Param: : " + params, Log.VERBOSE, true);
			}
			
			this.connection = (HttpURLConnection) targetUrl.openConnection();
			connection.setReadTimeout(timeoutMs);
			connection.setConnectTimeout(timeoutMs);

			// The prefix check is case-sensitive; the casts hold because https URLs open an
			// HttpsURLConnection.
			if(url.startsWith("https")) {
				((HttpsURLConnection) connection).setHostnameVerifier(getHostnameVerifier());
				((HttpsURLConnection) connection).setSSLSocketFactory(getSocketFactory());
			}
			
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);			
			connection.setRequestProperty("Accept-Charset", "UTF-8");
			String sysUserAgent = String.format(
					"ExampleSdk/%s (Android %s; U; %s Build/%s)",
					"1.0.2.7",
					SdkCore.getInstance().deviceInfo.getOsVersion(),
					SdkCore.getInstance().deviceInfo.getModel(),
					Build.ID
			);
			connection.setRequestProperty("User-Agent", sysUserAgent);
			if(this.encrypted){
				connection.setRequestProperty("Content-Type", "multipart/encrypted; charset=utf-8");
			}else{
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			}						
			// Redirects are not followed, so a 3xx status comes back as the result code.
			connection.setInstanceFollowRedirects(false);
			configureKeepAlive();

			out = connection.getOutputStream();
			writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			
			if(encrypted){
				// The hex cipher text is written as the whole body.
				writer.write(encryptAes(this.params.toString(),
						appendSuffix(SdkCore.encryptionKey)));
			}else{
				writer.write(this.params.toString());
			}
			writer.flush();
			// The body must be flushed and closed before getResponseCode, which waits for the
			// server's reply.
			writer.close();
			
			responseCode = connection.getResponseCode();
			
			// Only status 200 reads the body; any other code, other 2xx codes included, returns
			// with an empty body.
			if (responseCode == 200) {
				in = connection.getInputStream();
				
				reader = new BufferedReader(new InputStreamReader(in));
				
				String line = "";
				while ((line = reader.readLine()) != null) {
					// readLine strips line breaks, so a multi-line body comes back joined into one
					// line.
					responseData += line;
				}
			}else{
				AdLogger.log(this.context, "Adbrix_QA", this.logTag + ": HTTP POST >> responseCode: " + responseCode, Log.WARN, false);
			}			
			result = new HttpResponse.ResponseResult(responseCode, responseData);
		} catch(Exception e) {
			AdLogger.log(this.context, "Adbrix_QA", "Exception : " + e.getMessage(), Log.WARN, false);
			result = new HttpResponse.ResponseResult(responseCode, responseData);			
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {}
			if (connection != null) {
				try {
					if (out != null)
						out.close();
				} catch (Exception e) {}
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {}
				try {
					// Closing the error stream as well lets the connection release a response that
					// was never read.
					InputStream errorStream = connection.getErrorStream();
					if (errorStream != null) {
						errorStream.close();
					}
				} catch (Exception e) {
				}
				connection.disconnect();
				// Cleared so the next execute starts without a stale connection.
				connection = null;
			}
		}
		return result;
	}
}
