/*
 * Wraps device parameters and a list of events into one JSON upload body, and separately turns a
 * server reply into a success flag. toString builds
 * {"DeviceParams":{...},"Entries":[{"EventParams":{...}},...]} on each call from whatever was last
 * set. The static parsers read the first object of a JSON array reply and compare its code with
 * SUCCESS.
 */
package com.dorlebex.events;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.ResponseStatus;
import com.dorlebex.sdk.api.server_connect.ResultData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBulk {
	
	private static final String TAG = "EventBulk";
	private JSONObject mDeviceParamsJSONObject;
	private ArrayList<Event> mEventArrayList;
	
	
	private static final String KEY_DEVICE_PARAMS = "DeviceParams";
	private static final String KEY_ENTRIES = "Entries";
	private static final String KEY_EVENT_PARAMS = "EventParams";
	/**
	 * The reply code that marks success, compared as the string "1000".
	 */
	public static final int SUCCESS = 1000;
	
	public void setDeviceParamsJSONObject(JSONObject deviceParamsJSONObject) {
		this.mDeviceParamsJSONObject = deviceParamsJSONObject;
	}
	
	public void setEventArrayList(ArrayList<Event> eventArrayList) {
		mEventArrayList = eventArrayList;
	}
	
	private synchronized String convertToJson() {
		// With no device params or no events there is nothing to send, so the result is null, and
		// toString then returns null too.
		if (mDeviceParamsJSONObject == null || mEventArrayList == null || mEventArrayList.size() <= 0) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(KEY_DEVICE_PARAMS, mDeviceParamsJSONObject);
			JSONArray entriesJsonArray = new JSONArray();
			for (Event event : mEventArrayList) {
				JSONObject eventParamsJson = new JSONObject();
				// Each event's JSON object is nested under its own EventParams wrapper, giving one
				// array entry per event in list order.
				eventParamsJson.put(KEY_EVENT_PARAMS, event.getJSONObject());
				entriesJsonArray.put(eventParamsJson);
			}
			jsonObject.put(KEY_ENTRIES, entriesJsonArray);

			return jsonObject.toString();
		} catch (Exception e) {
			SDKLogger.printErrorLog(TAG, "Error when trying to create JSONObject from Bulk : " + e.getMessage());
		}

		return null;
	}
	
	@Override
	public String toString() {
		return convertToJson();	
	}

	public static ResultData<Boolean> parseResultSuccsessStatus(String resultData) {
		ResultData<Boolean> result = new ResultData<>();
		// A null reply yields a ResultData with neither status nor data set. Otherwise data is
		// true only when the parsed code equals "1000"; for example,
		// [{"success":true,"messageCode":"1000"}] gives true.
		if (resultData != null) {
			ResponseStatus responseStatus = parseResponseStatus(resultData);
			result.setResponseStatus(responseStatus);

			if ((result.getResponseStatus().getErrorCode() != null)
					&& (result.getResponseStatus().getErrorCode().equals(String.valueOf(SUCCESS)))) {
				result.setData(true);
			} else {
				result.setData(false);
			}
		}

		return result;
	}

	protected static ResponseStatus parseResponseStatus(String resultData) {
		ResponseStatus result = new ResponseStatus();
		if (resultData == null) {
			return result;

		}
		try {
			JSONArray jArray = new JSONArray(resultData);
			if (jArray.length() > 0)
			{
				JSONObject jObject = jArray.getJSONObject(0);

				if(jObject != null) {
					if (!jObject.isNull("success")) {
						result.setIsSuccessful(jObject.getBoolean("success"));
					}

					// messageCode takes precedence. errorMessage fills the same error-code slot
					// only when messageCode is absent or null.
					if (jObject.has("messageCode") && !jObject.isNull("messageCode")) {
						String messageCode = jObject.getString("messageCode");
						result.setErrorCode(messageCode);

					} else if (jObject.has("errorMessage") && !jObject.isNull("errorMessage")) {
						String errorMessage = jObject.getString("errorMessage");
						result.setErrorCode(errorMessage);
					}
				}
			}

		} catch (JSONException e) {
			SDKLogger.printErrorLog("Error parsing response status: " + e.getMessage());
			// A reply that is not a JSON array, or whose first element is not an object, lands
			// here and returns a fresh status with nothing set.
			result = new ResponseStatus();
		}

		return result;
	}
}
