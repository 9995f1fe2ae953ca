/*
 * Guards CoupaEntryPoint.execute by validating the command-line arguments before it is allowed to
 * run. The first argument must name a readable properties file whose action_type matches a real
 * CoupaActionEnum constant, and the number of arguments must match that constant's expected count.
 * Any failure is logged with an error code and execute is never entered, so the program ends
 * without running an action.
 */
package com.drarimex.coupa.aspect;

import com.drarimex.coupa.enums.CoupaActionEnum;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@Aspect
public class EntryAspect {
  private static Logger logger = LogManager.getLogger(EntryAspect.class);

  @SuppressWarnings("EmptyMethod")
  @Pointcut("execution(* com.drarimex.coupa.apps.CoupaEntryPoint.execute(..))")
  public void mainPointcut() {
  }

  @Around("mainPointcut()")
  public void aroundMain(ProceedingJoinPoint joinPoint) throws Throwable {
    String methodName = "CoupaEntryPoint -> Execute()";
    logger.info(methodName + " --- Starts:");

    // These are execute's own parameters, so element 0 is the command-line String[] and element 1
    // is the ApplicationContext.
    Object[] args = joinPoint.getArgs();
    if (checkArgs(methodName, args)) {
      logger.info(methodName + " --- 1. Argument Checking: Passed!");
      joinPoint.proceed();
    } else {
      logger.error(methodName + " --- 1. Argument Checking: Failed!");
      logger.error(methodName + " --- Program is terminated!");
    }
  }

  /**
   * Checks run in a fixed order, 1.1 through 1.5, and each one returns false at the first problem
   * so later checks can assume the earlier ones passed.
   */
  private boolean checkArgs(String methodName, Object[] args) {
    if (args == null || args[0] == null || args.length == 0) {
      logger.error("Error-1.1: Not enough input arguments! " );
      return false;
    }

    // The first advised argument is the String[] passed on the command line
    args = (Object[]) args[0];
    if (args.length == 0) {
      logger.error("Error-1.1: Not enough input arguments! " );
      return false;
    }
    String argStr = "";
    // Each argument is followed by ", " and the last two characters are trimmed off, so
    // {"a.properties", "x"} is logged as "a.properties, x".
    for (int i = 0; i < args.length; i++) {
      argStr += args[i] + ", ";
    }
    logger.info(methodName + " --- 0. Input Args(" + args.length + "): " + argStr.substring(0, argStr.length() - 2));

    Properties props = new Properties();
    // The file is loaded here only for validation; CoupaEntryPoint reads it again on its own. Any
    // IOException is reported as file not found.
    try (FileInputStream fis = new FileInputStream(args[0] + "")) {
      props.load(fis);
    } catch (IOException e) {
      logger.error(methodName + " --- Error-1.2: File Not Found: " + args[0] + " (The system cannot find the file specified)");
      return false;
    }

    // isEmpty is true for both a missing key and an empty value.
    if (StringUtils.isEmpty(props.get("action_type"))) {
      logger.error(methodName + " --- Error-1.3: parameter 'action_type' is empty!");
      return false;
    }

    CoupaActionEnum actionType = CoupaActionEnum.OTHERS;
    // An unknown name makes valueOf throw, so actionType stays OTHERS. The return in finally then
    // replaces the exception with false. Setting action_type to OTHERS itself is rejected the same
    // way.
    try {
      actionType = CoupaActionEnum.valueOf(props.get("action_type") + "");
    } finally {
      if (actionType.equals(CoupaActionEnum.OTHERS)) {
        logger.error(methodName + " --- Error-1.4: parameter 'action_type' in *.properties is not correct!");
        return false;
      }
    }
    // The count includes the properties path. READ_AND_INSERT needs exactly 4, so the path plus
    // three more values.
    if (actionType.getNumberOfArgs() != args.length) {
      logger.error(methodName + " --- Error-1.5: Incorrect number of input arguments " + args.length + ", it should be " + actionType.getNumberOfArgs());
      return false;
    }
    return true;
  }

}
