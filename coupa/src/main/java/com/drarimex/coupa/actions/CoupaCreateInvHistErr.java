/*
 * Builds the POST body for an error history entry on an approved invoice header, marked as a
 * Functional alert, with the run id in a flat integration-run-id field.
 */
package com.drarimex.coupa.actions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.springframework.stereotype.Component;

@Component
public class CoupaCreateInvHistErr extends AbstractCoupaCreate {


	@Override
	JSONObject getPostParam( String documentId, String integrationRunId,
			String responseCode, String responseMessage) {
		JSONObject json = new JSONObject();
		json.put("contact-alert-type", "Functional");
		json.put("document-type", "InvoiceHeader");
		json.put("document-status", "approved");
		json.put("document-id", documentId);
		json.put("integration-run-id", integrationRunId);
		// The responses array always holds exactly one object carrying the given code and message.
		json.put("responses", new JSONArray());
		json.getJSONArray("responses").add(new JSONObject());
		json.getJSONArray("responses").getJSONObject(0).put("response-code", responseCode);
		json.getJSONArray("responses").getJSONObject(0).put("response-message", responseMessage);
		return json;
	}
}
