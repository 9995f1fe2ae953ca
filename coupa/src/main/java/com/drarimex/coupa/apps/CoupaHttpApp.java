/*
 * Command-line launcher that builds the Spring context from applicationContext.xml on the
 * classpath and passes the raw arguments to the CoupaEntryPoint bean.
 */
package com.drarimex.coupa.apps;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CoupaHttpApp {
  public static void main(String[] args) {
    ApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
    // The bean comes from the context so that the aspects advising CoupaEntryPoint.execute run
    // around the call.
    CoupaEntryPoint ep = context.getBean(CoupaEntryPoint.class);
    ep.execute(args, context);
  }
}
