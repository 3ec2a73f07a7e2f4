/*
 * Downloads pool account and price ticker data as JSON, maps it onto Account and Ticker objects,
 * and stores them through DataStore. fetchAccount checks connectivity and then dispatches on
 * account.parser, either to the field-map driven general parser or to the three-request MPOS
 * parser. Both parsers go through fetchJson, which picks the HTTP or HTTPS download by protocol
 * and turns each failure into an object holding only the message key. The getValue helpers read
 * dotted key paths and fall back to empty, false or zero. Errors travel in lastMessage, and
 * resetAccount clears every value whenever a message is set.
 */
package net.calrazo.android.ltcminingpoolmonitor.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Account downloader class 
 */
class AccountDownloader {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static AccountDownloader instance = null ;
	private Context context ;
	private DataStore storage ;
	/**
	 * Key under which fetchJson stores an error; callers read it back and treat any non-empty
	 * value as failure.
	 */
	private String lastMessageKey = "LAST_MESSAGE" ;
	/**
	 * Localized error texts, loaded once in the constructor; they end up in account.lastMessage or
	 * ticker.status.
	 */
	private String errorNoData = "" ;
	private String errorNoFields = "" ;
	private String errorNoNetwork = "" ;
	private String errorNoParser = "" ;
	/**
	 * Timeouts read from integer resources and applied to both HTTP and HTTPS connections;
	 * HttpURLConnection takes them in milliseconds.
	 */
	private int connectTimeout ;
	private int readTimeout ;
	
	/**
	 * Constructor
	 */
	private AccountDownloader(Context context){
		this.context = context ;
		storage = DataStore.getInstance(context) ;
		
		// resources
		errorNoData = context.getResources().getString(R.string.error_nodata) ;
		errorNoFields = context.getResources().getString(R.string.error_nofields) ;
		errorNoNetwork = context.getResources().getString(R.string.error_nonetwork) ;
		errorNoParser = context.getResources().getString(R.string.error_noparser) ;
		
		connectTimeout = context.getResources().getInteger(R.integer.download_timeout_connect) ;
		readTimeout = context.getResources().getInteger(R.integer.download_timeout_read) ;
	}
	
	/**
	 * Get instance object
	 */
	public static AccountDownloader getInstance(Context context) {
		// Later calls ignore their context argument and return the first instance, which holds
		// only the application context.
		if (instance == null) {
			instance = new AccountDownloader(context.getApplicationContext()) ;
		}
		return instance ;
	}
	
	/**
	 * Download
	 */
	private JSONObject fetchJson(String url) {
		// Always returns an object. It is the parsed body, or an object holding only
		// lastMessageKey with the error text; a body that cannot be parsed gives errorNoData.
		JSONObject response = new JSONObject() ;
		try {
			String[] result ;
			URL address = new URL(url) ;
			
			// Any protocol other than https goes through downloadHttp.
			if (address.getProtocol().equals("https")) {
				result = downloadHttps(url) ;
			} else {
				result = downloadHttp(url) ;
			}
			
			// result[1] holds a download error, and the body is parsed only without one; an empty
			// body with no error becomes errorNoData.
			if (result[1].equals("")) {
				if (result[0].equals("")) {
					result[1] = errorNoData ;
				 } else {
					 // Empty string values become JSON null, e.g. {"user":""} turns into
					 // {"user":null}, which getValueString later reads back as "".
					 result[0] = result[0].replace(":\"\"", ":null") ;
					 // nextValue reads one value only; a top-level array or bare string is not a
					 // JSONObject, so the raw text becomes the error message.
					 Object object = new JSONTokener(result[0]).nextValue() ;
					 if (object instanceof JSONObject) {
						 response = (JSONObject) object ;
					 } else {
						 result[1] = result[0] ;
					 }
				 }
			}
			
			// message 
			if (!result[1].equals("")) {
				response = new JSONObject() ;
				response.put(lastMessageKey, result[1]) ;
			}
			
			Log.d(this.getClass().getSimpleName(), "JSON download done. Number of items: " + response.length()) ;
			
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "JSON download failed. Exception: " + e.getMessage()) ;
			// Malformed JSON and other exceptions end here with errorNoData.
			response = new JSONObject(Collections.singletonMap(lastMessageKey, errorNoData)) ;
		}
		return response ;
	}
	
	/**
	 * Parse boolean properties from JSON object
	 */
	private boolean getValueBoolean(JSONObject json, String key) {
		// Only the texts "true" and "1" give true; missing keys, "false", "0" or "yes" all give
		// false.
		boolean value = false ;
		try {
			String text = getValueString(json, key) ;
			if (!text.equals("") && (text.equals("true") || text.equals("1"))) {
				value = true ;
			} else {
				value = false ;
			}
			Log.d(this.getClass().getSimpleName(), "JSON getValueBoolean done. Values: " + key+ " = " + value) ;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "JSON getValueBoolean failed. Exception: " + e.getMessage()) ;
		}
		return value ;
	}
	
	/**
	 * Parse float properties from JSON object
	 */
	private float getValueFloat(JSONObject json, String key) {
		float value = 0f ;
		try {
			String text = getValueString(json, key) ;
			// Missing keys give 0. A text that Float.parseFloat rejects is logged and also gives
			// 0, because value is assigned only after a successful parse; "12.5" gives 12.5f.
			if (!text.equals("")) {
				value = Float.parseFloat(text) ;
			} else {
				value = 0 ;
			}
			Log.d(this.getClass().getSimpleName(), "JSON getValueFloat done. Values: " + String.format("%s = %.8f", key, value)) ;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "JSON getValueFloat failed. Exception: " + e.getMessage()) ;
		}
		return value ;
	}
	
	/**
	 * Download HTTP JSON response
	 */
	private String[] downloadHttp(String url) {
		// result[0] carries the body and result[1] the error text. Both start empty, so fetchJson
		// can test them with equals.
		String[] result = {"", ""} ;
		
		try {
			URL address = new URL(url) ;
			// only the host is logged, the URL may carry the API key
			Log.d(this.getClass().getSimpleName(), "JSON HTTP download URL: " + address.getProtocol() + "://" + address.getHost()) ;
			HttpURLConnection con = (HttpURLConnection) address.openConnection() ;
			con.setDoInput(true) ;
			con.setConnectTimeout(connectTimeout) ;
			con.setReadTimeout(readTimeout) ;
			con.connect() ;
			
			Log.d(this.getClass().getSimpleName(), "JSON HTTP download status: " + con.getResponseCode() + " " + con.getResponseMessage()) ;
			// Any status other than 200 stores the server's reason phrase as the error, e.g.
			// "Forbidden" for 403.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK)  {
				InputStream is = con.getInputStream() ;
				BufferedReader reader = new BufferedReader(new InputStreamReader(is)) ;
				
				String line ;
				String text = "" ;
				// readLine drops line breaks, so a multi-line body is joined without separators;
				// whitespace between JSON tokens is not needed, so it still parses.
				while ((line = reader.readLine()) != null) {
					text += line ;
				}
				reader.close() ;
				// Only trailing whitespace is removed.
				result[0] = text.replaceFirst("\\s+$", "") ;
				
				Log.d(this.getClass().getSimpleName(), "JSON HTTP download string: " + " " + text) ;
			} else {
				result[1] = con.getResponseMessage() ;
				Log.e(this.getClass().getSimpleName(), "JSON HTTP download failed. Status: " + con.getResponseCode() + " " + con.getResponseMessage()) ;
			}
			con.disconnect() ;
		} catch (Exception e) {
			result[1] = e.getMessage() ;
			Log.e(this.getClass().getSimpleName(), "JSON HTTP download failed. Exception: " + e.getMessage()) ;
		}
		return result ;
	}
	
	/**
	 * Parse integer properties from JSON object
	 */
	private int getValueInt(JSONObject json, String key) {
		int value = 0 ;
		try {
			String text = getValueString(json, key) ;
			if (!text.equals("")) {
				value = Integer.parseInt(text) ;
			} else {
				value = 0 ;
			}
			Log.d(this.getClass().getSimpleName(), "JSON getValueInt done. Values: " + String.format("%s = %d", key, value)) ;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "JSON getValueInt failed. Exception: " + e.getMessage()) ;
		}
		return value ;
	}
	
	/**
	 * Parser for general pool
	 */
	private Account parseGeneralAccount(Account account) {
		// Clears earlier values and workers first, so a refresh never mixes old and new data.
		account = resetAccount(account,"") ;
		try {
			
			// params
			account.apiUrl = account.apiUrl.replace("_API_KEY_", account.apiKey) ;
			JSONObject json = fetchJson(account.apiUrl) ;
			
			account.lastMessage = getValueString(json, lastMessageKey) ;
			if (account.lastMessage.equals("")) {
				// The field map holds semicolon-separated JSON paths. Index 0 is the
				// account name ("*" for none), 1 to 8 are account values, 9 is the worker
				// collection, 10 the worker name, 11 the worker hashrate, and 12 the optional
				// active flag.
				if (account.fieldMap.contains(";")) {
					
					// split drops trailing empty entries, e.g. "a;b;;" gives two. If indexes up to
					// 11 are missing, the array access throws, and the outer catch resets the
					// account with that exception text.
					String[] params = account.fieldMap.split("\\;") ;
					if (params[0].equals("*")) {
						account.userName = "" ;
					} else {
						account.userName = getValueString(json, params[0]) ;
					}
					
					// process fields
					for (int i=1; i < 9; i++) {
						if (!params[i].equals("")) {
							switch (i) {
							case 1:
								account.hashrate = getValueFloat(json, params[i]) ;
								break ;
							case 2:
								account.confirmedBalance = getValueFloat(json, params[i]) ;
								account.hasConfirmedBalance = true ;
								break ;
							case 3:
								account.unconfirmedBalance = getValueFloat(json, params[i]) ;
								account.hasUnconfirmedBalance = true ;
								break ;
							case 4:
								account.unpaidBalance = getValueFloat(json, params[i]) ;
								account.hasUnpaidBalance = true ;
								break ;
							case 5:
								account.averageHashrate = getValueFloat(json, params[i]) ;
								account.hasAverageHashrate = true ;
								break ;
							case 6:
								account.paidBalance = getValueFloat(json, params[i]) ;
								account.hasPaidBalance = true ;
								break ;
							case 7:
								account.validShares = getValueInt(json, params[i]) ;
								account.hasValidShares = true ;
								break ;
							case 8:
								account.invalidShares = getValueInt(json, params[i]) ;
								account.hasInvalidShares = true ;
								break ;
							}
						}
					}
					
					// Workers are parsed when a name was read, or when index 0 is "*" (no name
					// field).
					if (!account.userName.equals("") || (account.userName.equals("") && params[0].equals("*"))) {
						String workerKey = params[9] ;
						
						// worker
						try {
							// The dot test looks at the whole field map, not workerKey alone. For
							// a workerKey like "data.workers", the loop descends into "data" and
							// leaves workerKey as "workers"; json then points at that nested
							// object for the rest of the method.
							if (account.fieldMap.contains(".")) {
								String[] workerKeys = workerKey.split("\\.") ;
								for (int w=0; w < workerKeys.length-1; w++) {
									json = json.getJSONObject(workerKeys[w]) ;
									workerKey = workerKeys[w+1] ;
								}
							}
						} catch (Exception e) {
							Log.w(this.getClass().getSimpleName(), "Downloader getAccountParserGeneral failed. Get workers. Exception: " + e.getMessage()) ;
							// A missing intermediate object marks no data and skips the worker
							// parsing. The userName check below still runs.
							account.lastMessage = errorNoData ;
							workerKey = "" ;
						}
						
						// Empty when the map names no worker collection or the descent above
						// failed.
						if (!workerKey.equals("")) {
							
							// get workers
							if (json.get(workerKey) instanceof JSONObject) {
								Log.d(this.getClass().getSimpleName(), "Downloader getAccountParserGeneral. Workers " + workerKey + " is JSONObject!") ;
								
								// JSONObject
								JSONObject workerObject = json.getJSONObject(workerKey) ;
								
								// In object form each key is a worker id, and its value holds that
								// worker's fields.
								Iterator<String> iter = workerObject.keys() ;
								while (iter.hasNext()) {
									String workerId = iter.next() ;
									JSONObject jo = workerObject.getJSONObject(workerId) ;
									Worker worker = new Worker() ;
									
									// name
									if (params[10].equals("")) {
										worker.workerName = workerId ;
									} else {
										worker.workerName = getValueString(jo, params[10]) ;
									}
									Log.d(this.getClass().getSimpleName(), "Downloader getAccountParserGeneral. Worker name: " + worker.workerName) ;
									worker.hashrate = getValueFloat(jo, params[11]) ;
									// The active flag is read only when the map has 13 entries.
									// Because split drops a trailing empty entry, an empty index
									// 12 also leaves length 12 and active false.
									if (params.length == 13) {
										worker.active = getValueBoolean(jo, params[12]) ;
									} else {
										worker.active = false ;
									}
									// A positive hashrate marks the worker active whatever the
									// flag says.
									if (!worker.active && worker.hashrate > 0) {
										worker.active = true ;
									}
									account.workers.add(worker) ;
								}	
							} else if (json.get(workerKey) instanceof JSONArray) {
								Log.d(this.getClass().getSimpleName(), "Downloader getAccountParserGeneral. Workers " + workerKey + " is JSONArray!") ;
								
								// JSONArray
								JSONArray workerArray = json.getJSONArray(workerKey) ;
								for (int i=0; i < workerArray.length(); i++) {
									JSONObject jo = workerArray.getJSONObject(i) ;
									Worker worker = new Worker() ;
									worker.workerName = getValueString(jo, params[10]) ;
									worker.hashrate = getValueFloat(jo, params[11]) ;
									worker.active = getValueBoolean(jo,params[12]) ;
									if (!worker.active && worker.hashrate > 0) {
										worker.active = true ;
									}
									account.workers.add(worker) ;
								}
							}
							
							// ideal hash
							if (account.hashrate == 0 && account.workers.size() > 0) {
								for (int i=0; i < account.workers.size(); i++) {
									account.hashrate += ((Worker) account.workers.get(i)).hashrate ;
								}
							}
							
							// rebuild userName from the first worker name
							if (params[0].equals("*") && (account.workers.size() > 0 && ((Worker) account.workers.get(0)).workerName.contains("."))) {
								account.userName = ((Worker) account.workers.get(0)).workerName.split("\\.")[0] ;
							}
						}
						
						// check if userName is set
						if (account.userName.equals("")) {
							account.lastMessage = errorNoData ;
						}
					} else {
						account.lastMessage = errorNoData ;
					}
				} else {
					// A map without ";" cannot be parsed at all.
					account.lastMessage = errorNoFields ;
				}
			}
			
			// error
			if (!account.lastMessage.equals("")) {
				// Clears every value but keeps the message.
				account = resetAccount(account, account.lastMessage) ;
			}
		} catch (Exception e) {
			account = resetAccount(account, e.getMessage()) ;
			Log.w(this.getClass().getSimpleName(), "Downloader getAccountParserGeneral failed. Exception: " + e.getMessage()) ;
		}
		
		return account ;
	}
	
	/**
	 * Download HTTPS JSON response
	 */
	private String[] downloadHttps(String url) {
		String[] result = {"", ""} ;
		
		try {
			URL address = new URL(url) ;
			// only the host is logged, the URL may carry the API key
			Log.d(this.getClass().getSimpleName(), "JSON HTTPS download URL: " + address.getProtocol() + "://" + address.getHost()) ;

			HttpsURLConnection con = (HttpsURLConnection) address.openConnection() ;
			// TrustAllManager delegates certificate checks to the platform default trust manager
			// and throws when none is found. TrustAllHostnameVerifier likewise delegates to the
			// default verifier and rejects when none exists.
			SSLContext sslContext = SSLContext.getInstance("TLS") ;
			sslContext.init(null, new TrustManager[] {new TrustAllManager()}, null) ;
			con.setSSLSocketFactory(sslContext.getSocketFactory()) ;
			con.setHostnameVerifier(new TrustAllHostnameVerifier()) ;
			con.setDoInput(true) ;
			con.setConnectTimeout(connectTimeout) ;
			con.setReadTimeout(readTimeout) ;
			con.connect() ;
			
            // An IOException on the first status read gets one retry; a second failure goes to the
            // outer catch.
            try {
                con.getResponseCode() ;
            } catch (IOException e) {
                // retry once
                con.getResponseCode() ;
            }
            
			Log.d(this.getClass().getSimpleName(), "JSON HTTPS download status: " + con.getResponseCode() + " " + con.getResponseMessage()) ;
			// As with HTTP, a status other than 200 stores the reason phrase as the error.
			if (con.getResponseCode() == HttpsURLConnection.HTTP_OK)  {
				InputStream is = con.getInputStream() ;
				BufferedReader reader = new BufferedReader(new InputStreamReader(is)) ;
				
				String line ;
				String text = "" ;
				while ((line = reader.readLine()) != null) {
					text += line ;
				}
				reader.close() ;
				result[0] = text.replaceFirst("\\s+$", "") ;
				
				Log.d(this.getClass().getSimpleName(), "JSON HTTPS download done. String: " + " " + text) ;
			} else {
				result[1] = con.getResponseMessage() ;
				Log.e(this.getClass().getSimpleName(), "JSON HTTPS download failed. Status: " + con.getResponseCode() + " " + con.getResponseMessage()) ;
			}
			con.disconnect() ;
		} catch (Exception e) {
			result[1] = e.getMessage() ;
			Log.e(this.getClass().getSimpleName(), "JSON HTTPS download failed. Exception: " + e.getMessage()) ;
		}
		return result ;
	}
	
	/**
	 * Parse string properties from JSON object.
	 */
	private String getValueString(JSONObject json, String key) {
		// Missing keys, null values and exceptions all yield "".
		String value = "" ;
		Log.d(this.getClass().getSimpleName(), "JSON getValueString. Key: " + key) ;
		try {
			
			// element is nested
			if (key.contains(".")) {
				String[] keys = key.split("\\.") ;
				json = json.getJSONObject(keys[0]) ;
				// The regex strips the first segment and the character after it from the start of
				// the key.
				return getValueString(json, key.replaceAll("^" + keys[0] + ".", "")) ;
			}
			
			// simple element
			if (json.has(key)) {
				// The value is read as text and parsed again, so an array yields its first
				// element: {"hashrate":[5.2,3.1]} gives "5.2", while an empty array throws and
				// gives "".
				Object object = new JSONTokener(json.getString(key)).nextValue() ;
				if (object instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) object ;
					if (jsonArray.get(0) != null) {
						value = jsonArray.getString(0) ;
					}
				} else if (json.has(key) && json.get(key) != null) {
					value = json.optString(key, "") ;
				}
				// Both JSON null and the literal text "null" end as "".
				if (value.equals("null")) {
					value = "" ;
				}
			}
			Log.d(this.getClass().getSimpleName(), "JSON getValueString done. Values: " + String.format("%s = %s", key, value)) ;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "JSON getValueString failed. Exception: " + e.getMessage() + " (" + key + ")") ;
		}
		return value ;
	}
	
	/**
	 * Parser for MPOS pool
	 */
	private Account parseMposAccount(Account account) {
		// Resets first, like the general parser.
		account = resetAccount(account,"") ;
		try {
			
			// action getuserstatus
			account.apiUrl = account.apiUrl.replace("_API_KEY_", account.apiKey) ;
			// One URL template is requested three times, with _API_ACTION_ set to getuserstatus,
			// getuserbalance and then getuserworkers. Each request runs only if the one before
			// left no message.
			JSONObject json = fetchJson(account.apiUrl.replace("_API_ACTION_", "getuserstatus")) ;
			
			account.lastMessage = getValueString(json, lastMessageKey) ;
			if (account.lastMessage.equals("")) {
				// MPOS values fill the same fields as the general map.
				account.userName = getValueString(json, "getuserstatus.data.username") ;
				account.hashrate = getValueFloat(json, "getuserstatus.data.hashrate") ;
				account.validShares = getValueInt(json, "getuserstatus.data.shares.valid") ;
				account.hasValidShares = true ;
				account.invalidShares = getValueInt(json, "getuserstatus.data.shares.invalid") ;
				account.hasInvalidShares = true ;

				// action getuserbalance
				json = fetchJson(account.apiUrl.replace("_API_ACTION_", "getuserbalance")) ;
				account.lastMessage = getValueString(json, lastMessageKey) ;
				if (account.lastMessage.equals("")) {
					account.confirmedBalance = getValueFloat(json, "getuserbalance.data.confirmed") ;
					account.hasConfirmedBalance = true ;
					account.unconfirmedBalance = getValueFloat(json, "getuserbalance.data.unconfirmed") ;
					account.hasUnconfirmedBalance = true ;
					// These three values are not read from MPOS responses, so their has-flags stay
					// false.
					account.unpaidBalance = 0f ;
					account.hasUnpaidBalance = false ;
					account.averageHashrate = 0f ;
					account.hasAverageHashrate = false ;
					account.paidBalance = 0f ;
					account.hasPaidBalance = false ;
					
					// action getuserworkers
					json = fetchJson(account.apiUrl.replace("_API_ACTION_", "getuserworkers")) ;
					account.lastMessage = getValueString(json, lastMessageKey) ;
					if (account.lastMessage.equals("")) {
						
						// A missing getuserworkers or data element throws, and the outer catch
						// resets the account with the exception text.
						JSONArray workerArray = json.getJSONObject("getuserworkers").getJSONArray("data") ;
						for (int i=0; i < workerArray.length(); i++) {
							Worker worker = new Worker() ;
							JSONObject jo = workerArray.getJSONObject(i) ;
							worker.workerName = getValueString(jo, "username") ;
							worker.hashrate = getValueFloat(jo, "hashrate") ;
							worker.active = worker.hashrate > 0 ;
							account.workers.add(worker) ;
						}
					}
				}
			}
			
			// error
			if (!account.lastMessage.equals("")) {
				account = resetAccount(account, account.lastMessage) ;
			}
		} catch (Exception e) {
			account = resetAccount(account, e.getMessage()) ;
			Log.w(this.getClass().getSimpleName(), "Downloader getAccountParserMPOS failed. Exception: " + e.getMessage()) ;
		}
		return account ;
	}
	
	/**
	 * Create new account object
	 */
	public Account loadAccount(int poolId, String apiKey) {
		// The pool's settings are copied to the account: logo, parser, URL template and field map.
		Account account = new Account() ;
		
		PoolInfo info = storage.getPool(poolId) ;
		account.accountId = -1 ;
		account.poolId = poolId ;
		account.name = info.poolName ;
		account.address = info.poolUrl ;
		account.logoId = info.logoId ;
		account.parser = info.parser ;
		account.apiUrl = info.apiUrl ;
		account.fieldMap = info.fieldMap ;
		account.apiKey = apiKey ;
		
		// Starts the account clean, with an empty message and the current time in updated.
		return resetAccount(account,"") ;
	}
	
	/**
	 * Get account data
	 */
	public Account fetchAccount(Account account) {
		Account accountFetched ;
		
		if (isNetworkAvailable()) {
			// parser selects the parser: 0 is general and 1 is MPOS. Any other value reports
			// errorNoParser.
			switch (account.parser) {
				case 0:
					accountFetched = parseGeneralAccount(account) ;
					break ;
				case 1:
					accountFetched = parseMposAccount(account) ;
					break ;
				default:
					accountFetched = resetAccount(account,"") ;
					accountFetched.lastMessage = errorNoParser ;
					break ;
			}
		} else {
			accountFetched = resetAccount(account,"") ;
			accountFetched.lastMessage = errorNoNetwork ;
		}
		
		// error
		if (!accountFetched.lastMessage.equals("")) {
			// The parsers and resetAccount change and return the object they get, so this clears
			// the caller's own account in place while keeping the message.
			accountFetched = resetAccount(account, accountFetched.lastMessage) ;
		}
		Log.i(this.getClass().getSimpleName(), "Get account done. Account: " + accountFetched.userName + "@" + accountFetched.name + "; Last Message: " + accountFetched.lastMessage) ;
		return accountFetched ;
	}
	
	/**
	 * Reset account data.
	 */
	public Account resetAccount(Account account, String lastMessage) {
		// Changes the given object and returns it. Every has-flag ends false, so no value counts
		// as present until a parser sets it again.
		account.userName = "" ;
		account.confirmedBalance = 0f ;
		account.unconfirmedBalance = 0f ;
		account.unpaidBalance = 0f ;
		account.averageHashrate = 0f ;
		account.paidBalance = 0f ;
		account.hasConfirmedBalance = false ;
		account.hasUnconfirmedBalance = false ;
		account.hasUnpaidBalance = false ;
		account.hasAverageHashrate = false ;
		account.hasPaidBalance = false ;
		account.hashrate = 0f ;
		account.validShares = 0 ;
		account.invalidShares = 0 ;
		account.hasValidShares = false ;
		account.hasInvalidShares = false ;
		// A new list replaces the old one, so any other holder of the old list keeps its workers.
		account.workers = new ArrayList<Worker>() ;
		
		account.lastMessage = lastMessage ;
		// updated is set on every reset, including errors; successful parses reset first, so it
		// marks the fetch time.
		account.updated = new Date().toString() ;
		return account ;
	}
	
	/**
	 * Download ticker data
	 */
	public Ticker fetchTicker(Ticker ticker) {
		JSONObject json ;
		// Without a network only status is set, and price, volume and change keep their old
		// values; after a download error they are zeroed.
		if (isNetworkAvailable()) {
			json = fetchJson(ticker.url) ;
			ticker.status = getValueString(json, lastMessageKey) ;
			if (ticker.status.equals("")) {
				// The ticker paths use the same dotted syntax as getValueString.
				ticker.price = getValueFloat(json, ticker.pricePath) ;
				ticker.volume = getValueFloat(json, ticker.volumePath) ;
				ticker.change = getValueFloat(json, ticker.changePath) ;
			} else {
				ticker.price = 0 ;
				ticker.volume = 0 ;
				ticker.change = 0 ;
			}
			Log.i(this.getClass().getSimpleName(), "Get ticker done.  Ticker:  " + ticker.unit + "@" + ticker.name + " Last message: " + ticker.status) ;
		} else {
			ticker.status = errorNoNetwork ;
		}
		return ticker ;
	}
	
	/**
	 * Dump class fields
	 */
	public void dumpFields(Object object, int level) {
        try {
            // getDeclaredFields lists only fields declared by the object's own class, not
            // inherited ones; the first exception stops the dump.
            Field[] fields = object.getClass().getDeclaredFields();
            // A new char array is filled with '\0', so replacing it gives level*3 dots, e.g. level
            // 2 gives "......".
            String prefix = (new String(new char[level*3])).replace('\0','.');
            for (Field field : fields) {
                Log.d(this.getClass().getSimpleName(), prefix + field.getName() + " = " + field.get(object)) ;
            }
        } catch (Exception e) {
            Log.w(this.getClass().getSimpleName(), "Downloader var_dump failed. Exception: " + e.getMessage()) ;
        }
	}
	
	/**
	 * Is network available
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) ;
		NetworkInfo networkInfo = cm.getActiveNetworkInfo() ;
		// Only tests for an active connected network; it does not check that a pool host is
		// reachable.
		return networkInfo != null && networkInfo.isConnected() ;
	}
	
	/**
	 * Save fetched account in the data store
	 */
	public void saveAccount(Account account) {
		// The network fetch runs on the calling thread. The result is stored even after a failure,
		// so the stored account is then cleared and carries the message.
		account = fetchAccount(account) ;
		storage.updateAccount(account) ;
	}
	
	/**
	 * Save fetched ticker in the data store
	 */
	public void saveTicker(Ticker ticker) {
		ticker = fetchTicker(ticker) ;
		// The downloaded fields and status are stored under the ticker's id, including an error
		// status.
		storage.updateTicker(ticker.tickerId, ticker.price, ticker.volume, ticker.change, ticker.status) ;
	}
}
