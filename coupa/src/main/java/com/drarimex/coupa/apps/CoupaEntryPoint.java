/*
 * Starts the action named in a properties file whose path is the first command-line argument. The
 * file's action_type value picks a CoupaActionEnum constant, and that constant's bean name picks
 * the Spring bean that runs with the full arguments.
 */
package com.drarimex.coupa.apps;

import com.drarimex.coupa.actions.BaseCoupaAction;
import com.drarimex.coupa.enums.CoupaActionEnum;
import com.drarimex.coupa.utils.PropertiesUtils;

import java.util.Properties;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class CoupaEntryPoint {
  public void execute(String args[], ApplicationContext context) {
    Properties props = PropertiesUtils.getPropertiesByPath(args[0]);
    // The value must match a constant name exactly, or valueOf throws IllegalArgumentException; a
    // missing key becomes the string "null" through the concatenation.
    CoupaActionEnum actionType = CoupaActionEnum.valueOf(props.get("action_type") + "");
    BaseCoupaAction baseCoupaAction = (BaseCoupaAction)context.getBean(actionType.getActionName());
    baseCoupaAction.run(args);
  }
}
