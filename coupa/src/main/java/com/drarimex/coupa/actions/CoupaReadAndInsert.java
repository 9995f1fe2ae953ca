package com.drarimex.coupa.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.drarimex.coupa.utils.DbUtils;
import com.drarimex.coupa.utils.HttpUtils;
import com.drarimex.coupa.utils.PropertiesUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class CoupaReadAndInsert implements BaseCoupaAction {

	private static Logger logger = LogManager.getLogger(CoupaReadAndInsert.class);

	/*
	 * Read requests from Coupa server and insert into DB as staging data
	* */
	@Override
	public void run(String[] args) {
		//param: ebs properties file, ebs requestId, ebs apps pwd, ebs program date
		String propPath 		= args[0];
		// Argument order is properties path, request id, apps password, from-date; fewer than four
		// throws ArrayIndexOutOfBoundsException.
		String ebsRequestId = args[1];
		String ebsAppsPwd 	= args[2];
		String fromDate    	= args[3];

		Properties props = PropertiesUtils.getPropertiesByPath(propPath);
		// Re-reads the same file to set timeout, proxy, headers and default url in HttpUtils
		// before any GET.
		HttpUtils.httpConfigInit(propPath);

		//multiple sets of "get_params" from the properties file
		List<String> queryParamList = getQueryParamList(props, fromDate);

		//build url and request coupa for json array. e.g. supp_addr, supp_info, supp_spend. Each json will be 50 or less from Coupa
		String url   = props.getProperty("url");
		// All pages are fetched before any row is inserted, so a failed fetch leaves the table
		// untouched.
		List<String> responseStrList = getResponseJson(url, queryParamList);

		//for debugging. Print out the list of json
		for (int i = 0; i < responseStrList.size(); i++) {
			logger.info("1. GET response:\n");
			logger.info(responseStrList.get(i) + "\n");
		}

		//insert coupa individual json into DB one by one
		DbUtils db = new DbUtils(props.getProperty("conn_url"), props.getProperty("conn_username"), ebsAppsPwd);
		db.insertDB(responseStrList, ebsRequestId, props.getProperty("data_type"), fromDate);
		logger.info("2. DB Insertion ends.\n");

	}

	/*
	 * Paging loop to request Coupa server till server returns all
	* */
	private List<String> getResponseJson(String url, List<String> queryParamList) {
		int offset = 0;
		// The offset entry is always kept as the last element, so each pass can swap it by
		// removing the tail; the caller's list is changed.
		queryParamList.add("offset=" + offset);

		List<String> responseStrList = new ArrayList<>();
		JSONArray ja;

		//loop to get json from coupa with offset till there are no more
		while ((ja = getJsonArrayFromGET(url, queryParamList)).size() > 0) {
			// Each page becomes one string of the form {"data": [...]}, which is later one DB row.
			responseStrList.add("{ \"data\": " + ja  + "} ");

			logger.info("offset: " + offset);

			// Pages are requested at offsets 0, 50, 100, ... and the loop ends only when a page
			// comes back as an empty array.
			offset = offset + 50;
			queryParamList.remove(queryParamList.size() - 1);
			queryParamList.add("offset=" + offset);
		}

		return responseStrList;
	}

	/*
	 * http request
	* */
	private JSONArray getJsonArrayFromGET(String url, List<String> queryParamList) {
		//http get
		String responseStr = HttpUtils.doGet(url, queryParamList);
		JSONArray ja;

		//check if json valid, if not log it and stop the run.
		try {
			ja = JSON.parseArray(responseStr);
		} catch (JSONException e) {
			logger.error("CoupaReadAndInsert->getJsonArrayFromGET -", e);
			// Rethrown so that one malformed page stops the whole run.
			throw e;
		}
		//convert into json array
		return ja;
	}


	/*
	 * Get all "get_param" elements from the properties and store in queryParamList
	* */
	private List<String> getQueryParamList(Properties props, String fromDate) {
		List<String> queryParamList = new ArrayList<>();
		for (Enumeration enums = props.propertyNames(); enums.hasMoreElements();) {
			String k = enums.nextElement() + "";

			// Any key containing "get_param" counts, e.g. get_param1 and get_param2; they follow
			// Properties enumeration order, not file order.
			if (k.contains("get_param")) {
				String getParam = props.getProperty(k);
				//append date param into "updated-at[gt]="
				if("updated-at[gt]=".equals(getParam)) {
					getParam = getParam + fromDate;
				}

				logger.info("GET param: " + getParam);
				queryParamList.add(getParam);
			}
		}
		return queryParamList;
	}


}
