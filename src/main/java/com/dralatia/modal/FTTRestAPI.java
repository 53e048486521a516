/*
 * Wraps a travel booking REST API for an Android app: static helpers build endpoint URLs, create
 * Apache HTTP clients with a TLS SNI socket factory and long timeouts, add Basic auth and the
 * session header, and wrap each reply in FTTHttpResponse (status, body text, parsed error).
 * Endpoint calls are AsyncTask subclasses whose doInBackground does the blocking request and whose
 * onPostExecute, in most tasks, parses the JSON and hands the result to a callback interface
 * extending ErrorHandling; attach and detach swap that callback. Shared state is the session id,
 * which stashSession saves to member preferences whenever the server sends a rotated one, plus the
 * AppResultData and MapResultData singletons that search result tasks fill. With the session
 * header on, a 401 or 400 reply schedules the login screen and repeats the request once.
 */
package com.dralatia.modal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dralatia.BIApplication;
import com.dralatia.activities.HomeActivity;
import com.dralatia.activities.LoginActivity;
import com.dralatia.data.Amenities;
import com.dralatia.data.Areas;
import com.dralatia.data.ErrorMessage;
import com.dralatia.data.Hotel;
import com.dralatia.data.Location;
import com.dralatia.data.LoginResponse;
import com.dralatia.data.PaymentOptions;
import com.dralatia.data.Review;
import com.dralatia.data.Search;
import com.dralatia.data.Voucher;
import com.dralatia.data.appResultData.AppCar;
import com.dralatia.data.appResultData.AppResultData;
import com.dralatia.data.appResultData.MapResultData;
import com.dralatia.data.booking.Itinerary;
import com.dralatia.data.members.BookingSummary;
import com.dralatia.data.members.Member;
import com.dralatia.network.TlsSniSocketFactory;
import com.dralatia.utilities.BIUtility;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FTTRestAPI {
	

	public static final String LOG_TAG = "FTTRestAPI";
    /**
     * Member preferences fetched once when the class initialises; stashSession writes the rotated
     * session id here under the key sessionId.
     */
    private static final SharedPreferences membersSettings = BIApplication.getMemberSettings();
	//BookIt specific access
	public static final String BookItAuthUser = "Android";
	public static final String BookItErrorCodeEndpointNotFound = "EndpointNotFound";

	public static final String PACKAGE_TYPE_H_F_C	= "hfc";
	public static final String PACKAGE_TYPE_H_F 	= "hf";
	public static final String PACKAGE_TYPE_H_C 	= "hc";
	public static final String PACKAGE_TYPE_NONE	= "";	
	
	public static final String TRIP_TYPE_FLIGHT	= "FLIGHT";
	public static final String TRIP_TYPE_HOTEL	= "HOTEL";
	public static final String TRIP_TYPE_PACKAGE	= "PACKAGE";
	
	public static final String SEARCH_METRIC_ALL = "ALL";
	public static final String SEARCH_METRIC_NONE = "NONE";
	public static final String SEARCH_METRIC_MIXED = "MIXED";
	
	/**
	 * ISO 4217 code for US dollars, offered to callers as the fallback currency.
	 */
	public static final String DEFAULT_CURRENCY = "USD";
	
	/**
	 * Password half of the Basic credentials; getAuthHash re-encodes it on every request, so a
	 * change here alters every Authorization header this class sends.
	 */
	public static final String BookItAuthPassword = "YOUR_API_PASSWORD";
	
	/**
	 * Returns the base URL that every endpoint path below is appended to.
	 */
	public static String getBookItURL() {

		return BookItURL;
	}

	//BookIt error codes
	public static final String BookItErrorCodeAvailabilityError          = "AvailabilityError";
	public static final String BookItErrorCodeBadResult                  = "BadResult";
	public static final String BookItErrorCodeCarNotAvailable            = "CarNotAvailable";
	public static final String BookItErrorCodeCarNotSet                  = "CarNotSet";
	public static final String BookItErrorCodeInvalidMessage             = "InvalidMessage";
	public static final String BookItErrorCodeDatabaseFailureError       = "DatabaseFailureError";
	public static final String BookItErrorCodeDataMissing                = "DataMissing";
	public static final String BookItErrorCodeDuplicateMember            = "DuplicateMember";
	public static final String BookItErrorCodeDuplicateReservation       = "DuplicateReservation";
	public static final String BookItErrorCodeDuplicateSession           = "DuplicateSession";
    public static final String BookItErrorCodeSessionError               = "SessionError";
	public static final String BookItErrorCodeFlightConfigurationError   = "FlightConfigurationError";
	public static final String BookItErrorCodeFlightNotAvailable         = "FlightNotAvailable";
	public static final String BookItErrorCodeFlightNotSet               = "FlightNotSet";
	public static final String BookItErrorCodeFormValidationError        = "FormValidationError";
	public static final String BookItErrorCodeHotelNotAvailable          = "HotelNotAvailable";
	public static final String BookItErrorCodeHotelNotFound              = "HotelNotFound";
	public static final String BookItErrorCodeHotelNotSet                = "HotelNotSet";
	public static final String BookItErrorCodeIncompleteDataObject		 = "IncompleteDataObject";
	public static final String BookItErrorCodeInvalidDateOfBirth         = "InvalidDateOfBirth";
	public static final String BookItErrorCodeInvalidGuestCount          = "InvalidGuestCount";
	public static final String BookItErrorCodeInvalidPackageType         = "InvalidPackageType";
	public static final String BookItErrorCodeInvalidPayment             = "InvalidPayment";
	public static final String BookItErrorCodeInvalidReservation         = "InvalidReservation";
	/**
	 * The server value spells the suffix Id in mixed case, InvalidSearchId, so compare against the
	 * value and not the constant's name.
	 */
	public static final String BookItErrorCodeInvalidSearchID            = "InvalidSearchId";
	public static final String BookItErrorCodeInvalidTripType            = "InvalidTripType";
	public static final String BookItErrorCodeInvalidUpdateCriteria      = "InvalidUpdateCriteria";
	public static final String BookItErrorCodeItineraryNotFound          = "ItineraryNotFound";
	public static final String BookItErrorCodeMemberNotFound             = "MemberNotFound";
	public static final String BookItErrorCodeParameterMissing			 = "ParameterMissing";
	public static final String BookItErrorCodeRecordNotFound             = "RecordNotFound";
	public static final String BookItErrorCodeReservationNotFound        = "ReservationNotFound";
	public static final String BookItErrorCodeRoomNotFound               = "RoomNotFound";
	public static final String BookItErrorCodeRoomNotSet                 = "RoomNotSet";
	public static final String BookItErrorCodeSearchNotFound             = "SearchNotFound";
	public static final String BookItErrorCodeServiceFailureError        = "ServiceFailureError";
	public static final String BookItErrorCodeSessionNotFound            = "SessionNotFound";
	/**
	 * Name and wire value differ here and in the next constant: the server sends InvalidUser and
	 * ExpiredSession.
	 */
	public static final String BookItErrorCodeSessionInvalid             = "InvalidUser";
	public static final String BookItErrorCodeSessionExpired             = "ExpiredSession";
	public static final String BookItErrorCodeUnknownUserType            = "UnknownUserType";
	public static final String BookItErrorCodeUserNotActivated           = "UserNotActivated"; 
	public static final String BookItErrorCodeChildAgesMissing           = "ChildAgesMissing";
	public static final String BookItErrorCodeCarConfigurationError      = "CarConfigurationError";
	public static final String BookItErrorCodeServiceResponseError       = "ServiceResponseError";
	public static final String BookItErrorCodeInvalidDateRange			 = "InvalidDateRange";
	public static final String BookItErrorCodeInvalidDriverAge			 = "InvalidDriverAge";
	public static final String BookItErrorCodeCurrencyNotSpecified		 = "CurrencyNotSpecified";
	public static final String BookItErrorCodeInvalidHotelUniqueId		 = "InvalidHotelUniqueId";
	public static final String BookItErrorCodeInvalidDataType			 = "InvalidDataType";
	public static final String BookItErrorCodeMemberNotSaved			 = "MemberNotSaved";
	public static final String BookItErrorCodeMemberValidationError		 = "MemberValidationError";
	public static final String BookItErrorCodeInvalidCoupon				 = "InvalidCoupon";
	public static final String BookItErrorCodeLocationNotFound			 = "LocationNotFound";															 
	public static final String BookItErrorCodeVoucherNotFound            = "VoucherNotFound";
	public static final String BookItErrorCodeInvalidReview				 = "InvalidReview";
    public static final String BookItErrorCodeInvalidItinerary			 = "InvalidItinerary";
    public static final String BookItErrorCodeInvalidLapChildCount       = "InvalidLapChildCount";
    public static final String BookItErrorCodeInvalidLapChildAge         = "InvalidLapChildAge";
    public static final String BookItErrorCodeInsufficientSearchCriteria = "InsufficientSearchCriteria";

    public static final String RATE_TYPE_FLIGHT = "Flight";
    public static final String RATE_TYPE_STANDARD = "Rate";

    /**
     * Request header carrying the session id; executeGetRequest and MemberUpdateTask also spell it
     * as a literal, so all three must change together.
     */
    public static final String SESSION_HEADER = "x-session-id";
    /**
     * Response header whose presence means the server issued a new session; stashSession matches
     * it without regard to case and stores its value.
     */
    private static final String SESSION_CHANGED_HEADER = "X-Session-Id-Changed";
	//URL building helpers
	public static final String BookItURL          						 = System.getProperty("bookit.url", "https://mobile-api.travel-service.example");
	public static final String BookItEndPointSearch						 = "/api/search";
	public static final String BookItEndPointSearchAmenitiesQualifier	 = "/amenities";
	public static final String BookItEndPointSearchAreasQualifier		 = "/areas";
	public static final String BookItEndPointSearchCarsQualifier		 = "/cars";
	public static final String BookItEndPointSearchFlightsQualifier		 = "/flights";
	public static final String BookItEndPointSearchHotelsQualifier		 = "/hotels";
	/**
	 * Template for buildURL, which swaps in both placeholders: searchId 7 and resultId 3 give
	 * 7?resultId=3.
	 */
	public static final String BookItEndpointSearchIdResultsIdQualifier  = ":searchId?resultId=:resultId";
	/**
	 * Full car results path; CarResultsTask fills :searchId and :resultId itself with
	 * String.replace instead of going through buildURL.
	 */
	public static final String BookItEndPointSearchIdCarsResults         = "/api/search/:searchId/cars/:resultId";
	public static final String BookItEndPointSearchIdFlightsQualifier	 = ":searchId/flights/:resultId";
	public static final String BookItEndPointSearchReviewsQualifier		 = "/reviews";
	public static final String BookItEndPointAuth						 = "/api/auth/user/member";
	public static final String BookItEndPointMember						 = "/api/member";
	/**
	 * Ends in a question mark so query parameters can be appended directly.
	 */
	public static final String BookItEndPointMemberAlert                 = "/api/member/alerts?";
    public static final String BookItEndPointMemberReservations			 = "/api/member/reservations";
	/**
	 * ReservationsTask replaces :id with the reservation id passed as its first parameter.
	 */
	public static final String BookItEndPointMemberReservationsVoucher   = "/api/member/reservations/:id";
	public static final String BookItEndPointBooking					 = "/api/book";
	public static final String BookItHotelLookup						 = "/api/hotel";
	public static final String BookItEndPointLocation					 = "/api/location/search";
	public static final String BookItEndPointLocationsFrom				 = "/api/location/from";
	/**
	 * PaymentOptionsTask replaces :id with the itinerary id passed as its first parameter.
	 */
	public static final String BookitEndPointPaymentOptions				 = "/api/itinerary/:id/payment-options";
	public static final String BookItEndPointItinerary					 = "/api/itinerary";

    /**
     * Turns any task outcome into a non-null ErrorMessage with user-facing text. A null response
     * (the request threw) and a body whose parsing throws both get code 200 and the generic
     * apology; a parse that returns null gets the HTTP status as code, so 503 becomes "503"; a
     * parsed message with empty text keeps its code but receives the generic apology.
     */
    private static ErrorMessage getErrorMessage(FTTHttpResponse httpResponse) {
        ErrorMessage errorMessage;
        if(httpResponse == null) {
            errorMessage = new ErrorMessage("200", "Oops...We're sorry, something went wrong while processing your request. Please try again.");
        } else {
            try {
                errorMessage = ErrorMessage.fromJSON(httpResponse.returnedJson);
            } catch (Exception ex) {
                errorMessage = new ErrorMessage("200", "Oops...We're sorry, something went wrong while processing your request. Please try again.");
            }

            if(errorMessage == null) {
                errorMessage = new ErrorMessage(String.valueOf(httpResponse.statusCode), "Oops...We're sorry, something went wrong while processing your request. Please try again.");
            } else if(errorMessage.message.isEmpty()) {
                errorMessage.message = "Oops...We're sorry, something went wrong while processing your request. Please try again.";
            }
        }
        return errorMessage;
    }

	/**
	 * Substitutes only the :searchId and :resultId placeholders from the map; other keys are
	 * ignored and a missing key leaves its placeholder in place. String.replace swaps every
	 * occurrence, so /x/:searchId with {searchId=abc} gives /x/abc.
	 */
	public static String buildURL(String baseURL, HashMap<String, String> queryObject) {
		String baseUrl=baseURL;
		if(queryObject.containsKey("searchId")){
			baseUrl=baseUrl.replace(":searchId",queryObject.get("searchId") );
		}
		if(queryObject.containsKey("resultId")){
			baseUrl=baseUrl.replace(":resultId",queryObject.get("resultId"));
		}

		return baseUrl;
	}


	/**
	 * Builds form pairs in the HashMap's iteration order, so the body order is not the insertion
	 * order; a null value becomes an empty string so each pair carries a non-null value to the
	 * encoder.
	 */
	private static ArrayList<BasicNameValuePair> convertHashMapToBasicParams(HashMap<String, String> hashmapParams) {
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : hashmapParams.entrySet()) {
            String value = entry.getValue();
            if (value == null) {
                value="";
            }
            parameters.add(new BasicNameValuePair(entry.getKey(), value));
		}
		return parameters;
	}

    /**
     * Walks every response header; each one named X-Session-Id-Changed, in any case, overwrites
     * sessionId in member preferences with commit, which writes synchronously before returning. If
     * the header repeats, the last value wins; replies without it leave the stored session as it
     * was.
     */
    public static void stashSession(HttpResponse httpResponse) {
        Header[] headers = httpResponse.getAllHeaders();
        for(Header h: headers) {
            if(h.getName().equalsIgnoreCase(SESSION_CHANGED_HEADER)) {
                SharedPreferences.Editor editor = membersSettings.edit();
                editor.putString("sessionId", h.getValue());
                editor.commit();
            }
        }

		Log.d(LOG_TAG, headers.toString());
    }

	/**
	 * Returns the current session id, or null when BIUtility.getSessionId throws a
	 * NullPointerException (logged here) or returns null itself; callers treat null as no session
	 * and send no session header.
	 */
	public static String getSessionHeaderSetting()
    {
		String sessionHeader = null;
        try {
            sessionHeader = BIUtility.getSessionId();
        }
        catch(NullPointerException npe) {
			Log.e(LOG_TAG, "getSessionHeaderSetting", npe);
        }
		return sessionHeader;
	}
	
	/**
	 * Runs one blocking GET and returns the wrapped reply; connection failures are rethrown after
	 * the client is shut down. Basic auth goes on every request, the session header only when
	 * setSessionHeader is true and a session exists. With the session header on and a 401 or 400
	 * reply, it schedules LoginActivity on a Context derived from delegate and straight away
	 * repeats the request once; since relogin waits 1000 ms before starting login, the repeat
	 * carries whatever session id is stored at that moment.
	 */
	private static FTTHttpResponse executeGetRequest(String url, boolean setSessionHeader, ErrorHandling delegate) throws Throwable {
		DefaultHttpClient httpClient = setUpStandardHttpClient();

        HttpResponse httpResponse = null;

        HttpGet requestGet = new HttpGet(url);
        // getSessionHeaderSetting is read afresh for the test, the header and the log message, so
        // each use reflects the stored value at that instant.
        if (setSessionHeader && getSessionHeaderSetting()!=null) {
            requestGet.addHeader("x-session-id", getSessionHeaderSetting());
            requestGet.addHeader("AUTHORIZATION", "Basic " + getAuthHash());
            Log.i(LOG_TAG, "executing get with Session header of " + getSessionHeaderSetting());
        }
        else {
            requestGet.addHeader("AUTHORIZATION", "Basic " + getAuthHash());
        }
        // Permits all StrictMode checks on the current thread so network access there is not
        // flagged; the tasks call this from doInBackground, a worker thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
		try {
			httpResponse = httpClient.execute(requestGet);
		} catch  (Exception ex) {
			ex.printStackTrace();
            Log.e("HttpDebug", "executing get failed", ex);
            httpClient.getConnectionManager().shutdown();
            throw ex;
		}
        Log.d("HttpDebug", "After httpResponse");
        int code = httpResponse.getStatusLine().getStatusCode();
        Log.d("HttpDebug", "after statusCode, code= " + code);
		// The rotated session is saved before the reply is wrapped, so the repeat request below
		// sends the newest id.
		stashSession(httpResponse);

        FTTHttpResponse fttHttpResponse = new FTTHttpResponse(httpResponse);
        Log.d(LOG_TAG, "back from executing Get request");

        //If the request was not successful possibly a re-login is needed.
        if (setSessionHeader && requestNeedsReAuth(fttHttpResponse)) {
            //Go re-authorize a session
            Context rootContext;
            // Picks a Context to start login from: the fragment's activity when the delegate is a
            // Fragment, the delegate itself when it is an Activity, otherwise the static
            // HomeActivity.rootContext; a ClassCastException also falls back to that static
            // context.
            try {

                if (delegate instanceof Fragment) {
                    Fragment f = (Fragment) delegate;
                    Activity activity = f.getActivity();
                    rootContext = activity;

                }
                else if (delegate instanceof Activity) {
                    rootContext = (Context) delegate;
                }
                else {
                    rootContext =  HomeActivity.rootContext;
                }
            } catch (ClassCastException e) {
                rootContext = HomeActivity.rootContext;
            }
            // Only schedules the login screen on the main looper; it does not block, so the repeat
            // below runs before login can complete.
            relogin(rootContext);

        // Redo the request
            try {
                // A new HttpGet is built because the first one has already been executed;
                // setHeader replaces any session header instead of adding a second one.
                requestGet = new HttpGet(url);
                requestGet.setHeader(SESSION_HEADER, BIUtility.getSessionId());
                Log.i(LOG_TAG, "executing get with Session header of " + BIUtility.getSessionId());
                requestGet.addHeader("AUTHORIZATION", "Basic " + getAuthHash());
                httpResponse = httpClient.execute(requestGet);
                stashSession(httpResponse);
                fttHttpResponse = new FTTHttpResponse(httpResponse);
            } catch (IOException e) {
                Log.e(LOG_TAG, "An error occurred after reauthenticating and reposting");
            }

        }
        // Releasing the client here is fine for the caller because FTTHttpResponse has already
        // read the whole body into a string.
        httpClient.getConnectionManager().shutdown();
        Log.e(LOG_TAG, fttHttpResponse.toString());
        return fttHttpResponse;
	}

    /**
     * Creates a POST carrying Basic auth and, when asked and a session id exists, the session
     * header; a null stored id means the request goes out without one.
     */
    private static HttpPost setupHttpPost(String url, boolean setSessionHeader) {
        HttpPost p = new HttpPost(url);
        p.addHeader("AUTHORIZATION", "Basic " + getAuthHash());
        if (setSessionHeader && BIUtility.getSessionId() != null) {
            p.setHeader(SESSION_HEADER, BIUtility.getSessionId());
        }
        return p;
    }

    /**
     * True for 401 Unauthorized or 400 Bad Request: status 400 gives true, 404 or 200 gives false.
     */
    public static boolean requestNeedsReAuth(final FTTHttpResponse httpResponse) {
        boolean foundError = false;
        if((httpResponse != null && httpResponse.statusCode == HttpStatus.SC_UNAUTHORIZED)
        || httpResponse.statusCode == HttpStatus.SC_BAD_REQUEST){
            foundError = true;
            Log.i(LOG_TAG, "Found that a session needs to be reauthenticated. ");
        }

        return foundError;
    }

    /**
     * Builds the Basic auth token from user:password encoded as UTF-8 bytes, Base64 with NO_WRAP
     * so no trailing newline ends up inside the header value; if encoding throws, the exception is
     * swallowed and null is returned.
     */
    public static String getAuthHash() {
		String hashString = null;
		try {
            hashString = Base64.encodeToString((BookItAuthUser + ":" + BookItAuthPassword).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception ex) {
			//do nothing
		}
		
		return hashString;
	}

    /**
     * Each call makes a new client, so no cookies or pooled connections carry over between
     * requests; https on port 443 is registered with TlsSniSocketFactory, replacing the default
     * https scheme for this client.
     */
    public static DefaultHttpClient setUpStandardHttpClient() {

        DefaultHttpClient httpClient = new DefaultHttpClient();
        SchemeRegistry registry = httpClient.getConnectionManager().getSchemeRegistry();
        Scheme sch = new Scheme("https", new TlsSniSocketFactory(), 443);
        registry.register(sch);
        HttpParams httpParams = httpClient.getParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = 600000;
        // 600000 ms is ten minutes to establish a connection, and the socket timeout below allows
        // ten minutes of silence while waiting for data.
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 600000;
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
        httpClient.setParams(httpParams);
        return httpClient;
    }
    /**
     * Posts to the main looper a task that starts LoginActivity with clearSession set to true
     * after 1000 ms and returns at once; the captured context must still be able to start
     * activities when that second has passed.
     */
    public static void relogin(final Context context) {
       Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("clearSession", true);
                context.startActivity(intent);
            }
        }, 1000);
    }

	/**
	 * Posts params[0] as username and params[1] as password in a form body to the auth endpoint,
	 * without a session header; fewer than two params throws ArrayIndexOutOfBoundsException.
	 * Returns null when the request fails with IOException, which LoginTask reports through
	 * onError.
	 */
	private static FTTHttpResponse login(String... params) {
        Log.d(LOG_TAG, "in LoginTask.doInbackground" + params.toString());
        String username = params[0];
        String password = params[1];
        FTTHttpResponse httpResponse = null;
        String url = BookItURL + BookItEndPointAuth;
        HashMap<String, String> hashmapParams = new HashMap<String, String>();
        hashmapParams.put("username", username);
        hashmapParams.put("password", password);
        ArrayList<BasicNameValuePair> parameters = convertHashMapToBasicParams(hashmapParams);
        try {

            DefaultHttpClient httpClient = setUpStandardHttpClient();
            HttpPost p = setupHttpPost(url, false);

            p.setEntity(new UrlEncodedFormEntity(parameters));
            // Removes the interceptor that attaches stored cookies, so the login POST goes out
            // without any.
            httpClient.removeRequestInterceptorByClass(RequestAddCookies.class);
            HttpResponse response = httpClient.execute(p);
            // The session id issued on login reaches member preferences here, before the caller
            // sees the response.
            stashSession(response);
            httpResponse = new FTTHttpResponse(response);

        } catch (IOException ex) {
            Log.e(LOG_TAG, "An error occurred when logging in from FTTRestAPI", ex);
        }
        return httpResponse;
	}




	/**
	 * Loads reviews for one hotel: params[0] is appended to the hotel lookup path, and the JSON
	 * array is parsed into Review objects in onPostExecute on the main thread. Timing is sent to
	 * analytics under the reviews label once the callback has run.
	 */
	public static class GetReviewTask extends AsyncTask<String, Void, FTTHttpResponse> {
		GetReviewCallback delegate;
		public boolean isRunning;
		long startTime;
		boolean error;

		public GetReviewTask(GetReviewCallback context) {
			delegate = context;
		}

		public void attach(GetReviewCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}

		@Override
		protected FTTHttpResponse doInBackground(String... params) {
			startTime = System.currentTimeMillis();
			isRunning = true;
			String searchId = params[0];
			String url = BookItURL + BookItHotelLookup + "/" + searchId;
			Log.d(LOG_TAG, "in GetReviewTask.doInBackground for api call: " + url);
			startTime = System.currentTimeMillis();
			FTTHttpResponse httpResponse = null;
			try {
				httpResponse = executeGetRequest(url, false, delegate);
			} catch (Throwable th) {
				error = true;
			}

			// Success means no exception, a response, and an empty error message, which
			// FTTHttpResponse only fills for non-200 statuses or an unreadable body. On failure
			// onError is called from this worker thread, and cancel(true) makes AsyncTask run
			// onCancelled instead of onPostExecute, so processResponse is not reached.
			if (error || httpResponse == null || !httpResponse.errorMessage.message.isEmpty()) {
				cancel(true);
				isRunning = false;
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}
			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			// The anonymous TypeToken subclass keeps the generic type List<Review> at runtime so
			// Gson can build the typed list.
			Type arraylistType = new TypeToken<List<Review>>() {
			}.getType();
			Gson gson = new Gson();
			// Gson returns null for an empty body, so the callback can receive null instead of an
			// empty list.
			ArrayList<Review> result = gson.fromJson(httpResponse.returnedJson, arraylistType);
			if (delegate != null) {
				delegate.processResponse(result);
			}
			isRunning = false;
			BIApplication.getInstance().trackTiming(
					"BookItAnalyticsTimingCategoryNetwork",
					"BookItAnalyticsTimingNameReviewsResults", "",
					startTime, System.currentTimeMillis());
		}
	}

		/**
		 * Receives the parsed review list on the main thread; failures arrive through onError
		 * instead.
		 */
		public interface GetReviewCallback extends ErrorHandling {
			void processResponse(ArrayList<Review> returnedObject);

	}

	/**
	 * Fetches either amenities or areas for a search: params[0] is the search id followed by a
	 * qualifier path, and whether it contains /amenities chooses both the analytics label and the
	 * parser, so "abc/amenities" yields a List of Amenities and "abc/areas" a List of Areas.
	 */
	public static class GetFilterTask extends AsyncTask<String, Void, FTTHttpResponse> {
		GetFilterCallback delegate;
		public boolean isRunning;
		long startTime;
		boolean error;
		String category;

		public GetFilterTask(GetFilterCallback callback) {
			delegate = callback;
		}

		public void attach(GetFilterCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}

		@Override
		protected FTTHttpResponse doInBackground(String... params) {
			startTime = System.currentTimeMillis();
			isRunning = true;
			String searchId = params[0];
			String url = BookItURL + BookItEndPointSearch + "/" + searchId;
			// category holds the analytics label and is later compared in onPostExecute to pick
			// the parser, so both uses must stay in step.
			category = searchId.contains(BookItEndPointSearchAmenitiesQualifier) ?
					"BookItAnalyticsTimingNameAmenitiesResults" : "BookItAnalyticsTimingNameAreasResults";
			Log.d(LOG_TAG, "in GetFilterTask.doInBackground for api call: " + url);
			startTime = System.currentTimeMillis();
			FTTHttpResponse httpResponse = null;
			try {
				httpResponse = executeGetRequest(url, false, delegate);
			} catch (Throwable th) {
				error = true;
			}

			if (error || httpResponse == null || !httpResponse.errorMessage.message.isEmpty()) {
				cancel(true);
				isRunning = false;
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}
			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			Object result;
			if (category.equals("BookItAnalyticsTimingNameAmenitiesResults")) {
				Type arraylistType = new TypeToken<List<Amenities>>() {
				}.getType();
				Gson gson = new Gson();
				result = gson.fromJson(httpResponse.returnedJson, arraylistType);
			} else {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				// The areas reply is a JSON object rather than an array; each member value is
				// parsed as Areas in entry order and the member names are discarded.
				JsonObject obj = parser.parse(httpResponse.returnedJson).getAsJsonObject();
				List<Areas> areaList = new ArrayList<>();
				for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
					areaList.add(gson.fromJson(entry.getValue(), Areas.class));
				}
				result = areaList;
			}
			if (delegate != null) {
				delegate.processResponse(result);
			}
			isRunning = false;
			BIApplication.getInstance().trackTiming(
					"BookItAnalyticsTimingCategoryNetwork",
					category, "", startTime, System.currentTimeMillis());
		}
	}

		/**
		 * Receives an Object that is a List of Amenities or a List of Areas depending on the path
		 * requested; the receiver must cast accordingly.
		 */
		public interface GetFilterCallback extends ErrorHandling {
			void processResponse(Object returnedObject);

		}


	/**
	 * Fetches payment options for one itinerary, params[0] being the itinerary id, and passes on
	 * only the full payment option.
	 */
	public static class PaymentOptionsTask extends AsyncTask<String, Void, FTTHttpResponse> {
		PaymentOptionsCallback delegate;
		public boolean isRunning;
		long startTime;

		boolean error;

		public PaymentOptionsTask(PaymentOptionsCallback callback) {
			delegate = callback;
		}

		public void attach(PaymentOptionsCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}

		@Override
		protected FTTHttpResponse doInBackground(String... params) {
			startTime = System.currentTimeMillis();
			isRunning = true;
			FTTHttpResponse httpResponse = null;
			String url = BookItURL + BookitEndPointPaymentOptions.replace(":id",params[0]);
			Log.d(LOG_TAG, "in PaymentOptions: " + url);
			try {
				httpResponse = executeGetRequest(url, false, delegate);
			} catch (Throwable th) {
				error = true;
			}

			if (error || httpResponse == null || !httpResponse.errorMessage.message.isEmpty()) {
				cancel(true);
				isRunning = false;
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}
			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse fttHttpResponse) {
			super.onPostExecute(fttHttpResponse);
			List<PaymentOptions> paymentOptionList;
			// Only an option whose type equals FULL is passed on: with several FULL entries the
			// last one wins, with none the callback receives null.
			paymentOptionList = PaymentOptions.fromJSONList(fttHttpResponse.returnedJson);
			if (delegate != null) {
				PaymentOptions fullPaymentObj = null;
				for(PaymentOptions paymentOptions: paymentOptionList) {
					if(paymentOptions.type.equals("FULL"))
						fullPaymentObj = paymentOptions;
				}
				delegate.processResponse(fullPaymentObj);
			}
			isRunning = false;
			BIApplication.getInstance().trackTiming(
					"BookItAnalyticsTimingCategoryNetwork",
					"BookItAnalyticsTimingNamePaymentOptions", "",
					startTime, System.currentTimeMillis());
		}

	}
		public interface PaymentOptionsCallback extends ErrorHandling {
			void processResponse(PaymentOptions returnedObject);

		}


	public interface PaymentCallback extends ErrorHandling {
		void processResponse(List<String> returnedObject);

	}
	/**
	 * Loads car results for one search result: params[0] fills :searchId and params[1] fills
	 * :resultId. Unlike most tasks here it parses on the worker thread and returns the finished
	 * car list; isRunning starts true at construction, not at execution.
	 */
	public static class CarResultsTask extends AsyncTask<String, Void, List<AppCar>> {
		public boolean isRunning=true;
		CarResultsCallback delegate;
		private long startTime;


		public CarResultsTask(CarResultsCallback context) {
			delegate = context;
		}

		public void attach(CarResultsCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}

		@Override
		protected List<AppCar> doInBackground(String... params) {
			startTime = System.currentTimeMillis();
			FTTHttpResponse httpResponse = null;
			boolean error = false;
			String url=BookItURL+BookItEndPointSearchIdCarsResults;
			url=url.replace(":searchId", params[0]);
			url=url.replace(":resultId", params[1]);
			Log.d(LOG_TAG, "in CarResultsTask.doInBackground for api call: " + url);
			try {
				httpResponse = executeGetRequest(url, false, delegate);
			}
			catch (Throwable th) {
				error = true;
			}
			// On failure the callback hears onError from this worker thread and the task cancels
			// itself, so onPostExecute does not run.
			if( error || httpResponse == null || !httpResponse.errorMessage.message.isEmpty()) {
				cancel(true);
				isRunning = false;
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
				return null;
			}
			// Nothing to parse when the request failed outright
			if (httpResponse == null) {
				return null;
			}
            // Parsed results go to the shared AppResultData singleton through refresh and the car
            // list is read back from it, so other readers of that singleton can see this data.
            AppResultData ard =  AppResultData.getInstance();
            ArrayList<com.dralatia.data.Result> resultList = com.dralatia.data.Result.fromJSON(httpResponse.returnedJson);
            ard.refresh(resultList);
            List<AppCar> appCarList = ard.getCarList();
			return appCarList;
		}

		@Override
		protected void onPostExecute(List<AppCar> result){
            // Timing is recorded before the callback runs, so it measures only the network and
            // parsing part.
            BIApplication.getInstance().trackTiming("BookItAnalyticsTimingCategoryNetwork",
                    "BookItAnalyticsTimingNameCarResults",
                    "", startTime, System.currentTimeMillis());
            if (delegate!=null) {
				delegate.processResponse(result);
			}
			isRunning=false;
		}
	}

		public interface CarResultsCallback extends ErrorHandling {
			void processResponse(List<AppCar> returnedObject);
	}

	/**
	 * Signs in with params[0] and params[1] as username and password; the wrapped response, with
	 * status and raw JSON, goes to processResponse unparsed. The new session id has already been
	 * stored by stashSession inside login.
	 */
	public static class LoginTask extends AsyncTask<String, Void, FTTHttpResponse> {
		public boolean isRunning=true;
		LoginCallback delegate;
		private long startTime;




		public LoginTask(LoginCallback context) {
			delegate = context;
		}

		public void attach(LoginCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}

		@Override
		protected FTTHttpResponse doInBackground(String... params) {
			startTime = System.currentTimeMillis();
			FTTHttpResponse httpResponse = login(params);
			// onError is called here on the worker thread before cancel(true), which then keeps
			// onPostExecute from delivering the failed response as well.
			if( httpResponse == null || !httpResponse.errorMessage.message.isEmpty()) {
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
				cancel(true);
				isRunning = false;
			}
			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse result){
            BIApplication.getInstance().trackTiming("BookItAnalyticsTimingCategoryNetwork",
                    "BookItAnalyticsTimingNameSignIn",
                    "", startTime, System.currentTimeMillis());
            if (delegate!=null) {
				delegate.processResponse(result);
			}
			isRunning=false;
		}
	}

		public interface LoginCallback extends ErrorHandling {
			void processResponse(FTTHttpResponse response);
	}

	/**
	 * Fetches one reservation, params[0] being its id, with the session header on, so a 401 or 400
	 * reply triggers the login screen and one repeat. Unlike the cancelling tasks, every outcome
	 * is judged in onPostExecute on the main thread.
	 */
	public static class ReservationsTask extends AsyncTask<String, Void, FTTHttpResponse> {
		public boolean isRunning=true;
		ReservationsCallback delegate;
		private long startTime;
		boolean error;

		public ReservationsTask(ReservationsCallback callback) {
			delegate = callback;
		}

		@Override
		protected FTTHttpResponse doInBackground(String... params) {
			startTime = System.currentTimeMillis();
			FTTHttpResponse httpResponse = null;
			String url = BookItURL + BookItEndPointMemberReservationsVoucher.replace(":id",params[0]);
			Log.d(LOG_TAG, "in ReservationsTask.doInBackground for api call: " + url);
			try {
				httpResponse = executeGetRequest(url, true, delegate);
			} catch (Throwable th) {
				error = true;
				Log.d(LOG_TAG, "An error occurred when retrieving reservation", th);
			}
			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			Log.d(LOG_TAG, "in ReservationsTask.onPostExecute");
			if(!error && httpResponse != null && httpResponse.errorMessage.message.isEmpty()) {
				Voucher voucher;
				voucher = Voucher.fromJSON(httpResponse.returnedJson);
                // Timing is tracked only for a successful parse and before the callback runs.
                BIApplication.getInstance().trackTiming("BookItAnalyticsTimingCategoryNetwork",
                        "BookItAnalyticsTimingNameReservationDetail",
                         "", startTime, System.currentTimeMillis());
                if (delegate!=null) {
					delegate.processReservationResponse(voucher, httpResponse.statusCode);
				}
			}
			else{
				if(delegate !=null){
					delegate.onError(getErrorMessage(httpResponse));
				}
			}
			isRunning=false;
		}

        public void attach(ReservationsCallback callback) {
            delegate = callback;
        }

        public void detach() {
            delegate = null;
        }
	}

	public interface ReservationsCallback extends ErrorHandling {
		void processReservationResponse(Voucher voucher,
										int httpResponseCode);
	}

	/**
	 * Fetches the member's reservation list with the session header on, so 401 or 400 leads to
	 * relogin and one repeat; a thrown request leaves the response null, which onPostExecute
	 * reports through onError.
	 */
	public static class ReservationHistoryTask extends AsyncTask<String, Void, FTTHttpResponse> {
		public boolean isRunning = true;
		ReservationHistoryCallback delegate;
		boolean error;
		private long startTime;

		public ReservationHistoryTask(ReservationHistoryCallback callback) {
			this.delegate = callback;
		}

		public void attach(ReservationHistoryCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}

		@Override
		protected FTTHttpResponse doInBackground(String... params) {
			startTime = System.currentTimeMillis();
			FTTHttpResponse httpResponse = null;
			String url = BookItURL + BookItEndPointMemberReservations;
			Log.d(LOG_TAG, "in ReservationsTask.doInBackground for api call: " + url);
			try {
				httpResponse = executeGetRequest(url, true, delegate);
			} catch (Throwable th) {
				Log.d(LOG_TAG, "An error occurred when getting res history", th);
			}
			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			Log.d(LOG_TAG, "in ReservationsTask.onPostExecute");
			// isRunning is cleared before either callback runs, so a callback that checks it sees
			// the task as finished.
			isRunning = false;
			if(!error && httpResponse != null && httpResponse.errorMessage.message.isEmpty()) {

				List<BookingSummary> bookingSummaryList;
				bookingSummaryList = BookingSummary.fromJSONList(httpResponse.returnedJson);
				BIApplication.getInstance().trackTiming(
						"BookItAnalyticsTimingCategoryNetwork",
						"BookItAnalyticsTimingNameReservationList",
						"", startTime, System.currentTimeMillis());
				if (delegate != null) {
					delegate.processResponse(bookingSummaryList, httpResponse.statusCode);
				}
			}
			else {
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}
		}
	}

		public interface ReservationHistoryCallback extends ErrorHandling {
			void processResponse(List<BookingSummary> returnedObject,
								 int httpResponseCode);
	}

	/**
	 * Updates the member profile with a PUT of form fields from params[0] to the member endpoint.
	 * The session header is added directly and there is no relogin or repeat on 401; a rotated
	 * session in the reply is still stored by stashSession.
	 */
	public static class MemberUpdateTask extends AsyncTask<HashMap<String, String>, Void, FTTHttpResponse> {
		public boolean isRunning = true;
		MemberUpdateCallback delegate;
		private long startTime;
		private long endTime;
		boolean error;

		public MemberUpdateTask(MemberUpdateCallback callback) {
			this.delegate = callback;
		}

		public void attach(MemberUpdateCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}

		@Override
		protected FTTHttpResponse doInBackground(HashMap<String, String>... params) {
			startTime = System.currentTimeMillis();
			FTTHttpResponse httpResponse = null;
			String url = BookItURL + BookItEndPointMember;
			HashMap<String, String> hashmapParams = params[0];
			ArrayList<BasicNameValuePair> parameters = convertHashMapToBasicParams(hashmapParams);
			DefaultHttpClient httpClient = setUpStandardHttpClient();
			try {
				HttpPut p = new HttpPut(url);
				p.addHeader("AUTHORIZATION", "Basic " + getAuthHash());
				p.addHeader("x-session-id", BIUtility.getSessionId());

				p.setEntity(new UrlEncodedFormEntity(parameters));
				HttpResponse response = httpClient.execute(p);
				stashSession(response);
				httpResponse = new FTTHttpResponse(response);
			} catch (Exception ex) {
				Log.e(LOG_TAG, "An error occurred when updating member", ex);
				error = true;
			}

			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			isRunning = false;
			if (!error && httpResponse != null && httpResponse.errorMessage.message.isEmpty()) {
                Member returnedMember = Member.fromJSON(httpResponse.returnedJson);
				// endTime is stored in a field only to feed trackTiming; failures are not timed.
				endTime = System.currentTimeMillis();
                BIApplication.getInstance().trackTiming(
						"BookItAnalyticsTimingCategoryNetwork",
						"BookItAnalyticsTimingNameUpdateProfile", "",
						startTime, endTime);
				if (delegate != null) {
					delegate.processMemberUpdateResponse(returnedMember);
				}
			} else {
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}

		}

	}

		public interface MemberUpdateCallback extends ErrorHandling {
			void processMemberUpdateResponse(Member returnedObject);
	}

	/**
	 * Registers a member by POSTing the fields in params[0] with Basic auth and no session header;
	 * the reply is parsed as LoginResponse, and a session issued by the server is saved by
	 * stashSession.
	 */
	public static class MemberRegisterTask extends AsyncTask<HashMap<String, String>, Void, FTTHttpResponse> {
		public boolean isRunning = true;
		MemberRegisterCallback delegate;
		boolean error;
		long startTime;

		public MemberRegisterTask(MemberRegisterCallback callback) {
			this.delegate = callback;
		}

		@Override
		protected FTTHttpResponse doInBackground(HashMap<String, String>... params) {
			startTime = System.currentTimeMillis();
			FTTHttpResponse httpResponse = null;
			String url = BookItURL + BookItEndPointMember;
			HashMap<String, String> hashmapParams = params[0];
			ArrayList<BasicNameValuePair> parameters = convertHashMapToBasicParams(hashmapParams);
			DefaultHttpClient httpClient = setUpStandardHttpClient();
			try {
				HttpPost p = new HttpPost(url);
				p.addHeader("AUTHORIZATION", "Basic " + getAuthHash());
				p.setEntity(new UrlEncodedFormEntity(parameters));

				HttpResponse response = httpClient.execute(p);
				stashSession(response);
				httpResponse = new FTTHttpResponse(response);
			} catch (Exception ex) {
				Log.e(LOG_TAG, "An error occurred when updating member");
				error = true;
			}

			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			isRunning = false;
			if (!error && httpResponse != null && httpResponse.errorMessage.message.isEmpty()) {
				LoginResponse loginResponse;
				loginResponse = LoginResponse.fromJSON(httpResponse.returnedJson);
                BIApplication.getInstance().trackTiming(
						"BookItAnalyticsTimingCategoryNetwork",
						"BookItAnalyticsTimingNameSignUp", "",
						startTime, System.currentTimeMillis());
				if (delegate != null) {
					delegate.processRegisterResponse(loginResponse);
				}
			} else {
				if (delegate != null) {
					delegate.onMemberRegisterError(getErrorMessage(httpResponse));
				}
			}

		}

		public void attach(MemberRegisterCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}
	}

		/**
		 * MemberRegisterTask reports failures through onMemberRegisterError and does not call the
		 * inherited onError.
		 */
		public interface MemberRegisterCallback extends ErrorHandling {
			void processRegisterResponse(LoginResponse loginResponse);
			void onMemberRegisterError(ErrorMessage errorMessage);

	}

	/**
	 * Fetches the signed-in member's profile with the session header on, so 401 or 400 leads to
	 * relogin and one repeat; no timing is recorded.
	 */
	public static class MemberLookupTask extends AsyncTask<String, Void, FTTHttpResponse> {
		public boolean isRunning = true;
		MemberLookupCallback delegate;
		boolean error;

		public MemberLookupTask(MemberLookupCallback callback) {
			this.delegate = callback;
		}

		@Override
		protected FTTHttpResponse doInBackground(String... params) {
			FTTHttpResponse httpResponse = null;
			String url = BookItURL + BookItEndPointMember;
			Log.d(LOG_TAG, "in MemberLookupTask.doInBackground for api call: " + url);
			try {
				httpResponse = executeGetRequest(url, true, delegate);
			} catch (Throwable th) {
				error = true;
				Log.d(LOG_TAG, "An error occurred in member lookup", th);
			}

			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			Log.d(LOG_TAG, "in MemberLookupTask.onPostExecute");
			if (!error && httpResponse != null && httpResponse.errorMessage.message.isEmpty()) {
				Member member;
				member = Member.fromJSON(httpResponse.returnedJson);
				if (delegate != null) {
					delegate.processMemberLookupResponse(member, httpResponse.statusCode);
				}
				isRunning = false;
			}
			else {
				isRunning = false;
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}
		}

		public void attach(MemberLookupCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}
	}

/**
 * The HTTP status is passed alongside the parsed member; on this path it is 200 or a status whose
 * error body parsed to an empty message.
 */
public interface MemberLookupCallback extends ErrorHandling
		{
			void processMemberLookupResponse(Member returnedObject,
											 int httpResponseCode);
		}

/**
 * Receives only the id of the newly created itinerary, not the whole object.
 */
public interface CreateItineraryCallback extends ErrorHandling {
			void setItineraryId(String itineraryId);
		}


		public interface AddToItineraryCallback extends ErrorHandling {
			void processItineraryObject(Itinerary itineraryObject);
		}

    /**
     * Fetches the full list of origin locations with no parameters and no session header.
     */
    public static class GetAllLocationsTask extends AsyncTask<Void,Void,FTTHttpResponse> {
		public boolean isRunning = true;
		GetAllLocationsCallback delegate;
		boolean error;

		public GetAllLocationsTask(GetAllLocationsCallback context) {
			delegate = context;
		}

		public void attach(GetAllLocationsCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}

		@Override
		protected FTTHttpResponse doInBackground(Void... params) {
			FTTHttpResponse httpResponse = null;
			String url = BookItURL + BookItEndPointLocationsFrom;
			Log.d(LOG_TAG, "in GetAllLocations.doInBackground for api call: " + url);
			try {
				httpResponse = executeGetRequest(url, false, delegate);
			} catch (Throwable th) {
				error = true;
				Log.d(LOG_TAG, "Received an error from the API", th);
			}

			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			Log.d(LOG_TAG, "in GetAllLocationsTask.onPostExecute");
			isRunning = false;
			if (error || httpResponse == null || !httpResponse.errorMessage.message.isEmpty()) {
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}
			else {
				List<Location> locations = new ArrayList<Location>();
				// A non-200 status reaches this branch only when its error body parsed to an empty
				// message; the callback then receives an empty list together with that status.
				if (httpResponse.statusCode == 200) {
					Log.d(LOG_TAG, "Get request succeeded");
					locations = Location.listFromJSON(httpResponse.returnedJson);
					Log.d(LOG_TAG, String.format("got back %d locations", locations.size()));

				} else {
					Log.w(LOG_TAG, String.format("Get request returned error, statusCode = %d, errorMessage = %s", httpResponse.statusCode, httpResponse.errorMessage.toString()));
				}
				if (delegate != null) {
					delegate.processResponse(httpResponse.statusCode, httpResponse.errorMessage, locations);
				}
			}
		}
	}

		public interface GetAllLocationsCallback extends ErrorHandling {
			void processResponse(int statusCode, ErrorMessage errorMessage, List<Location> locationList);
	}

	/**
	 * Searches locations: params[0] is a list of query pairs that is URL-encoded as UTF-8 and
	 * appended after a question mark, so [term=par, limit=5] becomes
	 * /api/location/search?term=par&limit=5.
	 */
	public static class GetLocationListTask extends AsyncTask<List<BasicNameValuePair>,Void,FTTHttpResponse> {
		public boolean isRunning = true;
		GetLocationListCallback delegate;
		boolean error;
		int httpResponseCode;

		public GetLocationListTask(GetLocationListCallback context) {
			delegate = context;
		}

		public void attach(GetLocationListCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}
		


		@Override
		protected FTTHttpResponse doInBackground(List<BasicNameValuePair>... params) {
			FTTHttpResponse httpResponse = null;
			String url = BookItURL + BookItEndPointLocation;
			Log.d(LOG_TAG, "in GetLocationList.doInBackground for api call: " + url);
			List<BasicNameValuePair> paramList = params[0];
			Log.d(LOG_TAG, "with criteria: " + paramList.toString());
			// Adds the question mark only when the endpoint does not already end in one, so query
			// parameters are never joined without it.
			if (!url.endsWith("?")) {
				url += "?";
			}
			String paramString = URLEncodedUtils.format(paramList, "utf-8");
			url +=  paramString;
			Log.d(LOG_TAG, "full url: " + url);

			try {
				httpResponse = executeGetRequest(url, false, delegate);
			}
			catch (SSLPeerUnverifiedException ssl) {
				Log.e(LOG_TAG, "SSL Error executing request", ssl);
				delegate.onSSLError();
				error = true;
			}
			catch (Throwable th) {
				Log.e(LOG_TAG, "Failed executing request " + th.toString());
				error = true;
			}

			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			Log.d(LOG_TAG, "in GetLocationListTask.onPostExecute");
			isRunning = false;
			if (error || httpResponse == null || !httpResponse.errorMessage.message.isEmpty()) {
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}
			else {
				List<Location> locations = new ArrayList<Location>();
                try {
                    if (httpResponse.statusCode == 200) {
                        Log.d(LOG_TAG, "FTTRESTAPI Get request succeeded");
                        locations = Location.listFromJSON(httpResponse.returnedJson);
                    } else {
                        Log.w(LOG_TAG, String.format("Get request returned error, statusCode = %d, errorMessage = %s", httpResponse.statusCode, httpResponse.errorMessage.toString()));
                    }
                    if (delegate != null) {
                        delegate.processResponse(httpResponse.statusCode, httpResponse.errorMessage, locations);
                    }
                }
                catch (NullPointerException nex) {
                    Log.e(LOG_TAG, "Null HttpResponse", nex);
                }
			}
			}

		}



	/**
	 * onSSLError is called from the background thread, so an implementation that touches views
	 * must hop to the main thread itself.
	 */
	public interface GetLocationListCallback extends ErrorHandling {
		void onSSLError();
		void processResponse(int statusCode, ErrorMessage errorMessage, List<Location> locations);
	}



	/**
	 * Starts a search by POSTing the criteria from params[0] as form fields; the reply is parsed
	 * into a Search when its ErrorMessage reports success. No session header is sent and a 401
	 * does not trigger relogin.
	 */
	public static class InitialSearchTask extends AsyncTask<HashMap<String, String>, Void, FTTHttpResponse> {
		public boolean isRunning = true;
		InitialSearchCallback delegate;
		boolean error;

		public InitialSearchTask(InitialSearchCallback delegate) {
			this.delegate = delegate;
		}

		public void attach(InitialSearchCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}

		@Override
		protected FTTHttpResponse doInBackground(HashMap<String, String>... params) {
			FTTHttpResponse httpResponse = null;
			String url = BookItURL + BookItEndPointSearch;
			Log.d(LOG_TAG, "entering InitialSearchTask.doInBackground for api call: " + url);
			HttpResponse response;
			HashMap<String, String> hashmapParams = params[0];
			try {
				DefaultHttpClient httpClient = FTTRestAPI.setUpStandardHttpClient();
				CredentialsProvider credProvider = httpClient.getCredentialsProvider();
				// Credentials are also registered for any host and port so the client can answer
				// an authentication challenge, although setupHttpPost already sends them up front.
				credProvider.setCredentials(new AuthScope(null, AuthScope.ANY_PORT), new UsernamePasswordCredentials(FTTRestAPI.BookItAuthUser,FTTRestAPI.BookItAuthPassword));
				HttpPost p = setupHttpPost(url, false);

				ArrayList<BasicNameValuePair> parameters = convertHashMapToBasicParams(hashmapParams);
				Log.d(LOG_TAG, "search parameters: " + parameters.toString());
				p.setEntity(new UrlEncodedFormEntity(parameters));

				Log.d(LOG_TAG, "about to execute Post request");
				response = httpClient.execute(p);
				stashSession(response);
				Log.d(LOG_TAG, "back from executing Post request");

				httpResponse = new FTTHttpResponse(response);
                Log.d(LOG_TAG, httpResponse.toString());
            }
			catch (IOException ex) {
				Log.e(LOG_TAG, "An exception occurred during initialSearch", ex);
				error = true;
            }

			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse)
		{
			Log.d(LOG_TAG, "in InitialSearchTask.onPostExecute");
			isRunning = false;
			Search search;
			if (error || httpResponse == null || !httpResponse.errorMessage.message.isEmpty()) {
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}
			else {
				// isSuccess defers to ErrorMessage; when it returns false an empty Search is
				// passed along with the raw response instead of a parsed one.
				if(httpResponse.isSuccess())
					search = Search.fromJSON(httpResponse.returnedJson);
				else
					search = new Search();
				Log.d(LOG_TAG, "about to call delegate");
				if (delegate != null) {
					delegate.processResponse(httpResponse, search);
				}
			}
		}
	}

	/**
	 * Books a trip by POSTing the booking fields from params[0] with Basic auth and no session
	 * header; a successful reply is parsed into a Voucher and timed under the booking label.
	 */
	public static class BookItTripTask extends AsyncTask<HashMap<String, String>, Void, FTTHttpResponse> {
		public boolean isRunning = true;
		BookItTripCallback delegate;
		long startTime;
		boolean error;

		public BookItTripTask(BookItTripCallback delegate) {
			this.delegate = delegate;
		}

		@Override
		protected FTTHttpResponse doInBackground(HashMap<String, String>... params) {
			startTime = System.currentTimeMillis();

			String url = BookItURL + BookItEndPointBooking;
			HashMap<String, String> hashmapParams = params[0];
			ArrayList<BasicNameValuePair> parameters = convertHashMapToBasicParams(hashmapParams);

			DefaultHttpClient httpClient = setUpStandardHttpClient();
			FTTHttpResponse httpResponse = null;
			try {
				HttpPost p = new HttpPost(url);
				p.addHeader("AUTHORIZATION", "Basic " + getAuthHash());
				p.setEntity(new UrlEncodedFormEntity(parameters));
                HttpResponse response = httpClient.execute(p);
				stashSession(response);
                httpResponse = new FTTHttpResponse(response);
			} catch (Throwable th) {
				error = true;
			}

			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			isRunning = false;
			if (!error && httpResponse != null && httpResponse.errorMessage.message.isEmpty()) {
				Voucher v = Voucher.fromJSON(httpResponse.returnedJson);
                BIApplication.getInstance().trackTiming(
						"BookItAnalyticsTimingCategoryNetwork",
						"BookItAnalyticsTimingNameBooking", "",
						startTime, System.currentTimeMillis());
				if (delegate != null) {
					delegate.processResponse(v);
				}
			}
			else {
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}

		}

		public void attach(BookItTripCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}
	}

		public interface BookItTripCallback extends ErrorHandling {
			void processResponse(Voucher voucher);
	}

	public interface InitialSearchCallback extends ErrorHandling {
		void processResponse(FTTHttpResponse initialSearchHttpResponse, Search search);
	}

	public static class AddToItineraryTask extends AsyncTask<HashMap<String, String>, Void, FTTHttpResponse> {
		long startTime;
		boolean isRunning = true;
		private AddToItineraryCallback delegate;
		boolean error = false;

		public AddToItineraryTask(AddToItineraryCallback callback) {
			delegate = callback;
		}

		@Override
		protected FTTHttpResponse doInBackground(HashMap<String, String>... params) {
			FTTHttpResponse httpResponse;
			startTime = System.currentTimeMillis();
			// params[0] is the caller's own map, so after this task runs the caller no longer
			// finds itineraryId or coupon in it.
			HashMap<String, String> param = params[0];
			// Both keys are removed so they are not also sent in the form body. Id and coupon are
			// joined with no separator: itineraryId "42" and coupon "abc" give
			// "/api/itinerary/42abc". A missing coupon key adds nothing.
			String url = BookItURL + BookItEndPointItinerary + "/" + param.remove("itineraryId") + (param.containsKey("coupon") ? param.remove("coupon") : "");
			Log.d(LOG_TAG, "entering AddToItineraryTask.doInBackground for api call: " + url);

			List<BasicNameValuePair> pairs = convertHashMapToBasicParams(param);

			Log.d(LOG_TAG, "reworked parameters: " + pairs.toString());
			try {
				DefaultHttpClient httpClient = setUpStandardHttpClient();
				CredentialsProvider credProvider = httpClient.getCredentialsProvider();
				credProvider.setCredentials(new AuthScope(null, AuthScope.ANY_PORT), new UsernamePasswordCredentials(BookItAuthUser, FTTRestAPI.BookItAuthPassword));
				// The PUT carries no explicit Authorization or session header; authentication
				// relies on the credentials provider answering a server challenge.
				HttpPut httpPut = new HttpPut(url);
				httpPut.setEntity(new UrlEncodedFormEntity(pairs));
				HttpResponse response = httpClient.execute(httpPut);
				stashSession(response);

				Log.d(LOG_TAG, "back from executing Put request");

				httpResponse = new FTTHttpResponse(response);
				Log.d(LOG_TAG, httpResponse.toString());
			} catch (IOException ex) {
				Log.e(LOG_TAG, "IoException", ex);
				// An IOException still produces a response object: a connect timeout is given
				// status 408, anything else status 0, each with the exception message as error
				// text.
				httpResponse = new FTTHttpResponse(ex);
				error = true;
			}

			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			Log.d(LOG_TAG, "in AddToItineraryTask.onPostExecute");
			isRunning = false;
			if (!error && httpResponse != null && httpResponse.errorMessage.message.isEmpty()) {
				Log.d(LOG_TAG, "Put request succeeded");
				Itinerary itinerary = Itinerary.fromJSON(httpResponse.returnedJson);
				// A success status whose body cannot be parsed becomes a synthetic error instead
				// of a null itinerary reaching the callback.
				if (itinerary != null) {
					Log.d(LOG_TAG, "got back itinerary: " + itinerary.toString());
                    BIApplication.getInstance().trackTiming(
							"BookItAnalyticsTimingCategoryNetwork",
							"BookItAnalyticsTimingNameItinerary", "",
							startTime, System.currentTimeMillis());
					if (delegate != null) {
						delegate.processItineraryObject(itinerary);
					}
				} else {
					Log.d(LOG_TAG, "unknown problem parsing itinerary returned");
					ErrorMessage errorMessage = new ErrorMessage("unknown error", "status indicates success but we failed to parse the returned itinerary");
					if (delegate != null) {
						delegate.onError(errorMessage);
					}
				}
			}
			else {
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}
		}

		public void attach(AddToItineraryCallback delegate) {
			this.delegate = delegate;
		}

		public void detach() {
			this.delegate = null;
		}
	}

/**
 * Creates an empty itinerary with a bodiless POST carrying the session header and passes only its
 * id on. It builds a plain DefaultHttpClient, so the SNI socket factory and ten-minute timeouts
 * from setUpStandardHttpClient do not apply.
 */
public static class CreateItineraryTask extends AsyncTask<Void,Void,FTTHttpResponse> {
		boolean isRunning = true;
		CreateItineraryCallback delegate;
		boolean error;

		public CreateItineraryTask(CreateItineraryCallback callback) {
			delegate = callback;
		}

		public void attach(CreateItineraryCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}

		@Override
		protected FTTHttpResponse doInBackground(Void... params) {
			FTTHttpResponse httpResponse = null;
			String url = BookItURL + BookItEndPointItinerary;
			Log.d(LOG_TAG, "in CreateItineraryTask.doInBackground for api call: " + url);

			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				CredentialsProvider credProvider = httpClient.getCredentialsProvider();
				credProvider.setCredentials(new AuthScope(null, AuthScope.ANY_PORT), new UsernamePasswordCredentials(BookItAuthUser, FTTRestAPI.BookItAuthPassword));
				HttpPost p = setupHttpPost(url, true);
				HttpResponse response = httpClient.execute(p);
				stashSession(response);
				httpResponse = new FTTHttpResponse(response);
                // On 401 or 400 the login screen is scheduled only for Fragment or Activity
                // delegates, then the POST is repeated once right away with the session id stored
                // at that moment; the repeat's reply is not passed to stashSession.
                if(requestNeedsReAuth(httpResponse)) {
                    if (delegate instanceof Fragment) {
                        Fragment f = (Fragment) delegate;
                        Activity activity = f.getActivity();
                        relogin(activity);
                    }
                    if (delegate instanceof Activity){
                        relogin((Context) delegate);
                     }
                    p = setupHttpPost(url, true);

                    try {
                        HttpResponse httpResponse2 = httpClient.execute(p);
                        httpResponse = new FTTHttpResponse(httpResponse2);
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "An error occurred after reauthenticating and reposting");
                    }
                }
			} catch (IOException ex) {
				Log.e(LOG_TAG, "An exception occurred when creating itinerary", ex);
				error = true;
				return httpResponse;
			}

			Log.d(LOG_TAG, httpResponse.toString());
			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			Log.d(LOG_TAG, "in CreateItineraryCallback.onPostExecute");
			isRunning = false;
			if (error || httpResponse == null || !httpResponse.errorMessage.message.isEmpty()) {
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}
			else {
				Log.d(LOG_TAG, "Post request succeeded");
				Itinerary itinerary = Itinerary.fromJSON(httpResponse.returnedJson);
				// When the itinerary cannot be parsed, onError is called instead of
				// setItineraryId.
				if (itinerary != null) {
					Log.d(LOG_TAG, String.format("got back itineraryId: %s", itinerary.id));
					if (delegate != null) {
						delegate.setItineraryId(itinerary.id);
					}
				} else if (delegate != null) {
					delegate.onError(new ErrorMessage("unknown error", "status indicates success but we failed to parse the returned itinerary"));
				}
				}

			}

	}

	/**
	 * Loads one hotel, params[0] being its id, and parses it into a Hotel; timing is recorded
	 * after the callback, so it includes the callback's own work.
	 */
	public static class LookupHotelByIdTask extends AsyncTask<String, Void, FTTHttpResponse> {
		public boolean isRunning = true;
		HotelLookupCallback delegate;
		boolean error;
		long startTime;

		public LookupHotelByIdTask(HotelLookupCallback delegate) {
			this.delegate = delegate;
		}

		public void attach(HotelLookupCallback callback) {
			delegate = callback;
		}

		public void detach() {
			delegate = null;
		}

		@Override
		protected FTTHttpResponse doInBackground(String... params) {
			startTime = System.currentTimeMillis();
			FTTHttpResponse httpResponse = null;
			String url = BookItURL + BookItHotelLookup + "/" + params[0];
			Log.d(LOG_TAG, "in LookupHotelByIdTask.doInBackground for api call: " + url);

			try {
				httpResponse = executeGetRequest(url, false, delegate);
			} catch (Throwable th) {
				error = true;
			}

			return httpResponse;
		}

		@Override
		protected void onPostExecute(FTTHttpResponse httpResponse) {
			Log.d(LOG_TAG, "in LookupHotelByIdTask.onPostExecute");
			isRunning = false;
			if (!error && httpResponse != null && httpResponse.errorMessage.message.isEmpty()) {
				Hotel h = Hotel.fromJSON(httpResponse.returnedJson);
				if (delegate != null) {
					delegate.processResponse(h, httpResponse.statusCode);
				}
				BIApplication.getInstance().trackTiming(
						"BookItAnalyticsTimingCategoryNetwork",
						"BookItAnalyticsTimingNameHotelDetails",
						"", startTime, System.currentTimeMillis());
			}
			else {
				if (delegate != null) {
					delegate.onError(getErrorMessage(httpResponse));
				}
			}

		}
	}

		public interface HotelLookupCallback extends ErrorHandling {
			void processResponse(Hotel h, int httpResponseCode);


	}

    /**
     * Loads a page of search results for the map view into the MapResultData singleton: params[0]
     * is the search id path and params[1] the analytics title. Timing is recorded only on the
     * non-500 path with a response and an empty error, and only when the title is not empty.
     */
    public static class GetResultsBySearchIdTaskMap extends AsyncTask<String, Void, FTTHttpResponse> {
        public boolean isRunning = true;
        private GetResultsBySearchIdMapCallback delegate;
        private long startApiCall;
        private long finishApiCall;
        private boolean error;
        private boolean clearOldData = false;
        private String title;

        public GetResultsBySearchIdTaskMap(GetResultsBySearchIdMapCallback context) {
            delegate = context;
        }

        public void attach(GetResultsBySearchIdMapCallback callback) {
            delegate = callback;
        }

        public void detach() {
            delegate = null;
        }

        @Override
        protected FTTHttpResponse doInBackground(String... params) {
            String searchId = params[0];
            String url = BookItURL + BookItEndPointSearch + "/" + searchId;
            Log.d(LOG_TAG, "in NewSearchByIdTask.doInBackground for api call: " + url);
            title = params[1];
            // A search id containing page is treated as a further page and keeps old results;
            // anything else starts fresh. Example: abc?page=2 gives clearOldData false, abc gives
            // true.
            clearOldData = searchId.contains("page") ? false : true;
            startApiCall = System.currentTimeMillis();
            FTTHttpResponse httpResponse = null;
            try {
                httpResponse = executeGetRequest(url, false, delegate);
            } catch (Throwable e) {
                error = true;
            }

            return httpResponse;
        }

        @Override
        protected void onPostExecute(FTTHttpResponse httpResponse) {
            Log.e(LOG_TAG, "in GetResultsBySearchIdTask.onPostExecute" + httpResponse);
            // Status 500 is handled before the general error check: its body is still parsed as
            // results into the singleton, and processResponse, not onError, receives the 500 with
            // its error message.
            if (httpResponse != null && httpResponse.statusCode == 500) {
                MapResultData ard = MapResultData.getInstance();
                ard.clear();
                ArrayList<com.dralatia.data.Result> resultList = com.dralatia.data.Result.fromJSON(httpResponse.returnedJson);
                ard.refresh(resultList, clearOldData);
                if (delegate != null) {
                    delegate.processResponse(httpResponse.statusCode, httpResponse.errorMessage);
                }
            } else if (!error && httpResponse != null && httpResponse.errorMessage.message.isEmpty()) {
                MapResultData ard = MapResultData.getInstance();
                if (httpResponse.statusCode == 200) {
                    // clear runs before refresh on this path, before the clearOldData flag is
                    // consulted.
                    ard.clear();
                    Log.d(LOG_TAG, "Get request succeeded");
                    ArrayList<com.dralatia.data.Result> resultList = com.dralatia.data.Result.fromJSON(httpResponse.returnedJson);
                    ard.refresh(resultList, clearOldData);
                    if (delegate != null) {
                        delegate.processResponse(httpResponse.statusCode, httpResponse.errorMessage);
                    }
                } else {
                    Log.w(LOG_TAG, String.format("Get request returned error, statusCode = %d, errorMessage = %s", httpResponse.statusCode, httpResponse.errorMessage.toString()));
                    ard.clear();
                    if (delegate != null) {
                        delegate.onError(getErrorMessage(httpResponse));
                    }

                }
                finishApiCall = System.currentTimeMillis();
                if (!TextUtils.isEmpty(title)) {
                    BIApplication.getInstance().trackTiming(
                            "BookItAnalyticsTimingCategoryNetwork",
                            title, "",
                            startApiCall, finishApiCall);
                }
            } else {
                if (delegate != null) {
                    delegate.onError(getErrorMessage(httpResponse));
                }
            }
            isRunning = false;
        }
    }

		/**
		 * Loads a page of search results into the AppResultData singleton: params[0] is the search
		 * id path and params[1] the analytics title. Unlike the map variant, a 200 reply does not
		 * clear the singleton first, leaving clearOldData to decide inside refresh.
		 */
		public static class GetResultsBySearchIdTask extends AsyncTask<String, Void, FTTHttpResponse> {
			public boolean isRunning = true;
			private GetResultsBySearchIdCallback delegate;
			private long startApiCall;
			private long finishApiCall;
			private boolean error;
			private boolean clearOldData = false;
			private String title;

			public GetResultsBySearchIdTask(GetResultsBySearchIdCallback context) {
					delegate = context;
			}

			public void attach(GetResultsBySearchIdCallback callback) {
					delegate = callback;
			}

			public void detach() {
					delegate = null;
			}

			@Override
			protected FTTHttpResponse doInBackground(String... params) {
                String searchId = params[0];
                String url = BookItURL + BookItEndPointSearch + "/" + searchId;
				Log.d(LOG_TAG, "in NewSearchByIdTask.doInBackground for api call: " + url);
				title = params[1];
                clearOldData = searchId.contains("page") ? false : true;
				startApiCall = System.currentTimeMillis();
				FTTHttpResponse httpResponse = null;
			    try {
                    httpResponse = executeGetRequest(url, false, delegate);
			    } catch(Throwable e) {
                    error = true;
				}

				return httpResponse;
			}

			@Override
			protected void onPostExecute(FTTHttpResponse httpResponse) {
				Log.e(LOG_TAG, "in GetResultsBySearchIdTask.onPostExecute" + httpResponse);
                if (httpResponse != null && httpResponse.statusCode == 500) {
                	// As in the map variant, a 500 reply is parsed as results and reported through
                	// processResponse rather than onError.
                	AppResultData ard = AppResultData.getInstance();
                    ard.clear();
                    ArrayList<com.dralatia.data.Result> resultList = com.dralatia.data.Result.fromJSON(httpResponse.returnedJson);
                    ard.refresh(resultList, clearOldData);
                    if (delegate != null) {
                            delegate.processResponse(httpResponse.statusCode, httpResponse.errorMessage);
                    }
                } else if (!error && httpResponse != null && httpResponse.errorMessage.message.isEmpty()) {
                    AppResultData ard = AppResultData.getInstance();
                    if(httpResponse.statusCode == 200) {
                        Log.d(LOG_TAG, "Get request succeeded");
      					ArrayList<com.dralatia.data.Result> resultList = com.dralatia.data.Result.fromJSON(httpResponse.returnedJson);
		                ard.refresh(resultList, clearOldData);
                        if (delegate != null) {
                            delegate.processResponse(httpResponse.statusCode, httpResponse.errorMessage);
                        }
                    } else {
                        Log.w(LOG_TAG, String.format("Get request returned error, statusCode = %d, errorMessage = %s", httpResponse.statusCode, httpResponse.errorMessage.toString()));
                        ard.clear();
                        if (delegate != null) {
                            delegate.onError(getErrorMessage(httpResponse));
                        }

                    }
						finishApiCall = System.currentTimeMillis();
					} else {
						if (delegate != null) {
								delegate.onError(getErrorMessage(httpResponse));
						}
					}
				isRunning = false;
				// Timing is recorded for every outcome, errors included, from the start of the
				// call to this moment under the title from params[1].
				BIApplication.getInstance().trackTiming("BookItAnalyticsTimingCategoryNetwork",
						title,
						"", startApiCall, System.currentTimeMillis());
				}
		}

		public interface GetResultsBySearchIdCallback extends ErrorHandling {
			void processResponse(int httpResponseCode, ErrorMessage errorMessage);
	}

    public interface GetResultsBySearchIdMapCallback extends ErrorHandling {
        void processResponse(int httpResponseCode, ErrorMessage errorMessage);
    }

    /**
     * Snapshot of one HTTP exchange: status, the whole body as text, and an ErrorMessage left at
     * its default for a 200 reply and otherwise read from the body. The tasks treat an empty
     * errorMessage.message as success, so the default ErrorMessage must carry an empty message.
     */
    public static class FTTHttpResponse {
		public int statusCode = 0;  //0 is not a valid http code
		public ErrorMessage errorMessage = new ErrorMessage();
		public String returnedJson = "";
		
		public FTTHttpResponse(HttpResponse httpResponse) {
			// The status is read before the body, since reading the body consumes the entity.
			statusCode = httpResponse.getStatusLine().getStatusCode();

			try {
				// EntityUtils.toString reads the entire entity, using the charset from
				// Content-Type or ISO-8859-1 when none is given.
				returnedJson = EntityUtils.toString(httpResponse.getEntity());
			}
			catch (IOException e) {
                Log.e(LOG_TAG, "Exception extracting json from httpResponse", e);
				errorMessage = new ErrorMessage("httpResponseError", "Exception extracting json from httpResponse");
				returnedJson = "";
			}

			// Any status other than exactly 200, including 201 or 204, counts as failure: the
			// error comes from the body, or a fallback when parsing yields null. A 200 whose body
			// could not be read keeps the httpResponseError message set above.
			if (statusCode != HttpStatus.SC_OK) {
				errorMessage = ErrorMessage.fromJSON(returnedJson);
				if (errorMessage == null) {
					errorMessage = new ErrorMessage("unknown error", "status indicates failure but we received no error message");
				}
			}
		}
		
		/**
		 * Used when the request itself threw: the body stays empty and only status and error are
		 * set.
		 */
		public FTTHttpResponse(Exception ex) {
			//A case for handling timeouts 
			if (ex instanceof ConnectTimeoutException) {
				Log.d(LOG_TAG, "connection timed out during request");
				statusCode = HttpStatus.SC_REQUEST_TIMEOUT;
				errorMessage = new ErrorMessage("request timeout", ex.getMessage());
			}
			else {
				Log.e(LOG_TAG, "unexpected exception", ex);
				statusCode = 0;
				errorMessage = new ErrorMessage("unknown error", ex.getMessage());
			}
		}
		
		/**
		 * Success is decided by the ErrorMessage, not by statusCode.
		 */
		public boolean isSuccess() {
			return errorMessage.isSuccess();
		}
		
		@Override
		public String toString() {
			return "FTTHttpResponse{" +
					"statusCode=" + statusCode +
					", errorMessage=" + errorMessage.toString() +
					", returnedJson.length='" + returnedJson.length() + "'" +
					'}';
		}
	}

	/**
	 * Base of every callback here; executeGetRequest also checks whether an implementation is a
	 * Fragment or an Activity to find a Context for the login screen.
	 */
	public interface ErrorHandling {
		void onError(ErrorMessage errorMessage);
	}
}
