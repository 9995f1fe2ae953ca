package com.drarimex.coupa.aspect;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class CoupaReadAndInsertAspect {
  private static Logger logger = LogManager.getLogger(CoupaReadAndInsertAspect.class);

}
