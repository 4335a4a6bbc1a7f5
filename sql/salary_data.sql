-- salary_data: payroll settings, employees, fingerprints.
-- Load with: psql -U postgres -d salary_data -f sql/salary_data.sql  (safe to run again)
-- Strings are varchar NOT NULL DEFAULT '' because the program calls length() on what it reads;
-- dates are the strings the program writes ('1980/01/31'); an empty leave_date means still employed.

-- 薪資參數: payroll.SalarySettings.loadSettings, app.common.SalarySettingsLoaderTask (name/value rows,
-- e.g. 薪資計算採用彙總方式[指定公司代碼], 指紋機辨識率要求設定(1)高(2)中(3)低)
CREATE TABLE IF NOT EXISTS m_salary_vset (
  id         varchar(3)  NOT NULL DEFAULT '',
  set_name   varchar(80) NOT NULL DEFAULT '',
  set_value  varchar(40) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

-- N01 在職員工, N02 離職員工 (app.entry3.DataEntryWindow, 20 columns); IdInputDialog and
-- QuickSelectWindow read id, name, birthday, leave_date
CREATE TABLE IF NOT EXISTS m_employee_l (
  station_id    varchar(5)   NOT NULL DEFAULT '',  -- 公司代碼
  id            varchar(10)  NOT NULL DEFAULT '',  -- 身份證號
  name          varchar(20)  NOT NULL DEFAULT '',
  sex           varchar(1)   NOT NULL DEFAULT '',
  birthday      varchar(10)  NOT NULL DEFAULT '',
  tel           varchar(20)  NOT NULL DEFAULT '',
  mobile        varchar(20)  NOT NULL DEFAULT '',
  education     varchar(100) NOT NULL DEFAULT '',
  address       varchar(120) NOT NULL DEFAULT '',
  reg_address   varchar(120) NOT NULL DEFAULT '',
  job_title     varchar(20)  NOT NULL DEFAULT '',
  arrive_date   varchar(10)  NOT NULL DEFAULT '',
  leave_date    varchar(10)  NOT NULL DEFAULT '',
  bank_account  varchar(20)  NOT NULL DEFAULT '',
  mark          varchar(100) NOT NULL DEFAULT '',
  insure_date   varchar(10)  NOT NULL DEFAULT '',
  shift         varchar(1)   NOT NULL DEFAULT '',  -- 登錄工時班次 (' ,0=皆有,1=第一班,…': a blank is a choice)
  punch_group   varchar(1)   NOT NULL DEFAULT '',  -- 打卡模組 (' ,1=第一組,…')
  grade         varchar(1)   NOT NULL DEFAULT '',  -- 操作系統等級 A/B/C
  job_id        varchar(10)  NOT NULL DEFAULT '',  -- 職務編號
  PRIMARY KEY (station_id, id)
);
CREATE TABLE IF NOT EXISTS m_employee_q (LIKE m_employee_l INCLUDING ALL);
-- a database loaded when shift and punch_group were integers takes the same types
ALTER TABLE m_employee_l ALTER shift DROP DEFAULT, ALTER shift TYPE varchar(1) USING shift::text, ALTER shift SET DEFAULT '',
  ALTER punch_group DROP DEFAULT, ALTER punch_group TYPE varchar(1) USING punch_group::text, ALTER punch_group SET DEFAULT '';
ALTER TABLE m_employee_q ALTER shift DROP DEFAULT, ALTER shift TYPE varchar(1) USING shift::text, ALTER shift SET DEFAULT '',
  ALTER punch_group DROP DEFAULT, ALTER punch_group TYPE varchar(1) USING punch_group::text, ALTER punch_group SET DEFAULT '';

-- 指紋: app.common.FingerprintManager.identify (templates as the fingerprint SDK serializes them)
CREATE TABLE IF NOT EXISTS m_finger (
  id       varchar(10) NOT NULL DEFAULT '',  -- 身份證號
  name     varchar(20) NOT NULL DEFAULT '',
  finger1  bytea,
  finger2  bytea,
  PRIMARY KEY (id)
);

-- 允許的指紋機序號: app.common.FingerprintReaderThread
CREATE TABLE IF NOT EXISTS m_finger_serial (
  serial_id  varchar(40) NOT NULL DEFAULT '',
  PRIMARY KEY (serial_id)
);
