package com.drarimex.coupa.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;

public class HttpUtils {

    private static Logger logger = LogManager.getLogger("");
    private static String proxyHost = null;
    private static Integer proxyPort = 0;
    private static Map<String, String> httpHeaderMap = new HashMap<>();
    private static String url = null;
    private static boolean disableProxy = false;
    private static int TIME_OUT = 100000;

    public static String doGet(String url, List<String> queryParamList) {
        StringBuilder params = new StringBuilder();
        for (String param : queryParamList) {
            params.append(param + "&");
        }
        url = url + "?" + params;
        logger.info("Full URL:" + url);
        HttpGet httpGet = new HttpGet(url);
        for(Map.Entry<String, String> entry : getHeaderParamMap().entrySet()) {
            httpGet.setHeader(entry.getKey(),entry.getValue());
        }
        httpGet.setConfig(getRequestConfig());
        String responseStr = "";
        // use try-with-resources to auto release the resources
        try(CloseableHttpClient httpClient = HttpClientBuilder.create().build();
            CloseableHttpResponse response = httpClient.execute(httpGet);){
            HttpEntity responseEntity = response.getEntity();
            logger.info("GET Response Status:" + response.getStatusLine());
            if(responseEntity != null) {
                responseStr = EntityUtils.toString(responseEntity);
            }
        } catch (IOException e) {
            logger.error("doGet IOException", e);
        }

        return responseStr;
    }

    public static String doGet(String url) {
        return doGet(url, new ArrayList<>());
    }

    private static RequestConfig getRequestConfig() {
        RequestConfig.Builder builder = RequestConfig.custom();
        builder.setConnectionRequestTimeout(TIME_OUT);
        builder.setConnectTimeout(TIME_OUT);
        builder.setSocketTimeout(TIME_OUT);
        builder.setRedirectsEnabled(true);
        if(proxyHost != null) {
            builder.setProxy(new HttpHost(proxyHost, proxyPort));
        }
        return builder.build();
    }

    public static void setRequestConfig(String proxyHost, int proxyPort) {
        if (!disableProxy) {
            HttpUtils.proxyHost = proxyHost;
            HttpUtils.proxyPort = proxyPort;
        }
    }

    private static void setTimeOut(String timeOut) {
        if(!StringUtils.isEmpty(timeOut))
            HttpUtils.TIME_OUT = Integer.parseInt(timeOut);
    }

    private static void setUrl(String url) {
        HttpUtils.url = url;
    }

    private static Map<String, String> getHeaderParamMap() {
        return HttpUtils.httpHeaderMap;
    }

    public static void setHeaderParamMap(Map<String, String> headerParamMap) {
        HttpUtils.httpHeaderMap = headerParamMap;
    }

    public static String doPut(String url, String jsonString) {
        HttpPut httpPut = new HttpPut(url);
        for(Map.Entry<String, String> entry : getHeaderParamMap().entrySet()) {
            httpPut.setHeader(entry.getKey(),entry.getValue());
        }

        httpPut.setConfig(getRequestConfig());
        StringEntity entity = new StringEntity(jsonString, "UTF-8");
        entity.setContentType("application/json");
        httpPut.setEntity(entity);

        String responseStr = "";
        // use try-with-resources to auto release the resources
        try(CloseableHttpClient httpClient = HttpClientBuilder.create().build();
            CloseableHttpResponse response = httpClient.execute(httpPut);){
            HttpEntity responseEntity = response.getEntity();
            logger.info("PUT Response Status:" + response.getStatusLine());
            if(responseEntity != null) {
                responseStr = EntityUtils.toString(responseEntity);
            }
        } catch (IOException e) {
            logger.error("doPut", e);
        }
        return responseStr;
    }

    public static String doPost(String url, String jsonString) {
        HttpPost httpPost = new HttpPost(url);
        for(Map.Entry<String, String> entry : getHeaderParamMap().entrySet()) {
            httpPost.setHeader(entry.getKey(),entry.getValue());
        }

        httpPost.setConfig(getRequestConfig());
        StringEntity entity = new StringEntity(jsonString, "UTF-8");
        entity.setContentType("application/json");
        httpPost.setEntity(entity);

        String responseStr = "";
        // use try-with-resources to auto release the resources
        try(CloseableHttpClient httpClient = HttpClientBuilder.create().build();
            CloseableHttpResponse response = httpClient.execute(httpPost);){
            HttpEntity responseEntity = response.getEntity();
            logger.info("POST Response Status:" + response.getStatusLine());
            if(responseEntity != null) {
                responseStr = EntityUtils.toString(responseEntity);
            }
        } catch (IOException e) {
            logger.error("doPost", e);
        }
        return responseStr;
    }

    public static String doPost(String jsonString) {
        return doPost(url, jsonString);

    }

    public static void writeToFile(String filename, String content) {
        File myObj = new File(filename);
        try{
            if (myObj.createNewFile()) {
                logger.info("File created: " + myObj.getName());
            } else {
                logger.info("File already exists.");
            }
        }catch (IOException e) {
            logger.error("IO Exception", e);
        }
        try (FileWriter myWriter = new FileWriter(filename);) {
            myWriter.write(content);
            logger.info("Successfully wrote to the file.");
        } catch (IOException e) {
            logger.error("IO Exception", e);
        }
    }

    public static void httpConfigInit(Properties properties) {
        //set up the url.
        String url = properties.getProperty("url");
        httpConfigInit(properties, url);
    }
    public static void httpConfigInit(Properties properties, String url) {

        //set up the timeout.
        setTimeOut(properties.getProperty("time_out"));

        //Set the proxy.
        setRequestConfig(properties.getProperty("proxy_hostname"), Integer.parseInt(properties.getProperty("proxy_port")));

        //set up the header params.
        setHeaderParamMap( PropertiesUtils.getHeaderParamMap(properties) );

        //set up the url.
        logger.info("URL:" + url + "\n");
        setUrl(url);
        logger.info("time_out has been set to : " + TIME_OUT + "ms");
    }

    public static void httpConfigInit(String propPath) {
        Properties prop1 = PropertiesUtils.getPropertiesByPath(propPath);
        httpConfigInit(prop1);
    }

    public static void httpConfigInit(String propPath, String url) {
        Properties prop1 = PropertiesUtils.getPropertiesByPath(propPath);
        httpConfigInit(prop1, url);
    }

    public static void disableProxy() {
        disableProxy = true;
    }

}
