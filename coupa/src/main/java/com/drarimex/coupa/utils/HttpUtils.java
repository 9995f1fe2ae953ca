/*
 * Sends HTTP GET, PUT and POST requests with Apache HttpClient using one static configuration that
 * every call shares. httpConfigInit fills that configuration from a properties file or object:
 * timeout, proxy, default headers and a default URL. Each request builds a fresh client, applies
 * the stored headers and RequestConfig, and returns the response body as a string, or "" when
 * there is no body or an IOException happens. Because the settings are static, disableProxy must
 * run before httpConfigInit to take effect, and a later init overwrites earlier settings for every
 * caller.
 */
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
  private static Logger logger = LogManager.getLogger(HttpUtils.class);

  /**
   * A null host means requests go out without a proxy.
   */
  private static String proxyHost = null;
  private static Integer proxyPort = 0;
  private static Map<String, String> httpHeaderMap = new HashMap<>();
  private static String url = null;
  private static boolean disableProxy = false;
  /**
   * Milliseconds, shared by the connection-request, connect and socket timeouts. It keeps the
   * 100000 default unless time_out is set.
   */
  private static int TIME_OUT = 100000;

  /**
   * Every query parameter must already be in name=value form. Each one gets a trailing "&", and
   * the result is added after a "?".
   */
  public static String doGet(String url, List<String> queryParamList) {
    StringBuilder params = new StringBuilder();
    for (String v : queryParamList) {
      params.append(v + "&");
    }
    // For example, "/items" with ["a=1","b=2"] becomes "/items?a=1&b=2&", and an empty list gives
    // "/items?".
    url = url + "?" + params;
    logger.info("Full URL:" + url);
    HttpGet httpGet = new HttpGet(url);
    for (Map.Entry<String, String> entry : getHeaderParamMap().entrySet()) {
      httpGet.setHeader(entry.getKey(), entry.getValue());
    }

    httpGet.setConfig(getRequestConfig());
    String responseStr = "";
    try (CloseableHttpClient httpClient = HttpClientBuilder.create().build();
         CloseableHttpResponse response = httpClient.execute(httpGet)) {
      HttpEntity responseEntity = response.getEntity();
      logger.info("GET Response Status:" + response.getStatusLine());
      if (responseEntity != null) {
        responseStr = EntityUtils.toString(responseEntity);
      }

    } catch (IOException e) {
      logger.error("doGet IOException", e);
    }
    // Callers cannot tell an empty response from a failed request, because both give "".
    return responseStr;
  }

  public static String doGet(String url) {
    return doGet(url, new ArrayList<>());
  }

  /**
   * Built again on every request, so it picks up the timeout and proxy settings current at call
   * time.
   */
  private static RequestConfig getRequestConfig() {
    RequestConfig.Builder builder = RequestConfig.custom();
    builder.setConnectionRequestTimeout(TIME_OUT);
    builder.setConnectTimeout(TIME_OUT);
    builder.setSocketTimeout(TIME_OUT);
    builder.setRedirectsEnabled(true);
    if (proxyHost != null) {
      builder.setProxy(new HttpHost(proxyHost, proxyPort));
    }
    return builder.build();
  }

  /**
   * Ignored once disableProxy has been called, so the host stays at its earlier value, which is
   * null unless it was set before.
   */
  public static void setRequestConfig(String proxyHost, int proxyPort) {
    if (!disableProxy) {
      HttpUtils.proxyHost = proxyHost;
      HttpUtils.proxyPort = proxyPort;
    }
  }

  /**
   * An empty or missing value keeps the current timeout. A non-numeric one throws
   * NumberFormatException.
   */
  private static void setTimeOut(String timeOut) {
    if (!StringUtils.isEmpty(timeOut)) {
      TIME_OUT = Integer.parseInt(timeOut);
    }
  }

  private static void setUrl(String url) {
    HttpUtils.url = url;
  }

  private static Map<String, String> getHeaderParamMap() {
    return httpHeaderMap;
  }

  public static void setHeaderParamMap(Map<String, String> httpHeaderMap) {
    HttpUtils.httpHeaderMap = httpHeaderMap;
  }

  public static String doPut(String url, String jsonString) {
    HttpPut httpPut = new HttpPut(url);
    for (Map.Entry<String, String> entry : getHeaderParamMap().entrySet()) {
      httpPut.setHeader(entry.getKey(), entry.getValue());
    }

    httpPut.setConfig(getRequestConfig());

    // The body is sent as UTF-8 with content type application/json, and the same is done in
    // doPost.
    StringEntity entity = new StringEntity(jsonString, "UTF-8");
    entity.setContentType("application/json");
    httpPut.setEntity(entity);

    String responseStr = "";
    try (CloseableHttpClient httpClient = HttpClientBuilder.create().build();
         CloseableHttpResponse response = httpClient.execute(httpPut)) {
      HttpEntity responseEntity = response.getEntity();
      logger.info("PUT Response Status:" + response.getStatusLine());
      if (responseEntity != null) {
        responseStr = EntityUtils.toString(responseEntity);
      }
    } catch (IOException e) {
      logger.error("doPut", e);
    }
    return responseStr;
  }

  public static String doPost(String url, String jsonString) {
    HttpPost httpPost = new HttpPost(url);
    for (Map.Entry<String, String> entry : getHeaderParamMap().entrySet()) {
      httpPost.setHeader(entry.getKey(), entry.getValue());
    }

    httpPost.setConfig(getRequestConfig());

    StringEntity entity = new StringEntity(jsonString, "UTF-8");
    entity.setContentType("application/json");
    httpPost.setEntity(entity);

    String responseStr = "";
    try (CloseableHttpClient httpClient = HttpClientBuilder.create().build();
         CloseableHttpResponse response = httpClient.execute(httpPost)) {
      HttpEntity responseEntity = response.getEntity();
      logger.info("POST Response Status:" + response.getStatusLine());
      if (responseEntity != null) {
        responseStr = EntityUtils.toString(responseEntity);
      }
    } catch (IOException e) {
      logger.error("doPost", e);
    }
    return responseStr;
  }

  /**
   * Posts to the URL stored by the last httpConfigInit, which is null if init has not run.
   */
  public static String doPost(String jsonString) {
    return doPost(HttpUtils.url, jsonString);
  }

  /**
   * Creating the file first only logs whether it already existed. FileWriter then replaces any
   * existing content.
   */
  public static void writeToFile(String filename, String content) {
    File myObj = new File(filename);
    try {
      if (myObj.createNewFile()) {
        logger.info("File created: " + myObj.getName());
      } else {
        logger.info("File already exists.");
      }
    } catch (IOException e) {
      logger.error("IO Exception", e);
    }

    // Unlike the creation step, a failure to write is rethrown as RuntimeException.
    try (FileWriter myWriter = new FileWriter(filename)) {
      myWriter.write(content);
      logger.info("Successfully wrote to the file.");
    } catch (IOException e) {
      logger.error("IO Exception", e);
      throw new RuntimeException(e);
    }
  }

  public static void httpConfigInit(Properties props) {
    httpConfigInit(props, props.getProperty("url"));
  }

  /**
   * A proxy_port that is missing counts as 0, and a non-numeric one throws NumberFormatException.
   * The url argument overrides the url property used by the one-argument form.
   */
  public static void httpConfigInit(Properties props, String url) {
    HttpUtils.setTimeOut(props.getProperty("time_out"));
    HttpUtils.setRequestConfig(props.getProperty("proxy_hostname"), Integer.parseInt(props.getProperty("proxy_port", "0")));
    HttpUtils.setHeaderParamMap(PropertiesUtils.getHeaderParamMap(props));
    logger.info("URL:" + url + "\n");
    HttpUtils.setUrl(url);
    logger.info("time_out has been set to : " + TIME_OUT + "ms");
  }

  public static void httpConfigInit(String propPath) {
    Properties props = PropertiesUtils.getPropertiesByPath(propPath);
    httpConfigInit(props);
  }

  public static void httpConfigInit(String propPath, String url) {
    Properties props = PropertiesUtils.getPropertiesByPath(propPath);
    httpConfigInit(props, url);
  }

  /**
   * Only affects later setRequestConfig calls. A proxy that is already stored stays in use.
   */
  public static void disableProxy() {
    disableProxy = true;
  }
}
