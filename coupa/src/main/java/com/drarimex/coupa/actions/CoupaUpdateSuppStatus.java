/*
 * PUTs a supplier's SIM integration status. The URL is the properties url with args[1] appended,
 * and args[2] becomes custom-fields.sim-integration-status.
 */
package com.drarimex.coupa.actions;

import com.alibaba.fastjson.JSONObject;
import com.drarimex.coupa.utils.PropertiesUtils;

import org.springframework.stereotype.Component;

@Component
public class CoupaUpdateSuppStatus extends AbstractCoupaUpdate {

	@Override
	String getUrl(String[] args) {
		String propPath = args[0];
		String id       = args[1];
		return PropertiesUtils.getPropertiesByPath(propPath).getProperty("url") + id;
	}

	@Override
	JSONObject getJsonObject(String[] args) {
		//set up json body
		//param: simIntegrationStatus
		String simIntegrationStatus = args[2];

		JSONObject json = new JSONObject();
		// The empty nested object is inserted first and then filled through getJSONObject, giving
		// the same shape the invoice status action builds.
		json.put("custom-fields", new JSONObject());
		json.getJSONObject("custom-fields").put("sim-integration-status", simIntegrationStatus);

		return json;
	}

}
