package com.drarimex.coupa;

import com.drarimex.coupa.actions.CoupaEntryPoint;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CoupaHttpApp {

    public static void main(String[] args) {
        ApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
        context.getBean(CoupaEntryPoint.class).execute(args, context);
    }
}
