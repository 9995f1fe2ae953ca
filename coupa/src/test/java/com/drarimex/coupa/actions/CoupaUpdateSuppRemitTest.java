/*
 * Runs the supplier remit-update job end to end against the in-memory API stub and checks the
 * supplier records left behind. It then calls CoupaUpdateSuppRemit's static mapping methods
 * directly on a hand-built supplier-information object. Seed data is reloaded before each test, so
 * edits to the stub's records last for that test only.
 */
package com.drarimex.coupa.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarimex.coupa.apps.JobTestSupport;

import org.junit.jupiter.api.Test;

class CoupaUpdateSuppRemitTest extends JobTestSupport {

  private void runFor(String supplierId) throws Exception {
    // The arguments after the properties path are the supplier id and a from-date; the stub reads
    // any updated-at[gt] query part as keeping records whose updated-at sorts after the given
    // text.
    run(props("UPDATE_SUPP_REMIT", "supplier_information", "get_param2=updated-at[gt]="), supplierId, "2026-01-01T00:00:00+08:00");
  }

  @Test
  void onboardingSupplierBecomesActiveWithItsSimFieldsAndANewRemitAddress() throws Exception {
    runFor("1");
    JSONObject supplier = record("suppliers", 1);
    assertEquals("active", supplier.getString("status"));
    assertEquals("Acme Office Supplies Pte Ltd", supplier.getString("name"));
    assertEquals("Acme Office", supplier.getString("display-name"));
    assertEquals("Net 30", supplier.getJSONObject("payment-term").getString("code"));
    JSONArray remits = supplier.getJSONArray("remit-to-addresses");
    assertEquals(1, remits.size());
    assertEquals("20 Finance Street", remits.getJSONObject(0).getString("street1"));
    assertEquals("ACME-RT-1", remits.getJSONObject(0).getString("remit-to-code"));
    assertEquals("Singapore", remits.getJSONObject(0).getJSONObject("country").getString("name"));
  }

  @Test
  void activeSupplierKeepsItsStatusAndItsRemitAddressIsUpdated() throws Exception {
    runFor("2");
    JSONObject supplier = record("suppliers", 2);
    assertEquals("active", supplier.getString("status"));
    assertEquals("Net 60", supplier.getJSONObject("payment-term").getString("code"));
    JSONArray remits = supplier.getJSONArray("remit-to-addresses");
    assertEquals(1, remits.size());
    // Keeping id 501 shows the existing address was changed in place: the stub's PUT merges the
    // body and leaves the id, while a POST would append a record with the next id.
    assertEquals(501, remits.getJSONObject(0).getIntValue("id"));
    assertEquals("40 Jalan Sultan Ismail", remits.getJSONObject(0).getString("street1"));
  }

  @Test
  void remitAddressThatFailsThePreCheckIsNotSentWhileTheSupplierIsUpdated() throws Exception {
    JSONArray addresses = record("supplier_information", 12).getJSONArray("supplier-information-addresses");
    // Dropping street1 from every address of supplier-information record 12, in the stub's live
    // data before the run, is what makes the remit address fail the pre-check.
    addresses.forEach(address -> ((JSONObject) address).remove("street1"));
    runFor("2");
    JSONObject supplier = record("suppliers", 2);
    assertEquals("Borealis Logistics Sdn Bhd", supplier.getString("name"));
    // The street keeps its seed value while the name above changed, so the supplier update went
    // through and no address request did.
    assertEquals("8 Harbour Drive", supplier.getJSONArray("remit-to-addresses").getJSONObject(0).getString("street1"));
  }

  @Test
  void mappingRules() {
    String rta = "'kind':'RTA','city':'C','postal-code':'P','remit-to-code':'R','country':{'id':1,'code':'SG','name':'Singapore'}";
    // RTA ids 8 and 7 share a date, RTA id 5 is older, and the Primary id 6 is newest of all but
    // is not RTA.
    JSONObject sim = JSON.parseObject("{'name':'N','po-email':'po@acme.example','supplier-information-addresses':["
        + "{'id':8,'street1':'Newest St','updated-at':'2026-03-01T00:00:00+08:00'," + rta + "},"
        + "{'id':6,'kind':'Primary','street1':'Main St','country':{'code':'MY','name':'Malaysia'},'updated-at':'2026-04-01T00:00:00+08:00'},"
        + "{'id':5,'street1':'Old St','updated-at':'2026-01-01T00:00:00+08:00'," + rta + "},"
        + "{'id':7,'street1':'Same Day St','updated-at':'2026-03-01T00:00:00+08:00'," + rta + "}]}");

    // the Primary address goes into primary-address, wherever it stands
    JSONObject supplier = CoupaUpdateSuppRemit.getSupplierJsonFromSim("suppliers.properties", sim);
    assertEquals("Main St", supplier.getJSONObject("primary-address").getString("street1"));
    assertEquals("MY", supplier.getJSONObject("primary-address").getJSONObject("country").getString("code"));
    // a po-email makes the PO methods email, else they are the SIM's own
    assertEquals("email", supplier.getString("po-method"));
    assertEquals("email", supplier.getString("po-change-method"));
    sim.remove("po-email");
    sim.put("po-method", "cxml");
    assertEquals("cxml", CoupaUpdateSuppRemit.getSupplierJsonFromSim("suppliers.properties", sim).getString("po-method"));

    // fields that share a parent below the top level, or a name with a top-level field, are all kept
    supplier = CoupaUpdateSuppRemit.getSupplierJsonFromSim("nested-suppliers.properties", sim);
    assertEquals("N", supplier.getString("name"));
    assertEquals("N", supplier.getJSONObject("primary-address").getString("name"));
    // Code and name both surviving under primary-address.country shows that a nested field is
    // added to an existing parent object, not written over it.
    assertEquals("MY", supplier.getJSONObject("primary-address").getJSONObject("country").getString("code"));
    assertEquals("Malaysia", supplier.getJSONObject("primary-address").getJSONObject("country").getString("name"));

    // of the RTA addresses the latest wins, on equal dates the higher id
    assertEquals("Newest St", CoupaUpdateSuppRemit.getRemitJsonFromSim(sim).getString("street1"));
  }
}
