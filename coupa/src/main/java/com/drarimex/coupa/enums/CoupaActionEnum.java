/*
 * Lists the actions that can be launched. Each one pairs the Spring bean name that CoupaEntryPoint
 * looks up with the exact argument count EntryAspect checks. OTHERS has no bean and acts as the
 * "no valid action" marker.
 */
package com.drarimex.coupa.enums;

public enum CoupaActionEnum {
  READ_AND_INSERT("READ_AND_INSERT", "coupaReadAndInsert", 4),
  UPDATE_SUPP_REMIT("UPDATE_SUPP_REMIT", "coupaUpdateSuppRemit", 3),
  CREATE_INV_HIST_SUC("CREATE_INV_HIST_SUC", "coupaCreateInvHistSuc", 5),
  CREATE_INV_HIST_ERR("CREATE_INV_HIST_ERR", "coupaCreateInvHistErr", 5),
  UPDATE_INV_STATUS("UPDATE_INV_STATUS", "coupaUpdateInvStatus", 3),
  UPDATE_SUPP_STATUS("UPDATE_SUPP_STATUS", "coupaUpdateSuppStatus", 3),
  UPDATE_PAYMENT("UPDATE_PAYMENT", "coupaUpdatePayment", 7),
  OTHERS("OTHERS", null, 0);

  private String name;
  private String actionName;
  /**
   * Total command-line arguments expected, including the properties file path in position 0.
   */
  private int numberOfArgs;

  CoupaActionEnum(String name, String actionName, int numberOfArgs) {
    this.name = name;
    this.actionName = actionName;
    this.numberOfArgs = numberOfArgs;
  }

  public String getActionName() {
    return actionName;
  }

  public int getNumberOfArgs() {
    return numberOfArgs;
  }
}
