/*
 * Posts a history record for one document. run reads five positional arguments: properties path,
 * document id, integration run id, response code and response message. It initialises HttpUtils
 * from the properties file, has the subclass build the body in getPostParam, posts it, and logs
 * request and reply as pretty-printed JSON.
 */
package com.drarimex.coupa.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarimex.coupa.utils.HttpUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractCoupaCreate implements BaseCoupaAction {

	private static Logger logger = LogManager.getLogger(AbstractCoupaCreate.class);

	@Override
	public  void run(String[] args) {
		String propPath = args[0];
		String documentId = args[1];
		String integrationRunId = args[2];
		String responseCode = args[3];
		String responseMessage = args[4];

		// Must run before doPost, which is given only the body.
		HttpUtils.httpConfigInit(propPath);
		JSONObject json = getPostParam(documentId, integrationRunId, responseCode, responseMessage);
		logger.info("POST:" + JSON.toJSONString(json, true) + "\n");
		String responseStr = HttpUtils.doPost(json.toString());
		logger.info("POST response:" + JSON.toJSONString(JSONObject.parseObject(responseStr), true) + "\n");
	}

	abstract  JSONObject getPostParam( String documentId, String integrationRunId,
			String responseCode, String responseMessage) ;
}
