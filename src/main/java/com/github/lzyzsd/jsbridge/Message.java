/*
 * Holds one bridge message's five optional string fields and converts them to and from org.json
 * form. toJson writes a message for the page. toArrayList reads the page's queue, a JSON array of
 * such objects, and turns each element into a Message through toObject. A call sets handlerName,
 * data and maybe callbackId; an answer sets responseId and responseData.
 */
package com.github.lzyzsd.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One bridge message: a call (handler name, data and the caller's callback id) or the answer to
 * one (response id and response data). It travels as JSON.
 */
public class Message {
   /**
    * Key names of the JSON wire format; AppTest builds page messages with the same key strings.
    */
   private static final String CALLBACK_ID = "callbackId";
   private static final String RESPONSE_ID = "responseId";
   private static final String RESPONSE_DATA = "responseData";
   private static final String DATA = "data";
   private static final String HANDLER_NAME = "handlerName";

   private String callbackId;
   private String responseId;
   private String responseData;
   private String data;
   private String handlerName;

   public String getCallbackId() {
      return callbackId;
   }

   public void setCallbackId(String callbackId) {
      this.callbackId = callbackId;
   }

   public String getResponseId() {
      return responseId;
   }

   public void setResponseId(String responseId) {
      this.responseId = responseId;
   }

   public String getResponseData() {
      return responseData;
   }

   public void setResponseData(String responseData) {
      this.responseData = responseData;
   }

   public String getData() {
      return data;
   }

   public void setData(String data) {
      this.data = data;
   }

   public String getHandlerName() {
      return handlerName;
   }

   public void setHandlerName(String handlerName) {
      this.handlerName = handlerName;
   }

   /**
    * Fields left null are not written, because org.json's put removes the key for a null value; a
    * call without a callback therefore has no callbackId key.
    */
   public String toJson() {
      JSONObject json = new JSONObject();
      try {
         json.put(CALLBACK_ID, callbackId);
         json.put(RESPONSE_ID, responseId);
         json.put(RESPONSE_DATA, responseData);
         json.put(DATA, data);
         json.put(HANDLER_NAME, handlerName);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return json.toString();
   }

   /**
    * An unreadable list gives an empty one.
    */
   public static List<Message> toArrayList(String jsonStr) {
      // The list is built before parsing, so a failure on one element keeps the messages read
      // before it. A string that is not a JSON array gives an empty list.
      List<Message> list = new ArrayList<>();
      try {
         JSONArray array = new JSONArray(jsonStr);
         for (int i = 0; i < array.length(); i++) {
            list.add(toObject(array.getJSONObject(i)));
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return list;
   }

   /**
    * A key missing from the object leaves its field null, which OneinBridgeWebView tests with
    * TextUtils.isEmpty.
    */
   private static Message toObject(JSONObject json) {
      Message m = new Message();
      m.callbackId = json.optString(CALLBACK_ID, null);
      m.responseId = json.optString(RESPONSE_ID, null);
      m.responseData = json.optString(RESPONSE_DATA, null);
      m.data = json.optString(DATA, null);
      m.handlerName = json.optString(HANDLER_NAME, null);
      return m;
   }
}
