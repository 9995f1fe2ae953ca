/*
 * Runs the read-and-insert job, which pages through the stub's suppliers updated after a from-date
 * and stores each page as one row of PRU_COUPA_INTF_JSON. The rows are then read back from the H2
 * file the job wrote through its jdbc:oracle URL.
 */
package com.drarimex.coupa.apps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CoupaReadAndInsertTest extends JobTestSupport {
  private static final String FROM_DATE = "2026-01-01T00:00:00+08:00";

  private void runReadAndInsert(String requestId, String fromDate) throws Exception {
    // The URL points into the test's temporary directory; OracleDriverStub maps it to the H2 file
    // that pages() opens afterwards.
    run(props("READ_AND_INSERT", "suppliers", "get_param1=updated-at[gt]=", "conn_url=jdbc:oracle:thin:@" + dir.resolve("ebs"),
        "conn_username=apps", "data_type=SUPPLIERS"), requestId, "apps", fromDate);
  }

  /* the pages' records, one list a row of the request, in the order the rows were inserted */
  private List<JSONArray> pages(String requestId) throws Exception {
    List<JSONArray> pages = new ArrayList<>();
    try (Connection conn = DriverManager.getConnection("jdbc:h2:" + dir.resolve("ebs") + ";MODE=Oracle", "apps", "apps");
         PreparedStatement query = conn.prepareStatement("SELECT INTERFACE_TYPE, CONDITION_TEXT, CREATED_BY, JSON_FILE"
             + " FROM PRU_COUPA_INTF_JSON WHERE REQUEST_ID = ? ORDER BY FILE_ID")) {
      query.setString(1, requestId);
      ResultSet rows = query.executeQuery();
      while (rows.next()) {
        assertEquals("SUPPLIERS", rows.getString(1));
        // For a run that wrote no rows, these checks never execute.
        assertEquals(FROM_DATE, rows.getString(2));
        assertEquals(-1, rows.getInt(3));
        // JSON_FILE holds an object whose data array is the page the stub returned.
        pages.add(JSON.parseObject(rows.getString(4)).getJSONArray("data"));
      }
    }
    return pages;
  }

  @Test
  void insertsThePageOfRecordsUpdatedSinceTheFromDateAsOneRow() throws Exception {
    runReadAndInsert("5001", FROM_DATE);
    List<JSONArray> pages = pages("5001");
    assertEquals(1, pages.size());
    assertEquals(2, pages.get(0).size());
    assertEquals("Acme Office Supplies", pages.get(0).getJSONObject(0).getString("name"));
    assertEquals("Borealis Logistics", pages.get(0).getJSONObject(1).getString("name"));
  }

  @Test
  void pagesOfFiftyAndTheDateFilter() throws Exception {
    for (int id = 100; id < 160; id++) {
      coupa.data().getJSONArray("suppliers").add(new JSONObject().fluentPut("id", id).fluentPut("updated-at", "2026-05-01T00:00:00+08:00"));
    }
    runReadAndInsert("5002", FROM_DATE);
    List<JSONArray> pages = pages("5002");
    // 62 matching suppliers (the two seed ones plus 60 added) give a first page of 50 and a second
    // page of 12, whose last record is id 159.
    assertEquals(2, pages.size());
    assertEquals(50, pages.get(0).size());
    assertEquals(12, pages.get(1).size());
    assertEquals(159, pages.get(1).getJSONObject(11).getIntValue("id"));

    runReadAndInsert("5003", "2026-06-01T00:00:00+08:00");
    assertEquals(0, pages("5003").size());
  }

  @Test
  void anEmptyRequestIdTakesTheSequenceAndAnErrorAnswerFailsTheRun() throws Exception {
    runReadAndInsert("", FROM_DATE);
    // With an empty request id, the row is filed under request id 1.
    assertEquals(1, pages("1").size());

    coupa.data().remove("suppliers");
    // With the suppliers resource gone, the stub answers 404 with an errors object instead of a
    // list, and the resulting JSONException must escape main.
    assertThrows(JSONException.class, () -> runReadAndInsert("5004", FROM_DATE));
  }
}
