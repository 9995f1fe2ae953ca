/*
 * Around advice on CoupaReadAndInsert.getJsonArrayFromGET that writes a fixed start message to the
 * log before the call.
 */
package com.drarimex.coupa.aspect;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class CoupaReadAndInsertAspect {
  private static Logger logger = LogManager.getLogger(CoupaReadAndInsertAspect.class);

  @Pointcut("execution(* com.drarimex.coupa.actions.CoupaReadAndInsert.getJsonArrayFromGET(..))")
  public void mainPointcut() {
  }

  @Around("mainPointcut()")
  public Object aroundMain(ProceedingJoinPoint joinPoint) throws Throwable {
    String methodName = "CoupaEntryPoint -> Execute()";
    logger.info(methodName + " --- Starts:");
    // Unlike the void advice in the other aspects, this one returns the value from proceed so
    // callers still get the method's result.
    return joinPoint.proceed();
  }

}
