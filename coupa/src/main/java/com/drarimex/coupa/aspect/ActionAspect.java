/*
 * Around advice on CoupaEntryPoint.execute that writes two "Before" log lines, one with the
 * advised method's name, and then lets the call go on.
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
public class ActionAspect {
  private static Logger logger = LogManager.getLogger(ActionAspect.class);

  @SuppressWarnings("EmptyMethod")
  @Pointcut("execution(* com.drarimex.coupa.apps.CoupaEntryPoint.execute(..))")
  public void actionPointcut() {
  }

  @Around("actionPointcut()")
  public void aroundRun(ProceedingJoinPoint joinPoint) throws Throwable {
    logger.info("Actions -> run() --- Before:");
    String methodName = joinPoint.getSignature().getName();
    logger.info(methodName + " Method --- Before:");
    // The result of proceed is dropped, which only works because the advised execute method
    // returns void.
    joinPoint.proceed();
  }


}
