-- Tables that the program's SQL uses, created by the Open SQL stand-in (com.sap.sql.connect.JTSDataSource)
-- on first use. Columns and types as the statements in the code name and bind them; text columns that
-- some statements leave out default to a blank, as in the ABAP dictionary.

-- class loading database (004 classload.admin.impl.JdbcDBImpl, classload.impl.protocol.vmcdb)
CREATE TABLE IF NOT EXISTS SVMCRT_MODULES (
  num INT NOT NULL, stamp INT NOT NULL, comp_name VARCHAR(256) DEFAULT ' ' NOT NULL,
  name VARCHAR(256) DEFAULT ' ' NOT NULL, info BLOB, PRIMARY KEY (num, stamp));
CREATE TABLE IF NOT EXISTS SVMCRT_RESOURCES (
  mod_num INT NOT NULL, mod_stamp INT NOT NULL, num INT NOT NULL, kind SMALLINT DEFAULT 0 NOT NULL,
  name_postfix VARCHAR(512) DEFAULT ' ' NOT NULL, name_prefix VARCHAR(512) DEFAULT ' ' NOT NULL,
  bytes BLOB, certs BLOB, PRIMARY KEY (mod_num, mod_stamp, num));
CREATE TABLE IF NOT EXISTS SVMCRT_BINDINGS (
  mod_num INT NOT NULL, mod_stamp INT NOT NULL, res_num INT NOT NULL, num INT NOT NULL,
  name VARCHAR(512) DEFAULT ' ' NOT NULL, val BLOB, PRIMARY KEY (mod_num, mod_stamp, res_num, num));

-- transport (004 JdbcDBImpl, 014 transport.impl)
CREATE TABLE IF NOT EXISTS SVMCRT_MOD_TRANS (
  module_name VARCHAR(256) NOT NULL PRIMARY KEY, change_user VARCHAR(40) DEFAULT ' ' NOT NULL,
  change_date VARCHAR(14) DEFAULT ' ' NOT NULL, component_name VARCHAR(256) DEFAULT ' ' NOT NULL,
  implvendorid VARCHAR(256) DEFAULT ' ' NOT NULL, implvendor VARCHAR(256) DEFAULT ' ' NOT NULL,
  implversion VARCHAR(64) DEFAULT ' ' NOT NULL, specversion VARCHAR(64) DEFAULT ' ' NOT NULL,
  specvendor VARCHAR(256) DEFAULT ' ' NOT NULL, sap_release VARCHAR(10) DEFAULT ' ' NOT NULL,
  support_pack VARCHAR(10) DEFAULT ' ' NOT NULL, kernel_patch VARCHAR(10) DEFAULT ' ' NOT NULL);
CREATE TABLE IF NOT EXISTS SVMCRT_MOD_TR_T (module_name VARCHAR(256) NOT NULL);
CREATE TABLE IF NOT EXISTS SVMCRT_RES_TRANS (
  module_name VARCHAR(256) NOT NULL, num INT NOT NULL, name VARCHAR(512) DEFAULT ' ' NOT NULL,
  kind SMALLINT DEFAULT 0 NOT NULL, bytes BLOB, certs BLOB);
CREATE TABLE IF NOT EXISTS SVMCRT_MOD_CAT (
  module_name VARCHAR(256) NOT NULL, state VARCHAR(1) DEFAULT ' ' NOT NULL,
  component_name VARCHAR(256) DEFAULT ' ' NOT NULL, change_date VARCHAR(8) DEFAULT ' ' NOT NULL,
  change_time VARCHAR(6) DEFAULT ' ' NOT NULL, change_user VARCHAR(40) DEFAULT ' ' NOT NULL,
  implvendorid VARCHAR(256) DEFAULT ' ' NOT NULL, implvendor VARCHAR(256) DEFAULT ' ' NOT NULL,
  implversion VARCHAR(64) DEFAULT ' ' NOT NULL, specversion VARCHAR(64) DEFAULT ' ' NOT NULL,
  specvendor VARCHAR(256) DEFAULT ' ' NOT NULL, sap_release VARCHAR(10) DEFAULT ' ' NOT NULL,
  support_pack VARCHAR(10) DEFAULT ' ' NOT NULL, kernel_patch VARCHAR(10) DEFAULT ' ' NOT NULL,
  PRIMARY KEY (module_name, state));
CREATE TABLE IF NOT EXISTS TDEVC (
  devclass VARCHAR(30) NOT NULL PRIMARY KEY, dlvunit VARCHAR(30) DEFAULT ' ' NOT NULL);
CREATE TABLE IF NOT EXISTS CVERS (
  component VARCHAR(30) NOT NULL PRIMARY KEY, release VARCHAR(10) DEFAULT ' ' NOT NULL,
  extrelease VARCHAR(10) DEFAULT ' ' NOT NULL);

-- configurations (004 config.persistence.db, 014 transport.impl)
CREATE TABLE IF NOT EXISTS SVMCRT_CONF (
  application VARCHAR(256) NOT NULL, logical VARCHAR(256) NOT NULL, base VARCHAR(1) NOT NULL,
  version VARCHAR(10) NOT NULL, component VARCHAR(256) DEFAULT ' ' NOT NULL,
  change_date VARCHAR(8) DEFAULT ' ' NOT NULL, change_time VARCHAR(6) DEFAULT ' ' NOT NULL,
  change_user VARCHAR(40) DEFAULT ' ' NOT NULL, state VARCHAR(1) DEFAULT ' ' NOT NULL,
  implvendorid VARCHAR(256) DEFAULT ' ' NOT NULL, implvendor VARCHAR(256) DEFAULT ' ' NOT NULL,
  implversion VARCHAR(64) DEFAULT ' ' NOT NULL, specversion VARCHAR(64) DEFAULT ' ' NOT NULL,
  specvendor VARCHAR(256) DEFAULT ' ' NOT NULL, sap_release VARCHAR(10) DEFAULT ' ' NOT NULL,
  support_pack VARCHAR(10) DEFAULT ' ' NOT NULL, kernel_patch VARCHAR(10) DEFAULT ' ' NOT NULL,
  PRIMARY KEY (application, logical, base, version));
CREATE TABLE IF NOT EXISTS SVMCRT_CONF_NODE (
  application VARCHAR(256) NOT NULL, logical VARCHAR(256) NOT NULL, base VARCHAR(1) NOT NULL,
  version VARCHAR(10) NOT NULL, parent_id INT NOT NULL, node_id INT NOT NULL,
  name VARCHAR(256) DEFAULT ' ' NOT NULL, nodetype INT NOT NULL);
CREATE TABLE IF NOT EXISTS SVMCRT_CONF_NPRP (
  application VARCHAR(256) NOT NULL, logical VARCHAR(256) NOT NULL, base VARCHAR(1) NOT NULL,
  version VARCHAR(10) NOT NULL, node_id INT NOT NULL, propname VARCHAR(256) NOT NULL, propvalue VARCHAR(4000));
CREATE TABLE IF NOT EXISTS SVMCRT_CONF_NVLS (
  application VARCHAR(256) NOT NULL, logical VARCHAR(256) NOT NULL, base VARCHAR(1) NOT NULL,
  version VARCHAR(10) NOT NULL, node_id INT NOT NULL, nodevalue VARCHAR(4000));
CREATE TABLE IF NOT EXISTS SVMCRT_CONF_NVLI (
  application VARCHAR(256) NOT NULL, logical VARCHAR(256) NOT NULL, base VARCHAR(1) NOT NULL,
  version VARCHAR(10) NOT NULL, node_id INT NOT NULL, nodevalue BIGINT);
CREATE TABLE IF NOT EXISTS SVMCRT_CONF_NVLB (
  application VARCHAR(256) NOT NULL, logical VARCHAR(256) NOT NULL, base VARCHAR(1) NOT NULL,
  version VARCHAR(10) NOT NULL, node_id INT NOT NULL, nodevalue BLOB);

-- request traces, CPT format (001 cpt.io.db, 003 sat.impl, sat.db.impl)
CREATE TABLE IF NOT EXISTS CPT_ALLOC_ID (
  id_origin INT NOT NULL, id_object VARCHAR(64) NOT NULL, start_value INT NOT NULL, count_values INT NOT NULL);
CREATE TABLE IF NOT EXISTS CPT_ORIGIN (id INT NOT NULL PRIMARY KEY, name VARCHAR(256), description VARCHAR(1000));
CREATE TABLE IF NOT EXISTS CPT_MODULE (id INT NOT NULL PRIMARY KEY, name VARCHAR(256), description VARCHAR(1000));
CREATE TABLE IF NOT EXISTS CPT_PROVIDER (id INT NOT NULL PRIMARY KEY, name VARCHAR(256), description VARCHAR(1000));
CREATE TABLE IF NOT EXISTS CPT_ACTION (
  id INT NOT NULL PRIMARY KEY, id_module INT, name VARCHAR(256), description VARCHAR(1000));
CREATE TABLE IF NOT EXISTS CPT_THREAD (id INT NOT NULL PRIMARY KEY, name VARCHAR(256));
CREATE TABLE IF NOT EXISTS CPT_CORR_DEF (type INT NOT NULL PRIMARY KEY, name VARCHAR(100), description VARCHAR(1000));
CREATE TABLE IF NOT EXISTS CPT_CORRELATOR (id INT NOT NULL PRIMARY KEY, id_corr_def INT, flags INT, bytes VARBINARY(1024));
CREATE TABLE IF NOT EXISTS CPT_METRIC_DEF (
  id INT NOT NULL PRIMARY KEY, is_collection INT, semantics INT, data_type INT, name VARCHAR(256), description VARCHAR(1000));
CREATE TABLE IF NOT EXISTS CPT_RECORD (
  id INT NOT NULL PRIMARY KEY, id_origin INT, id_action INT, id_provider INT, id_layer INT, id_thread INT,
  start_ts BIGINT, end_ts BIGINT, id_parent INT);
CREATE TABLE IF NOT EXISTS CPT_METRIC (
  id INT NOT NULL PRIMARY KEY, id_metric_def INT, id_record INT, metric_value VARCHAR(4000));
CREATE TABLE IF NOT EXISTS CPT_RECORD_CORR (id_record INT NOT NULL, id_correlator INT NOT NULL);
CREATE TABLE IF NOT EXISTS CPT_REQ_META (
  corr_id INT NOT NULL PRIMARY KEY, trace_level INT, vm_index INT, user_name VARCHAR(40), handler_name VARCHAR(256),
  session_id VARCHAR(256), request_guid VARCHAR(64), req_trans_id VARCHAR(64), req_start_ts DECIMAL(20),
  req_gross_time DECIMAL(20), req_sys_net_time DECIMAL(20), req_app_net_time DECIMAL(20), req_db_net_time DECIMAL(20));
