/*
 * Runs each single-record update action and the history-record action through CoupaHttpApp.main
 * against the API stub, then checks the fields the stub holds afterwards. It also checks that
 * malformed runs make no request at all.
 */
package com.drarimex.coupa.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CoupaJobsTest extends JobTestSupport {

  @Test
  void updateInvStatusSetsTheInvoiceIntegrationStatus() throws Exception {
    // The arguments are the invoice id and the status text; the stub merges a nested custom-fields
    // body into the stored object instead of replacing it.
    run(props("UPDATE_INV_STATUS", "invoices/"), "101", "INTERFACED");
    assertEquals("INTERFACED", record("invoices", 101).getJSONObject("custom-fields").getString("invoice-integration-status"));
  }

  @Test
  void updateSuppStatusSetsTheSupplierSimIntegrationStatus() throws Exception {
    run(props("UPDATE_SUPP_STATUS", "suppliers/"), "1", "integrated");
    assertEquals("integrated", record("suppliers", 1).getJSONObject("custom-fields").getString("sim-integration-status"));
  }

  @Test
  void updatePaymentRecordsThePaymentOnTheInvoice() throws Exception {
    // The arguments, in order, are: invoice id, check number, amount paid, notes, payment date and
    // paid flag.
    run(props("UPDATE_PAYMENT", "invoices/"), "102", "CHK-7731", "480.50", "Paid by cheque", "2026-04-01", "true");
    JSONObject invoice = record("invoices", 102);
    assertEquals("true", invoice.getString("paid"));
    assertEquals("2026-04-01", invoice.getString("payment-date"));
    assertEquals("Paid by cheque", invoice.getString("payment-notes"));
    JSONObject payment = invoice.getJSONObject("payments").getJSONObject("payment");
    assertEquals("CHK-7731", payment.getString("check-number"));
    assertEquals("480.50", payment.getString("amount-paid"));
  }

  @ParameterizedTest
  @CsvSource({"CREATE_INV_HIST_SUC, Technical", "CREATE_INV_HIST_ERR, Functional"})
  void createInvHistAddsOneIntegrationHistoryRecord(String actionType, String alertType) throws Exception {
    run(props(actionType, "integration_history_records"), "101", "9001", "500", "Supplier site missing");
    JSONArray records = coupa.data().getJSONArray("integration_history_records");
    assertEquals(1, records.size());
    JSONObject history = records.getJSONObject(0);
    assertEquals("101", history.getString("document-id"));
    assertEquals(alertType, history.getString("contact-alert-type"));
    JSONObject response = history.getJSONArray("responses").getJSONObject(0);
    assertEquals("500", response.getString("response-code"));
    assertEquals("Supplier site missing", response.getString("response-message"));
  }

  @Test
  void argumentCheckStopsEveryWrongRunBeforeARequest() throws Exception {
    // Five wrong runs in turn: no arguments, a properties file that does not exist, an empty
    // action type, an unknown action type, and too few arguments; each must return from main
    // without throwing.
    run();
    run(dir.resolve("missing.properties").toString());
    run(props("", "invoices/"), "101", "INTERFACED");
    run(props("UPDATE_NOTHING", "invoices/"), "101", "INTERFACED");
    run(props("UPDATE_INV_STATUS", "invoices/"), "101");
    // The stub counts every request it handles, so zero proves that each run stopped before
    // reaching it.
    assertEquals(0, coupa.requests());
  }
}
