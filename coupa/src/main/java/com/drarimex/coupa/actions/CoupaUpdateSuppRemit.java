/*
 * Copies one supplier's data from a SIM record into Coupa. run fetches the SIM
 * supplier-information record for the supplier id. updateSuppliers maps that record through
 * suppliers.properties and PUTs it to the supplier. getRemitJsonFromSim picks the latest RTA
 * address and maps it through remit.properties; if preCheckRemit accepts the result, updateRemit
 * creates or overwrites the supplier's remit-to addresses. The proxy and header settings in
 * HttpUtils are shared static state, so httpConfigInit must run before any request.
 */
package com.drarimex.coupa.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarimex.coupa.utils.HttpUtils;
import com.drarimex.coupa.utils.PropertiesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class CoupaUpdateSuppRemit implements BaseCoupaAction {

	private static Logger logger = LogManager.getLogger(CoupaUpdateSuppRemit.class);

	@Override
	public void run(String[] args) {
		//init config params
		//fetch sim supplier json list by GET and filter id=supplierId
		//update suppliers attribute
		//update remit attribute
		logger.info("0. Input Params: " + Arrays.toString(args) + "\n");
		String propPath 	= args[0];
		String supplierID 	= args[1];
		String fromDate 	= args[2];

		Properties props = PropertiesUtils.getPropertiesByPath(propPath);

		//Use SIM controller API to fetch data by id param
		httpConfigInit(props);
		// Overrides any get_param1 in the file so that the GET is filtered by this supplier.
		props.setProperty("get_param1", "supplier-id=" + supplierID);
		List<String> queryParamList = getQueryParamList(props, fromDate);
		String responseStr = HttpUtils.doGet(props.getProperty("url"), queryParamList);
		logger.info("1. GET sim response:" + JSON.toJSONString(JSON.parseArray(responseStr)) + "\n");

		// Only the first element of the returned array is used as the SIM record.
		JSONObject simJson = JSON.parseObject(JSON.parseArray(responseStr).get(0) + "");

		//e.g.  suppliersUrl = "<base>/api/suppliers/<supplierID>"
		String baseUrl = props.getProperty("url").replace("api/supplier_information", "api/");
		String suppliersUrl = baseUrl + "suppliers/" + supplierID;

		//update supplier
		logger.info("2. suppliers Update starts...");
		updateSuppliers(simJson, suppliersUrl);
		logger.info("suppliers Update ends...\n");

		//update remit
		logger.info("3. Remit Update starts...");
		// Null when the SIM record has no RTA address, which preCheckRemit then rejects.
		JSONObject remitJson = getRemitJsonFromSim(simJson);

		//if json valid, update remit
		if(preCheckRemit(remitJson)) {
			updateRemit(remitJson, suppliersUrl);
		}
		logger.info("Remit Update ends...");
	}


	/* pre-check remit json has required elements
	 * */
	private static boolean preCheckRemit(JSONObject remitJson) {
		// Returns false, so no remit call is made, when the mapping is null, when any required
		// field is null or an empty string, or when the country object lacks id, code or name.
		if(remitJson == null) {
			logger.error("SIM-RTA Json Mapping is null");
			return false;
		}
		else logger.info("SIM-RTA Json->id is " + remitJson.get("id"));

		//pre-check
		String[] checkParams = {"street1", "postal-code", "city", "remit-to-code", "country"};
		for(int i = 0; i < checkParams.length; i++) {
			if(StringUtils.isEmpty(remitJson.get(checkParams[i]))) {
				logger.error("SIM-RTA Json->" + checkParams[i] + " is empty");
				return false;
			}
		}

		JSONObject country = remitJson.getJSONObject("country");
		String[] countryParams = {"id", "code", "name"};
		for(int i = 0; i < countryParams.length; i++) {
			if(StringUtils.isEmpty(country.get(countryParams[i]))) {
				logger.error("SIM-RTA Json->country." + countryParams[i] + " is null");
				return false;
			}
		}

		return true;
	}

	/*
	 * Put supplier element to coupa.(With pre-check status)
	 * */
	private static void updateSuppliers(JSONObject simJson, String suppliersUrl) {

		// Reads the supplier's current status from Coupa first. A supplier still onboarding is
		// sent status active; for any other status the key is dropped, so the PUT carries no
		// status.
		String status = JSON.parseObject(HttpUtils.doGet(suppliersUrl)).getString("status");
		JSONObject suppliersJson = getSupplierJsonFromSim("suppliers.properties", simJson);
		//When current status = onboarding, then change into active. otherwise delete "status" from put param
		if("onboarding".equals(status)) {
			suppliersJson.put("status", "active");
		}else{
			suppliersJson.remove("status");
		}
		logger.info("Suppliers API PUT JSON: " + JSON.toJSONString(suppliersJson));

		//create url and put data
		String responseStr = HttpUtils.doPut(suppliersUrl, suppliersJson.toString());

		logger.info("Suppliers API Update: " + JSON.toJSONString(JSON.parseObject(responseStr)));
	}

	/**
	 * Sets the shared proxy and header state; proxy_port defaults to "0" when absent.
	 */
	private static void httpConfigInit(Properties props) {

		HttpUtils.setRequestConfig(props.getProperty("proxy_hostname"), Integer.parseInt(props.getProperty("proxy_port", "0")));
		HttpUtils.setHeaderParamMap(PropertiesUtils.getHeaderParamMap(props));
	}

	/*
	*	Put remit element to coupa.
	* */
	private static void updateRemit(JSONObject remitJson, String suppliersUrl) {
		JSONArray remitJsonArray = JSON.parseObject(HttpUtils.doGet(suppliersUrl)).getJSONArray("remit-to-addresses");
		String responseStr ="";
		//if remit exists in coupa, then update, otherwise, create
		if(remitJsonArray.isEmpty()) {
			// With no existing address, the remit JSON is POSTed to the supplier's addresses
			// collection.
			String remitCreateUrl = suppliersUrl + "/addresses";
			logger.info("Remit API Create POST JSON: " + JSON.toJSONString(remitJson));

			responseStr = HttpUtils.doPost(remitCreateUrl, remitJson.toString());
			logger.info("Remit API Create: " + JSON.toJSONString(JSON.parseObject(responseStr)));
		}
		else {
			// Otherwise the same remit JSON is PUT to every existing address id, so each one
			// receives identical data.
			for(int i = 0; i < remitJsonArray.size(); i ++) {
				String remitId = remitJsonArray.getJSONObject(i).getString("id");
				String remitUpdateUrl = suppliersUrl + "/addresses/" + remitId;

				logger.info("Remit API Update PUT JSON: i=" + i + " " + JSON.toJSONString(remitJson));
				responseStr = HttpUtils.doPut(remitUpdateUrl, remitJson.toString());
				logger.info("Remit API Update: i=" + i + " " +JSON.toJSONString(JSON.parseObject(responseStr)));
			}
		}
	}

	static  JSONObject getSupplierJsonFromSim(String propName, JSONObject simJson) {
		// Each property maps a dotted Coupa path (key) to a dotted SIM path (value). The SIM value
		// is looked up, wrapped into nested objects along the Coupa path, and merged into the
		// result.
		Properties props = PropertiesUtils.getPropertiesByPropName(propName);
		JSONObject supplierJson = new JSONObject();
		for (Enumeration enums = props.propertyNames(); enums.hasMoreElements();) {
			String suppliersFieldName = enums.nextElement() + "";
			//Transfer supplier path e.g. 1.ShortName, 2.payment-term.code into field names
			String[] suppliersFieldNames = suppliersFieldName.split("\\.");
			//Convert sim path e.g. attachments.size into field names
			String[] simFieldNames = props.getProperty(suppliersFieldName).split("\\.");

			Object value = "";

			//build sim json tree paths
			Object parentLevelObj = simJson;
			Object curLevelObj = null;
			// Walks the SIM path one segment at a time; a null at any level carries through to the
			// end, giving a null value.
			for (int i = 0; i < simFieldNames.length; i++) {

				//handle array case
				if(parentLevelObj instanceof JSONArray) {
					//pick up a primary address if multiple address exists
					JSONObject jo = handlePrimary(suppliersFieldNames[0], (JSONArray) parentLevelObj);
					curLevelObj =  jo == null ? null : jo.get(simFieldNames[i]);
				}
				else {
					curLevelObj = parentLevelObj == null ? null : ((JSONObject) parentLevelObj).get(simFieldNames[i]);
				}
				parentLevelObj = curLevelObj;
			}

			value = curLevelObj;

			//build supplier json tree paths
			for (int i = suppliersFieldNames.length -1; i >= 0; i--) {
				if(i > 1)
					System.out.println();
				JSONObject json = new JSONObject();
				json.put(suppliersFieldNames[i], value);
				value = json;
			}

			//json tree paths merge loop
			JSONObject supplierInnerJson = supplierJson;
			JSONObject innerValue = (JSONObject)value;
			for(int i = 0; i < suppliersFieldNames.length; i ++){
				if(supplierInnerJson.containsKey(suppliersFieldNames[i])){
					supplierInnerJson = supplierInnerJson.getJSONObject(suppliersFieldNames[i]);
					innerValue = innerValue.getJSONObject(suppliersFieldNames[i]);
				}
				else {
					supplierInnerJson.putAll(innerValue);
					break;
				}
			}

		}

		//set email address for PO cases
		setPOCases(supplierJson, simJson);

		// Runs after the mapping loop, so its po-method, po-change-method and po-email values
		// override any mapped from suppliers.properties.
		setPrimaryCases(supplierJson, simJson);

		return supplierJson;
	}

	private static JSONObject handlePrimary(String suppliersFieldName, JSONArray parentLevelObj) {
		// For primary-address, picks the first element whose kind is Primary, or null if there is
		// none; for any other path, picks the first element.
		JSONObject jo = null;
		if(suppliersFieldName.equals("primary-address")) {
			for(int i = 0; i < parentLevelObj.size(); i++) {
				if("Primary".equals(parentLevelObj.getJSONObject(i).get("kind"))) {
					jo = parentLevelObj.getJSONObject(i);
					break;
				}
			}
		}
		else
			jo = parentLevelObj.getJSONObject(0);//if multiple rta exists, get first one
		return jo;
	}

	/* import logic:
	* When there is email, then email suppliers
	* Otherwise, take po-method and po-change-method from sim
	* */
	private static void setPrimaryCases(JSONObject supplierJson, JSONObject simJson) {
		// StringUtils.isEmpty is true for null or "". In that case the SIM po-method and
		// po-change-method are copied; otherwise both become email. po-email is copied from SIM in
		// both branches.
		if(StringUtils.isEmpty(simJson.get("po-email"))){
			supplierJson.put("po-method", simJson.get("po-method"));
			supplierJson.put("po-change-method", simJson.get("po-change-method"));
			supplierJson.put("po-email", simJson.get("po-email"));
		}
		else{
			supplierJson.put("po-method", "email");
			supplierJson.put("po-change-method", "email");
			supplierJson.put("po-email", simJson.get("po-email"));
		}
	}

	/* import logic:
	* When there is email, then email suppliers
	* Otherwise, take po-method and po-change-method from sim
	* */
	private static void setPOCases(JSONObject supplierJson, JSONObject simJson) {
		if(StringUtils.isEmpty(simJson.get("po-email"))){
			supplierJson.put("po-method", simJson.get("po-method"));
			supplierJson.put("po-change-method", simJson.get("po-change-method"));
			supplierJson.put("po-email", simJson.get("po-email"));
		}
		else{
			supplierJson.put("po-method", "email");
			supplierJson.put("po-change-method", "email");
			supplierJson.put("po-email", simJson.get("po-email"));
		}
	}

	static  JSONObject getRemitJsonFromSim(JSONObject simJson) {
		// Returns null when supplier-information-addresses has no element of kind RTA; otherwise
		// maps remit.properties against the chosen address.
		String propName = "remit.properties";
		Properties props = PropertiesUtils.getPropertiesByPropName(propName);

		//get all sim addresses in an array.
		JSONArray ja = simJson.getJSONArray("supplier-information-addresses");

		//search and get latest updated RTA
		JSONObject simInnerJson = null;
		// Starts at the epoch so the first RTA with a later parsed date becomes the candidate.
		Date latestDate = new Date(0);

		for(int i = 0; i < ja.size(); i++){
			JSONObject jo = ja.getJSONObject(i);

			Date date = convertStrToDate(jo.getString("updated-at"));

			if("RTA".equals(jo.getString("kind"))){
				// A strictly later updated-at wins; on an equal timestamp the higher integer id
				// wins. For example, two RTA rows updated in the same second with ids 7 and 9
				// resolve to id 9.
				if(date.compareTo(latestDate) > 0){
					latestDate = date;
					simInnerJson = ja.getJSONObject(i);
				}
				else if(date.compareTo(latestDate) == 0){
					if(ja.getJSONObject(i).getIntValue("id")  > simInnerJson.getIntValue("id"))
						simInnerJson = ja.getJSONObject(i);
				}
			}
		}

		if(simInnerJson == null)
			return null;

		JSONObject remitJson = new JSONObject();

		for(Enumeration enums = props.propertyNames(); enums.hasMoreElements();){
			String suppliersFieldName = enums.nextElement() + "";

			// A path with a dot reads its second segment from the chosen RTA address, so x.city
			// reads city. A path without a dot reads that top-level SIM field. Segments after the
			// second are ignored.
			String[] simFieldNames = props.getProperty(suppliersFieldName).split("\\.");
			if(simFieldNames.length > 1)
				remitJson.put(suppliersFieldName, simInnerJson.get(simFieldNames[1]));
			else
				remitJson.put(suppliersFieldName, simJson.get(simFieldNames[0]));
		}

		return remitJson;
	}


	private static Date convertStrToDate(String dateStr) {
		// The preset date is returned whenever parsing fails, including for a null input.
		Date date = new Date(1220227200);
		try{
			// Expects a literal +08:00 suffix; a string with any other offset throws
			// ParseException and keeps the preset date.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+'08:00");
			date = sdf.parse(dateStr);

		}catch(NullPointerException e) {
			logger.error("convertStrToDate", "the date passed in is null, it will be set to 1970.");
		}catch(Exception e) {
			logger.error("convertStrToDate", e);
		}
		return date;
	}

	private static List<String> getQueryParamList(Properties props, String fromDate) {
		// Collects the value of every key containing get_param. Properties enumeration order is
		// unspecified, so the order of the query parameters can vary.
		List<String> queryParamList = new ArrayList<>();
		for (Enumeration enums = props.propertyNames(); enums.hasMoreElements();) {
			String k = enums.nextElement() + "";

			if (k.contains("get_param")) {
				String getParam = props.getProperty(k);
				//append date param into "updated-at[gt]="
				if("updated-at[gt]=".equals(getParam)) {
					getParam = getParam + fromDate;
				}

				queryParamList.add(getParam);
			}
		}
		return queryParamList;
	}

}
