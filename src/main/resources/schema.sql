-- Schema of database MCSCA: the tables and columns that the Java SQL names, the functions and the
-- stored procedures that the servlets call. Safe to load twice.

CREATE TABLE IF NOT EXISTS mnpim (
  srno INT NOT NULL DEFAULT 0, comcd VARCHAR(20) NOT NULL DEFAULT '', coyr INT NOT NULL DEFAULT 0,
  accd VARCHAR(20) NOT NULL DEFAULT '', acname VARCHAR(100) NOT NULL DEFAULT '',
  colrowcd VARCHAR(10) NOT NULL DEFAULT '', toa VARCHAR(10) NOT NULL DEFAULT '',
  refr VARCHAR(50) NOT NULL DEFAULT '', arcd VARCHAR(10) NOT NULL DEFAULT '',
  xtradt1 VARCHAR(10) NOT NULL DEFAULT '', xtradt2 VARCHAR(10) NOT NULL DEFAULT '',
  opbal DOUBLE NOT NULL DEFAULT 0, totdr DOUBLE NOT NULL DEFAULT 0, totcr DOUBLE NOT NULL DEFAULT 0,
  clbal DOUBLE NOT NULL DEFAULT 0, clbalb DOUBLE NOT NULL DEFAULT 0, pryrbal DOUBLE NOT NULL DEFAULT 0,
  tmpdr DOUBLE NOT NULL DEFAULT 0, tmpcr DOUBLE NOT NULL DEFAULT 0, tmpbal DOUBLE NOT NULL DEFAULT 0,
  bkupflg VARCHAR(1) NOT NULL DEFAULT '0', mobno VARCHAR(15) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS mnqly (
  srno INT NOT NULL DEFAULT 0, cocd VARCHAR(20) NOT NULL DEFAULT '', coyr INT NOT NULL DEFAULT 0,
  qlcd VARCHAR(20) NOT NULL DEFAULT '', qlname VARCHAR(100) NOT NULL DEFAULT '',
  qlgrp VARCHAR(20) NOT NULL DEFAULT '', ctgr VARCHAR(20) NOT NULL DEFAULT '', hsncd VARCHAR(10) NOT NULL DEFAULT '',
  unit1 VARCHAR(10) NOT NULL DEFAULT '', unit2 VARCHAR(10) NOT NULL DEFAULT '',
  unit3 VARCHAR(10) NOT NULL DEFAULT '', unit4 VARCHAR(10) NOT NULL DEFAULT '',
  opbal1 DOUBLE NOT NULL DEFAULT 0, opbal2 DOUBLE NOT NULL DEFAULT 0, opbal3 DOUBLE NOT NULL DEFAULT 0, opbal4 DOUBLE NOT NULL DEFAULT 0,
  oprt1 DOUBLE NOT NULL DEFAULT 0, oprt2 DOUBLE NOT NULL DEFAULT 0, oprt3 DOUBLE NOT NULL DEFAULT 0, oprt4 DOUBLE NOT NULL DEFAULT 0,
  acrt1 DOUBLE NOT NULL DEFAULT 0, acrt2 DOUBLE NOT NULL DEFAULT 0, acrt3 DOUBLE NOT NULL DEFAULT 0, acrt4 DOUBLE NOT NULL DEFAULT 0,
  ourt1 DOUBLE NOT NULL DEFAULT 0, ourt2 DOUBLE NOT NULL DEFAULT 0, ourt3 DOUBLE NOT NULL DEFAULT 0, ourt4 DOUBLE NOT NULL DEFAULT 0,
  dec1 DOUBLE NOT NULL DEFAULT 7.2, dec2 DOUBLE NOT NULL DEFAULT 7.2, dec3 DOUBLE NOT NULL DEFAULT 7.2, dec4 DOUBLE NOT NULL DEFAULT 7.2,
  clbal1 DOUBLE NOT NULL DEFAULT 0, clbal2 DOUBLE NOT NULL DEFAULT 0, clbal3 DOUBLE NOT NULL DEFAULT 0, clbal4 DOUBLE NOT NULL DEFAULT 0,
  totdb1 DOUBLE NOT NULL DEFAULT 0, totdb2 DOUBLE NOT NULL DEFAULT 0, totdb3 DOUBLE NOT NULL DEFAULT 0, totdb4 DOUBLE NOT NULL DEFAULT 0,
  totcr1 DOUBLE NOT NULL DEFAULT 0, totcr2 DOUBLE NOT NULL DEFAULT 0, totcr3 DOUBLE NOT NULL DEFAULT 0, totcr4 DOUBLE NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS mntra (
  srno INT NOT NULL DEFAULT 0, uid VARCHAR(30) DEFAULT '', cocd VARCHAR(20) DEFAULT '', coyr INT DEFAULT 0,
  bkcd VARCHAR(10) DEFAULT '', kbcd VARCHAR(10) DEFAULT '', trdt VARCHAR(10) DEFAULT '', dttr DATE, rtdt DATE,
  intm VARCHAR(10) DEFAULT '', vono VARCHAR(20) DEFAULT '', voex VARCHAR(10) DEFAULT '', trty VARCHAR(10) DEFAULT '',
  crdr VARCHAR(1) DEFAULT '', accd VARCHAR(20) DEFAULT '', colrowcd VARCHAR(10) DEFAULT '', pscd VARCHAR(20) DEFAULT '',
  refr VARCHAR(50) DEFAULT '', bsvl DOUBLE DEFAULT 0, amnt DOUBLE DEFAULT 0, camnt DOUBLE DEFAULT 0,
  chqdt VARCHAR(10) DEFAULT '', chqno VARCHAR(20) DEFAULT '', chqex VARCHAR(10) DEFAULT '', bsrcd VARCHAR(20) DEFAULT '',
  ordt VARCHAR(10) DEFAULT '', orno VARCHAR(20) DEFAULT '', orex VARCHAR(10) DEFAULT '', duedt VARCHAR(10) DEFAULT '',
  dlycd VARCHAR(20) DEFAULT '', brkcd VARCHAR(20) DEFAULT '', branch VARCHAR(20) DEFAULT '',
  auto VARCHAR(1) DEFAULT '', nosr VARCHAR(20) DEFAULT '', endt VARCHAR(10) DEFAULT ''
);

CREATE TABLE IF NOT EXISTS mntrb (
  srno INT NOT NULL DEFAULT 0, uid VARCHAR(30) NOT NULL DEFAULT '', cocd VARCHAR(20) NOT NULL DEFAULT '',
  coyr INT NOT NULL DEFAULT 0, bkcd VARCHAR(10) NOT NULL DEFAULT '', trdt VARCHAR(10) NOT NULL DEFAULT '', dttr DATE,
  vono VARCHAR(20) NOT NULL DEFAULT '', voex VARCHAR(10) NOT NULL DEFAULT '', accd VARCHAR(20) NOT NULL DEFAULT '',
  trty VARCHAR(10) NOT NULL DEFAULT '', crdr VARCHAR(1) NOT NULL DEFAULT '', qlcd VARCHAR(20) NOT NULL DEFAULT '',
  qlid VARCHAR(20) NOT NULL DEFAULT '', unit VARCHAR(1) NOT NULL DEFAULT '1',
  qty1 DOUBLE NOT NULL DEFAULT 0, qty2 DOUBLE NOT NULL DEFAULT 0, qty3 DOUBLE NOT NULL DEFAULT 0, qty4 DOUBLE NOT NULL DEFAULT 0,
  qtz1 DOUBLE NOT NULL DEFAULT 0, qtz2 DOUBLE NOT NULL DEFAULT 0, rate DOUBLE NOT NULL DEFAULT 0,
  bsvl DOUBLE NOT NULL DEFAULT 0, amnt DOUBLE NOT NULL DEFAULT 0, extamnt DOUBLE NOT NULL DEFAULT 0,
  amnta DOUBLE NOT NULL DEFAULT 0, amntb DOUBLE NOT NULL DEFAULT 0, amntc DOUBLE NOT NULL DEFAULT 0,
  amntd DOUBLE NOT NULL DEFAULT 0, amnte DOUBLE NOT NULL DEFAULT 0, amntf DOUBLE NOT NULL DEFAULT 0,
  rated DOUBLE NOT NULL DEFAULT 0, ratee DOUBLE NOT NULL DEFAULT 0, ratef DOUBLE NOT NULL DEFAULT 0,
  refr VARCHAR(50) NOT NULL DEFAULT '', auto VARCHAR(1) NOT NULL DEFAULT '', cid VARCHAR(10) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS mncnr (
  srno INT NOT NULL DEFAULT 0, cocd VARCHAR(20) NOT NULL DEFAULT '', coyr INT NOT NULL DEFAULT 0,
  bkcd VARCHAR(10) NOT NULL DEFAULT '', colrowcd VARCHAR(10) NOT NULL DEFAULT '',
  colname VARCHAR(50) NOT NULL DEFAULT '', colaccd VARCHAR(20) NOT NULL DEFAULT '',
  rowname VARCHAR(50) NOT NULL DEFAULT '', rowaccd VARCHAR(20) NOT NULL DEFAULT '',
  rate DOUBLE NOT NULL DEFAULT 0, rateon VARCHAR(20) NOT NULL DEFAULT '', bkac VARCHAR(1) NOT NULL DEFAULT '',
  ratea DOUBLE NOT NULL DEFAULT 0, rateaon VARCHAR(20) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS mnusr (
  srno INT NOT NULL DEFAULT 0, user VARCHAR(30) NOT NULL DEFAULT '', `desc` VARCHAR(100) NOT NULL DEFAULT '',
  pwd VARCHAR(50) NOT NULL DEFAULT '', cocd VARCHAR(20) NOT NULL DEFAULT '', coyr INT NOT NULL DEFAULT 0,
  bkcd VARCHAR(500) NOT NULL DEFAULT '', entry INT NOT NULL DEFAULT 0, edit INT NOT NULL DEFAULT 0,
  `delete` INT NOT NULL DEFAULT 0, `view` INT NOT NULL DEFAULT 0, report INT NOT NULL DEFAULT 0,
  lstcocd VARCHAR(20) NOT NULL DEFAULT '', lstcoyr INT NOT NULL DEFAULT 0, dhfig INT NOT NULL DEFAULT 0,
  masters VARCHAR(20) NOT NULL DEFAULT '', prdy INT NOT NULL DEFAULT 0, nxdy INT NOT NULL DEFAULT 0,
  invrpt INT NOT NULL DEFAULT 0, zoom VARCHAR(50) NOT NULL DEFAULT '', rlvl INT NOT NULL DEFAULT 0,
  grpcdc VARCHAR(100) NOT NULL DEFAULT '', grpcdd VARCHAR(100) NOT NULL DEFAULT '',
  fldname VARCHAR(100) NOT NULL DEFAULT '', fldvalue VARCHAR(100) NOT NULL DEFAULT '',
  lstcocd2 VARCHAR(20) NOT NULL DEFAULT '', lstcoyr2 INT NOT NULL DEFAULT 0, arcd VARCHAR(10) NOT NULL DEFAULT '',
  device VARCHAR(1) NOT NULL DEFAULT '', mno VARCHAR(15) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS mnusrb (
  srno INT NOT NULL DEFAULT 0, user VARCHAR(30) NOT NULL DEFAULT '', cocd VARCHAR(20) NOT NULL DEFAULT '',
  coyr INT NOT NULL DEFAULT 0, bkcd VARCHAR(500) NOT NULL DEFAULT '', entry INT NOT NULL DEFAULT 0,
  edit INT NOT NULL DEFAULT 0, `delete` INT NOT NULL DEFAULT 0, `view` INT NOT NULL DEFAULT 0,
  report INT NOT NULL DEFAULT 0, dhfig INT NOT NULL DEFAULT 0, masters VARCHAR(20) NOT NULL DEFAULT '',
  prdy INT NOT NULL DEFAULT 0, nxdy INT NOT NULL DEFAULT 0, invrpt INT NOT NULL DEFAULT 0,
  zoom VARCHAR(50) NOT NULL DEFAULT '', rlvl INT NOT NULL DEFAULT 0, grpcdd VARCHAR(100) NOT NULL DEFAULT '',
  grpcdc VARCHAR(100) NOT NULL DEFAULT '', fldname VARCHAR(100) NOT NULL DEFAULT '',
  fldvalue VARCHAR(100) NOT NULL DEFAULT '', arcd VARCHAR(10) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS validreginfo (
  RNumber VARBINARY(64), regname VARBINARY(256), emailpwd VARBINARY(256),
  reginfo VARCHAR(100) NOT NULL DEFAULT '', valid VARCHAR(10) NOT NULL DEFAULT '', padd VARCHAR(10) NOT NULL DEFAULT '',
  regduty VARCHAR(100) NOT NULL DEFAULT '', branch VARCHAR(20) NOT NULL DEFAULT '', validtype VARCHAR(10) NOT NULL DEFAULT '',
  validupto VARCHAR(10) NOT NULL DEFAULT '', validtypemec VARCHAR(30) NOT NULL DEFAULT '', regcode VARCHAR(50) NOT NULL DEFAULT '',
  hno VARCHAR(100) NOT NULL DEFAULT '', mno VARCHAR(100) NOT NULL DEFAULT '', verinfo VARCHAR(200) NOT NULL DEFAULT '',
  node INT NOT NULL DEFAULT 0, lstchk DATETIME, json TEXT, enddt VARCHAR(10) NOT NULL DEFAULT '',
  grdt VARCHAR(10) NOT NULL DEFAULT '', insdt VARCHAR(10) NOT NULL DEFAULT '', CypNumber VARCHAR(200) NOT NULL DEFAULT '',
  rgduty DATE, cuduty DATE, exduty DATE
);

CREATE TABLE IF NOT EXISTS mnnod (rem1 VARCHAR(100) NOT NULL DEFAULT '', rem2 VARCHAR(100) NOT NULL DEFAULT '', auto INT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS mobkey (srno INT NOT NULL DEFAULT 0, rndkey VARCHAR(100) NOT NULL DEFAULT '', issuedt VARCHAR(10) NOT NULL DEFAULT '', nod INT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS mobinfo (mobid VARCHAR(100) NOT NULL DEFAULT '', activate VARCHAR(1) NOT NULL DEFAULT '0');
CREATE TABLE IF NOT EXISTS mnvalidip (accessip VARCHAR(50) NOT NULL DEFAULT '', auto VARCHAR(1) NOT NULL DEFAULT '1');
CREATE TABLE IF NOT EXISTS statemaster (StCode VARCHAR(2) NOT NULL DEFAULT '', StName VARCHAR(50) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS statusmaster (St_Code VARCHAR(2) NOT NULL DEFAULT '', St_Name VARCHAR(50) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS scheduler (task VARCHAR(20) NOT NULL DEFAULT '', cocd VARCHAR(20) NOT NULL DEFAULT '', coyr INT NOT NULL DEFAULT 0, bkcd VARCHAR(10) NOT NULL DEFAULT '');

-- areas (mnpim.arcd refers to their code), main groups, investment/insurance records,
-- bill adjustments and TDS/TCS entries
CREATE TABLE IF NOT EXISTS mnarea (srno INT NOT NULL, arcd VARCHAR(10) NOT NULL, arname VARCHAR(100) NOT NULL, uid VARCHAR(30) NOT NULL DEFAULT '');
CREATE TABLE IF NOT EXISTS mngp (
  srno INT NOT NULL, grpid VARCHAR(10) NOT NULL DEFAULT '', grpcd VARCHAR(10) NOT NULL, grpname VARCHAR(100) NOT NULL,
  grpdisp INT NOT NULL DEFAULT 0, oppgrpcd VARCHAR(10) NOT NULL DEFAULT '', oppgrpname VARCHAR(100) NOT NULL DEFAULT '',
  oppgrpdisp INT NOT NULL DEFAULT 0, uid VARCHAR(30) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS mndtr (
  srno INT NOT NULL, uid VARCHAR(30) DEFAULT '', flid VARCHAR(10) DEFAULT '', accd VARCHAR(20) DEFAULT '',
  accd1 VARCHAR(20) DEFAULT '', accd2 VARCHAR(20) DEFAULT '', cocd VARCHAR(20) DEFAULT '', refr VARCHAR(50) DEFAULT '',
  vono VARCHAR(20) DEFAULT '', trdt VARCHAR(10) DEFAULT '', mtdt VARCHAR(10) DEFAULT '', roi DOUBLE DEFAULT 0,
  amnt1 DOUBLE DEFAULT 0, amnt2 DOUBLE DEFAULT 0, rem1 VARCHAR(100) DEFAULT '', rem2 VARCHAR(100) DEFAULT '',
  mode INT DEFAULT 0, info INT DEFAULT 0, qty DOUBLE DEFAULT 0, rate DOUBLE DEFAULT 0
);
CREATE TABLE IF NOT EXISTS mnadj (
  srno INT NOT NULL, uid VARCHAR(30) DEFAULT '', cocd VARCHAR(20) DEFAULT '', coyr INT DEFAULT 0,
  trdt VARCHAR(10) DEFAULT '', accd VARCHAR(20) DEFAULT '', vono VARCHAR(20) DEFAULT '', amnt DOUBLE DEFAULT 0,
  bcoyr INT DEFAULT 0, bbkcd VARCHAR(10) DEFAULT '', baccd VARCHAR(20) DEFAULT '', btrdt VARCHAR(10) DEFAULT '',
  bvono VARCHAR(20) DEFAULT '', bvoex VARCHAR(10) DEFAULT ''
);
CREATE TABLE IF NOT EXISTS mntds (
  srno INT NOT NULL, uid VARCHAR(30) DEFAULT '', cocd VARCHAR(20) DEFAULT '', coyr INT DEFAULT 0,
  bkcd VARCHAR(10) DEFAULT '', voex VARCHAR(10) DEFAULT '', accd VARCHAR(20) DEFAULT '', colrowcd VARCHAR(10) DEFAULT '',
  rate DOUBLE DEFAULT 0, amnt DOUBLE DEFAULT 0, tdsamnt DOUBLE DEFAULT 0, branch VARCHAR(20) DEFAULT ''
);

DELIMITER //

DROP FUNCTION IF EXISTS StrToDate //
CREATE FUNCTION StrToDate(p_dt VARCHAR(10)) RETURNS DATE DETERMINISTIC
  RETURN STR_TO_DATE(p_dt, '%d/%m/%Y') //

DROP FUNCTION IF EXISTS ymd //
CREATE FUNCTION ymd(p_dt VARCHAR(10)) RETURNS VARCHAR(10) DETERMINISTIC
  RETURN DATE_FORMAT(STR_TO_DATE(p_dt, '%d/%m/%Y'), '%Y-%m-%d') //

DROP FUNCTION IF EXISTS GetMaxNoAdd //
CREATE FUNCTION GetMaxNoAdd(p_tbl VARCHAR(10), p_cocd VARCHAR(20), p_coyr INT) RETURNS INT READS SQL DATA
BEGIN
  DECLARE n INT DEFAULT 0;
  CASE UPPER(p_tbl)
    WHEN 'MNTRA' THEN SELECT IFNULL(MAX(srno), 0) INTO n FROM mntra WHERE cocd = p_cocd AND coyr = p_coyr;
    WHEN 'MNTRB' THEN SELECT IFNULL(MAX(srno), 0) INTO n FROM mntrb WHERE cocd = p_cocd AND coyr = p_coyr;
    WHEN 'MNPIM' THEN SELECT IFNULL(MAX(srno), 0) INTO n FROM mnpim WHERE comcd = p_cocd AND coyr = p_coyr;
    WHEN 'MNQLY' THEN SELECT IFNULL(MAX(srno), 0) INTO n FROM mnqly WHERE cocd = p_cocd AND coyr = p_coyr;
    ELSE SET n = 0;
  END CASE;
  RETURN n + 1;
END //

DROP PROCEDURE IF EXISTS userLogin //
CREATE PROCEDURE userLogin(IN p_user VARCHAR(30), IN p_pwd VARCHAR(50), OUT p_srno INT, OUT p_name VARCHAR(30),
  OUT p_type INT, OUT p_desc VARCHAR(100), IN p_newpwd VARCHAR(50), OUT p_edit INT, OUT p_delete INT, OUT p_entry INT,
  OUT p_view INT, OUT p_report INT, OUT p_cocd VARCHAR(20), OUT p_coyr INT, OUT p_bkcd VARCHAR(500),
  OUT p_masters VARCHAR(20), OUT p_invrpt INT, OUT p_prdy INT, OUT p_nxdy INT, OUT p_zoom VARCHAR(50), OUT p_rlvl INT,
  OUT p_grpcdd VARCHAR(100), OUT p_grpcdc VARCHAR(100), OUT p_dhfig INT, OUT p_fldname VARCHAR(100),
  OUT p_fldvalue VARCHAR(100), OUT p_device VARCHAR(1), OUT p_loc VARCHAR(10))
BEGIN
  SET p_srno = 0, p_device = '';
  SELECT srno, user, IF(UPPER(user) = 'ADMIN', 1, 2), `desc`, edit, `delete`, entry, `view`, report, lstcocd, lstcoyr,
         bkcd, masters, invrpt, prdy, nxdy, zoom, rlvl, grpcdd, grpcdc, dhfig, fldname, fldvalue, device, arcd
    INTO p_srno, p_name, p_type, p_desc, p_edit, p_delete, p_entry, p_view, p_report, p_cocd, p_coyr,
         p_bkcd, p_masters, p_invrpt, p_prdy, p_nxdy, p_zoom, p_rlvl, p_grpcdd, p_grpcdc, p_dhfig, p_fldname, p_fldvalue, p_device, p_loc
    FROM mnusr WHERE UPPER(user) = UPPER(p_user) AND BINARY pwd = p_pwd LIMIT 1;
  IF p_srno <> 0 AND p_newpwd IS NOT NULL AND BINARY p_newpwd <> p_pwd THEN
    UPDATE mnusr SET pwd = p_newpwd WHERE srno = p_srno;
  END IF;
END //

DROP PROCEDURE IF EXISTS UserMaster //
CREATE PROCEDURE UserMaster(IN p_srno VARCHAR(10), IN p_user VARCHAR(30), IN p_pwd VARCHAR(50), IN p_desc VARCHAR(100),
  IN p_cocd VARCHAR(20), IN p_coyr INT, IN p_bkcd VARCHAR(500), IN p_entry INT, IN p_edit INT, IN p_delete INT,
  IN p_view INT, IN p_report INT, OUT p_msg VARCHAR(100), IN p_dhfig INT, IN p_masters VARCHAR(20), IN p_prdy INT,
  IN p_nxdy INT, IN p_invrpt INT, IN p_zoom VARCHAR(50), IN p_rlvl INT, IN p_grpcdd VARCHAR(100),
  IN p_grpcdc VARCHAR(100), IN p_fldname VARCHAR(100), IN p_fldvalue VARCHAR(100), IN p_arcd VARCHAR(10),
  IN p_mno VARCHAR(15), IN p_device VARCHAR(1), IN p_dmycd VARCHAR(10))
BEGIN
  IF EXISTS (SELECT 1 FROM mnusr WHERE srno = p_srno) THEN
    UPDATE mnusr SET user = p_user, `desc` = p_desc, pwd = p_pwd, cocd = p_cocd, coyr = p_coyr, bkcd = p_bkcd,
      entry = p_entry, edit = p_edit, `delete` = p_delete, `view` = p_view, report = p_report, lstcocd = p_cocd,
      lstcoyr = p_coyr, dhfig = p_dhfig, masters = p_masters, prdy = p_prdy, nxdy = p_nxdy, invrpt = p_invrpt,
      zoom = p_zoom, rlvl = p_rlvl, grpcdd = p_grpcdd, grpcdc = p_grpcdc, fldname = p_fldname, fldvalue = p_fldvalue,
      arcd = p_arcd, mno = p_mno, device = p_device
      WHERE srno = p_srno;
    SET p_msg = 'User Updated';
  ELSEIF EXISTS (SELECT 1 FROM mnusr WHERE UPPER(user) = UPPER(p_user)) THEN
    SET p_msg = 'User Already Exist';
  ELSE
    INSERT INTO mnusr (srno, user, `desc`, pwd, cocd, coyr, bkcd, entry, edit, `delete`, `view`, report, lstcocd, lstcoyr,
      dhfig, masters, prdy, nxdy, invrpt, zoom, rlvl, grpcdd, grpcdc, fldname, fldvalue, arcd, mno, device)
      SELECT IFNULL(MAX(srno), 0) + 1, p_user, p_desc, p_pwd, p_cocd, p_coyr, p_bkcd, p_entry, p_edit, p_delete, p_view,
        p_report, p_cocd, p_coyr, p_dhfig, p_masters, p_prdy, p_nxdy, p_invrpt, p_zoom, p_rlvl, p_grpcdd, p_grpcdc,
        p_fldname, p_fldvalue, p_arcd, p_mno, p_device FROM mnusr;
    SET p_msg = 'User Saved';
  END IF;
END //

DROP PROCEDURE IF EXISTS UserMasterDetail //
CREATE PROCEDURE UserMasterDetail(IN p_srno VARCHAR(10), IN p_user VARCHAR(30), IN p_pwd VARCHAR(50),
  IN p_desc VARCHAR(100), IN p_cocd VARCHAR(20), IN p_coyr INT, IN p_bkcd VARCHAR(500), IN p_entry INT, IN p_edit INT,
  IN p_delete INT, IN p_view INT, IN p_report INT, OUT p_msg VARCHAR(100), IN p_dhfig INT, IN p_masters VARCHAR(20),
  IN p_prdy INT, IN p_nxdy INT, IN p_invrpt INT, IN p_zoom VARCHAR(50), IN p_rlvl INT, IN p_grpcdd VARCHAR(100),
  IN p_grpcdc VARCHAR(100), IN p_fldname VARCHAR(100), IN p_fldvalue VARCHAR(100), IN p_arcd VARCHAR(10),
  IN p_dmycd VARCHAR(10))
BEGIN
  IF EXISTS (SELECT 1 FROM mnusrb WHERE srno = p_srno) THEN
    UPDATE mnusrb SET user = p_user, cocd = p_cocd, coyr = p_coyr, bkcd = p_bkcd, entry = p_entry, edit = p_edit,
      `delete` = p_delete, `view` = p_view, report = p_report, dhfig = p_dhfig, masters = p_masters, prdy = p_prdy,
      nxdy = p_nxdy, invrpt = p_invrpt, zoom = p_zoom, rlvl = p_rlvl, grpcdd = p_grpcdd, grpcdc = p_grpcdc,
      fldname = p_fldname, fldvalue = p_fldvalue, arcd = p_arcd
      WHERE srno = p_srno;
    SET p_msg = 'User Detail Updated';
  ELSE
    INSERT INTO mnusrb (srno, user, cocd, coyr, bkcd, entry, edit, `delete`, `view`, report, dhfig, masters, prdy, nxdy,
      invrpt, zoom, rlvl, grpcdd, grpcdc, fldname, fldvalue, arcd)
      SELECT IFNULL(MAX(srno), 0) + 1, p_user, p_cocd, p_coyr, p_bkcd, p_entry, p_edit, p_delete, p_view, p_report,
        p_dhfig, p_masters, p_prdy, p_nxdy, p_invrpt, p_zoom, p_rlvl, p_grpcdd, p_grpcdc, p_fldname, p_fldvalue, p_arcd
        FROM mnusrb;
    SET p_msg = 'User Detail Saved';
  END IF;
END //

DROP PROCEDURE IF EXISTS InsertAreaMaster //
CREATE PROCEDURE InsertAreaMaster(IN p_user VARCHAR(30), IN p_srno INT, IN p_name VARCHAR(100), IN p_code VARCHAR(10),
  OUT p_flag TINYINT)
BEGIN
  IF EXISTS (SELECT 1 FROM mnarea WHERE arcd = p_code AND srno <> p_srno) THEN
    SET p_flag = 1;
  ELSEIF EXISTS (SELECT 1 FROM mnarea WHERE arname = p_name AND srno <> p_srno) THEN
    SET p_flag = 2;
  ELSEIF p_srno = 0 THEN
    INSERT INTO mnarea (srno, arcd, arname, uid) SELECT IFNULL(MAX(srno), 0) + 1, p_code, p_name, p_user FROM mnarea;
    SET p_flag = 3;
  ELSEIF EXISTS (SELECT 1 FROM mnarea WHERE srno = p_srno) THEN
    UPDATE mnarea SET arcd = p_code, arname = p_name, uid = p_user WHERE srno = p_srno;
    SET p_flag = 3;
  ELSE
    SET p_flag = 0;
  END IF;
END //

DROP PROCEDURE IF EXISTS InsertMNGP //
CREATE PROCEDURE InsertMNGP(INOUT p_srno INT, IN p_grpid VARCHAR(10), IN p_grpcd VARCHAR(10), IN p_grpname VARCHAR(100),
  IN p_grpdisp INT, IN p_oppgrpcd VARCHAR(10), IN p_oppgrpname VARCHAR(100), IN p_oppgrpdisp INT, OUT p_flag TINYINT,
  IN p_user VARCHAR(30))
BEGIN
  IF EXISTS (SELECT 1 FROM mngp WHERE grpcd = p_grpcd AND srno <> p_srno) THEN
    SET p_flag = 1;
  ELSEIF EXISTS (SELECT 1 FROM mngp WHERE grpname = p_grpname AND srno <> p_srno) THEN
    SET p_flag = 2;
  ELSEIF p_srno = 0 THEN
    SELECT IFNULL(MAX(srno), 0) + 1 INTO p_srno FROM mngp;
    INSERT INTO mngp VALUES (p_srno, p_grpid, p_grpcd, p_grpname, p_grpdisp, p_oppgrpcd, p_oppgrpname, p_oppgrpdisp, p_user);
    SET p_flag = 3;
  ELSEIF EXISTS (SELECT 1 FROM mngp WHERE srno = p_srno) THEN
    UPDATE mngp SET grpid = p_grpid, grpcd = p_grpcd, grpname = p_grpname, grpdisp = p_grpdisp, oppgrpcd = p_oppgrpcd,
      oppgrpname = p_oppgrpname, oppgrpdisp = p_oppgrpdisp, uid = p_user WHERE srno = p_srno;
    SET p_flag = 4;
  ELSE
    SET p_flag = 0;
  END IF;
END //

DROP PROCEDURE IF EXISTS InsertExternalData //
CREATE PROCEDURE InsertExternalData(IN p_uid VARCHAR(30), IN p_srno INT, IN p_cocd VARCHAR(20), IN p_coyr INT,
  IN p_bkcd VARCHAR(10), IN p_trdt VARCHAR(10), IN p_vono VARCHAR(20), IN p_voex VARCHAR(10), IN p_accd VARCHAR(20),
  IN p_ext10 VARCHAR(20), IN p_amnt DOUBLE, IN p_crdr VARCHAR(1), IN p_ext13 VARCHAR(20), IN p_ext14 VARCHAR(20),
  IN p_ext15 VARCHAR(20), IN p_ext16 VARCHAR(20), OUT p_flag TINYINT, IN p_trty VARCHAR(10), IN p_qlcd VARCHAR(20),
  IN p_rate DOUBLE, IN p_qty1 DOUBLE, IN p_qty2 DOUBLE, IN p_qty3 DOUBLE, IN p_qty4 DOUBLE, IN p_cid VARCHAR(10),
  IN p_unit VARCHAR(1))
BEGIN
  INSERT INTO mntrb (srno, uid, cocd, coyr, bkcd, trdt, dttr, vono, voex, accd, trty, crdr, qlcd, unit,
    qty1, qty2, qty3, qty4, rate, amnt, cid)
    VALUES (IF(p_srno = 0, GetMaxNoAdd('MNTRB', p_cocd, p_coyr), p_srno), p_uid, p_cocd, p_coyr, p_bkcd, p_trdt,
      StrToDate(p_trdt), p_vono, p_voex, p_accd, p_trty, p_crdr, p_qlcd, p_unit, p_qty1, p_qty2, p_qty3, p_qty4,
      p_rate, p_amnt, p_cid);
  SET p_flag = 1;
END //

DROP PROCEDURE IF EXISTS InsertMNDTR //
CREATE PROCEDURE InsertMNDTR(IN p_user VARCHAR(30), INOUT p_srno INT, IN p_flid VARCHAR(10), IN p_accd VARCHAR(20),
  IN p_accd1 VARCHAR(20), IN p_accd2 VARCHAR(20), IN p_cocd VARCHAR(20), IN p_refr VARCHAR(50), IN p_vono VARCHAR(20),
  IN p_trdt VARCHAR(10), IN p_mtdt VARCHAR(10), IN p_roi DOUBLE, IN p_amnt1 DOUBLE, IN p_amnt2 DOUBLE,
  IN p_rem1 VARCHAR(100), IN p_rem2 VARCHAR(100), IN p_mode INT, IN p_info INT, IN p_qty DOUBLE, IN p_rate DOUBLE)
BEGIN
  IF p_srno = 0 OR NOT EXISTS (SELECT 1 FROM mndtr WHERE srno = p_srno) THEN
    SELECT IFNULL(MAX(srno), 0) + 1 INTO p_srno FROM mndtr;
    INSERT INTO mndtr (srno) VALUES (p_srno);
  END IF;
  UPDATE mndtr SET uid = p_user, flid = p_flid, accd = p_accd, accd1 = p_accd1, accd2 = p_accd2, cocd = p_cocd,
    refr = p_refr, vono = p_vono, trdt = p_trdt, mtdt = p_mtdt, roi = p_roi, amnt1 = p_amnt1, amnt2 = p_amnt2,
    rem1 = p_rem1, rem2 = p_rem2, mode = p_mode, info = p_info, qty = p_qty, rate = p_rate
    WHERE srno = p_srno;
END //

DROP PROCEDURE IF EXISTS InsertBKCDMaster //
CREATE PROCEDURE InsertBKCDMaster(IN p_srno INT, IN p_bkcd VARCHAR(10), IN p_colrowcd VARCHAR(10),
  IN p_colname VARCHAR(50), IN p_colaccd VARCHAR(20), IN p_rowname VARCHAR(50), IN p_rowaccd VARCHAR(20),
  IN p_rate DOUBLE, IN p_rateon VARCHAR(20), IN p_tempcolrowcd VARCHAR(10), IN p_tempcolname VARCHAR(50),
  IN p_temprowname VARCHAR(50), OUT p_ret VARCHAR(10), IN p_coyr INT, IN p_cocd VARCHAR(20), IN p_bkac VARCHAR(1),
  IN p_ratea DOUBLE, IN p_rateaon VARCHAR(20))
BEGIN
  IF EXISTS (SELECT 1 FROM mncnr WHERE cocd = p_cocd AND coyr = p_coyr AND bkcd = p_bkcd AND colrowcd = p_colrowcd
             AND srno <> p_srno) THEN
    SET p_ret = '0';
  ELSEIF EXISTS (SELECT 1 FROM mncnr WHERE cocd = p_cocd AND coyr = p_coyr AND srno = p_srno) THEN
    UPDATE mncnr SET bkcd = p_bkcd, colrowcd = p_colrowcd, colname = p_colname, colaccd = p_colaccd,
      rowname = p_rowname, rowaccd = p_rowaccd, rate = p_rate, rateon = p_rateon, bkac = p_bkac, ratea = p_ratea,
      rateaon = p_rateaon WHERE cocd = p_cocd AND coyr = p_coyr AND srno = p_srno;
    SET p_ret = '1';
  ELSE
    INSERT INTO mncnr (srno, cocd, coyr, bkcd, colrowcd, colname, colaccd, rowname, rowaccd, rate, rateon, bkac, ratea, rateaon)
      SELECT IFNULL(MAX(srno), 0) + 1, p_cocd, p_coyr, p_bkcd, p_colrowcd, p_colname, p_colaccd, p_rowname, p_rowaccd,
        p_rate, p_rateon, p_bkac, p_ratea, p_rateaon FROM mncnr WHERE cocd = p_cocd AND coyr = p_coyr;
    SET p_ret = '1';
  END IF;
END //

-- TrnEntry's voucher: one mntra row; a new voucher (srno 0) gets the next srno
DROP PROCEDURE IF EXISTS InsertTrnDetail //
CREATE PROCEDURE InsertTrnDetail(IN p_uid VARCHAR(50), INOUT p_srno INT, IN p_cocd VARCHAR(50), IN p_coyr INT, IN p_bkcd VARCHAR(50), IN p_trdt VARCHAR(50), IN p_intm VARCHAR(50), IN p_vono VARCHAR(50), IN p_voex VARCHAR(50), IN p_chqdt VARCHAR(50), IN p_11 VARCHAR(255), IN p_chqno VARCHAR(50), IN p_chqex VARCHAR(50), IN p_trty VARCHAR(50), IN p_crdr VARCHAR(50), IN p_accd VARCHAR(50), IN p_ordt VARCHAR(50), IN p_orno VARCHAR(50), IN p_orex VARCHAR(50), IN p_dlycd VARCHAR(50), IN p_brkcd VARCHAR(50), IN p_colrowcd VARCHAR(50), IN p_refr VARCHAR(50), IN p_duedt VARCHAR(50), IN p_25 VARCHAR(255), IN p_26 VARCHAR(255), IN p_27 VARCHAR(255), IN p_28 VARCHAR(255), IN p_29 VARCHAR(255), IN p_30 VARCHAR(255), IN p_31 VARCHAR(255), IN p_32 VARCHAR(255), IN p_33 VARCHAR(255), IN p_34 VARCHAR(255), IN p_35 VARCHAR(255), IN p_36 VARCHAR(255), IN p_37 VARCHAR(255), IN p_38 VARCHAR(255), IN p_39 DOUBLE, IN p_40 VARCHAR(255), IN p_41 VARCHAR(255), IN p_42 VARCHAR(255), IN p_43 VARCHAR(255), IN p_44 VARCHAR(255), IN p_bsrcd VARCHAR(50), IN p_46 VARCHAR(255), OUT p_flag TINYINT, IN p_48 DOUBLE, IN p_49 DOUBLE, IN p_50 DOUBLE, IN p_51 DOUBLE, IN p_52 DOUBLE, IN p_53 DOUBLE, IN p_54 DOUBLE, IN p_55 DOUBLE, IN p_56 DOUBLE, IN p_57 DOUBLE, IN p_58 DOUBLE, IN p_59 DOUBLE, IN p_60 DOUBLE, IN p_61 DOUBLE, IN p_62 DOUBLE, IN p_63 DOUBLE, IN p_64 DOUBLE, IN p_65 DOUBLE, IN p_66 DOUBLE, IN p_67 DOUBLE, IN p_68 DOUBLE, IN p_amnt DOUBLE, IN p_70 DOUBLE, IN p_71 DOUBLE, IN p_72 DOUBLE, IN p_73 DOUBLE, IN p_74 VARCHAR(255), IN p_75 VARCHAR(255), IN p_76 VARCHAR(255), IN p_77 DOUBLE, IN p_78 VARCHAR(255), IN p_79 VARCHAR(255), IN p_80 VARCHAR(255), IN p_branch VARCHAR(50), IN p_camnt DOUBLE, IN p_pscd VARCHAR(50), IN p_84 DOUBLE, IN p_85 VARCHAR(255))
BEGIN
  IF p_srno = 0 THEN
    SET p_srno = GetMaxNoAdd('MNTRA', p_cocd, p_coyr);
  ELSE
    DELETE FROM mntra WHERE cocd = p_cocd AND coyr = p_coyr AND bkcd = p_bkcd AND srno = p_srno;
  END IF;
  INSERT INTO mntra (srno, uid, cocd, coyr, bkcd, kbcd, trdt, dttr, rtdt, intm, vono, voex, trty, crdr, accd, colrowcd,
    pscd, refr, amnt, camnt, chqdt, chqno, chqex, bsrcd, ordt, orno, orex, duedt, dlycd, brkcd, branch, endt)
    VALUES (p_srno, p_uid, p_cocd, p_coyr, p_bkcd, p_bkcd, p_trdt, StrToDate(p_trdt), StrToDate(p_trdt), p_intm, p_vono,
      p_voex, p_trty, p_crdr, p_accd, p_colrowcd, p_pscd, p_refr, p_amnt, p_camnt, p_chqdt, p_chqno, p_chqex, p_bsrcd,
      p_ordt, p_orno, p_orex, p_duedt, p_dlycd, p_brkcd, p_branch, DATE_FORMAT(CURRENT_DATE(), '%d/%m/%Y'));
  SET p_flag = 1;
END //

-- one row a bill that the voucher settles
DROP PROCEDURE IF EXISTS InsertAdjustment //
CREATE PROCEDURE InsertAdjustment(IN p_uid VARCHAR(50), IN p_srno INT, IN p_cocd VARCHAR(50), IN p_coyr INT, IN p_trdt VARCHAR(50), IN p_accd VARCHAR(50), IN p_7 INT, IN p_amnt DOUBLE, IN p_9 DOUBLE, IN p_10 VARCHAR(255), IN p_vono VARCHAR(50), IN p_12 VARCHAR(255), IN p_13 DOUBLE, IN p_14 VARCHAR(255), IN p_15 DOUBLE, IN p_16 VARCHAR(255), IN p_17 DOUBLE, IN p_18 VARCHAR(255), IN p_19 DOUBLE, IN p_20 VARCHAR(255), IN p_21 DOUBLE, IN p_22 VARCHAR(255), IN p_23 DOUBLE, IN p_24 INT, IN p_25 INT, IN p_bcoyr INT, IN p_bbkcd VARCHAR(50), IN p_baccd VARCHAR(50), IN p_btrdt VARCHAR(50), IN p_bvono VARCHAR(50), IN p_bvoex VARCHAR(50), IN p_32 VARCHAR(255), IN p_33 VARCHAR(255), IN p_34 VARCHAR(255), IN p_35 VARCHAR(255), IN p_36 VARCHAR(255), IN p_37 DOUBLE, IN p_38 DOUBLE, IN p_39 DOUBLE, IN p_40 DOUBLE, IN p_41 DOUBLE, IN p_42 DOUBLE, IN p_43 VARCHAR(255))
  INSERT INTO mnadj (srno, uid, cocd, coyr, trdt, accd, vono, amnt, bcoyr, bbkcd, baccd, btrdt, bvono, bvoex)
    VALUES (p_srno, p_uid, p_cocd, p_coyr, p_trdt, p_accd, p_vono, p_amnt, p_bcoyr, p_bbkcd, p_baccd, p_btrdt, p_bvono,
      p_bvoex) //

-- the voucher's TDS/TCS row
DROP PROCEDURE IF EXISTS InsertTDSEntry //
CREATE PROCEDURE InsertTDSEntry(IN p_uid VARCHAR(50), IN p_srno INT, IN p_cocd VARCHAR(50), IN p_coyr INT, IN p_accd VARCHAR(50), IN p_6 VARCHAR(255), IN p_7 VARCHAR(255), IN p_8 VARCHAR(255), IN p_9 VARCHAR(255), IN p_colrowcd VARCHAR(50), IN p_rate DOUBLE, IN p_amnt DOUBLE, IN p_13 VARCHAR(255), IN p_14 VARCHAR(255), IN p_15 VARCHAR(255), IN p_branch VARCHAR(50), IN p_tdsamnt DOUBLE, IN p_bkcd VARCHAR(50), IN p_voex VARCHAR(50), IN p_20 VARCHAR(255))
  INSERT INTO mntds (srno, uid, cocd, coyr, bkcd, voex, accd, colrowcd, rate, amnt, tdsamnt, branch)
    VALUES (p_srno, p_uid, p_cocd, p_coyr, p_bkcd, p_voex, p_accd, p_colrowcd, p_rate, p_amnt, p_tdsamnt, p_branch) //

DROP PROCEDURE IF EXISTS DeleteTrnDetail //
CREATE PROCEDURE DeleteTrnDetail(IN p_srno INT, IN p_cocd VARCHAR(20), IN p_coyr INT, OUT p_flag TINYINT,
  IN p_bkcd VARCHAR(10), IN p_user VARCHAR(30))
BEGIN
  DELETE FROM mntra WHERE cocd = p_cocd AND coyr = p_coyr AND bkcd = p_bkcd AND srno = p_srno;
  DELETE FROM mnadj WHERE cocd = p_cocd AND coyr = p_coyr AND srno = p_srno;
  DELETE FROM mntds WHERE cocd = p_cocd AND coyr = p_coyr AND srno = p_srno;
  SET p_flag = 1;
END //

-- one journal line of TrnEntryJVAC: one mntra row
DROP PROCEDURE IF EXISTS InsertTrnDetailJVAC //
CREATE PROCEDURE InsertTrnDetailJVAC(IN p_uid VARCHAR(50), IN p_srno INT, IN p_cocd VARCHAR(50), IN p_coyr INT, IN p_bkcd VARCHAR(50), IN p_trdt VARCHAR(50), IN p_vono VARCHAR(50), IN p_voex VARCHAR(50), IN p_accd VARCHAR(50), IN p_crdr VARCHAR(50), IN p_amnt DOUBLE, IN p_bsvl DOUBLE, IN p_refr VARCHAR(50), IN p_colrowcd VARCHAR(50), IN p_pscd VARCHAR(50), IN p_16 VARCHAR(255), IN p_17 VARCHAR(255), IN p_18 VARCHAR(255), IN p_19 VARCHAR(255), IN p_20 VARCHAR(255), OUT p_flag TINYINT, IN p_branch VARCHAR(50), IN p_23 VARCHAR(255), IN p_24 VARCHAR(255), IN p_25 VARCHAR(255), IN p_26 VARCHAR(255), IN p_27 VARCHAR(255), IN p_28 VARCHAR(255), IN p_29 VARCHAR(255))
BEGIN
  DECLARE v_srno INT DEFAULT p_srno;
  IF v_srno = 0 THEN
    SET v_srno = GetMaxNoAdd('MNTRA', p_cocd, p_coyr);
  ELSE
    DELETE FROM mntra WHERE cocd = p_cocd AND coyr = p_coyr AND bkcd = p_bkcd AND srno = v_srno;
  END IF;
  INSERT INTO mntra (srno, uid, cocd, coyr, bkcd, kbcd, trdt, dttr, rtdt, vono, voex, crdr, accd, colrowcd, pscd, refr,
    bsvl, amnt, branch, endt)
    VALUES (v_srno, p_uid, p_cocd, p_coyr, p_bkcd, p_bkcd, p_trdt, StrToDate(p_trdt), StrToDate(p_trdt), p_vono, p_voex,
      p_crdr, p_accd, p_colrowcd, p_pscd, p_refr, p_bsvl, p_amnt, p_branch, DATE_FORMAT(CURRENT_DATE(), '%d/%m/%Y'));
  SET p_flag = 1;
END //

DELIMITER ;
