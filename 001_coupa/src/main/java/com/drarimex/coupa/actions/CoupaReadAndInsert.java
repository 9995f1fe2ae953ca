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

    @Override
    public void run(String[] args) {
        String propPath = args[0];
        String ebsRequestId = args[1];
        String ebsAppsPwd = args[2];
        String fromDate = args[3];
        Properties props = PropertiesUtils.getPropertiesByPath(propPath);
        HttpUtils.httpConfigInit(propPath);

        // get from Properties
        List<String> queryParamList = getQueryParamList(props, fromDate);
        String url = props.getProperty("url");

        List<String> responseStrList = getResponseJson(url, queryParamList);
        for(int i=0; i < responseStrList.size();i++){
            logger.info("1. GET response:\n");
            logger.info(responseStrList.get(i) + "\n");
        }

        // write into DB
        DbUtils db = new DbUtils(props.getProperty("conn_url"), props.getProperty("conn_username"), ebsAppsPwd);

        for(int i=0; i < responseStrList.size();i++){
            db.insertDB(responseStrList.get(i),ebsRequestId,props.getProperty("data_type"),fromDate);
        }
        logger.info("2. DB Insertion ends.\n");
    }

    private List<String> getResponseJson(String url, List<String> queryParamList) {
        int offset = 0;
        queryParamList.add("offset=" + offset);
        List<String> responseStrList = new ArrayList<>();

        JSONArray ja;
        while ((ja = getJsonArrayFromGET(url, queryParamList)).size() > 0) {
            responseStrList.add("{ \"data\": " + ja + "} ");
            logger.info("offset: " + offset);
            offset+=50;
            queryParamList.remove(queryParamList.size() - 1);
            queryParamList.add("offset=" + offset);
        }

        return responseStrList;

    }

    private JSONArray getJsonArrayFromGET(String url, List<String> queryParamList) {
        String responseStr = HttpUtils.doGet(url, queryParamList);
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray= JSON.parseArray(responseStr);
        } catch(JSONException e){
           logger.error("CoupaReadAndInsert->getJsonArrayFromGET -",e);
        }
        return jsonArray;
    }

    private static List<String> getQueryParamList(Properties props, String fromDate) {
        List<String> queryParamList = new ArrayList<>();
        Enumeration enums = props.propertyNames();
        while (enums.hasMoreElements()) {
            // get from properties
            String k = enums.nextElement() + "";
            if (k.contains("get_param")) {
                String getParam = props.getProperty(k);
                // if "updated-at[gt]="; then add fromDate
                if ("updated-at[gt]=".equals(getParam)) {
                    getParam = getParam + fromDate;
                }
                logger.info("GET param: " + getParam);
                queryParamList.add(getParam);
            }
        }
        return queryParamList;
    }
}
