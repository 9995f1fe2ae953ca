/*
 * Stand-in for the Oracle JDBC driver's OraclePreparedStatement, for runs and tests here, where no Oracle
 * database can be had: OracleDriverStub hands out statements of this type over an H2 database.
 */
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.CLOB;

public interface OraclePreparedStatement extends PreparedStatement {
  /**
   * Declares only setCLOB, unlike Oracle's interface.
   */
  void setCLOB(int parameterIndex, CLOB clob) throws SQLException;
}
