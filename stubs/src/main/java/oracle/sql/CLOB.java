/*
 * Stand-in for the Oracle JDBC driver's CLOB, for runs and tests here, where no Oracle database can be had:
 * a temporary CLOB that holds its text in memory until a statement of OracleDriverStub passes it on.
 */
package oracle.sql;

import java.sql.Connection;

public class CLOB {
  public static final int DURATION_SESSION = 10;

  private final StringBuilder text = new StringBuilder();

  /**
   * Arguments are ignored; Oracle's creates the LOB in the database.
   */
  public static CLOB createTemporary(Connection conn, boolean cache, int duration) {
    return new CLOB();
  }

  /* writes str from position pos (1 is the first character) and returns the number of characters written */
  public int setString(long pos, String str) {
    int start = (int) pos - 1;
    text.setLength(Math.max(text.length(), start));
    text.replace(start, start + str.length(), str);
    return str.length();
  }

  public String stringValue() {
    return text.toString();
  }
}
