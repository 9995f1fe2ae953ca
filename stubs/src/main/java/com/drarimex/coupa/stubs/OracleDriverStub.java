/*
 * Stand-in for the Oracle database and its JDBC driver, for runs and tests here, where no Oracle database
 * can be had: it takes jdbc:oracle:thin:@<place> and hands the SQL to the H2 database file <place> in Oracle
 * mode, so the rows can be read after the run. The staging table and its sequence are created from the
 * program's pru_coupa_intf_json.sql when they are missing.
 */
package com.drarimex.coupa.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Logger;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.CLOB;

public class OracleDriverStub implements Driver {
  private static final String URL_PREFIX = "jdbc:oracle:thin:@";
  private static final String SCHEMA = "pru_coupa_intf_json.sql";

  static {
    try {
      DriverManager.registerDriver(new OracleDriverStub());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    Connection h2 = DriverManager.getConnection("jdbc:h2:" + url.substring(URL_PREFIX.length()) + ";MODE=Oracle", info);
    createSchema(h2);
    // prepareCall answers an OraclePreparedStatement, all else is H2's
    return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
        (proxy, method, args) -> "prepareCall".equals(method.getName())
            ? oraclePreparedStatement(h2.prepareCall((String) args[0])) : invoke(h2, method, args));
  }

  private static CallableStatement oraclePreparedStatement(CallableStatement h2) {
    return (CallableStatement) Proxy.newProxyInstance(OracleDriverStub.class.getClassLoader(),
        new Class<?>[] {OraclePreparedStatement.class, CallableStatement.class}, (proxy, method, args) -> {
          if ("setCLOB".equals(method.getName())) {
            h2.setString((Integer) args[0], ((CLOB) args[1]).stringValue());
            return null;
          }
          return invoke(h2, method, args);
        });
  }

  private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  private static void createSchema(Connection h2) throws SQLException {
    try (ResultSet tables = h2.getMetaData().getTables(null, null, "PRU_COUPA_INTF_JSON", null)) {
      if (tables.next()) {
        return;
      }
    }
    try (Scanner script = new Scanner(OracleDriverStub.class.getClassLoader().getResourceAsStream(SCHEMA), "UTF-8");
         Statement statement = h2.createStatement()) {
      script.useDelimiter(";");
      while (script.hasNext()) {
        String sql = script.next();
        if (!sql.trim().isEmpty()) {
          statement.execute(sql);
        }
      }
    }
  }

  @Override
  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(URL_PREFIX);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    // A fixed 1 in this stub, unlike Oracle's driver, which reports its own major version.
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() {
    return Logger.getLogger(OracleDriverStub.class.getName());
  }
}
