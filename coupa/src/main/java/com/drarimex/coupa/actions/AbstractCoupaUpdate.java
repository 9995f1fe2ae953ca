/*
 * Sends a PUT whose body and target URL a subclass builds from the raw arguments through
 * getJsonObject and getUrl. run then sets the HttpUtils proxy and header state from the properties
 * file named by args[0], and only after that issues the PUT and logs the reply.
 */
package com.drarimex.coupa.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarimex.coupa.utils.HttpUtils;
import com.drarimex.coupa.utils.PropertiesUtils;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractCoupaUpdate implements BaseCoupaAction {
	private static Logger logger = LogManager.getLogger(AbstractCoupaUpdate.class);

	@Override
	public  void run(String[] args) {
		//set up json body and url
		JSONObject json = getJsonObject(args);
		String url = getUrl(args);
		logger.info("URL:" + url + "\n");

		//init config params
		String propPath = args[0];
		httpConfigInit(propPath);

		//http put
		logger.info("PUT:" + JSON.toJSONString(json, true) + "\n");
		String responseStr = HttpUtils.doPut(url, json.toString());

		logger.info("PUT response:" + JSON.toJSONString(JSONObject.parseObject(responseStr), true) + "\n");


	}

	abstract  String getUrl(String[] args);

	abstract  JSONObject getJsonObject(String[] args) ;


	private void httpConfigInit(String propPath) {
		Properties props = PropertiesUtils.getPropertiesByPath(propPath);
		// A missing proxy_port defaults to "0"; a non-numeric value makes parseInt throw before
		// any request is sent.
		HttpUtils.setRequestConfig(props.getProperty("proxy_hostname"), Integer.parseInt(props.getProperty("proxy_port", "0")));
		HttpUtils.setHeaderParamMap(PropertiesUtils.getHeaderParamMap(props));
	}
}
