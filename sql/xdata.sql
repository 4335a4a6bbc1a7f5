-- xdata: stations, operators, menu permissions, operation log, devices, phrases.
-- Load with: psql -U postgres -d xdata -f sql/xdata.sql  (safe to run again)
-- Strings are varchar NOT NULL DEFAULT '' because the program calls length() on what it reads;
-- dates and times are stored as the strings the program writes ('2017/01/31', '2017/01/31 08:00:00').

-- 公司 (站別): AppSettings.loadStations, the login dialog's list, A01 公司資料 (app.forms.DataEntryWindow, 14 columns)
CREATE TABLE IF NOT EXISTS s_station (
  station_id   varchar(5)  NOT NULL DEFAULT '',  -- 公司代碼 (5 characters)
  abbr         varchar(20) NOT NULL DEFAULT '',  -- 公司簡稱
  company      varchar(60) NOT NULL DEFAULT '',  -- 公司中文名稱
  ecompany     varchar(80) NOT NULL DEFAULT '',  -- 公司英文名稱
  uid          varchar(8)  NOT NULL DEFAULT '',  -- 統一編號
  tax_id       varchar(9)  NOT NULL DEFAULT '',  -- 稅籍編號
  tel          varchar(20) NOT NULL DEFAULT '',
  fax          varchar(20) NOT NULL DEFAULT '',
  address      varchar(80) NOT NULL DEFAULT '',
  eaddress     varchar(120) NOT NULL DEFAULT '',
  contacter    varchar(20) NOT NULL DEFAULT '',
  contact_tel  varchar(20) NOT NULL DEFAULT '',
  email1       varchar(60) NOT NULL DEFAULT '',
  email2       varchar(60) NOT NULL DEFAULT '',
  PRIMARY KEY (station_id)
);

-- 操作人員: app.common.OperatorTableWindow (6 columns), the login dialog (password in plain text)
CREATE TABLE IF NOT EXISTS s_operator (
  station_id  varchar(5)  NOT NULL DEFAULT '',  -- 公司代碼
  id          varchar(10) NOT NULL DEFAULT '',  -- 代號
  name        varchar(20) NOT NULL DEFAULT '',  -- 姓名
  grade       varchar(64) NOT NULL DEFAULT '',  -- 等級 A/B/C (stored as DbUtil.encode(id, grade))
  password    varchar(64) NOT NULL DEFAULT '',  -- 通行碼 (stored as DbUtil.encode(id, password))
  editor      varchar(40) NOT NULL DEFAULT '',  -- 註記
  PRIMARY KEY (station_id, id)
);

-- 功能選單與權限: MenuLoader.loadMenu, PermissionWindow, StationMenuSyncTask.
-- main_id A.. and sub_id 01.. make the ReportDispatcher code (A01); grade '' lets every operator in,
-- otherwise the grades (A, B, C) PermissionWindow saves.
CREATE TABLE IF NOT EXISTS s_menu (
  station_id  varchar(5)  NOT NULL DEFAULT '',
  main_id     varchar(1)  NOT NULL DEFAULT '',
  main_name   varchar(20) NOT NULL DEFAULT '',
  sub_id      varchar(2)  NOT NULL DEFAULT '',
  sub_name    varchar(40) NOT NULL DEFAULT '',
  grade       varchar(3)  NOT NULL DEFAULT '',
  PRIMARY KEY (station_id, main_id, sub_id)
);

-- 操作記錄: SqlUtil.writeLog, menu item O01 (app.forms.DataEntryWindow, 6 columns). The window
-- sorts by the primary key (station_id, tran_time).
CREATE TABLE IF NOT EXISTS d_log (
  station_id      varchar(5)   NOT NULL DEFAULT '',
  tran_time       varchar(23)  NOT NULL DEFAULT '',
  ip              varchar(40)  NOT NULL DEFAULT '',
  operator_name   varchar(60)  NOT NULL DEFAULT '',
  operator_namex  varchar(60)  NOT NULL DEFAULT '',
  message         varchar(500) NOT NULL DEFAULT '',
  PRIMARY KEY (station_id, tran_time)
);
-- A d_log made before it had the key: number the rows that share a time ('... 08:00:00.001', ...)
-- so every row stays, then add the key.
DO $$
BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_constraint WHERE conrelid = 'd_log'::regclass AND contype = 'p') THEN
    UPDATE d_log l SET tran_time = left(l.tran_time, 19) || '.' || lpad(d.n::text, 3, '0')
      FROM (SELECT ctid, row_number() OVER (PARTITION BY station_id, tran_time ORDER BY ctid) - 1 AS n
              FROM d_log) d
     WHERE l.ctid = d.ctid AND d.n > 0;
    ALTER TABLE d_log ADD PRIMARY KEY (station_id, tran_time);
  END IF;
END $$;
DROP INDEX IF EXISTS d_log_station_time;
-- writeLog stamps whole seconds; a second line in the same second gets the next '.nnn' instead of
-- failing on the key (a failed writeLog would leave the xdata connection out of autocommit).
CREATE OR REPLACE FUNCTION d_log_unique_time() RETURNS trigger LANGUAGE plpgsql AS $$
DECLARE
  n integer := 0;
  base text := left(NEW.tran_time, 19);
BEGIN
  WHILE n < 999 AND EXISTS (SELECT 1 FROM d_log WHERE station_id = NEW.station_id AND tran_time = NEW.tran_time) LOOP
    n := n + 1;
    NEW.tran_time := base || '.' || lpad(n::text, 3, '0');
  END LOOP;
  RETURN NEW;
END $$;
CREATE OR REPLACE TRIGGER d_log_unique_time BEFORE INSERT ON d_log
  FOR EACH ROW EXECUTE FUNCTION d_log_unique_time();

-- 設備連接埠: app.device.StationConfig.loadDevices, A12 (4 columns); set_name holds the station's
-- major code and the port kind (發票機連接埠, 會員讀卡機連接埠, ...). No devices are attached here.
CREATE TABLE IF NOT EXISTS d_device (
  station_id  varchar(5)  NOT NULL DEFAULT '',
  id          varchar(3)  NOT NULL DEFAULT '',
  set_name    varchar(60) NOT NULL DEFAULT '',
  set_value   varchar(60) NOT NULL DEFAULT '',
  PRIMARY KEY (station_id, id)
);

-- 片語設定: app.menu.QuickSelectWindow, A13 (2 columns)
CREATE TABLE IF NOT EXISTS d_phrase (
  id      varchar(3)   NOT NULL DEFAULT '',
  phrase  varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

-- Seed: one station, one operator who may use every menu item.
INSERT INTO s_station (station_id, abbr, company) VALUES ('00001', '總公司', '總公司')
  ON CONFLICT DO NOTHING;
-- the two companies (廠別) the order, sales and purchase windows know by code
INSERT INTO s_station (station_id, abbr, company) VALUES ('SLI01', '台灣', '台灣'), ('SLI02', '菲律賓', '菲律賓')
  ON CONFLICT DO NOTHING;
INSERT INTO s_operator (station_id, id, name, grade, password) VALUES ('00001', 'admin', '系統管理員', 'A', '1234')
  ON CONFLICT DO NOTHING;
-- the menu items of app.common.MenuLoader, open to every grade
INSERT INTO s_menu (station_id, main_id, main_name, sub_id, sub_name, grade) VALUES
  ('00001', 'A', '基本資料', '01', '公司資料', ''),
  ('00001', 'A', '基本資料', '02', '產品類別', ''),
  ('00001', 'A', '基本資料', '03', '產業別', ''),
  ('00001', 'A', '基本資料', '04', '倉庫別', ''),
  ('00001', 'A', '基本資料', '05', '國際貿易條件', ''),
  ('00001', 'A', '基本資料', '06', '表單編號', ''),
  ('00001', 'A', '基本資料', '07', '度量衡表', ''),
  ('00001', 'A', '基本資料', '08', '出廠檢附設定-出貨', ''),
  ('00001', 'A', '基本資料', '09', '出廠檢附設定-品管', ''),
  ('00001', 'A', '基本資料', '10', '銀行編號', ''),
  ('00001', 'A', '基本資料', '11', '其他設定', ''),
  ('00001', 'A', '基本資料', '12', '設備連接埠', ''),
  ('00001', 'A', '基本資料', '13', '片語設定', ''),
  ('00001', 'A', '基本資料', '14', '幣別', ''),
  ('00001', 'A', '基本資料', '15', '每月匯率', ''),
  ('00001', 'A', '基本資料', '16', '每旬匯率', ''),
  ('00001', 'B', '客戶資料', '01', '客戶編號', ''),
  ('00001', 'B', '客戶資料', '02', '客戶財務', ''),
  ('00001', 'B', '客戶資料', '03', '客戶出貨', ''),
  ('00001', 'B', '客戶資料', '04', '客戶運輸', ''),
  ('00001', 'B', '客戶資料', '05', '客戶品管', ''),
  ('00001', 'B', '客戶資料', '06', '客戶通訊地址', ''),
  ('00001', 'B', '客戶資料', '07', '客戶發票地址', ''),
  ('00001', 'B', '客戶資料', '08', '客戶送貨地址', ''),
  ('00001', 'C', '廠商資料', '01', '廠商編號', ''),
  ('00001', 'C', '廠商資料', '02', '廠商財務', ''),
  ('00001', 'C', '廠商資料', '03', '廠商通訊地址', ''),
  ('00001', 'C', '廠商資料', '04', '廠商發票地址', ''),
  ('00001', 'D', '產品資料', '01', '產品編號', ''),
  ('00001', 'D', '產品資料', '02', '產品包裝材料', ''),
  ('00001', 'D', '產品資料', '03', '客戶產品編號', ''),
  ('00001', 'D', '產品資料', '04', '客戶產品|品管', ''),
  ('00001', 'D', '產品資料', '05', '客戶產品|包裝', ''),
  ('00001', 'E', 'BOM 結構', '01', 'BOM(結構)', ''),
  ('00001', 'E', 'BOM 結構', '02', 'BOM(包裝)', ''),
  ('00001', 'E', 'BOM 結構', '03', 'BOM 母件結構表', ''),
  ('00001', 'E', 'BOM 結構', '04', 'BOM 子件用途表', ''),
  ('00001', 'E', 'BOM 結構', '05', '台包裝結構表', ''),
  ('00001', 'E', 'BOM 結構', '06', '子件包裝用途表', ''),
  ('00001', 'E', 'BOM 結構', '07', '安全存量', ''),
  ('00001', 'E', 'BOM 結構', '08', '物料需求表', ''),
  ('00001', 'E', 'BOM 結構', '09', '包材需求表', ''),
  ('00001', 'F', '訂單管理', '01', '客戶訂單', ''),
  ('00001', 'F', '訂單管理', '02', '工程通知單', ''),
  ('00001', 'F', '訂單管理', '03', '通知單資料表', ''),
  ('00001', 'F', '訂單管理', '04', '出貨通知單', ''),
  ('00001', 'F', '訂單管理', '05', '訂單明細表', ''),
  ('00001', 'F', '訂單管理', '06', '客戶產品訂單狀況表', ''),
  ('00001', 'F', '訂單管理', '07', '客戶預交狀況表', ''),
  ('00001', 'F', '訂單管理', '08', '預交日期狀況表', ''),
  ('00001', 'F', '訂單管理', '09', '每月預交統計表', ''),
  ('00001', 'G', '銷貨管理', '01', '銷貨單', ''),
  ('00001', 'G', '銷貨管理', '02', '銷退單', ''),
  ('00001', 'G', '銷貨管理', '03', '年度銷售統計表', ''),
  ('00001', 'H', '採購管理', '01', '採購單', ''),
  ('00001', 'H', '採購管理', '02', '產品採購狀況表', ''),
  ('00001', 'H', '採購管理', '03', '廠商採購狀況表', ''),
  ('00001', 'I', '進貨管理', '01', '進貨單', ''),
  ('00001', 'I', '進貨管理', '02', '進貨退回單', ''),
  ('00001', 'I', '進貨管理', '03', '產品進貨明細表', ''),
  ('00001', 'I', '進貨管理', '04', '廠商進貨明細表', ''),
  ('00001', 'J', '樣品生產', '01', '樣品生產單', ''),
  ('00001', 'K', '物料管制', '01', '物料管制單', ''),
  ('00001', 'K', '物料管制', '02', '物料管制單(一)', ''),
  ('00001', 'K', '物料管制', '03', '物料管制單(二)', ''),
  ('00001', 'K', '物料管制', '04', '物料管制明細', ''),
  ('00001', 'K', '物料管制', '05', '物料管制明細(一)', ''),
  ('00001', 'K', '物料管制', '06', '物料管制明細(二)', ''),
  ('00001', 'K', '物料管制', '07', '物料需求彙總表', ''),
  ('00001', 'L', '領料生產', '01', '領料單', ''),
  ('00001', 'L', '領料生產', '02', '退料單', ''),
  ('00001', 'L', '領料生產', '03', '生產入庫單', ''),
  ('00001', 'L', '領料生產', '04', '生產調撥單', ''),
  ('00001', 'M', '庫存報表', '01', '庫存異動明細表', ''),
  ('00001', 'M', '庫存報表', '02', '月份庫存表', ''),
  ('00001', 'M', '庫存報表', '03', '倉庫月份庫存表', ''),
  ('00001', 'N', '人事資料', '01', '在職員工', ''),
  ('00001', 'N', '人事資料', '02', '離職員工', ''),
  ('00001', 'O', '系統管理', '01', '操作記錄', ''),
  ('00001', 'O', '系統管理', '02', '操作人員', ''),
  ('00001', 'O', '系統管理', '03', '權限設定', ''),
  ('00001', 'O', '系統管理', '04', '取消建檔員工', ''),
  ('00001', 'O', '系統管理', '05', '登出', ''),
  ('00001', 'O', '系統管理', '06', '關閉系統', '')
  ON CONFLICT DO NOTHING;
