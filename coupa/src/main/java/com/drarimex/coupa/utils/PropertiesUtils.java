/*
 * Loads java.util.Properties from a filesystem path or a classpath resource. It also pulls HTTP
 * header pairs out of keys containing "header_param", which HttpUtils applies to every request.
 */
package com.drarimex.coupa.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PropertiesUtils {
  private static Logger logger = LogManager.getLogger(PropertiesUtils.class);

  /**
   * A value like "Accept&application/json" maps Accept to application/json. Two entries with the
   * same header name leave one value, depending on enumeration order.
   */
  public static Map<String, String> getHeaderParamMap(Properties props) {
    Map<String, String> headerParamMap = new HashMap<>();
    for (Enumeration enums = props.propertyNames(); enums.hasMoreElements(); ) {
      String k = enums.nextElement() + "";
      if (k.contains("header_param")) {
        // Only the first two "&"-separated parts are used. A value with no "&" throws
        // ArrayIndexOutOfBoundsException.
        String[] str = props.getProperty(k).split("&");
        headerParamMap.put(str[0], str[1]);
      }
    }
    return headerParamMap;
  }

  /**
   * Reads from the filesystem and wraps any IOException, including a missing file, in
   * RuntimeException.
   */
  public static Properties getPropertiesByPath(String propPath) {
    Properties props = new Properties();
    try (FileInputStream fis = new FileInputStream(propPath)) {
      props.load(fis);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return props;
  }

  /**
   * Unlike getPropertiesByPath, this resolves the name against the classpath through the class
   * loader.
   */
  public static Properties getPropertiesByPropName(String propName) {
    Properties props = new Properties();
    try (InputStream is = PropertiesUtils.class.getClassLoader().getResourceAsStream(propName)) {
      props.load(is);
    } catch (IOException e) {
      logger.error("PropertiesUtils->getPropertiesByPropName: IOException", e);
      throw new RuntimeException(e);
    }
    return props;
  }
}
