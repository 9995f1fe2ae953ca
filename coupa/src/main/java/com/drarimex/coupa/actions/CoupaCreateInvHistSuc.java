/*
 * Builds the POST body for a success history entry on an approved invoice header, marked as a
 * Technical alert and naming the outbound invoice integration code.
 */
package com.drarimex.coupa.actions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.springframework.stereotype.Component;

@Component
public class CoupaCreateInvHistSuc extends AbstractCoupaCreate {

	@Override
	JSONObject getPostParam(String documentId, String integrationRunId,
			String responseCode, String responseMessage) {
		JSONObject json = new JSONObject();
		json.put("document-type", "InvoiceHeader");
		json.put("document-status", "approved");
		json.put("contact-alert-type", "Technical");
		json.put("integration", new JSONObject());
		json.getJSONObject("integration").put("code", "outbound.coupa.api.invoice");
		json.put("document-id", documentId);
		// Unlike the error variant, the run id is nested as integration-run.id rather than sent as
		// a flat field.
		json.put("integration-run", new JSONObject());
		json.getJSONObject("integration-run").put("id", integrationRunId);
		// Exactly one response object is added, holding the given code and message.
		json.put("responses", new JSONArray());
		json.getJSONArray("responses").add(new JSONObject());
		json.getJSONArray("responses").getJSONObject(0).put("response-code", responseCode);
		json.getJSONArray("responses").getJSONObject(0).put("response-message", responseMessage);
		return json;
	}

}
