/*
 * Sets up the SDK for a host context: initialize checks the publisher id and token, stores them in
 * static fields and preferences, raises a persisted session counter, starts event logging, and
 * then validateSDK asks the server for app properties. A good server reply updates domains and
 * stored properties and starts an async style parse. Only a parse that reports fromServer sets
 * isInitialized and posts an INIT_SDK EventMessage on the default EventBus; the other outcomes
 * post a failure type. All state sits in static fields shared by every caller, and destroying the
 * watched activity clears isInitialized and mContext.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.dorlebex.events.EventManager;
import com.dorlebex.events.SDKGeneralEventSignObj;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.ServerConfigStorage;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.general.utils.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.server_connect.StreamToStringConverter;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class DorlebexSDK {

	public static final String TAG = DorlebexSDK.class.getSimpleName();

	/**
	 * Context from the latest initialize call; the lifecycle callback compares destroyed
	 * activities against it and nulls it when they match.
	 */
	private static Context mContext;
	/**
	 * Set true only in validateSDK's style parse callback when it reports fromServer, and back to
	 * false when the watched activity is destroyed.
	 */
	private static boolean isInitialized = false;
	private static String mPublisherId;
	private static String mSecurityKey;
	private static String mAppId;
	/**
	 * Read each time SdkAPIManager.init runs and when the style parse succeeds, so set it through
	 * setLoggingEnabled before initialize for it to reach the first init call.
	 */
	private static boolean isDeveloperLoggingON;
	/**
	 * Holder registered on the default EventBus by setSDKListener; it carries the app's
	 * SDKEventListener.
	 */
	private static SDKGeneralEventSignObj sGeneralSDKEventObj;


	static {

		// read the SDK extension type from the bundled build properties
		try {
			// Runs once when the class loads. A missing resource leaves
			// ConstantDef.SDK_EXTENSION_TYPE as it was, while text that is not an integer, or any
			// read error, sets it to EXTENSION_TYPE_ANDROID.
			InputStream is = DorlebexSDK.class.getClassLoader()
					.getResourceAsStream("build_properties.txt");
			if (is != null) {
				BufferedInputStream bis = new BufferedInputStream(is);
				String buildTypeAsString = StreamToStringConverter.readStream(
						bis, null, false);

				// For example, a resource holding 3 sets the extension type to 3.
				ConstantDef.SDK_EXTENSION_TYPE = Integer
						.parseInt(buildTypeAsString);
			}

		} catch (Exception exception) {
			ConstantDef.SDK_EXTENSION_TYPE = ConstantDef.EXTENSION_TYPE_ANDROID;
		}

	}

	/**
	 * Throws RuntimeException when context is null, the token is null or longer than 48 chars, or
	 * the publisher id is null or not parseable as a long. An empty token passes; an id like 12a
	 * fails at parseLong while -5 passes. initialize calls this outside its try, so these errors
	 * reach the caller.
	 */
	private static void validateParameters(Context context, String publisherId,
			String securityToken) {

		SDKLogger.printDebugLog(TAG, "validateParameters");

		if (context == null) {
			throw new RuntimeException("Context can't be null!");
		}

		if (securityToken == null || securityToken.length() > 48) {
			throw new RuntimeException(
					"Invalid Security Token! Please recheck you security token..");
		}

		if (publisherId == null) {
			throw new RuntimeException(
					"Invalid publisher id! Please check you publisher id..");
		}

		try {
			Long.parseLong(publisherId);
		} catch (NumberFormatException e) {
			throw new RuntimeException(
					"Invalid publisher id! Please check you publisher id..");
		}

	}

	/*
	 * Warns the developer when one of the demo publisher ids is used.
	 */

	private static void notifyUserUsingDemoPublisherID(final Context context,
			String publisherId) {

		SDKLogger.printDebugLog(TAG, "notifyUserUsingDemoPublisherID");

		// publisherId is non-null here because validateParameters ran first; ids 5, 7 and 8
		// trigger the notice, whose label prefers the app id and falls back to the package name.
		if (publisherId.equals("5") || publisherId.equals("7")
				|| publisherId.equals("8")) {

			// A Toast needs the UI thread, so an Activity context posts it with runOnUiThread; any
			// other context only gets an error log.
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(
								context,
								"Notice ! You are using Demo PUBLISHER ID ! "
										+ ((getAppId() != null) ? getAppId()
												: (context.getPackageName())),
								Toast.LENGTH_LONG).show();
					}
				});
			} else {

				SDKLogger
						.printErrorLog("Notice ! You are using Demo PUBLISHER ID ! , Package Name :"
								+ ((getAppId() != null) ? getAppId() : (context
										.getPackageName())));
			}
		}

	}

	/**
	 * Runs fully on every call, even when already initialized. Errors after validation are caught
	 * and logged and leave isInitialized unchanged. Success is reported later, asynchronously,
	 * through EventBus from validateSDK, not by the return of this method.
	 */
	public static void initialize(Context context, String publisherId,
			String securityToken) {

		Context previousContext = mContext;
		mContext = context;

		// Lets destruction of this activity reset isInitialized, so a later initialize call is
		// expected to run again. The same activity is watched once.
		if (mContext instanceof Activity && mContext != previousContext) {
			registerActivityLifecycleCallbacks((Activity) mContext);
		}

		SDKLogger.printDebugLog(TAG, "initialize : " + isInitialized);

		long startTime = System.currentTimeMillis();

		validateParameters(context, publisherId, securityToken);
		// Each CT line logs the milliseconds since startTime divided by 1000.0, so 1500 ms prints
		// 1.5 seconds; the values add up from the start, not per step.
		SDKLogger.printDebugLog(TAG, "CT validateParameters time = "
				+ (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

		// The id goes both to shared preferences under PUBLISHER_ID and to the static field read
		// by getPublisherID and getApiManager.
		SharedPreferencesUtils.saveStringValue(mContext, "PUBLISHER_ID",
				publisherId);
		mPublisherId = publisherId;
		mSecurityKey = securityToken;

		notifyUserUsingDemoPublisherID(context, publisherId);

		SDKLogger.printDebugLog(TAG, "CT notifyUserUsingDemoPublisherID time = "
				+ (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

		SDKLogger.printDebugLog(TAG, "CT checkManifestDeclarations time = "
				+ (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

		try {

			SDKLogger.printDebugLog(
					TAG,
					"CT getGoogleAdvertisingID time = "
							+ (System.currentTimeMillis() - startTime) / 1000.0
							+ " seconds");

			Utils.preInitiate(context);
			SDKLogger.printDebugLog(TAG, "CT preInitiate time = "
					+ (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

			// set new session ID :
			SharedPreferences settings = context.getSharedPreferences(
					EventManager.EVENTS_SHARED_PREFERENCES_KEY,
					Context.MODE_PRIVATE);
			// Reads the last stored session id, defaulting to 0, and adds one: the first run gives
			// 1 and a stored 4 gives 5. The same value is written back and put into initJSON.
			long sessionID = settings.getLong(EventManager.EVENTS_LAST_SESSION_ID_KEY, 0) + 1;

			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(EventManager.EVENTS_LAST_SESSION_ID_KEY, sessionID);
			editor.apply();

			SDKLogger.printDebugLog(TAG, "CT SharedPreferences time = "
					+ (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

			JSONObject initJSON = new JSONObject();
			initJSON.put("DeveloperID", publisherId);
			initJSON.put(EventManager.LOG_LEVEL_KEY,
					EventManager.LOG_NORMAL_LEVEL);
			initJSON.put("SessionID", sessionID);

			// The event manager gets this session's JSON before the Session Start event is logged
			// through it.
			EventManager.getInstance(context).init(context, initJSON);

			EventManager
					.getInstance(context)
					.logEvent(
							context,
							null,
							null,
							EventManager.LOG_CRITICAL_LEVEL,
							"Session",
							"Session Start", publisherId);

			// True here only when an earlier call's style parse came from the server and the
			// watched activity has not been destroyed since.
			if (isInitialized) {
				EventManager.getInstance(context).logEvent(
						context,
						null,
						null,
						EventManager.LOG_CRITICAL_LEVEL,
						"SDK",
						"SDK Already Initiated", publisherId);
			}

			SDKLogger.printDebugLog(TAG, "CT EventManager time = "
					+ (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");

			SdkCookieManager.resetStorage(context, null, StorageLife.SESSION);

			// Configures the API client with the new credentials before validateSDK runs;
			// getApiManager repeats this call with the stored fields.
			SdkAPIManager.init(context, publisherId, securityToken,
					isDeveloperLoggingON);

			// Starts the asynchronous server check; its outcome arrives later as an EventMessage
			// post.
			validateSDK(context, publisherId);

			SDKLogger.printDebugLog(TAG, "CT initialize time = "
					+ (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");
		}

		catch (Exception e) {
			// Only logged: no failure EventMessage is posted from here, though validateSDK posts
			// its own for exceptions it catches.
			SDKLogger.printErrorLog(TAG,
					"Error when trying to init SDK: " + e.getMessage());
		}

	}

	/**
	 * Sets mAppId before delegating so the demo publisher notice can show it.
	 */
	public static void initialize(Activity activity, String publisherId,
			String securityToken, String appId) {
		mAppId = appId;
		initialize(activity, publisherId, securityToken);
	}

	/**
	 * Each call registers a new callback. The callback acts only for the activity whose hashCode
	 * equals mContext's when it is destroyed, then removes itself; destroying any other activity
	 * changes nothing.
	 */
	public static void registerActivityLifecycleCallbacks(Activity activity) {

		activity.getApplication().registerActivityLifecycleCallbacks(
				new Application.ActivityLifecycleCallbacks() {
					@Override
					public void onActivityCreated(Activity activity,
							Bundle bundle) {
					}

					@Override
					public void onActivityStarted(Activity activity) {
					}

					@Override
					public void onActivityResumed(Activity activity) {
					}

					@Override
					public void onActivityPaused(Activity activity) {
					}

					@Override
					public void onActivityStopped(Activity activity) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity,
							Bundle bundle) {
					}

					@Override
					public void onActivityDestroyed(Activity activity) {
						if (mContext != null && activity != null) {
							if (mContext.hashCode() == (activity.hashCode())) {
								// After this reset, a later initialize with a new activity
								// registers a fresh callback, and isInitialised reports false
								// until that call's style parse succeeds.
								isInitialized = false;
								mContext = null;
								activity.getApplication().unregisterActivityLifecycleCallbacks(this);
							}
						}
					}
				}
		);
	}

	public static void setAppId(String appId) {
		mAppId = appId;
	}

	public static String getAppId() {
		return mAppId;
	}

	/**
	 * Success needs both a successful server reply and a style parse that reports fromServer. A
	 * reply that is null, unsuccessful or not a PropertiesObj posts the failure.
	 */
	private static void validateSDK(final Context context,
			final String publisherId) {

		SDKLogger.printDebugLog(TAG, "validateSDK");

		final long startTime = System.currentTimeMillis();

		// With a null context nothing is requested and no EventMessage is posted.
		if (context != null) {

			try {
				PropertiesObj properties = ServerConfigStorage.getInstance()
						.loadAppProperties();
				// Cached properties, when present, set the style version before the network call,
				// so it has a value even if the server reply fails.
				if (null != properties) {
					EventManager.SDK_STYLE_VERSION_NUM = properties
							.getSdkStyleVersion();
				}
				// getApiManager re-runs SdkAPIManager.init with the stored publisher id, token and
				// logging flag before returning the instance.
				getApiManager(context).initSdk(context,
						new ApiResultCallback<PropertiesObj>() {

							@Override
							public void onServerResult(
									ResultData<?> resultData) {

								if (resultData != null
										&& resultData.getResponseStatus() != null
										&& resultData.getResponseStatus()
												.getIsSuccessful()
										&& resultData.getData() != null
										&& resultData.getData() instanceof PropertiesObj) {

									final PropertiesObj properties = (PropertiesObj) resultData
											.getData();

									// The fresh server properties replace the cached style version
									// and set the debug flag and both request domains. They are
									// then stored, so the next validateSDK starts from them.
									ConstantDef.setDGM(properties
											.getShouldEnableChromeDebug());

									EventManager.SDK_STYLE_VERSION_NUM = properties
											.getSdkStyleVersion();

									BaseConnectionClient
											.updateDomain(properties
													.getGPSFeedApiDomain());

									BaseConnectionClient
											.updateWaterfallDomain(properties
													.getWaterfallDomain());

									ServerConfigStorage.getInstance()
											.insertAppProperties(properties);

									// Style parsing starts only after the properties are stored;
									// its callback decides the final outcome.
									AssetUtil
											.parseStyleAsync(
													context,
													new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {

														@Override
														public void onParseFinished(
																boolean fromServer) {
															if (fromServer) {
																// Set before INIT_SDK is posted, so subscribers such
																// as PanelView already see isInitialised() return
																// true when the message arrives.
																isInitialized = true;
																EventManager
																		.getInstance(
																				context)
																		.logEvent(
																				context,
																				null,
																				null,
																				EventManager.LOG_CRITICAL_LEVEL,
																				"SDK",
																				"SDK Init",
																				publisherId);

																EventMessage initSDKMessage = new EventMessage(
																		EventMessage.MessageType.INIT_SDK);

																// - send event
																// for success
																// SDK init !
																EventBus
																		.getDefault()
																		.post(initSDKMessage);

																SDKLogger
																		.printDebugLog(
																				TAG,
																				"CT validateSDK time = "
																						+ (System
																								.currentTimeMillis() - startTime)
																						/ 1000.0
																						+ " seconds");

																if (isDeveloperLoggingON) {
																	String finalMessage = "Dorlebex SDK has been successfully Initialized !";
																	SDKLogger
																			.printDebugLog(finalMessage);
																}

															} else {
																/*
																 * - send event
																 * for failed
																 * SDK init !
																 * (style parse
																 * failed)
																 * -
																 */

																EventMessage initSDKMessage = new EventMessage(
																		EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT);

																EventBus
																		.getDefault()
																		.post(initSDKMessage);

															}

														}
													});

								} else {
									EventBus.getDefault().post(new EventMessage(
											EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT));
								}
							}

							@Override
							public void onFailed() {

								/*
								 * - send event for failed SDK init ! (general
								 * server response) -
								 */

								EventMessage initSDKMessage = new EventMessage(
										EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT);

								// A failed request posts the same type as a bad reply, so
								// listeners cannot tell the two apart by message type.
								EventBus.getDefault().post(initSDKMessage);

							}
						});
			} catch (Exception e) {
				// Exceptions thrown while loading cached properties or starting the request post
				// INIT_SDK_FAIL_VALIDATION_EXCEPTION rather than the no-result type.
				SDKLogger.printErrorLog(TAG,
						"Error when trying to validateSDK: " + e.getMessage());

				/*
				 * - send event for failed SDK init ! (validation EXCEPTION) -
				 */

				EventMessage initSDKMessage = new EventMessage(
						EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION);

				EventBus.getDefault().post(initSDKMessage);

			}
		}
	}

	public static void setSDKListener(SDKEventListener event) {

		// Once a holder is registered, later calls do nothing, so the listener from the first
		// registering call stays in effect.
		if (!EventBus.getDefault().isRegistered(sGeneralSDKEventObj)) {
			sGeneralSDKEventObj = new SDKGeneralEventSignObj();
			sGeneralSDKEventObj.setSDKListener(event);
			EventBus.getDefault().register(sGeneralSDKEventObj);
		}

	}

	/**
	 * Calls init on every use so the client reflects the current static credentials and logging
	 * flag.
	 */
	private static SdkAPIManager getApiManager(Context context) {

		SdkAPIManager.init(context, mPublisherId, mSecurityKey,
				isDeveloperLoggingON);

		return SdkAPIManager.getSdkApiInstance(context);
	}

	/**
	 * Reads false in the gap between initialize and a successful style parse callback.
	 */
	public static boolean isInitialised() {

		return isInitialized;

	}

	/**
	 * 
	 * Returns the Dorlebex banner view object .
	 * 
	 * @param activity
	 *            the host activity
	 * 
	 * */
	public static DorlebexBannerView getDorlebexBanner(Activity activity) {

		// Returns a new view on each call, whether or not the SDK is initialized yet.
		return new DorlebexBannerView(activity);

	}

	// ----------------------------------
	// PUBLIC API
	// ----------------------------------

	public static void setLoggingEnabled(boolean isLoggingEnabled) {
		isDeveloperLoggingON = isLoggingEnabled;
	}

	/**
	 * 
	 * Returns the publisher ID from the Dorlebex console .
	 * 
	 * 
	 * */
	public static String getPublisherID() {
		// Null until initialize passes validation.
		return mPublisherId;
	}

	/**
	 * 
	 * Returns the authentication token from the Dorlebex console .
	 * 
	 * 
	 * */
	public static String getAuthToken() {
		return mSecurityKey;
	}

	public static String getSDKVersion() {
		return "8.9.9";
	}
}
