/*
 * Spring configuration that registers three action objects as beans and enables AspectJ-style
 * proxying, so aspects can wrap calls on these beans.
 */
package com.drarimex.coupa.actions;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@Configuration
@EnableAspectJAutoProxy
public class ActionConfig {

    @Bean
    public CoupaCreateInvHistErr coupaCreateInvHistErr(){
        return new CoupaCreateInvHistErr();
    }

    @Bean
    public CoupaCreateInvHistSuc coupaCreateInvHistSuc(){
        return new CoupaCreateInvHistSuc();
    }

    /**
     * Spring names a bean after its method, so this one is registered as "CoupaReadAndInsert",
     * with a capital first letter.
     */
    @Bean
    public CoupaReadAndInsert CoupaReadAndInsert(){
        return new CoupaReadAndInsert();
    }


}
