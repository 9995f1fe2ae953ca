/*
 * Writes response texts into the pru_coupa_intf_json Oracle table over a JDBC connection built
 * from the URL and credentials given to the constructor. Each call to insertDB opens its own
 * connection, stores every string as a temporary CLOB in one batch and commits once. SQL failures
 * surface as RuntimeException.
 */
package com.drarimex.coupa.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.CLOB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;

public class DbUtils {
  private static Logger logger = LogManager.getLogger(DbUtils.class);

  private String url;
  private String username;
  private String password;

  public DbUtils(String url, String username, String password) {
    this.url = url;
    this.username = username;
    this.password = password;
  }

  /**
   * Opens a new connection on every call. The caller owns it and must close it, as insertDB does
   * with try-with-resources.
   */
  public Connection getConnection() {
    logger.info("Oracle JDBC Connection Testing ~");
    Connection conn = null;
    try {
      conn = DriverManager.getConnection(this.url, this.username, this.password);
    } catch (SQLException e) {
      logger.error(String.format("SQL State: %s%n%s", e.getSQLState(), e.getMessage()));
      throw new RuntimeException(e);
    }
    return conn;
  }

  // Insert each response as a CLOB row into PRU_COUPA_INTF_JSON
  public void insertDB(List<String> responseStrList, String requestId, String datatype, String fromDate) {
    // A null or empty list returns before any connection is opened, so nothing is written.
    if (responseStrList == null || responseStrList.size() == 0) {
      return;
    }
    // A null REQUEST_ID falls back to coupa_seq.NEXTVAL through NVL. CREATION_DATE and CREATED_BY
    // are fixed in the SQL, so only four values are bound for each row.
    String sqlInsert = "INSERT INTO pru_coupa_intf_json (REQUEST_ID, " +
      "INTERFACE_TYPE, CONDITION_TEXT, CREATION_DATE, CREATED_BY, JSON_FILE, FILE_ID) " +
      "VALUES (NVL(?, coupa_seq.NEXTVAL), " +
      "?, " +
      "?, " +
      "SYSTIMESTAMP, " +
      "-1, " +
      "?, " +
      "coupa_seq.NEXTVAL)";

    try (Connection conn = getConnection();
         OraclePreparedStatement ops = (OraclePreparedStatement) conn.prepareCall(sqlInsert)) {
      // With auto-commit off, the rows become visible only at the single commit after the batch,
      // so the list is stored as one unit.
      conn.setAutoCommit(false);

      for (int i = 0; i < responseStrList.size(); i++) {
        String content = responseStrList.get(i);
        // A fresh session-duration temporary CLOB holds each response, because a string bound
        // directly would not hold large JSON bodies as a CLOB.
        CLOB clob = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);
        clob.setString(1, content);

        logger.info("SQL String: " +  sqlInsert + "\n");
        logger.info("sql_param1:" + requestId +
            "sql_param2:" + datatype +
            "sql_param3:" + fromDate +
            "sql_param4: responseStr\n");

        // An empty or null requestId binds SQL NULL so the sequence supplies the id. A non-numeric
        // one throws NumberFormatException, which is not wrapped by the SQLException handler.
        if (StringUtils.isEmpty(requestId)) {
          ops.setNull(1, Types.INTEGER);
        } else {
          ops.setInt(1, Integer.parseInt(requestId));
        }
        ops.setString(2, datatype);
        ops.setString(3, fromDate);
        ops.setCLOB(4, clob);
        ops.addBatch();
      }
      // All rows added in the loop go to the database in one round trip here.
      ops.executeBatch();
      conn.commit();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }
}
