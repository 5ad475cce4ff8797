/*
 * Sends every remote call the app makes through one shared instance, built lazily. Host, base path
 * and one URL template per operation are read from a raw properties resource. Each public method
 * builds its URL with urlStringFrom and fills the template's placeholders with String.format. It
 * then sends a form, multipart or bodyless request through a new AsyncHttpClient and handles the
 * reply in an anonymous AsyncHttpResponseHandler. On success, JSON is turned into data objects
 * with Gson and passed to the caller's delegate, and a null delegate means the result is dropped.
 * The sign-up and sign-in calls also store the returned login token, email, logged user and
 * profile id through UserManager and shared preferences.
 */
package com.lorretec.skinvision.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorretec.skinvision.R;
import com.lorretec.skinvision.business.UserManager;
import com.lorretec.skinvision.data.Address;
import com.lorretec.skinvision.data.Analysis;
import com.lorretec.skinvision.data.Clinic;
import com.lorretec.skinvision.data.Doctor;
import com.lorretec.skinvision.data.GoogleProfile;
import com.lorretec.skinvision.data.Question;
import com.lorretec.skinvision.data.Study;
import com.lorretec.skinvision.data.User;
import com.lorretec.skinvision.util.Util;
import com.lorretec.skinvision.webservice.c2dm.C2DMessaging;
import com.lorretec.skinvision.webservice.delegates.AuthenticationCallsDelegate;
import com.lorretec.skinvision.webservice.delegates.CreateAnalysisNoStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.CreateAnalysisWithStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.CreateStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.DeleteAnalysisCallDelegate;
import com.lorretec.skinvision.webservice.delegates.DeleteStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchAnalysisCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchAnalysisForStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchDoctorsByCityCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchDoctorsNearbyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchGoogleProfileDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchProfileCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchQuestionByIdCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchQuestionsListCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchStudiesListCallDelegate;
import com.lorretec.skinvision.webservice.delegates.FetchStudyCallDelegate;
import com.lorretec.skinvision.webservice.delegates.PaymentCallDelegate;
import com.lorretec.skinvision.webservice.delegates.SynchronizeProfilesCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UVCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateAnalysisCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateAnalysisResultCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateProfileCallDelegate;
import com.lorretec.skinvision.webservice.delegates.UpdateStudyCallDelegate;
import com.lorretec.skinvision.webservice.http.AsyncHttpClient;
import com.lorretec.skinvision.webservice.http.AsyncHttpResponseHandler;
import com.lorretec.skinvision.webservice.http.RequestParams;
import com.lorretec.skinvision.webservice.responses.AuthenticationResponse;
import com.lorretec.skinvision.webservice.responses.UVCallResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class is in charge of managing all the WebService calls needed for the app:
 * login, register, profiles, studies, analysis, UV advice, doctors, questions
 * and payments.
 * 
 */

public class WebServiceManager {
	/**
	 * Shared instance set by the first getInstance call and never replaced afterwards.
	 */
	private static WebServiceManager mInstance;
	/**
	 * First segment of every URL built with urlStringFrom, read once from the "WebServiceHost"
	 * property.
	 */
	private final String WSHOST;
	/**
	 * Second segment of most URLs, read from "WebServicePath"; getForgotPasswordUrl and
	 * fetchGoogleUserInfo do not use it.
	 */
	private final String WSPATH;
	/**
	 * Config values loaded at construction; each public method looks up its own URL template key
	 * here.
	 */
	private final Properties mProperties;
	/**
	 * Context kept from the first getInstance call and used for resources, the device identifier,
	 * the paid/free check, shared preferences, UserManager and the client calls that take a
	 * context.
	 */
	private Context mContext;

	/**
	 * @return the mProperties
	 */
	public Properties getmProperties() {
		// Returns the same mutable Properties object the URLs are built from, so any change a
		// caller makes affects later requests.
		return mProperties;
	}


    /**
     * Synchronized lazy creation, so only one instance is built even when threads race. The
     * context passed on later calls is ignored, and the first caller's context stays in use for
     * all requests.
     */
    public static synchronized WebServiceManager getInstance(Context context) {
        if ( mInstance == null ) {
            mInstance = new WebServiceManager(context);
        }

        return mInstance;
    }

	private WebServiceManager() {
		// Delegates to the context constructor with a null context.
		this(null);
	}

	private WebServiceManager(Context context) {
		mContext = context;
		// Properties must be loaded before the two final fields below, because both are read from
		// it.
		mProperties = loadProperties(R.raw.wsconfig);
		WSHOST = mProperties.getProperty("WebServiceHost");
		WSPATH = mProperties.getProperty("WebServicePath");
	}

	/**
	 * Reads a raw resource as a java.util.Properties file. A missing resource or a read error is
	 * caught, and the method returns null instead of throwing.
	 */
	private Properties loadProperties(int fileId) {
		Properties properties = null;
		Resources resources = mContext.getResources();

		try {
			// The stream is closed right after load, on the path where loading succeeds.
			InputStream inputStream = resources.openRawResource(fileId);
			properties = new Properties();
			properties.load(inputStream);
			inputStream.close();
		} catch (Resources.NotFoundException e) {
			properties = null;
		} catch (IOException e) {
			properties = null;
		}

		return properties;
	}

	/**
	 * Joins the parts with one "/" between neighbours and none at either end. For example, ("h",
	 * "api", "x/%s") gives "h/api/x/%s". No arguments give an empty string, and a null part is
	 * appended as the text "null".
	 */
	private String urlStringFrom(String... args) {
		StringBuffer buff = new StringBuffer();
		int t = args.length;

		// The check i != t-1 keeps a separator from being added after the last part.
		for (int i = 0; i < t; i++) {
			buff.append(args[i]);
			if(i!=t-1)
				buff.append("/");
		}
		return buff.toString();
	}

	public String getForgotPasswordUrl() {
		// Builds the link from the host and the ForgotPasswordPath value only, with no base path
		// and no placeholders to fill.
		return urlStringFrom(WSHOST, mProperties.getProperty("ForgotPasswordPath"));
	}
	
	/**
	 * Registers an account with email and password by posting a URL-encoded form. On success it
	 * stores the returned token, email and profile as the logged user, then saves the profile id
	 * before notifying the delegate.
	 */
	public void sendNewUser(String email, String password, String gcmToken, final AuthenticationCallsDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH,
				mProperties.getProperty("RegisterNewUserPath"));
		// Sent as device_uid with the credentials.
		String uid = Util.getDeviceIdentifier(mContext);
		AsyncHttpClient httpclient = new AsyncHttpClient();

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair param = new BasicNameValuePair("user[email]", email);
		params.add(param);
		param = new BasicNameValuePair("user[password]", password);
		params.add(param);
		// The gcmToken argument is posted as registration_token with the other fields.
		param = new BasicNameValuePair("registration_token", gcmToken);
		params.add(param);
		param = new BasicNameValuePair("device_uid", uid);
        params.add(param);
        // app_type is "paid" or "free", depending on Util.isAppPaid for the stored context.
        param = new BasicNameValuePair("app_type", Util.isAppPaid(mContext) ? "paid" : "free");
        params.add(param);

		// If encoding throws, the exception is only printed, ent stays null, and the post below is
		// still made with that null entity.
		UrlEncodedFormEntity ent = null;
		try {
			ent = new UrlEncodedFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		// Context-aware POST with null headers and null content type; the handler methods below
		// run when the request finishes.
		httpclient.post(mContext, completeUrl, null, ent, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
            	super.onSuccess(content);
		Gson gson = new Gson();
		// The response body is read as an AuthenticationResponse that carries the token, the
		// profile, and error details on failure.
		AuthenticationResponse newUser = gson.fromJson(content,
				AuthenticationResponse.class);
				
				// Updating the auth token for the logged user in the User Manager and saving it to shared preferences
				UserManager.getInstance(mContext)
						.saveLoginToken(newUser.getToken());
				// The email is taken from the user nested inside the returned profile, not from
				// the email argument.
				UserManager.getInstance(mContext).saveUserEmail(newUser.getProfile().getUser().getEmail());
				// Makes the returned profile the logged user held by UserManager.
				UserManager.getInstance(mContext).setLoggedUser(newUser.getProfile());

				// Saving the logged user id
				SharedPreferences.Editor edit = Util
						.getSharedPreferences(mContext).edit();
				// Stores the profile's user id under "profile_id". commit() writes synchronously,
				// before the delegate is told of success.
				edit.putInt("profile_id", newUser.getProfile().getUserId());
				edit.commit();
				if (delegate != null) {
					delegate.onSuccess(newUser.getProfile());
				}
			}

			@Override
			public void onFailure(Throwable error, String content, int status) {
				super.onFailure(error, content, status);
				if (delegate != null) {
					// A 401 calls unauthorized() and then falls through to the body check. The
					// delegate therefore also gets onConnectionError or onError for the same
					// failure.
					if (status == 401) {
						delegate.unauthorized();
					}
					// A null body is treated as a connection problem. Otherwise the body is parsed
					// as an AuthenticationResponse, and its errors object and message go to
					// onError.
					if (content == null) {
						delegate.onConnectionError(error);
					} else {
						Gson gson = new Gson();
						AuthenticationResponse newUser = gson.fromJson(content, AuthenticationResponse.class);
						delegate.onError(newUser.getErrorsObject(), newUser.getError());						
					}
				}

			}
		});
	}

	/**
	 * Registers through a social network. No password is sent, and the network name, its uid and
	 * its token are nested under user_tokens_attributes at index key O. The success handler saves
	 * the token, email and profile id, but unlike sendNewUser it does not call setLoggedUser.
	 */
	public void sendNewSocialUser(String network, String networkUid,
			String networkToken, String email, String gcmToken,
                                         final AuthenticationCallsDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH,
				mProperties.getProperty("RegisterNewUserPath"));
		String uid = Util.getDeviceIdentifier(mContext);

		AsyncHttpClient httpclient = new AsyncHttpClient();

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair param = new BasicNameValuePair("user[email]", email);
		params.add(param);
		param = new BasicNameValuePair("registration_token", gcmToken);
		params.add(param);
		param = new BasicNameValuePair("device_uid", uid);
		params.add(param);
        param = new BasicNameValuePair("app_type", Util.isAppPaid(mContext) ? "paid" : "free");
        params.add(param);
        // The provider, uid and token keys share the same O index, so the server receives them as
        // one nested token record.
        param = new BasicNameValuePair(
				"user[user_tokens_attributes][O][provider]", network);
		params.add(param);
		param = new BasicNameValuePair("user[user_tokens_attributes][O][uid]",
				networkUid);
		params.add(param);
		param = new BasicNameValuePair(
				"user[user_tokens_attributes][O][token]", networkToken);
		params.add(param);

		UrlEncodedFormEntity ent = null;
		try {
			ent = new UrlEncodedFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		httpclient.post(mContext, completeUrl, null, ent, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
            	super.onSuccess(content);
		// Same parsing as sendNewUser: token and email go to UserManager, and profile_id goes to
		// shared preferences.
		Gson gson = new Gson();
		AuthenticationResponse newUser = gson.fromJson(content,
				AuthenticationResponse.class);
		
				// Updating the auth token for the logged user in the User
				// Manager and saving it to shared preferences
				UserManager.getInstance(mContext)
						.saveLoginToken(newUser.getToken());
				UserManager.getInstance(mContext).saveUserEmail(newUser.getProfile().getUser().getEmail());

				// Saving the logged user id
				SharedPreferences.Editor edit = Util
						.getSharedPreferences(mContext).edit();
				edit.putInt("profile_id", newUser.getProfile().getUserId());
				edit.commit();
				if (delegate != null) {
					delegate.onSuccess(newUser.getProfile());
				}
			}

			@Override
			public void onFailure(Throwable error, String content, int status) {
				super.onFailure(error, content, status);
				if (delegate != null) {
					// As in sendNewUser, a 401 reaches the delegate twice: once through
					// unauthorized() and once through the body check.
					if (status == 401) {
						delegate.unauthorized();
					}
					if (content == null) {
						delegate.onConnectionError(error);
					} else {
						Gson gson = new Gson();
						AuthenticationResponse newUser = gson.fromJson(content, AuthenticationResponse.class);
						delegate.onError(newUser.getErrorsObject(), newUser.getError());						
					}
				}
			}
		});
	}

    /**
     * Signs in with email and password; on success it stores the same values as sendNewUser,
     * including the logged user. Its failure handler has no 401 branch, so an unauthorized reply
     * reaches the delegate only as onError when a body exists, or as onConnectionError when it
     * does not.
     */
    public void signIn(String username, String password, final AuthenticationCallsDelegate delegate) {
        String completeUrl = urlStringFrom(WSHOST, WSPATH, mProperties.getProperty("SignInPath"));
        String uid = Util.getDeviceIdentifier(mContext);

        AsyncHttpClient httpclient = new AsyncHttpClient();

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair param = new BasicNameValuePair("user[email]", username);
        params.add(param);
        param = new BasicNameValuePair("user[password]", password);
        params.add(param);
        param = new BasicNameValuePair("device_uid", uid);
        params.add(param);
        param = new BasicNameValuePair("app_type", Util.isAppPaid(mContext) ? "paid" : "free");
        params.add(param);
		
        UrlEncodedFormEntity ent = null;
        try {
            ent = new UrlEncodedFormEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpclient.post(mContext, completeUrl, null, ent, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The parsed response must contain a profile with a nested user, because the email
                // and user id are read from it without checks.
                Gson gson = new Gson();
				AuthenticationResponse newUser = gson.fromJson(content, AuthenticationResponse.class);
				
                // Updating the auth token for the logged user in the User Manager and saving it to shared preferences
                UserManager.getInstance(mContext).saveLoginToken(newUser.getToken());
                UserManager.getInstance(mContext).saveUserEmail(newUser.getProfile().getUser().getEmail());
                UserManager.getInstance(mContext).setLoggedUser(newUser.getProfile());

                // Saving the logged user id
                SharedPreferences.Editor edit = Util.getSharedPreferences(mContext).edit();
                edit.putInt("profile_id", newUser.getProfile().getUserId());
                edit.commit();
                if (delegate != null) {
                    delegate.onSuccess(newUser.getProfile());
                }
            }

			@Override
			public void onFailure(Throwable error, String content, int status) {
				super.onFailure(error, content, status);
				if (delegate != null) {
					// Any failure with a body is parsed as an AuthenticationResponse, whatever the
					// status code.
					if (content==null) {
						delegate.onConnectionError(error);
					} else {
						Gson gson = new Gson();
						AuthenticationResponse newUser = gson.fromJson(
								content, AuthenticationResponse.class);
						delegate.onError(newUser.getErrorsObject(), newUser.getError());						
					}
				}

			}
		});
	}

	/**
	 * Signs in with a stored login token plus the network's token, posting to the same SignInPath
	 * as signIn. The network argument is sent under the form key "uid", and no app_type field is
	 * added here.
	 */
	public void signInSocialNetwork(String userToken, String network,
			String networkToken, final AuthenticationCallsDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH,
				mProperties.getProperty("SignInPath"));
		String uid = Util.getDeviceIdentifier(mContext);

		AsyncHttpClient httpclient = new AsyncHttpClient();

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The form here has four fields: login_token, uid, token and device_uid.
		NameValuePair param = new BasicNameValuePair("login_token", userToken);
		params.add(param);
		param = new BasicNameValuePair("uid", network);
		params.add(param);
		param = new BasicNameValuePair("token", networkToken);
		params.add(param);
		param = new BasicNameValuePair("device_uid", uid);
		params.add(param);

		UrlEncodedFormEntity ent = null;
		try {
			ent = new UrlEncodedFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		httpclient.post(mContext, completeUrl, null, ent, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
            	super.onSuccess(content);
		// Success handling matches signIn: token, email, logged user and profile_id are all
		// updated before the delegate is called.
		Gson gson = new Gson();
		AuthenticationResponse newUser = gson.fromJson(content,
				AuthenticationResponse.class);
		
				// Updating the auth token for the logged user in the User
				// Manager and saving it to shared preferences
				UserManager.getInstance(mContext)
						.saveLoginToken(newUser.getToken());
				UserManager.getInstance(mContext).saveUserEmail(newUser.getProfile().getUser().getEmail());
				UserManager.getInstance(mContext).setLoggedUser(newUser.getProfile());
				// Saving the logged user id
				SharedPreferences.Editor edit = Util
						.getSharedPreferences(mContext).edit();
				edit.putInt("profile_id", newUser.getProfile().getUserId());
				edit.commit();
				if (delegate != null) {
					delegate.onSuccess(newUser.getProfile());
				}
			}

			@Override
			public void onFailure(Throwable error, String content, int status) {
				super.onFailure(error, content, status);
				if (delegate != null) {
					// Like signIn, this handler does not treat 401 separately.
					if (content==null) {
						delegate.onConnectionError(error);
					} else {
						Gson gson = new Gson();
						AuthenticationResponse newUser = gson.fromJson(
								content, AuthenticationResponse.class);
						delegate.onError(newUser.getErrorsObject(), newUser.getError());						
					}
				}

			}
		});
	}


    /**
     * GETs one profile. The template takes the profile id and then the auth token, in that order.
     */
    public void fetchProfile(int profileId, String authToken, final FetchProfileCallDelegate delegate) {
        String completeUrl = urlStringFrom(WSHOST, WSPATH, mProperties.getProperty("FetchProfilesPath"));
        completeUrl = String.format(completeUrl, profileId, authToken);

        AsyncHttpClient httpclient = new AsyncHttpClient();

        httpclient.get(mContext, completeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // Parses the body as a User and installs it as the logged user in UserManager,
                // even when there is no delegate to notify.
                Gson gsonObject = new Gson();
                User responseObject = gsonObject.fromJson(content, User.class);
                UserManager.getInstance(mContext).setLoggedUser(responseObject);
                if(delegate!=null)
                {
                    delegate.onSuccess(responseObject);
                }
                super.onSuccess(content);
            }
            @Override
            public void onFailure(Throwable error, String content,
                    int Status) {
                if(delegate!=null)
                {
                    // Only the Throwable is passed on; the status code and body are not given to
                    // the delegate.
                    delegate.onError(error);
                }
                super.onFailure(error,content,Status);
            }
        });
	}

    /**
     * Fetches the Google account profile using the full URL stored under FetchGoogleProfile; the
     * service host and base path are not added.
     */
    public void fetchGoogleUserInfo(String oauthToken, final FetchGoogleProfileDelegate delegate)
    {
        String completeUrl = mProperties.getProperty("FetchGoogleProfile");

        AsyncHttpClient httpclient = new AsyncHttpClient();

        // The token is sent as the header value "OAuth " followed by the token. The header is
        // added to this new client only, so no other call carries it.
        httpclient.addHeader("Authorization", "OAuth "+oauthToken);
        httpclient.get(mContext, completeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gsonObject = new Gson();
                // The body is mapped onto GoogleProfile, and the delegate receives the parsed
                // object.
                GoogleProfile responseObject = gsonObject.fromJson(content, GoogleProfile.class);
                if(delegate!=null)
                {
                    delegate.onSuccess(responseObject);
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content,
                    int Status) {
                if(delegate!=null)
                {
                    // onError here takes no arguments, so the cause and status are not passed on.
                    delegate.onError();
                }
                super.onFailure(error,content,Status);
            }
        });
    }

	/**
	 * PUTs the editable profile fields. The URL template receives only the profile id, and the
	 * auth token travels in the form body as auth_token. On success the delegate gets the raw
	 * response text.
	 */
	public void updateProfile(int profileId, String authToken,
			String firstName, String lastName, Address address,
            String birthdate, int gender, final UpdateProfileCallDelegate delegate) {
        String completeUrl = urlStringFrom(WSHOST, WSPATH, mProperties.getProperty("UpdateProfilePath"));
        completeUrl = String.format(completeUrl, profileId);

        AsyncHttpClient httpclient = new AsyncHttpClient();

        String city = null;
		String country = null;
		// Names, city and country are percent-encoded here, and UrlEncodedFormEntity then
		// form-encodes every pair again, these values included. If UTF-8 were unavailable the
		// exception is swallowed and the raw values are kept.
		try {
			firstName = URLEncoder.encode(firstName, "UTF-8");
			lastName  = URLEncoder.encode(lastName, "UTF-8");
			// city and country stay null without an address; they are only read inside the
			// matching address != null block below.
			if (address != null) {
				city = URLEncoder.encode(address.getCity(), "UTF-8");
				country = URLEncoder.encode(address.getCountry(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e1) {

		}

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair param = new BasicNameValuePair("profile[first_name]", firstName);
		params.add(param);
		param = new BasicNameValuePair("profile[last_name]", lastName);
        params.add(param);
        if (address != null) {
        	param = new BasicNameValuePair("profile[addresses_attributes][O][city]",city);
        	params.add(param);
        	param = new BasicNameValuePair("profile[addresses_attributes][O][country]",country );
           	params.add(param);
           	// An address id of 0 counts as absent, and the id field is left out. Any other value
           	// is sent with city and country under the same O index.
           	if (address.getAddressId() != 0) {
           		param = new BasicNameValuePair("profile[addresses_attributes][O][id]",String.valueOf(address.getAddressId()));
           		params.add(param);
           	}
           }
        // The gender goes out as a single entry of the profile[gender_ids][] array key, for
        // example 2 becomes "2".
        param = new BasicNameValuePair("profile[gender_ids][]", Integer.toString(gender));
        params.add(param);
        // The birthdate string is posted exactly as the caller formatted it.
        param = new BasicNameValuePair("profile[birthday]", birthdate);
        params.add(param);
        param = new BasicNameValuePair("auth_token", authToken);
        params.add(param);
        UrlEncodedFormEntity ent = null;
        try {
            ent = new UrlEncodedFormEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        httpclient.put(mContext, completeUrl, null, ent, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // The response is parsed into the logged user only when a delegate is present.
                // With a null delegate, UserManager is left unchanged.
                if(delegate!=null)
                {
                    Gson gsonObject = new Gson();
                    User responseObject = gsonObject.fromJson(content, User.class);
                    UserManager.getInstance(mContext).setLoggedUser(responseObject);
                    // The delegate receives the unparsed response body, not the User object built
                    // above.
                    delegate.onSuccess(content);
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content,
                    int Status) {
                if(delegate!=null)
                {
                    delegate.onError(error);
                }
                super.onFailure(error, content, Status);
            }
        });
	}

    /**
     * GETs the full list of profiles. The template takes a fresh timestamp first and then the auth
     * token.
     */
    public void synchronizeProfiles(String authToken, final SynchronizeProfilesCallDelegate delegate) {
        String completeUrl = urlStringFrom(WSHOST, WSPATH, mProperties.getProperty("SynchronizeProfilesPath"));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // The timestamp is 14 digits, year through second, in the device's default time zone, and
        // is generated anew on every call.
        String timeToken = formatter.format(new Date());
        completeUrl = String.format(completeUrl, timeToken, authToken);

        AsyncHttpClient httpclient = new AsyncHttpClient();

        httpclient.get(mContext, completeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {

            	// The anonymous TypeToken keeps the generic type, so Gson builds User objects
            	// instead of untyped maps.
            	Collection<User> responseObject = new Gson().fromJson(content, new TypeToken<Collection<User>>() {}.getType());
                if(delegate!=null)
                {
                    delegate.onSuccess(responseObject);
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content,
                    int Status) {
                if(delegate!=null)
                {
                    delegate.onError(error);
                }
                super.onFailure(error, content, Status);
            }
        });
	}

	/**
	 * Creates a study from a title and an analysis id. The template takes only the auth token, and
	 * the delegate receives the Study parsed from the response.
	 */
	public void createStudy(String elementTitle, int elementImageId,
			String authToken, final CreateStudyCallDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH,
				mProperties.getProperty("CreateStudyPath"));
		completeUrl = String.format(completeUrl, authToken);
		try {
			// The title is percent-encoded before the form entity encodes it again; if encoding
			// throws, the original title is kept.
			elementTitle = URLEncoder.encode(elementTitle, "UTF-8");
		} catch (UnsupportedEncodingException e1) {

		}

		AsyncHttpClient httpclient = new AsyncHttpClient();

		final List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		NameValuePair param = new BasicNameValuePair("title", elementTitle);
		params.add(param);
		// elementImageId is sent as analysis_id in decimal text, for example 17 becomes "17".
		param = new BasicNameValuePair("analysis_id",
				String.valueOf(elementImageId));
		params.add(param);

		UrlEncodedFormEntity ent = null;
		try {
			ent = new UrlEncodedFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		httpclient.post(mContext, completeUrl, null, ent, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (delegate != null) {
                    Gson gsonObject = new Gson();
                    // Parsing happens only when a delegate exists, so nothing is parsed when the
                    // result would be thrown away.
                    Study responseObject = gsonObject.fromJson(content, Study.class);
                    delegate.onSuccess(responseObject);
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content,
                    int Status) {
                if (delegate != null) {
                    delegate.onError(error);
                }
                super.onFailure(error, content, Status);
            }
        });
	}

	/**
	 * Deletes a study with an HTTP DELETE whose template takes the study id and then the auth
	 * token. This client call takes no context.
	 */
	public void deleteStudy(int studyId, String authToken,
			final DeleteStudyCallDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH,
				mProperties.getProperty("DeleteStudyPath"));
		completeUrl = String.format(completeUrl, studyId, authToken);

        AsyncHttpClient httpclient = new AsyncHttpClient();

		httpclient.delete(completeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (delegate != null) {
                    // The delegate always gets the fixed text "OK"; the response body is never
                    // read.
                    delegate.onSuccess(new String("OK"));
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content,
                    int Status) {
                if (delegate != null) {
                    delegate.onError(error);
                }
                super.onFailure(error, content, Status);
            }
        });
	}

	/**
	 * Deletes one analysis with a DELETE whose template takes the analysis id and then the auth
	 * token; success is reported as "OK".
	 */
	public void deleteAnalysis(int analysisId, String authToken,
			final DeleteAnalysisCallDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH,
				mProperties.getProperty("DeleteAnalysisPath"));
		completeUrl = String.format(completeUrl, analysisId, authToken);
        AsyncHttpClient httpclient = new AsyncHttpClient();

		httpclient.delete(completeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (delegate != null) {
                    delegate.onSuccess(new String("OK"));
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content,
                    int Status) {
                if (delegate != null) {
                    delegate.onError(error);
                }
                super.onFailure(error, content, Status);
            }
        });
	}

	/**
	 * GETs the user's studies; the template takes only the auth token.
	 */
	public void fetchStudiesList(String authToken,
			final FetchStudiesListCallDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH,
				mProperties.getProperty("FetchStudiesListPath"));
		completeUrl = String.format(completeUrl, authToken);

		AsyncHttpClient httpclient = new AsyncHttpClient();

		httpclient.get(mContext, completeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gsonObject = new Gson();
                // The body must be a JSON array, which is read into a collection of Study objects.
                Collection<Study> responseObject = gsonObject.fromJson(
                        content, new TypeToken<Collection<Study>>() {
                        }.getType());
				// Each study gets a new empty analyses list, so consumers always find an empty,
				// non-null list there instead of whatever Gson set. The analyses of one study come
				// from fetchAnalysisForStudy.
				for (Study study : responseObject) {
					study.setAnalysesList(new ArrayList<Analysis>());
				}
				if(delegate!=null)
                {
                    delegate.onSuccess(responseObject);
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content,
                    int Status) {
                if(delegate!=null)
                {
                    delegate.onError(error);
                }
                super.onFailure(error, content, Status);
            }
        });
	}

	/**
	 * GETs a single study; the template takes the study id and then the auth token.
	 */
	public void fetchStudy(int studyId, String authToken,
			final FetchStudyCallDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH,
				mProperties.getProperty("FetchStudyPath"));
		completeUrl = String.format(completeUrl, studyId, authToken);

		AsyncHttpClient httpclient = new AsyncHttpClient();

		httpclient.get(mContext, completeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gsonObject = new Gson();
                // Unlike fetchStudiesList, the study is passed on as parsed, with no reset of its
                // analyses list.
                Study responseObject = gsonObject.fromJson(content, Study.class);
                if(delegate!=null)
                {
                    delegate.onSuccess(responseObject);
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content,
                    int Status) {
                if(delegate!=null)
                {
                    delegate.onError(error);
                }
                super.onFailure(error, content, Status);
            }
        });
	}

    /**
     * PUTs a new title and next-analysis time for a study; the template takes the study id and
     * then the auth token. The next_analysis_at string is sent exactly as given.
     */
    public void updateStudy(int studyId, String title, String next_analysis_at, String authToken, final UpdateStudyCallDelegate delegate) {
        String completeUrl = urlStringFrom(WSHOST, WSPATH, mProperties.getProperty("UpdateStudyPath"));
        completeUrl = String.format(completeUrl, studyId, authToken);

        AsyncHttpClient httpclient = new AsyncHttpClient();
        try {
            // Only the title is percent-encoded before the form entity encodes it again; the date
            // string is not.
            title = URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e1) {

        }
        // The capacity of 1 is just an initial size; the list grows to hold both pairs.
        final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        NameValuePair param = new BasicNameValuePair("study[title]", title);
        params.add(param);
        param = new BasicNameValuePair("study[next_analysis_at]", next_analysis_at);
        params.add(param);

        UrlEncodedFormEntity ent = null;
        try {
            ent = new UrlEncodedFormEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        httpclient.put(mContext, completeUrl, null, ent, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (delegate != null) {
                    // Success is reported as the fixed text "OK" without reading the body.
                    delegate.onSuccess(new String("OK"));
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content,
                    int Status) {
                if (delegate != null) {
                    delegate.onError(error);
                }
                super.onFailure(error, content, Status);
            }
        });
	}

	/**
	 * GETs the analyses of one study using the FetchAnalysisForStudy template, filled with the
	 * study id and then the auth token.
	 */
	public void fetchAnalysisForStudy(int studyId, String authToken,
			final FetchAnalysisForStudyCallDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH,
				mProperties.getProperty("FetchAnalysisForStudy"));
		completeUrl = String.format(completeUrl, studyId, authToken);

		AsyncHttpClient httpclient = new AsyncHttpClient();

		httpclient.get(mContext, completeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gsonObject = new Gson();
                // The body must be a JSON array of analyses; the resulting collection goes to the
                // delegate unchanged.
                Collection<Analysis> responseObject = gsonObject.fromJson(
                        content, new TypeToken<Collection<Analysis>>() {
                        }.getType());
                if(delegate!=null)
                {
                    delegate.onSuccess(responseObject);
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content,
                    int Status) {
                if(delegate!=null)
                {
                    delegate.onError(error);
                }
                super.onFailure(error, content, Status);
            }
        });
	}

	/**
	 * Uploads a new image for analysis, with no study, as a multipart request built by
	 * RequestParams. The template takes only the token. The delegate receives the Analysis parsed
	 * from the response.
	 */
	public void postAnalysisNoStudy(InputStream imageData, String token,
			final CreateAnalysisNoStudyCallDelegate delegate) {

		String completeUrl = urlStringFrom(WSHOST, WSPATH,
				mProperties.getProperty("CreateAnalysisNoStudy"));
		completeUrl = String.format(completeUrl, token);
		AsyncHttpClient httpclient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The title is the current Date's toString() text in the device's default time zone.
		params.put("title", new Date().toString());
		// The stream is attached as a file part named api_upload.jpg with type image/jpeg; it is
		// read when the request is sent, not here.
		params.put("image", imageData, "api_upload.jpg", "image/jpeg");
		// device_identifier is the push registration id that C2DMessaging stores for this context.
		params.put("device_identifier", C2DMessaging.getRegistrationId(mContext));
		params.put("device_type", "android");
        params.put("app_type", Util.isAppPaid(mContext) ? "paid" : "free");

        // This post takes no context and no entity; RequestParams supplies the body.
        httpclient.post(completeUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
		Gson gson = new Gson();
		Analysis an = gson.fromJson(content, Analysis.class);
		
				if (delegate != null) {
					delegate.onSuccess(an);
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content, int status) {
				super.onFailure(error, content, status);
				if (delegate != null) {
					// A 401 calls unauthorized() and then also onConnectionError or onError. In
					// this call onError receives the raw body text instead of a parsed object.
					if (status == 401) {
						delegate.unauthorized();
					}
					if (content == null) {
						delegate.onConnectionError(error);
					} else {
						delegate.onError(content);
					}
				}
			}
		});
	}

	/**
	 * Creates an analysis attached to a study, posting the image as a plain string form value
	 * rather than a stream. The caller supplies the device id and type. The template takes the
	 * study id and then the auth token.
	 */
	public void createAnalysisWithStudy(int studyId, String analysisTitle,
			String analysisImage, String deviceId, String deviceType,
			String authToken,
			final CreateAnalysisWithStudyCallDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH,
				mProperties.getProperty("CreateAnalysisWithStudy"));
		completeUrl = String.format(completeUrl, studyId, authToken);
		AsyncHttpClient httpclient = new AsyncHttpClient();

		final List<NameValuePair> params = new ArrayList<NameValuePair>(4);
		NameValuePair param = new BasicNameValuePair("title", analysisTitle);
		params.add(param);
		param = new BasicNameValuePair("image", analysisImage);
		params.add(param);
		param = new BasicNameValuePair("device_identifier", deviceId);
		params.add(param);
		param = new BasicNameValuePair("device_type", deviceType);
		params.add(param);

		UrlEncodedFormEntity ent = null;
		try {
			ent = new UrlEncodedFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		httpclient.post(mContext, completeUrl, null, ent, null, 
				new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        if (delegate != null) {
                            // The response is not parsed; the delegate only learns that the call
                            // succeeded, through "OK".
                            delegate.onSuccess(new String("OK"));
                        }
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content,
                                          int Status) {
                        if (delegate != null) {
                            delegate.onError(error);
                        }
                        super.onFailure(error, content, Status);
                    }
                });
	}

    /**
     * GETs one analysis; the template takes the analysis id and then the auth token.
     */
    public void fetchAnalysis(int analysisId, String authToken, final FetchAnalysisCallDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH, mProperties.getProperty("FetchAnalysis"));
		completeUrl = String.format(completeUrl, analysisId, authToken);

		AsyncHttpClient httpclient = new AsyncHttpClient();

		httpclient.get(mContext, completeUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Gson gsonObject = new Gson();
				// The body is mapped onto Analysis even when there is no delegate.
				Analysis responseObject = gsonObject.fromJson(content, Analysis.class);
				if (delegate != null) {
					delegate.onSuccess(responseObject);
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content, int Status) {
				if (delegate != null) {
					delegate.onError(error);
				}
				super.onFailure(error, content, Status);
			}
		});
	}

    /**
     * PUTs a new title and study id for an analysis; the template takes the analysis id and then
     * the auth token. Here the title goes into the form without a separate URLEncoder step.
     */
    public void updateAnalysis(int analysisId, String title, int study_id, String authToken, final UpdateAnalysisCallDelegate delegate) {
        String completeUrl = urlStringFrom(WSHOST, WSPATH, mProperties.getProperty("UpdateAnalysis"));
        completeUrl = String.format(completeUrl, analysisId, authToken);

        AsyncHttpClient httpclient = new AsyncHttpClient();

        final List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        NameValuePair param = new BasicNameValuePair("analysis[title]", title);
        params.add(param);
        // study_id is sent as decimal text, for example 5 becomes "5".
        param = new BasicNameValuePair("analysis[study_id]", String.valueOf(study_id));
        params.add(param);

        UrlEncodedFormEntity ent = null;
        try {
            ent = new UrlEncodedFormEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        httpclient.put(mContext, completeUrl, null, ent, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (delegate != null) {
                    delegate.onSuccess(new String("OK"));
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content, int Status) {
                if (delegate != null) {
                    delegate.onError(error);
                }
                super.onFailure(error, content, Status);
            }
        });
	}

    /**
     * Sends a result token for an analysis with POST, where updateAnalysis uses PUT. The template
     * again takes the analysis id and then the auth token.
     */
    public void updateAnalysisResult(int analysisId, String resultToken, int study_id, String authToken, final UpdateAnalysisResultCallDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH, mProperties.getProperty("UpdateAnalysisResult"));
		completeUrl = String.format(completeUrl, analysisId, authToken);

		AsyncHttpClient httpclient = new AsyncHttpClient();
		
		final List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		// result_token is a top-level form key, while the study id is nested under analysis[...].
		NameValuePair param = new BasicNameValuePair("result_token", resultToken);
		params.add(param);
		param = new BasicNameValuePair("analysis[study_id]", String.valueOf(study_id));
		params.add(param);
		
		UrlEncodedFormEntity ent = null;
        try {
            ent = new UrlEncodedFormEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
		httpclient.post(mContext, completeUrl, null, ent, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (delegate != null) {
						delegate.onSuccess(new String("OK"));
					}
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content,
						int Status) {
					if (delegate != null) {
						delegate.onError(error);
					}
					super.onFailure(error, content, Status);
				}
			});
	}

    /**
     * GETs UV advice for a place and day. The template takes the auth token, latitude, longitude
     * and date, in that order. If the GetUvAdvicePath key is missing, the default "" makes the URL
     * end in host/path/ with nothing to fill.
     */
    public void getUvAdvice(String authToken, Date date, double latitude, double longitude, final UVCallDelegate delegate) {
        String completeUrl = urlStringFrom(WSHOST, WSPATH, mProperties.getProperty("GetUvAdvicePath", ""));
        // The date is formatted as year-month-day in GMT, so the day sent is the GMT day, not the
        // device's local day.
        SimpleDateFormat dfgmt = new SimpleDateFormat("yyyy-MM-dd");
		dfgmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String time = dfgmt.format(date);
		
		// String.valueOf on a double always uses a dot, for example 52.37 gives "52.37", and very
		// small values use exponent form such as "1.0E-4".
		String latS = String.valueOf(latitude);
		String lngS = String.valueOf(longitude);
		latS.replace(",", ".");
		lngS.replace(",", ".");
        completeUrl = String.format(completeUrl, authToken, latS, lngS, time);

        AsyncHttpClient httpclient = new AsyncHttpClient();

        // Uses the client call without a context, unlike most GETs here.
        httpclient.get(completeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
            	super.onSuccess(content);
		
		Gson gson = new Gson();
		// Only the uv value from the parsed UVCallResult reaches the delegate.
		UVCallResult call = gson.fromJson(content, UVCallResult.class);
			
			if (delegate != null) {
					delegate.onSuccess(call.getUv());
				}
			}

			@Override
			public void onFailure(Throwable error, String content, int status) {
				super.onFailure(error, content, status);
				if (delegate != null) {
					// As in the registration calls, a 401 is reported both through unauthorized()
					// and through the body check.
					if (status == 401) {
						delegate.unauthorized();
					}
					if (content == null) {
						delegate.onConnectionError(error);
					} else {
						delegate.onError(content);
					}
				}
			}
		});
	}

    /**
     * GETs doctors for a city. The city name is put into the URL as given, with no encoding here,
     * followed by the auth token. The delegate receives an array of Doctor.
     */
    public void fetchDoctorsByCity(String cityName, String authToken, final FetchDoctorsByCityCallDelegate delegate) {
        String completeUrl = urlStringFrom(WSHOST, WSPATH, mProperties.getProperty("FetchDoctorsByCityPath"));
        completeUrl = String.format(completeUrl, cityName, authToken);

        AsyncHttpClient httpclient = new AsyncHttpClient();

        httpclient.get(mContext, completeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gsonObject = new Gson();
                // The body must be a JSON array; parsing into Doctor[] gives the delegate a
                // fixed-size array.
                Doctor[] responseObject = gsonObject.fromJson(content, Doctor[].class);
                if (delegate != null) {
                    delegate.onSuccess(responseObject);
                }
				super.onSuccess(content);
			}

			@Override
            public void onFailure(Throwable error, String content, int Status) {
                if (delegate != null) {
                    // onError receives the raw response body, which may be null, instead of the
                    // Throwable.
                    delegate.onError(content);
                }
                super.onFailure(error, content, Status);
			}
		});
	}

    /**
     * GETs clinics near a point. The template takes latitude, longitude, range and the auth token,
     * in that order. The delegate receives an array of Clinic.
     */
    public void fetchDoctorsNearby(double latitude, double longitude, int range, String authToken, final FetchDoctorsNearbyCallDelegate delegate) {
    	String completeUrl = urlStringFrom(WSHOST, WSPATH, mProperties.getProperty("FetchDoctorsNearbyPath"));

		String latS = String.valueOf(latitude);
		String lngS = String.valueOf(longitude);
		latS.replace(",", ".");
		lngS.replace(",", ".");

		// range is passed as an int, so the template's third placeholder must accept an integer,
		// such as %d or %s.
		completeUrl = String.format(completeUrl, latS, lngS, range, authToken);

        AsyncHttpClient httpclient = new AsyncHttpClient();

        httpclient.get(mContext, completeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gsonObject = new Gson();
                // The JSON array is parsed into a Clinic[] for the delegate.
                Clinic[] responseObject = gsonObject.fromJson(content, Clinic[].class);
                if (delegate != null) {
                    delegate.onSuccess(responseObject);
                }
				super.onSuccess(content);
			}

			@Override
            public void onFailure(Throwable error, String content, int Status) {
                if (delegate != null) {
                    delegate.onError(content);
                }
                super.onFailure(error, content, Status);
			}
		});
	}

	/**
	 * GETs one page of questions. The template takes type, category id, tag id, page number and
	 * the auth token, in that order, so the placeholders must match that sequence.
	 */
	public void fetchQuestionsList(String type, int categoryId, int tagId,
			int pageNumber, String authToken, final FetchQuestionsListCallDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH,
				mProperties.getProperty("FetchQuestionsListPath"));
		completeUrl = String.format(completeUrl, type, categoryId, tagId, 
				pageNumber, authToken);

		AsyncHttpClient httpclient = new AsyncHttpClient();

		httpclient.get(mContext, completeUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Gson gsonObject = new Gson();
                // The body is read as a JSON array of Question; on failure the raw body text goes
                // to onError.
                Question[] responseObject = gsonObject.fromJson(content, Question[].class);
                if (delegate != null) {
                    delegate.onSuccess(responseObject);
                }
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content, int Status) {
				if (delegate != null) {
					delegate.onError(content);
				}
				super.onFailure(error, content, Status);
			}
		});
	}

	/**
	 * GETs a single question; the template takes its id and then the auth token.
	 */
	public void fetchQuestionById(int id, String authToken,
			final FetchQuestionByIdCallDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH, mProperties.getProperty("FetchQuestionByIdPath"));
		completeUrl = String.format(completeUrl, id, authToken);

		AsyncHttpClient httpclient = new AsyncHttpClient();

		httpclient.get(mContext, completeUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Gson gsonObject = new Gson();
				// The parsed Question goes to the delegate, and a failure passes the raw body,
				// which may be null.
				Question responseObject = gsonObject.fromJson(content, Question.class);
				if (delegate != null) {
					delegate.onSuccess(responseObject);
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content, int Status) {
				if (delegate != null) {
					delegate.onError(content);
				}
				super.onFailure(error, content, Status);
			}
		});
	}
	
	/**
	 * Reports a completed payment of a given amount and number of months; the template takes only
	 * the auth token.
	 */
	public void paymentDone(double ammount, int months, String authToken,
			final PaymentCallDelegate delegate) {
		String completeUrl = urlStringFrom(WSHOST, WSPATH, 
				mProperties.getProperty("PaymentCallPath"));
		completeUrl = String.format(completeUrl, authToken);

        AsyncHttpClient httpclient = new AsyncHttpClient();


        final List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        // The amount is sent as String.valueOf of the double, so 9.99 gives "9.99" and 10 gives
        // "10.0".
        NameValuePair param = new BasicNameValuePair("payment[amount]", String.valueOf(ammount));
		params.add(param);
		param = new BasicNameValuePair("payment[months]", String.valueOf(months));
		params.add(param);

		UrlEncodedFormEntity ent = null;
		try {
			ent = new UrlEncodedFormEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		httpclient.post(mContext, completeUrl, null, ent, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (delegate != null) {
                    // The delegate gets "OK" on any success status; the response body is not read.
                    delegate.onSuccess(new String("OK"));
                }
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content,
                    int Status) {
                if (delegate != null) {
                    delegate.onError(error);
                }
                super.onFailure(error, content, Status);
            }
        });
	}
}
