-- READ_AND_INSERT's staging table in the EBS database (Oracle): one row a page of a Coupa list,
-- the page's JSON in JSON_FILE, ids from COUPA_SEQ
CREATE SEQUENCE coupa_seq START WITH 1 INCREMENT BY 1;

CREATE TABLE pru_coupa_intf_json (
  request_id     NUMBER,
  interface_type VARCHAR2(240),
  condition_text VARCHAR2(240),
  creation_date  TIMESTAMP,
  created_by     NUMBER,
  json_file      CLOB,
  file_id        NUMBER
);
