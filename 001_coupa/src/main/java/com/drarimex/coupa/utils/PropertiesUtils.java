package com.drarimex.coupa.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PropertiesUtils {

    private static Logger logger = LogManager.getLogger("");

    public static Map<String, String> getHeaderParamMap(Properties properties)  {
        Map<String, String> headerParamMap = new HashMap<>();
        Enumeration enums = properties.propertyNames();
        while (enums.hasMoreElements()){
            String k = enums.nextElement()+"";
            if (k.contains("header_param")) {
                // value format: name&value
                String[] s = properties.getProperty(k).split("&");
                headerParamMap.put(s[0], s[1]);
            }
        }
        return headerParamMap;
    }

    public static Properties getPropertiesByPath(String propName){
        Properties prop = new Properties();
        try (FileInputStream fis = new FileInputStream(propName);) {
            //load a properties file from the file system
            prop.load(fis);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return prop;
    }

    public static Properties getPropertiesByPropName(String propName){
        Properties prop = new Properties();
        try {
            //load a properties file from class path, inside static method
            prop.load(PropertiesUtils.class.getClassLoader().getResourceAsStream(propName));

        } catch (IOException e) {
            logger.error("PropertiesUtils->getPropertiesByPropName: IOException", e);
        }
        return prop;
    }
}
