-- pos_data: basic data, customers, suppliers, products, orders, sales, purchases, material control,
-- stock moves, report requests.
-- Load with: psql -U postgres -d pos_data -f sql/pos_data.sql  (safe to run again)
-- Strings are varchar NOT NULL DEFAULT '' because the program calls length() on what it reads;
-- dates are the strings the program writes ('2017/01/31'), times '2017/01/31 08:00:00'.
-- Editing windows pair the columns of SELECT * with their caption lists BY POSITION, so each
-- window table has exactly the window's columns in the window's order; its primary key is the
-- record key the window reads from the JDBC metadata (sort order, where clauses).
-- d_order_eng (F02), d_order_out (F04) and the F03 QC table are made with their DbUtil copy code.

-- A table whose column list changed is reshaped on reload: before its CREATE, reshape() drops it
-- when its columns (names, in order) differ from the list given, so CREATE makes the new one (rows
-- of the old shape are lost; none of these tables holds seed rows). A table already in the right
-- shape keeps its rows. The check at the end of this file fails the load if a CREATE below and its
-- reshape() list ever disagree.
CREATE TEMP TABLE expected_shape (tbl text PRIMARY KEY, cols text NOT NULL);
CREATE PROCEDURE pg_temp.reshape(t text, c text) LANGUAGE plpgsql AS $$
BEGIN
  INSERT INTO expected_shape VALUES (t, c);
  IF to_regclass(t) IS NOT NULL AND (SELECT string_agg(attname, ',' ORDER BY attnum) FROM pg_attribute
      WHERE attrelid = to_regclass(t) AND attnum > 0 AND NOT attisdropped) IS DISTINCT FROM c THEN
    EXECUTE format('DROP TABLE %I', t);
  END IF;
END $$;

-- A02 產品類別
CREATE TABLE IF NOT EXISTS d_cate (
  cate_id     varchar(10) NOT NULL DEFAULT '',
  cate_cname  varchar(40) NOT NULL DEFAULT '',
  cate_ename  varchar(60) NOT NULL DEFAULT '',
  cate_pic    varchar(80) NOT NULL DEFAULT '',
  cate_epic   varchar(80) NOT NULL DEFAULT '',
  price       numeric(14,4) NOT NULL DEFAULT 0,  -- 菲單價(USD)
  rate        numeric(10,2) NOT NULL DEFAULT 0,  -- 客戶單價轉換比
  PRIMARY KEY (cate_id)
);

-- A03 產業別
CREATE TABLE IF NOT EXISTS d_industry (
  industry_id varchar(20) NOT NULL DEFAULT '',
  PRIMARY KEY (industry_id)
);

-- A04 倉庫別
CREATE TABLE IF NOT EXISTS d_stk (
  stk_id    varchar(5)  NOT NULL DEFAULT '',
  stk_name  varchar(20) NOT NULL DEFAULT '',
  PRIMARY KEY (stk_id)
);

-- A05 國際貿易條件
CREATE TABLE IF NOT EXISTS d_trade (
  trade_id     varchar(10)  NOT NULL DEFAULT '',
  trade_cname  varchar(60)  NOT NULL DEFAULT '',
  note1        varchar(100) NOT NULL DEFAULT '',
  note2        varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (trade_id)
);

-- A06 表單編號
CREATE TABLE IF NOT EXISTS d_form (
  form_id    varchar(20)  NOT NULL DEFAULT '',
  version    integer      NOT NULL DEFAULT 0,
  form_name  varchar(60)  NOT NULL DEFAULT '',
  mark       varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (form_id)
);

-- A07 度量衡表
CREATE TABLE IF NOT EXISTS d_unit (
  unit_id     varchar(10) NOT NULL DEFAULT '',
  type        varchar(10) NOT NULL DEFAULT '',  -- 重量,長度,亮度,光度,電流,電壓,數量
  unit_cname  varchar(20) NOT NULL DEFAULT '',
  unit_ename  varchar(20) NOT NULL DEFAULT '',
  rate        numeric(16,6) NOT NULL DEFAULT 0,
  rate_unit   varchar(10) NOT NULL DEFAULT '',
  PRIMARY KEY (unit_id)
);

-- A08 出廠檢附設定-出貨, A09 出廠檢附設定-品管
CREATE TABLE IF NOT EXISTS d_factory (
  factory_id    varchar(20) NOT NULL DEFAULT '',
  factory_name  varchar(60) NOT NULL DEFAULT '',
  form_id       varchar(20) NOT NULL DEFAULT '',
  PRIMARY KEY (factory_id)
);
CREATE TABLE IF NOT EXISTS d_factory_qc (
  factory_qc_id    varchar(20) NOT NULL DEFAULT '',
  factory_qc_name  varchar(60) NOT NULL DEFAULT '',
  form_id          varchar(20) NOT NULL DEFAULT '',
  PRIMARY KEY (factory_qc_id)
);

-- A10 銀行編號
CREATE TABLE IF NOT EXISTS d_bank (
  bank_id    varchar(7)  NOT NULL DEFAULT '',
  bank_name  varchar(40) NOT NULL DEFAULT '',
  PRIMARY KEY (bank_id)
);

-- A11 其他設定 (name/value settings)
CREATE TABLE IF NOT EXISTS d_other (
  id         varchar(3)  NOT NULL DEFAULT '',
  set_name   varchar(80) NOT NULL DEFAULT '',
  set_value  varchar(80) NOT NULL DEFAULT '',
  PRIMARY KEY (id)
);

-- A14 幣別
CREATE TABLE IF NOT EXISTS d_currency (
  currency_id    varchar(5)  NOT NULL DEFAULT '',
  currency_name  varchar(20) NOT NULL DEFAULT '',
  rate           numeric(12,4) NOT NULL DEFAULT 0,
  PRIMARY KEY (currency_id)
);

-- 稅別稅率: SqlUtil.getTaxRate (營業稅 of d_cust, taxname_id of d_order)
CREATE TABLE IF NOT EXISTS d_taxname (
  taxname_id  varchar(10) NOT NULL DEFAULT '',
  rate        numeric(6,4) NOT NULL DEFAULT 0,
  PRIMARY KEY (taxname_id)
);

-- A15 每月匯率, A16 每旬匯率 (app.editor.QueryWindow; ExchangeReport 快速新增 inserts date, currency_id, rates)
CALL pg_temp.reshape('d_exchange_month', 'date,currency_id,rate');
CREATE TABLE IF NOT EXISTS d_exchange_month (
  date         varchar(10)   NOT NULL DEFAULT '',  -- 日期
  currency_id  varchar(5)    NOT NULL DEFAULT '',  -- 幣別
  rate         numeric(12,4) NOT NULL DEFAULT 0,   -- 匯率
  PRIMARY KEY (date, currency_id)
);
CALL pg_temp.reshape('d_exchange_paragraph', 'date,currency_id,rate_in,rate_out');
CREATE TABLE IF NOT EXISTS d_exchange_paragraph (
  date         varchar(10)   NOT NULL DEFAULT '',
  currency_id  varchar(5)    NOT NULL DEFAULT '',
  rate_in      numeric(12,4) NOT NULL DEFAULT 0,   -- 匯率(買進)
  rate_out     numeric(12,4) NOT NULL DEFAULT 0,   -- 匯率(賣出)
  PRIMARY KEY (date, currency_id)
);

-- E07 安全存量 (app.editor.QueryWindow, 18 columns; ExchangeReport 計算安全量/複製檔案,
-- ProductDbHelper copies safe_3 into d_prd_<year>.stock_safe)
CALL pg_temp.reshape('d_safe', 'station_id,month,prd_id,date_a1,date_a2,date_b1,date_b2,safe_1,safe_2,safe_3,safe_4,day_1,day_2,day_3,day_4,day_5,degree,mark');
CREATE TABLE IF NOT EXISTS d_safe (
  station_id  varchar(5)    NOT NULL DEFAULT '',  -- 公司代碼
  month       varchar(6)    NOT NULL DEFAULT '',  -- 年月份 yyyyMM
  prd_id      varchar(15)   NOT NULL DEFAULT '',
  date_a1     varchar(10)   NOT NULL DEFAULT '',  -- 開始日期_需求
  date_a2     varchar(10)   NOT NULL DEFAULT '',  -- 結束日期_需求
  date_b1     varchar(10)   NOT NULL DEFAULT '',  -- 開始日期_領用
  date_b2     varchar(10)   NOT NULL DEFAULT '',  -- 結束日期_領用
  safe_1      numeric(12,2) NOT NULL DEFAULT 0,   -- 安全存量_需求
  safe_2      numeric(12,2) NOT NULL DEFAULT 0,   -- 安全存量_領用
  safe_3      numeric(12,0) NOT NULL DEFAULT 0,   -- 核定安全存量
  safe_4      numeric(12,0) NOT NULL DEFAULT 0,   -- 最佳採購批量
  day_1       integer       NOT NULL DEFAULT 0,   -- 請購日數
  day_2       integer       NOT NULL DEFAULT 0,   -- 採購日數
  day_3       integer       NOT NULL DEFAULT 0,   -- 驗收日數
  day_4       integer       NOT NULL DEFAULT 0,   -- 運送日數
  day_5       integer       NOT NULL DEFAULT 0,   -- 製造日數
  degree      numeric(6,2)  NOT NULL DEFAULT 0,   -- 等級
  mark        varchar(100)  NOT NULL DEFAULT '',
  PRIMARY KEY (station_id, month, prd_id)
);

-- B01 客戶編號 (app.grid.DataEntryWindow, 21 columns)
CREATE TABLE IF NOT EXISTS d_cust (
  cust_id       varchar(10)  NOT NULL DEFAULT '',
  apply_id      varchar(20)  NOT NULL DEFAULT '',  -- 申請單號
  sale_area     varchar(4)   NOT NULL DEFAULT '',  -- 銷售區分
  taxname_id    varchar(10)  NOT NULL DEFAULT '',  -- 營業稅
  trade_id      varchar(10)  NOT NULL DEFAULT '',
  supply_id     varchar(10)  NOT NULL DEFAULT '',  -- 主要運輸 (d_supply.supply_id; OrderReports joins on it)
  cust_sname    varchar(20)  NOT NULL DEFAULT '',
  cust_name     varchar(80)  NOT NULL DEFAULT '',
  tel           varchar(20)  NOT NULL DEFAULT '',
  fax           varchar(20)  NOT NULL DEFAULT '',
  mobile        varchar(20)  NOT NULL DEFAULT '',
  contacter     varchar(20)  NOT NULL DEFAULT '',
  employee      varchar(20)  NOT NULL DEFAULT '',  -- 業務員
  currency_id   varchar(5)   NOT NULL DEFAULT '',
  close_cycle   varchar(10)  NOT NULL DEFAULT '',  -- 結帳週期
  recv_term     varchar(10)  NOT NULL DEFAULT '',  -- 收款條件
  statement     varchar(4)   NOT NULL DEFAULT '',  -- 對帳單
  email         varchar(60)  NOT NULL DEFAULT '',
  http          varchar(80)  NOT NULL DEFAULT '',
  mark          varchar(100) NOT NULL DEFAULT '',
  invoice_pay   varchar(10)  NOT NULL DEFAULT '',  -- 發票給付方式
  PRIMARY KEY (cust_id)
);

-- B02 客戶財務
CREATE TABLE IF NOT EXISTS d_cust_acc (
  cust_id    varchar(10)  NOT NULL DEFAULT '',
  acc_recv   varchar(20)  NOT NULL DEFAULT '',
  acc_remit  varchar(20)  NOT NULL DEFAULT '',
  tel_code   varchar(10)  NOT NULL DEFAULT '',
  mark       varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (cust_id)
);

-- B03 客戶出貨 (15 columns)
CREATE TABLE IF NOT EXISTS d_cust_out (
  cust_id       varchar(10)  NOT NULL DEFAULT '',
  invoice_form  varchar(20)  NOT NULL DEFAULT '',
  invoice_of    varchar(60)  NOT NULL DEFAULT '',
  inv_volt      varchar(3)   NOT NULL DEFAULT '',
  inv_curr      varchar(3)   NOT NULL DEFAULT '',
  inv_loc       varchar(3)   NOT NULL DEFAULT '',
  packing_form  varchar(20)  NOT NULL DEFAULT '',
  mark          varchar(100) NOT NULL DEFAULT '',
  inv_note1     varchar(100) NOT NULL DEFAULT '',
  inv_note2     varchar(100) NOT NULL DEFAULT '',
  inv_note3     varchar(100) NOT NULL DEFAULT '',
  inv_note4     varchar(100) NOT NULL DEFAULT '',
  inv_note5     varchar(100) NOT NULL DEFAULT '',
  inv_note6     varchar(100) NOT NULL DEFAULT '',
  inv_note7     varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (cust_id)
);

-- B04 客戶運輸 (17 columns)
CREATE TABLE IF NOT EXISTS d_cust_transport (
  cust_id       varchar(10)  NOT NULL DEFAULT '',
  supply_id     varchar(10)  NOT NULL DEFAULT '',
  cust_account  varchar(20)  NOT NULL DEFAULT '',
  tariff        varchar(20)  NOT NULL DEFAULT '',
  bl_note1      varchar(100) NOT NULL DEFAULT '',
  bl_note2      varchar(100) NOT NULL DEFAULT '',
  factory_id01  varchar(20)  NOT NULL DEFAULT '',
  factory_id02  varchar(20)  NOT NULL DEFAULT '',
  factory_id03  varchar(20)  NOT NULL DEFAULT '',
  factory_id04  varchar(20)  NOT NULL DEFAULT '',
  factory_id05  varchar(20)  NOT NULL DEFAULT '',
  factory_id06  varchar(20)  NOT NULL DEFAULT '',
  factory_id07  varchar(20)  NOT NULL DEFAULT '',
  factory_id08  varchar(20)  NOT NULL DEFAULT '',
  factory_id09  varchar(20)  NOT NULL DEFAULT '',
  factory_id10  varchar(20)  NOT NULL DEFAULT '',
  mark          varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (cust_id, supply_id)
);

-- B05 客戶品管
CREATE TABLE IF NOT EXISTS d_cust_qc (
  cust_id  varchar(10)  NOT NULL DEFAULT '',
  form_id  varchar(20)  NOT NULL DEFAULT '',
  no_logo  varchar(3)   NOT NULL DEFAULT '',  -- 記錄表去商標 NO/YES
  cust_po  varchar(3)   NOT NULL DEFAULT '',  -- 備註-客戶PO NO/YES
  mark     varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (cust_id, form_id)
);

-- B06-B08 客戶地址 (type: 通訊, 發票, 送貨), C03-C04 廠商地址
CREATE TABLE IF NOT EXISTS d_cust_addr (
  cust_id  varchar(10)  NOT NULL DEFAULT '',
  type     varchar(4)   NOT NULL DEFAULT '',
  mark     varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (cust_id, type)
);
CALL pg_temp.reshape('d_cust_addr_detl', 'cust_id,type,seq,uid,name,tel,fax,owner,contacter,address,zip,city,country');
CREATE TABLE IF NOT EXISTS d_cust_addr_detl (
  cust_id    varchar(10)  NOT NULL DEFAULT '',
  type       varchar(4)   NOT NULL DEFAULT '',
  seq        integer      NOT NULL DEFAULT 0,
  uid        varchar(8)   NOT NULL DEFAULT '',  -- 統一編號
  name       varchar(80)  NOT NULL DEFAULT '',
  tel        varchar(20)  NOT NULL DEFAULT '',
  fax        varchar(20)  NOT NULL DEFAULT '',
  owner      varchar(20)  NOT NULL DEFAULT '',  -- 負責人
  contacter  varchar(20)  NOT NULL DEFAULT '',
  address    varchar(120) NOT NULL DEFAULT '',
  zip        varchar(10)  NOT NULL DEFAULT '',  -- 郵遞區號
  city       varchar(40)  NOT NULL DEFAULT '',
  country    varchar(40)  NOT NULL DEFAULT '',
  PRIMARY KEY (cust_id, type, seq)
);

CREATE TABLE IF NOT EXISTS d_supply_addr (
  supply_id  varchar(10)  NOT NULL DEFAULT '',
  type       varchar(4)   NOT NULL DEFAULT '',
  mark       varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (supply_id, type)
);
CALL pg_temp.reshape('d_supply_addr_detl', 'supply_id,type,seq,uid,name,tel,fax,contacter,address,zip,city,country');
CREATE TABLE IF NOT EXISTS d_supply_addr_detl (
  supply_id  varchar(10)  NOT NULL DEFAULT '',
  type       varchar(4)   NOT NULL DEFAULT '',
  seq        integer      NOT NULL DEFAULT 0,
  uid        varchar(8)   NOT NULL DEFAULT '',
  name       varchar(80)  NOT NULL DEFAULT '',
  tel        varchar(20)  NOT NULL DEFAULT '',
  fax        varchar(20)  NOT NULL DEFAULT '',
  contacter  varchar(20)  NOT NULL DEFAULT '',  -- 聯絡人/負責人
  address    varchar(120) NOT NULL DEFAULT '',
  zip        varchar(10)  NOT NULL DEFAULT '',
  city       varchar(40)  NOT NULL DEFAULT '',
  country    varchar(40)  NOT NULL DEFAULT '',
  PRIMARY KEY (supply_id, type, seq)
);

-- C01 廠商編號 (app.grid.DataEntryWindow, 28 columns)
CREATE TABLE IF NOT EXISTS d_supply (
  supply_id     varchar(10)  NOT NULL DEFAULT '',
  apply_id      varchar(20)  NOT NULL DEFAULT '',
  supply_sname  varchar(20)  NOT NULL DEFAULT '',
  supply_cname  varchar(80)  NOT NULL DEFAULT '',
  supply_ename  varchar(100) NOT NULL DEFAULT '',
  tel1          varchar(20)  NOT NULL DEFAULT '',
  tel2          varchar(20)  NOT NULL DEFAULT '',
  fax1          varchar(20)  NOT NULL DEFAULT '',
  fax2          varchar(20)  NOT NULL DEFAULT '',
  mobile        varchar(20)  NOT NULL DEFAULT '',
  contacter     varchar(20)  NOT NULL DEFAULT '',
  employee      varchar(20)  NOT NULL DEFAULT '',  -- 採購員
  industry_id   varchar(20)  NOT NULL DEFAULT '',  -- '運輸' marks a carrier
  account_no    varchar(20)  NOT NULL DEFAULT '',
  currency_id   varchar(5)   NOT NULL DEFAULT '',
  trade_id      varchar(10)  NOT NULL DEFAULT '',
  close_cycle   varchar(10)  NOT NULL DEFAULT '',
  pay_term      varchar(10)  NOT NULL DEFAULT '',
  statement     varchar(4)   NOT NULL DEFAULT '',
  account_name  varchar(40)  NOT NULL DEFAULT '',  -- 收款戶名
  bank_name     varchar(40)  NOT NULL DEFAULT '',  -- 解款行
  bank_id       varchar(7)   NOT NULL DEFAULT '',
  bank_account  varchar(20)  NOT NULL DEFAULT '',
  certify       varchar(20)  NOT NULL DEFAULT '',
  email         varchar(60)  NOT NULL DEFAULT '',
  http          varchar(80)  NOT NULL DEFAULT '',
  mark          varchar(100) NOT NULL DEFAULT '',
  site          varchar(5)   NOT NULL DEFAULT '',  -- 廠別 SLI01=台灣, SLI02=菲律賓
  PRIMARY KEY (supply_id)
);

-- C02 廠商財務
CREATE TABLE IF NOT EXISTS d_supply_acc (
  supply_id  varchar(10)  NOT NULL DEFAULT '',
  acc_pay    varchar(20)  NOT NULL DEFAULT '',
  acc_remit  varchar(20)  NOT NULL DEFAULT '',
  tel_code   varchar(10)  NOT NULL DEFAULT '',
  mark       varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (supply_id)
);

-- D01 產品編號 (app.entry.ProductEntryWindow, 46 columns); one table a year, d_prd_2017 now.
-- Names as the code reads them: unit (BOM copy rule, printers), package_unit/package_weight,
-- cost_machine, yield1_id/yield2_id, draw_name_in/out/eng, stock_safe (載入安全存量),
-- stock_real[_a|_b|_c] (stock reports, material control).
CALL pg_temp.reshape('d_prd_2017', 'prd_id,cate_id,unit,weight,package_unit,package_weight,unit_change,location,price,cost_ini,cost_std,cost_machine,prd_name,prd_cname,draw_no1,draw_id1,draw_no2,draw_id2,process_id,yield,yield1,yield1_id,yield2,yield2_id,draw_name_in,draw_name_out,draw_name_eng,keyms,description1,description2,description3,description4,description5,stock_safe,stock_ini,stock_modi,stock_real,stock_ini_a,stock_modi_a,stock_real_a,stock_ini_b,stock_modi_b,stock_real_b,stock_ini_c,stock_modi_c,stock_real_c');
CREATE TABLE IF NOT EXISTS d_prd_2017 (
  prd_id          varchar(15)   NOT NULL DEFAULT '',
  cate_id         varchar(10)   NOT NULL DEFAULT '',  -- 產品類別
  unit            varchar(10)   NOT NULL DEFAULT '',  -- 單位 (d_unit.unit_id)
  weight          numeric(12,2) NOT NULL DEFAULT 0,   -- 重量(克)
  package_unit    varchar(4)    NOT NULL DEFAULT '',  -- 單位-包裝
  package_weight  numeric(12,2) NOT NULL DEFAULT 0,   -- 重量(克)-包裝
  unit_change     integer       NOT NULL DEFAULT 0,   -- 單位-轉換
  location        varchar(10)   NOT NULL DEFAULT '',  -- 庫位
  price           numeric(14,4) NOT NULL DEFAULT 0,   -- 售價USD
  cost_ini        numeric(14,4) NOT NULL DEFAULT 0,   -- 期初成本
  cost_std        numeric(14,4) NOT NULL DEFAULT 0,   -- 標準成本
  cost_machine    numeric(14,4) NOT NULL DEFAULT 0,   -- 加工費用
  prd_name        varchar(100)  NOT NULL DEFAULT '',  -- 名稱規格
  prd_cname       varchar(100)  NOT NULL DEFAULT '',  -- 中文名稱
  draw_no1        varchar(30)   NOT NULL DEFAULT '',  -- 內部圖號
  draw_id1        varchar(10)   NOT NULL DEFAULT '',  -- 內版
  draw_no2        varchar(30)   NOT NULL DEFAULT '',  -- 外部圖號
  draw_id2        varchar(10)   NOT NULL DEFAULT '',  -- 外版
  process_id      varchar(20)   NOT NULL DEFAULT '',  -- 製程規格編號
  yield           numeric(8,4)  NOT NULL DEFAULT 0,   -- 良率
  yield1          numeric(8,4)  NOT NULL DEFAULT 0,   -- 良率_半成品1
  yield1_id       varchar(15)   NOT NULL DEFAULT '',  -- 半成品1編號
  yield2          numeric(8,4)  NOT NULL DEFAULT 0,   -- 良率_半成品2
  yield2_id       varchar(15)   NOT NULL DEFAULT '',  -- 半成品2編號
  draw_name_in    varchar(80)   NOT NULL DEFAULT '',  -- 內部圖 (picture file)
  draw_name_out   varchar(80)   NOT NULL DEFAULT '',  -- 外部圖
  draw_name_eng   varchar(80)   NOT NULL DEFAULT '',  -- 工程圖
  keyms           varchar(60)   NOT NULL DEFAULT '',  -- 打M(印S)字內容
  description1    varchar(100)  NOT NULL DEFAULT '',
  description2    varchar(100)  NOT NULL DEFAULT '',
  description3    varchar(100)  NOT NULL DEFAULT '',
  description4    varchar(100)  NOT NULL DEFAULT '',
  description5    varchar(100)  NOT NULL DEFAULT '',
  stock_safe      integer       NOT NULL DEFAULT 0,   -- 安全存量
  stock_ini       numeric(14,1) NOT NULL DEFAULT 0,   -- 期初庫存(總倉)
  stock_modi      numeric(14,1) NOT NULL DEFAULT 0,   -- 異動數量(總倉)
  stock_real      numeric(14,1) NOT NULL DEFAULT 0,   -- 即時庫存(總倉)
  stock_ini_a     numeric(14,1) NOT NULL DEFAULT 0,
  stock_modi_a    numeric(14,1) NOT NULL DEFAULT 0,
  stock_real_a    numeric(14,1) NOT NULL DEFAULT 0,
  stock_ini_b     numeric(14,1) NOT NULL DEFAULT 0,
  stock_modi_b    numeric(14,1) NOT NULL DEFAULT 0,
  stock_real_b    numeric(14,1) NOT NULL DEFAULT 0,
  stock_ini_c     numeric(14,1) NOT NULL DEFAULT 0,
  stock_modi_c    numeric(14,1) NOT NULL DEFAULT 0,
  stock_real_c    numeric(14,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (prd_id)
);

-- 庫存盤點: app.report.ui.StockCountDialog (d_prd_stk_ + the year of the product table)
CREATE TABLE IF NOT EXISTS d_prd_stk_2017 (
  stk_id     varchar(5)  NOT NULL DEFAULT '',
  prd_id     varchar(15) NOT NULL DEFAULT '',
  qty_ini    numeric(14,1) NOT NULL DEFAULT 0,
  qty_modi   numeric(14,1) NOT NULL DEFAULT 0,
  qty        numeric(14,1) NOT NULL DEFAULT 0,
  qty_order  numeric(14,1) NOT NULL DEFAULT 0,
  PRIMARY KEY (stk_id, prd_id)
);

-- D02 產品包裝材料
CREATE TABLE IF NOT EXISTS d_prd_package (
  prd_id        varchar(15)  NOT NULL DEFAULT '',
  size          varchar(40)  NOT NULL DEFAULT '',  -- 長寬高
  weight        numeric(12,2) NOT NULL DEFAULT 0,
  description   varchar(100) NOT NULL DEFAULT '',
  description1  varchar(100) NOT NULL DEFAULT '',
  description2  varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (prd_id)
);

-- D03 客戶產品編號 (app.table.EntryWindow, 47 columns). Joined with d_order(_detl) and d_prd_<year>
-- in queries that name made_id, cust_order_id, date, qty, qty_out, void_time, location unqualified:
-- none of those names may appear here (the drawing date is draw_date).
CALL pg_temp.reshape('d_prd_cust', 'cust_id,prd_cust_id,currency_id,price,price_std,review,prd_id,cust_info,rev,draw_date,voltage,v_min,v_max,v_tol,ma_min,ma_cen,ma_max,ma_tol,mscp_min,mscp_cen,mscp_max,mscp_tol,mol,lamp_od,base_od1,base_od2,lcl,lead_length,lead_length1,lead_dia,alignment,marking,mark_yymm,marking_2,marking_3,plating,fila_shape,avg_life_hrs,aging,pin_spacing,spec_name,spec_content,description,data_title1,data_title2,data_title3,lamp_od2');
CREATE TABLE IF NOT EXISTS d_prd_cust (
  cust_id       varchar(10)   NOT NULL DEFAULT '',
  prd_cust_id   varchar(25)   NOT NULL DEFAULT '',  -- 客戶產品編號
  currency_id   varchar(5)    NOT NULL DEFAULT '',  -- 幣別
  price         numeric(14,4) NOT NULL DEFAULT 0,   -- 售價
  price_std     numeric(14,4) NOT NULL DEFAULT 0,   -- 標準售價
  review        varchar(20)   NOT NULL DEFAULT '',  -- 審查
  prd_id        varchar(15)   NOT NULL DEFAULT '',  -- 產品編號
  cust_info     varchar(100)  NOT NULL DEFAULT '',  -- 客戶資訊 (picture path)
  rev           varchar(10)   NOT NULL DEFAULT '',  -- REV
  draw_date     varchar(10)   NOT NULL DEFAULT '',  -- 圖面日期
  voltage       numeric(12,3) NOT NULL DEFAULT 0,   -- 電壓
  v_min         numeric(12,3) NOT NULL DEFAULT 0,
  v_max         numeric(12,3) NOT NULL DEFAULT 0,
  v_tol         varchar(20)   NOT NULL DEFAULT '',  -- V(±)
  ma_min        numeric(12,3) NOT NULL DEFAULT 0,
  ma_cen        numeric(12,3) NOT NULL DEFAULT 0,
  ma_max        numeric(12,3) NOT NULL DEFAULT 0,
  ma_tol        varchar(20)   NOT NULL DEFAULT '',  -- MA(±)
  mscp_min      numeric(12,3) NOT NULL DEFAULT 0,
  mscp_cen      numeric(12,3) NOT NULL DEFAULT 0,
  mscp_max      numeric(12,3) NOT NULL DEFAULT 0,
  mscp_tol      varchar(20)   NOT NULL DEFAULT '',  -- MSCP±值
  mol           varchar(30)   NOT NULL DEFAULT '',  -- M.O.L.
  lamp_od       varchar(30)   NOT NULL DEFAULT '',  -- LAMP O.D.
  base_od1      varchar(30)   NOT NULL DEFAULT '',  -- BASE O.D. 1
  base_od2      varchar(30)   NOT NULL DEFAULT '',  -- BASE O.D. 2
  lcl           varchar(30)   NOT NULL DEFAULT '',  -- L.C.L.
  lead_length   varchar(30)   NOT NULL DEFAULT '',
  lead_length1  varchar(30)   NOT NULL DEFAULT '',
  lead_dia      varchar(30)   NOT NULL DEFAULT '',  -- LEAD DIA.
  alignment     varchar(30)   NOT NULL DEFAULT '',
  marking       varchar(60)   NOT NULL DEFAULT '',
  mark_yymm     varchar(5)    NOT NULL DEFAULT '',  -- MARK-YYMM FALSE/TRUE
  marking_2     varchar(60)   NOT NULL DEFAULT '',
  marking_3     varchar(60)   NOT NULL DEFAULT '',
  plating       varchar(30)   NOT NULL DEFAULT '',
  fila_shape    varchar(30)   NOT NULL DEFAULT '',
  avg_life_hrs  numeric(12,2) NOT NULL DEFAULT 0,   -- AVG LIFE HRS-工
  aging         varchar(30)   NOT NULL DEFAULT '',
  pin_spacing   varchar(30)   NOT NULL DEFAULT '',
  spec_name     varchar(60)   NOT NULL DEFAULT '',  -- 補充規格名稱
  spec_content  varchar(100)  NOT NULL DEFAULT '',  -- 補充規格內容
  description   varchar(100)  NOT NULL DEFAULT '',  -- DESCRIPTION
  data_title1   varchar(60)   NOT NULL DEFAULT '',  -- 數據抬頭1
  data_title2   varchar(60)   NOT NULL DEFAULT '',
  data_title3   varchar(60)   NOT NULL DEFAULT '',
  lamp_od2      varchar(30)   NOT NULL DEFAULT '',  -- LAMP O.D.2
  PRIMARY KEY (cust_id, prd_cust_id)
);

-- D04 客戶產品|品管 (app.editor2.RecordEditor, 15 columns)
CALL pg_temp.reshape('d_prd_cust_qc', 'cust_id,prd_cust_id,prd_id,report_prd_id1,report_prd_id2,report_prd_type,remark1,remark2,remark3,remark4,factory_qc_id1,factory_qc_id2,factory_qc_id3,factory_qc_id4,factory_qc_id5');
CREATE TABLE IF NOT EXISTS d_prd_cust_qc (
  cust_id          varchar(10)  NOT NULL DEFAULT '',
  prd_cust_id      varchar(25)  NOT NULL DEFAULT '',
  prd_id           varchar(15)  NOT NULL DEFAULT '',
  report_prd_id1   varchar(30)  NOT NULL DEFAULT '',  -- 報表產品編號1
  report_prd_id2   varchar(30)  NOT NULL DEFAULT '',  -- 報表產品編號2
  report_prd_type  varchar(30)  NOT NULL DEFAULT '',  -- 報表產品類型
  remark1          varchar(100) NOT NULL DEFAULT '',
  remark2          varchar(100) NOT NULL DEFAULT '',
  remark3          varchar(100) NOT NULL DEFAULT '',
  remark4          varchar(100) NOT NULL DEFAULT '',
  factory_qc_id1   varchar(20)  NOT NULL DEFAULT '',  -- 出廠附件1..5 (d_factory_qc)
  factory_qc_id2   varchar(20)  NOT NULL DEFAULT '',
  factory_qc_id3   varchar(20)  NOT NULL DEFAULT '',
  factory_qc_id4   varchar(20)  NOT NULL DEFAULT '',
  factory_qc_id5   varchar(20)  NOT NULL DEFAULT '',
  PRIMARY KEY (cust_id, prd_cust_id, prd_id)
);

-- D05 客戶產品|包裝 (app.db.form.RecordEditorWindow, 46 columns); OrderReports reads p1, p2,
-- p2_fg, p2_box, kg2; the material control print reads ph_id (菲) or tw_id (台 = d_bom_pack.pack_id)
CALL pg_temp.reshape('d_prd_cust_package', 'cust_id,prd_cust_id,prd_id,ph_id,tw_id,p1,p2,p3,p4,p2_fg,p2_box,kg1,kg2,kg3,kg4,l1,l2,l3,l4,barcode1,barcode2,barcode3,barcode4,l1_1_cus_pn,l1_2_cus_pn,l1_3_cus_pn,l1_4_cus_pn,l1r,l2_1_cus_pn,l2_2_cus_pn,l2_3_cus_pn,l2_4_cus_pn,l2r,l3_1_cus_pn,l3_2_cus_pn,l3_3_cus_pn,l3_4_cus_pn,l3r,l4_1_cus_pn,l4_2_cus_pn,l4_3_cus_pn,l4_4_cus_pn,l4r,type,stock_no,lot_q');
CREATE TABLE IF NOT EXISTS d_prd_cust_package (
  cust_id      varchar(10)   NOT NULL DEFAULT '',
  prd_cust_id  varchar(25)   NOT NULL DEFAULT '',
  prd_id       varchar(15)   NOT NULL DEFAULT '',
  ph_id        varchar(15)   NOT NULL DEFAULT '',  -- 菲包裝代碼
  tw_id        varchar(15)   NOT NULL DEFAULT '',  -- 台包裝代碼
  p1           integer       NOT NULL DEFAULT 0,
  p2           integer       NOT NULL DEFAULT 0,
  p3           integer       NOT NULL DEFAULT 0,
  p4           integer       NOT NULL DEFAULT 0,
  p2_fg        varchar(20)   NOT NULL DEFAULT '',  -- P2指標包材料號
  p2_box       varchar(20)   NOT NULL DEFAULT '',
  kg1          numeric(12,2) NOT NULL DEFAULT 0,
  kg2          numeric(12,2) NOT NULL DEFAULT 0,
  kg3          numeric(12,2) NOT NULL DEFAULT 0,
  kg4          numeric(12,2) NOT NULL DEFAULT 0,
  l1           integer       NOT NULL DEFAULT 0,
  l2           integer       NOT NULL DEFAULT 0,
  l3           integer       NOT NULL DEFAULT 0,
  l4           integer       NOT NULL DEFAULT 0,
  barcode1     varchar(30)   NOT NULL DEFAULT '',  -- 條碼1..4
  barcode2     varchar(30)   NOT NULL DEFAULT '',
  barcode3     varchar(30)   NOT NULL DEFAULT '',
  barcode4     varchar(30)   NOT NULL DEFAULT '',
  l1_1_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l1_2_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l1_3_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l1_4_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l1r          varchar(30)   NOT NULL DEFAULT '',
  l2_1_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l2_2_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l2_3_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l2_4_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l2r          varchar(30)   NOT NULL DEFAULT '',
  l3_1_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l3_2_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l3_3_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l3_4_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l3r          varchar(30)   NOT NULL DEFAULT '',
  l4_1_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l4_2_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l4_3_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l4_4_cus_pn  varchar(30)   NOT NULL DEFAULT '',
  l4r          varchar(30)   NOT NULL DEFAULT '',
  type         varchar(20)   NOT NULL DEFAULT '',  -- TYPE
  stock_no     integer       NOT NULL DEFAULT 0,   -- STOCK NO
  lot_q        numeric(12,2) NOT NULL DEFAULT 0,   -- LOT_Q
  PRIMARY KEY (cust_id, prd_cust_id, prd_id)
);

-- E01 BOM(結構), E02 BOM(包裝) (app.bom.RecordEditor: master 2, detail 6 / 7 columns).
-- qty = 標準使用量, consume = 標準耗用量 (the safety stock and need reports add them).
CALL pg_temp.reshape('d_bom', 'prd_id,mark');
CREATE TABLE IF NOT EXISTS d_bom (
  prd_id  varchar(15)  NOT NULL DEFAULT '',  -- 母件料號
  mark    varchar(100) NOT NULL DEFAULT '',  -- 註記 訂單/生管
  PRIMARY KEY (prd_id)
);
CALL pg_temp.reshape('d_bom_detl', 'prd_id,seq,matr_id,unit,qty,consume');
CREATE TABLE IF NOT EXISTS d_bom_detl (
  prd_id   varchar(15)   NOT NULL DEFAULT '',
  seq      integer       NOT NULL DEFAULT 0,
  matr_id  varchar(15)   NOT NULL DEFAULT '',  -- 子件料號
  unit     varchar(10)   NOT NULL DEFAULT '',  -- copied from d_prd_<year>.unit
  qty      numeric(14,4) NOT NULL DEFAULT 0,
  consume  numeric(14,4) NOT NULL DEFAULT 0,
  PRIMARY KEY (prd_id, seq)
);
CALL pg_temp.reshape('d_bom_pack', 'pack_id,mark');
CREATE TABLE IF NOT EXISTS d_bom_pack (
  pack_id  varchar(15)  NOT NULL DEFAULT '',  -- 台包裝代碼
  mark     varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (pack_id)
);
CALL pg_temp.reshape('d_bom_pack_detl', 'pack_id,seq,matr_id,qty,consume,description1,description2');
CREATE TABLE IF NOT EXISTS d_bom_pack_detl (
  pack_id       varchar(15)   NOT NULL DEFAULT '',
  seq           integer       NOT NULL DEFAULT 0,
  matr_id       varchar(15)   NOT NULL DEFAULT '',
  qty           numeric(14,4) NOT NULL DEFAULT 0,
  consume       numeric(14,4) NOT NULL DEFAULT 0,
  description1  varchar(100)  NOT NULL DEFAULT '',
  description2  varchar(100)  NOT NULL DEFAULT '',
  PRIMARY KEY (pack_id, seq)
);

-- E08 物料需求表, E09 包材需求表 (app.editor.ExchangeReport) read the demand of each 訂單製令 by
-- product (BOM d_bom_detl) and by pack (d_bom_pack_detl) and the material drawn against it. These two
-- tables are filled outside this code, like the report server's; the program only reads them.
-- Materials whose id starts with 0/1/2 take the 毛泡 columns (…0), the others the BASING ones (…2).
-- No primary key: the report skips repeated 製令 rows and sums d_need_matr per 子件 and 製令.
CALL pg_temp.reshape('d_need_prd', 'made_id,date_order,date_adv,prd_cust_id,prd_id,pack_id,factory0,date_adv0,qty_need0,factory2,date_adv2,qty_need2');
CREATE TABLE IF NOT EXISTS d_need_prd (
  made_id      varchar(15)   NOT NULL DEFAULT '',  -- 訂單製令
  date_order   varchar(10)   NOT NULL DEFAULT '',  -- 訂單日期
  date_adv     varchar(10)   NOT NULL DEFAULT '',  -- 預交日期 (需求日期)
  prd_cust_id  varchar(25)   NOT NULL DEFAULT '',  -- 客戶產品編號
  prd_id       varchar(15)   NOT NULL DEFAULT '',  -- 母件料號 (d_bom)
  pack_id      varchar(15)   NOT NULL DEFAULT '',  -- 台包裝代碼 (d_bom_pack)
  factory0     varchar(20)   NOT NULL DEFAULT '',  -- 毛泡廠別
  date_adv0    varchar(10)   NOT NULL DEFAULT '',  -- 毛泡排程首日
  qty_need0    numeric(14,2) NOT NULL DEFAULT 0,   -- 毛泡需求數 (× 用量+耗用量 = 材需求)
  factory2     varchar(20)   NOT NULL DEFAULT '',  -- BASING廠別
  date_adv2    varchar(10)   NOT NULL DEFAULT '',  -- BASING排程首日
  qty_need2    numeric(14,2) NOT NULL DEFAULT 0    -- BASING需求數
);
CALL pg_temp.reshape('d_need_matr', 'made_id,matr_id,qty');
CREATE TABLE IF NOT EXISTS d_need_matr (
  made_id  varchar(15) NOT NULL DEFAULT '',  -- 訂單製令
  matr_id  varchar(15) NOT NULL DEFAULT '',  -- 子件料號
  qty      integer     NOT NULL DEFAULT 0    -- 領用量 (summed per 子件 and 製令)
);

-- F01 客戶訂單 (app.order.OrderEditWindow, captions in app.entry.RecordManager: 10 + 15 columns).
-- notice (通知單號, 5 digits) and item are strings: the code compares length(notice) and writes
-- qc_memo, item, notice_memo with setString (DbUtil.updateQcMarks/updateNoticeMarks).
CALL pg_temp.reshape('d_order', 'order_id,station_id,date,cust_id,cust_order_id,currency_id,taxname_id,total_amt,employee_name,void_time');
CREATE TABLE IF NOT EXISTS d_order (
  order_id       varchar(15)   NOT NULL DEFAULT '',
  station_id     varchar(5)    NOT NULL DEFAULT '',  -- 公司代碼
  date           varchar(10)   NOT NULL DEFAULT '',  -- 訂單日期
  cust_id        varchar(10)   NOT NULL DEFAULT '',
  cust_order_id  varchar(30)   NOT NULL DEFAULT '',  -- 客戶訂單編號
  currency_id    varchar(5)    NOT NULL DEFAULT '',
  taxname_id     varchar(10)   NOT NULL DEFAULT '',  -- 稅別
  total_amt      numeric(14,2) NOT NULL DEFAULT 0,   -- 總金額
  employee_name  varchar(20)   NOT NULL DEFAULT '',  -- 建檔員工
  void_time      varchar(23)   NOT NULL DEFAULT '',  -- 作廢時間
  PRIMARY KEY (order_id)
);
-- 備註-出貨 is mark_3, the name 預定出貨準備表 (OrderReports) reads; a database loaded before stored it as
-- out_memo beside an unused 16th mark_3 column: it keeps its remarks.
DO $$ BEGIN
  IF EXISTS (SELECT 1 FROM information_schema.columns WHERE table_schema = current_schema()
      AND table_name = 'd_order_detl' AND column_name = 'out_memo') THEN
    ALTER TABLE d_order_detl DROP COLUMN IF EXISTS mark_3;
    ALTER TABLE d_order_detl RENAME out_memo TO mark_3;
  END IF;
END $$;
CALL pg_temp.reshape('d_order_detl', 'order_id,seq,prd_cust_id,qty,price,amt,date_adv,made_id,notice,item,notice_memo,qc_memo,mark_3,sale_memo,qty_out');
CREATE TABLE IF NOT EXISTS d_order_detl (
  order_id     varchar(15)   NOT NULL DEFAULT '',
  seq          integer       NOT NULL DEFAULT 0,
  prd_cust_id  varchar(25)   NOT NULL DEFAULT '',
  qty          integer       NOT NULL DEFAULT 0,
  price        numeric(14,4) NOT NULL DEFAULT 0,
  amt          numeric(14,2) NOT NULL DEFAULT 0,
  date_adv     varchar(10)   NOT NULL DEFAULT '',  -- 預交日期
  made_id      varchar(15)   NOT NULL DEFAULT '',  -- 訂單製令
  notice       varchar(10)   NOT NULL DEFAULT '',  -- 通知單號
  item         varchar(10)   NOT NULL DEFAULT '',  -- Item
  notice_memo  varchar(100)  NOT NULL DEFAULT '',  -- 備註-通知單
  qc_memo      varchar(100)  NOT NULL DEFAULT '',  -- 備註-品管/包裝
  mark_3       varchar(100)  NOT NULL DEFAULT '',  -- 備註-出貨 (預定出貨準備表 prints it)
  sale_memo    varchar(100)  NOT NULL DEFAULT '',  -- 備註-銷貨單
  qty_out      integer       NOT NULL DEFAULT 0,   -- 已交數量
  PRIMARY KEY (order_id, seq)
);

-- J01 樣品生產單 (app.grid2.OrderEntryWindow, captions in app.order.RecordDao: 13 + 16 columns);
-- the sample notice print selects by notice over d_sample_detl joined to d_sample.
CALL pg_temp.reshape('d_sample', 'sample_id,station_id,date,cust_id,cust_name,cust_sample_no,currency_id,taxname_id,total_amt,recipient,notice,employee_name,void_time');
CREATE TABLE IF NOT EXISTS d_sample (
  sample_id       varchar(15)   NOT NULL DEFAULT '',
  station_id      varchar(5)    NOT NULL DEFAULT '',
  date            varchar(10)   NOT NULL DEFAULT '',  -- 樣品日期
  cust_id         varchar(10)   NOT NULL DEFAULT '',
  cust_name       varchar(80)   NOT NULL DEFAULT '',
  cust_sample_no  varchar(30)   NOT NULL DEFAULT '',  -- 客戶樣品單號
  currency_id     varchar(5)    NOT NULL DEFAULT '',
  taxname_id      varchar(10)   NOT NULL DEFAULT '',
  total_amt       numeric(14,2) NOT NULL DEFAULT 0,   -- 總金額
  recipient       varchar(40)   NOT NULL DEFAULT '',  -- 收件人
  notice          varchar(10)   NOT NULL DEFAULT '',  -- 通知單號
  employee_name   varchar(20)   NOT NULL DEFAULT '',
  void_time       varchar(23)   NOT NULL DEFAULT '',
  PRIMARY KEY (sample_id)
);
CALL pg_temp.reshape('d_sample_detl', 'sample_id,seq,date_adv,prd_cust_id,unit,qty,price,amt,content,quote,inspect_report,design_dev,early_prd,eng_procedure,existing_bulb,mark1');
CREATE TABLE IF NOT EXISTS d_sample_detl (
  sample_id       varchar(15)   NOT NULL DEFAULT '',
  seq             integer       NOT NULL DEFAULT 0,
  date_adv        varchar(10)   NOT NULL DEFAULT '',  -- 預交日期
  prd_cust_id     varchar(25)   NOT NULL DEFAULT '',
  unit            varchar(10)   NOT NULL DEFAULT '',
  qty             integer       NOT NULL DEFAULT 0,
  price           numeric(14,4) NOT NULL DEFAULT 0,
  amt             numeric(14,2) NOT NULL DEFAULT 0,
  content         varchar(100)  NOT NULL DEFAULT '',  -- 內容
  quote           varchar(60)   NOT NULL DEFAULT '',  -- 報價
  inspect_report  varchar(60)   NOT NULL DEFAULT '',  -- 檢驗報告
  design_dev      varchar(5)    NOT NULL DEFAULT '',  -- 設計開發產品 FALSE/TRUE
  early_prd       varchar(5)    NOT NULL DEFAULT '',  -- 先期產品 FALSE/TRUE
  eng_procedure   varchar(60)   NOT NULL DEFAULT '',  -- 工程實驗程序單
  existing_bulb   varchar(60)   NOT NULL DEFAULT '',  -- 現有燈泡
  mark1           varchar(200)  NOT NULL DEFAULT '',  -- 備註
  PRIMARY KEY (sample_id, seq)
);

-- G01 銷貨單 (app.editor4.RecordEditor, captions in app.bom.SalesRecordStore: 39 + 16 columns)
CALL pg_temp.reshape('d_prd_out', 'prd_out_id,station_id,date,stk_id,cust_id,inv_no,gui_no,inv_title,inv_address,receiver,taxname_id,currency_id,trade_id,inv_amt,total_sale,total_tax,total_amt,freight,other_amt1,other_amt2,other_amt3,total,freight_memo,other_memo1,other_memo2,other_memo3,transport_id,address_type,declare_date,declare_no,bl_no,import_tax_pay,freight_pay,third_account,third_name,third_country,mark,employee_name,void_time');
CREATE TABLE IF NOT EXISTS d_prd_out (
  prd_out_id      varchar(15)   NOT NULL DEFAULT '',  -- 銷貨編號
  station_id      varchar(5)    NOT NULL DEFAULT '',
  date            varchar(10)   NOT NULL DEFAULT '',
  stk_id          varchar(5)    NOT NULL DEFAULT '',  -- 倉庫
  cust_id         varchar(10)   NOT NULL DEFAULT '',
  inv_no          varchar(10)   NOT NULL DEFAULT '',  -- INV. NO
  gui_no          varchar(10)   NOT NULL DEFAULT '',  -- 發票號碼
  inv_title       varchar(100)  NOT NULL DEFAULT '',  -- 發票抬頭
  inv_address     varchar(200)  NOT NULL DEFAULT '',  -- 發票地址
  receiver        varchar(100)  NOT NULL DEFAULT '',  -- 收件人
  taxname_id      varchar(10)   NOT NULL DEFAULT '',
  currency_id     varchar(5)    NOT NULL DEFAULT '',
  trade_id        varchar(10)   NOT NULL DEFAULT '',
  inv_amt         integer       NOT NULL DEFAULT 0,   -- 發票含稅金額
  total_sale      numeric(14,2) NOT NULL DEFAULT 0,   -- 銷售額
  total_tax       numeric(14,2) NOT NULL DEFAULT 0,   -- 稅額
  total_amt       numeric(14,2) NOT NULL DEFAULT 0,   -- 合計
  freight         numeric(14,2) NOT NULL DEFAULT 0,   -- 運費
  other_amt1      numeric(14,2) NOT NULL DEFAULT 0,
  other_amt2      numeric(14,2) NOT NULL DEFAULT 0,
  other_amt3      numeric(14,2) NOT NULL DEFAULT 0,
  total           numeric(14,2) NOT NULL DEFAULT 0,   -- 總金額
  freight_memo    varchar(100)  NOT NULL DEFAULT '',
  other_memo1     varchar(100)  NOT NULL DEFAULT '',
  other_memo2     varchar(100)  NOT NULL DEFAULT '',
  other_memo3     varchar(100)  NOT NULL DEFAULT '',
  transport_id    varchar(10)   NOT NULL DEFAULT '',  -- 運送途徑 (d_supply)
  address_type    varchar(100)  NOT NULL DEFAULT '',  -- 送貨地址
  declare_date    varchar(10)   NOT NULL DEFAULT '',  -- 報單日期
  declare_no      varchar(30)   NOT NULL DEFAULT '',
  bl_no           varchar(30)   NOT NULL DEFAULT '',  -- 提單編號
  import_tax_pay  varchar(10)   NOT NULL DEFAULT '',  -- 進口稅付款
  freight_pay     varchar(10)   NOT NULL DEFAULT '',  -- 運費付款
  third_account   varchar(30)   NOT NULL DEFAULT '',
  third_name      varchar(100)  NOT NULL DEFAULT '',
  third_country   varchar(30)   NOT NULL DEFAULT '',
  mark            varchar(100)  NOT NULL DEFAULT '',
  employee_name   varchar(20)   NOT NULL DEFAULT '',
  void_time       varchar(23)   NOT NULL DEFAULT '',
  PRIMARY KEY (prd_out_id)
);
CALL pg_temp.reshape('d_prd_out_detl', 'prd_out_id,seq,made_id,cust_order_id,prd_cust_id,prd_id,description,qty,price,amt,rand_price,rand_amt,memo,location_hint,qty_set,qty_tube');
CREATE TABLE IF NOT EXISTS d_prd_out_detl (
  prd_out_id     varchar(15)   NOT NULL DEFAULT '',
  seq            integer       NOT NULL DEFAULT 0,
  made_id        varchar(15)   NOT NULL DEFAULT '',  -- 訂單製令
  cust_order_id  varchar(25)   NOT NULL DEFAULT '',
  prd_cust_id    varchar(25)   NOT NULL DEFAULT '',
  prd_id         varchar(15)   NOT NULL DEFAULT '',
  description    varchar(100)  NOT NULL DEFAULT '',
  qty            integer       NOT NULL DEFAULT 0,
  price          numeric(14,4) NOT NULL DEFAULT 0,
  amt            numeric(14,2) NOT NULL DEFAULT 0,
  rand_price     numeric(14,4) NOT NULL DEFAULT 0,   -- 隨機單價
  rand_amt       numeric(14,2) NOT NULL DEFAULT 0,   -- 隨機金額
  memo           varchar(100)  NOT NULL DEFAULT '',  -- 說明
  location_hint  varchar(30)   NOT NULL DEFAULT '',  -- 庫位提示
  qty_set        integer       NOT NULL DEFAULT 0,   -- 數量台
  qty_tube       integer       NOT NULL DEFAULT 0,   -- 數量管
  PRIMARY KEY (prd_out_id, seq)
);

-- G02 銷退單 (app.form.db.OrderEditWindow, captions in app.editor2.RecordDao: 25 + 11 columns)
CALL pg_temp.reshape('d_prd_oub', 'prd_oub_id,station_id,date,stk_id,cust_id,inv_no,gui_no,inv_title,inv_address,receiver,taxname_id,currency_id,trade_id,fob_amt,total_sale,total_tax,total_amt,freight,other_amt1,other_amt2,other_amt3,total,mark,employee_name,void_time');
CREATE TABLE IF NOT EXISTS d_prd_oub (
  prd_oub_id     varchar(15)   NOT NULL DEFAULT '',  -- 銷退編號
  station_id     varchar(5)    NOT NULL DEFAULT '',
  date           varchar(10)   NOT NULL DEFAULT '',
  stk_id         varchar(5)    NOT NULL DEFAULT '',
  cust_id        varchar(10)   NOT NULL DEFAULT '',
  inv_no         varchar(10)   NOT NULL DEFAULT '',
  gui_no         varchar(10)   NOT NULL DEFAULT '',
  inv_title      varchar(100)  NOT NULL DEFAULT '',
  inv_address    varchar(200)  NOT NULL DEFAULT '',
  receiver       varchar(100)  NOT NULL DEFAULT '',
  taxname_id     varchar(10)   NOT NULL DEFAULT '',
  currency_id    varchar(5)    NOT NULL DEFAULT '',
  trade_id       varchar(10)   NOT NULL DEFAULT '',
  fob_amt        integer       NOT NULL DEFAULT 0,   -- 離岸價格
  total_sale     numeric(14,2) NOT NULL DEFAULT 0,
  total_tax      numeric(14,2) NOT NULL DEFAULT 0,
  total_amt      numeric(14,2) NOT NULL DEFAULT 0,
  freight        numeric(14,2) NOT NULL DEFAULT 0,
  other_amt1     numeric(14,2) NOT NULL DEFAULT 0,
  other_amt2     numeric(14,2) NOT NULL DEFAULT 0,
  other_amt3     numeric(14,2) NOT NULL DEFAULT 0,
  total          numeric(14,2) NOT NULL DEFAULT 0,
  mark           varchar(100)  NOT NULL DEFAULT '',
  employee_name  varchar(20)   NOT NULL DEFAULT '',
  void_time      varchar(23)   NOT NULL DEFAULT '',
  PRIMARY KEY (prd_oub_id)
);
CALL pg_temp.reshape('d_prd_oub_detl', 'prd_oub_id,seq,made_id,cust_order_id,prd_cust_id,prd_id,description,qty,price,amt,mark');
CREATE TABLE IF NOT EXISTS d_prd_oub_detl (
  prd_oub_id     varchar(15)   NOT NULL DEFAULT '',
  seq            integer       NOT NULL DEFAULT 0,
  made_id        varchar(15)   NOT NULL DEFAULT '',
  cust_order_id  varchar(25)   NOT NULL DEFAULT '',
  prd_cust_id    varchar(25)   NOT NULL DEFAULT '',
  prd_id         varchar(15)   NOT NULL DEFAULT '',
  description    varchar(100)  NOT NULL DEFAULT '',
  qty            integer       NOT NULL DEFAULT 0,
  price          numeric(14,4) NOT NULL DEFAULT 0,
  amt            numeric(14,2) NOT NULL DEFAULT 0,
  mark           varchar(100)  NOT NULL DEFAULT '',
  PRIMARY KEY (prd_oub_id, seq)
);

-- H01 採購單 (app.table2.DataEntryWindow, captions in app.entry2.RecordDao: 18 + 13 columns)
CALL pg_temp.reshape('d_purch', 'purch_id,station_id,date,supply_id,type,currency_id,taxname_id,total_sale,total_tax,total_amt,other_amt,total,mark,mark1,mark2,mark3,employee_name,void_time');
CREATE TABLE IF NOT EXISTS d_purch (
  purch_id       varchar(15)   NOT NULL DEFAULT '',  -- 採購編號
  station_id     varchar(5)    NOT NULL DEFAULT '',  -- 公司代碼 SLI01/SLI02
  date           varchar(10)   NOT NULL DEFAULT '',
  supply_id      varchar(10)   NOT NULL DEFAULT '',
  type           varchar(10)   NOT NULL DEFAULT '',  -- 採購型態
  currency_id    varchar(5)    NOT NULL DEFAULT '',
  taxname_id     varchar(10)   NOT NULL DEFAULT '',  -- 營業稅
  total_sale     numeric(14,2) NOT NULL DEFAULT 0,   -- 銷售額
  total_tax      numeric(14,2) NOT NULL DEFAULT 0,   -- 稅額
  total_amt      numeric(14,2) NOT NULL DEFAULT 0,   -- 合計
  other_amt      numeric(14,2) NOT NULL DEFAULT 0,   -- 運費
  total          numeric(14,2) NOT NULL DEFAULT 0,   -- 總金額
  mark           varchar(100)  NOT NULL DEFAULT '',
  mark1          varchar(100)  NOT NULL DEFAULT '',
  mark2          varchar(100)  NOT NULL DEFAULT '',
  mark3          varchar(100)  NOT NULL DEFAULT '',
  employee_name  varchar(20)   NOT NULL DEFAULT '',
  void_time      varchar(23)   NOT NULL DEFAULT '',
  PRIMARY KEY (purch_id)
);
CALL pg_temp.reshape('d_purch_detl', 'purch_id,seq,date_adv,prd_id,prd_name,description1,description2,unit,qty,price,amt,qty_in,matr');
CREATE TABLE IF NOT EXISTS d_purch_detl (
  purch_id      varchar(15)   NOT NULL DEFAULT '',
  seq           integer       NOT NULL DEFAULT 0,
  date_adv      varchar(10)   NOT NULL DEFAULT '',  -- 預進日期
  prd_id        varchar(15)   NOT NULL DEFAULT '',
  prd_name      varchar(100)  NOT NULL DEFAULT '',
  description1  varchar(100)  NOT NULL DEFAULT '',
  description2  varchar(100)  NOT NULL DEFAULT '',
  unit          varchar(10)   NOT NULL DEFAULT '',
  qty           numeric(14,2) NOT NULL DEFAULT 0,
  price         numeric(14,4) NOT NULL DEFAULT 0,
  amt           numeric(14,2) NOT NULL DEFAULT 0,
  qty_in        numeric(14,2) NOT NULL DEFAULT 0,   -- 已進量
  matr          varchar(200)  NOT NULL DEFAULT '',  -- 材料需求: id=unit=qty| of each BOM material (PurchaseOrderPrinter reads matr)
  PRIMARY KEY (purch_id, seq)
);
-- a database loaded when matr was varchar(15) takes the new width
ALTER TABLE d_purch_detl ALTER matr TYPE varchar(200);

-- I01 進貨單 (app.dataentry.DataEntryWindow, captions in app.table.RecordTableHelper: 13 + 11),
-- I02 進貨退回單 (app.editor3.RecordEditor, captions in app.db.form.RecordDb: 13 + 11)
CALL pg_temp.reshape('d_prd_in', 'prd_in_id,station_id,date,stk_id,supply_id,currency_id,total_amt,mark,markx1,markx2,markx3,employee_name,void_time');
CREATE TABLE IF NOT EXISTS d_prd_in (
  prd_in_id      varchar(15)   NOT NULL DEFAULT '',  -- 進貨編號
  station_id     varchar(5)    NOT NULL DEFAULT '',
  date           varchar(10)   NOT NULL DEFAULT '',
  stk_id         varchar(5)    NOT NULL DEFAULT '',  -- 倉庫 A/B/C
  supply_id      varchar(10)   NOT NULL DEFAULT '',
  currency_id    varchar(5)    NOT NULL DEFAULT '',
  total_amt      numeric(14,2) NOT NULL DEFAULT 0,   -- 金額合計
  mark           varchar(100)  NOT NULL DEFAULT '',
  markx1         varchar(100)  NOT NULL DEFAULT '',  -- 備記1..3
  markx2         varchar(100)  NOT NULL DEFAULT '',
  markx3         varchar(100)  NOT NULL DEFAULT '',
  employee_name  varchar(20)   NOT NULL DEFAULT '',
  void_time      varchar(23)   NOT NULL DEFAULT '',
  PRIMARY KEY (prd_in_id)
);
CALL pg_temp.reshape('d_prd_in_detl', 'prd_in_id,seq,purch_id,date_adv,prd_id,prd_name,unit,qty,price,amt,mark');
CREATE TABLE IF NOT EXISTS d_prd_in_detl (
  prd_in_id  varchar(15)   NOT NULL DEFAULT '',
  seq        integer       NOT NULL DEFAULT 0,
  purch_id   varchar(15)   NOT NULL DEFAULT '',  -- 採購單號
  date_adv   varchar(10)   NOT NULL DEFAULT '',  -- 預進日期
  prd_id     varchar(15)   NOT NULL DEFAULT '',
  prd_name   varchar(100)  NOT NULL DEFAULT '',  -- 摘要
  unit       varchar(10)   NOT NULL DEFAULT '',
  qty        numeric(14,2) NOT NULL DEFAULT 0,
  price      numeric(14,4) NOT NULL DEFAULT 0,
  amt        numeric(14,2) NOT NULL DEFAULT 0,
  mark       varchar(100)  NOT NULL DEFAULT '',
  PRIMARY KEY (prd_in_id, seq)
);
CALL pg_temp.reshape('d_prd_inb', 'prd_inb_id,station_id,date,stk_id,supply_id,currency_id,total_amt,mark,markx1,markx2,markx3,employee_name,void_time');
CREATE TABLE IF NOT EXISTS d_prd_inb (
  prd_inb_id     varchar(15)   NOT NULL DEFAULT '',  -- 進退編號
  station_id     varchar(5)    NOT NULL DEFAULT '',
  date           varchar(10)   NOT NULL DEFAULT '',
  stk_id         varchar(5)    NOT NULL DEFAULT '',
  supply_id      varchar(10)   NOT NULL DEFAULT '',
  currency_id    varchar(5)    NOT NULL DEFAULT '',
  total_amt      numeric(14,2) NOT NULL DEFAULT 0,
  mark           varchar(100)  NOT NULL DEFAULT '',
  markx1         varchar(100)  NOT NULL DEFAULT '',
  markx2         varchar(100)  NOT NULL DEFAULT '',
  markx3         varchar(100)  NOT NULL DEFAULT '',
  employee_name  varchar(20)   NOT NULL DEFAULT '',
  void_time      varchar(23)   NOT NULL DEFAULT '',
  PRIMARY KEY (prd_inb_id)
);
CALL pg_temp.reshape('d_prd_inb_detl', 'prd_inb_id,seq,purch_id,date_adv,prd_id,prd_name,unit,qty,price,amt,mark');
CREATE TABLE IF NOT EXISTS d_prd_inb_detl (
  prd_inb_id  varchar(15)   NOT NULL DEFAULT '',
  seq         integer       NOT NULL DEFAULT 0,
  purch_id    varchar(15)   NOT NULL DEFAULT '',
  date_adv    varchar(10)   NOT NULL DEFAULT '',
  prd_id      varchar(15)   NOT NULL DEFAULT '',
  prd_name    varchar(100)  NOT NULL DEFAULT '',
  unit        varchar(10)   NOT NULL DEFAULT '',
  qty         numeric(14,2) NOT NULL DEFAULT 0,
  price       numeric(14,4) NOT NULL DEFAULT 0,
  amt         numeric(14,2) NOT NULL DEFAULT 0,
  mark        varchar(100)  NOT NULL DEFAULT '',
  PRIMARY KEY (prd_inb_id, seq)
);

-- K01-K06 物料管制 (ui.DataEntryWindow, captions in ui.RecordStore.columnLabelsFor): d_mc 15,
-- d_mc1/d_mc2 14 columns; details d_mc_detl 9, d_mc1_detl/d_mc2_detl 7, d_mc_detlp 11 (the
-- schedule detail shared by d_mc, d_mc1 and d_mc2). lot0..lot2 = 毛泡/半成品/BASING 排程總數.
CALL pg_temp.reshape('d_mc', 'made_id,date_adv,cust_id,prd_id,yield,qty,stock_a,qty_in,yield1_id,yield1,yield2_id,yield2,lot0,lot1,lot2');
CREATE TABLE IF NOT EXISTS d_mc (
  made_id    varchar(15)   NOT NULL DEFAULT '',  -- 訂單製令
  date_adv   varchar(10)   NOT NULL DEFAULT '',  -- 預交日期
  cust_id    varchar(10)   NOT NULL DEFAULT '',
  prd_id     varchar(15)   NOT NULL DEFAULT '',
  yield      numeric(8,4)  NOT NULL DEFAULT 0,   -- 良品率
  qty        integer       NOT NULL DEFAULT 0,   -- 訂單數量
  stock_a    integer       NOT NULL DEFAULT 0,   -- 庫存數量A
  qty_in     integer       NOT NULL DEFAULT 0,   -- 入庫數量
  yield1_id  varchar(15)   NOT NULL DEFAULT '',  -- 半成品1編號
  yield1     numeric(8,4)  NOT NULL DEFAULT 0,
  yield2_id  varchar(15)   NOT NULL DEFAULT '',
  yield2     numeric(8,4)  NOT NULL DEFAULT 0,
  lot0       numeric(14,2) NOT NULL DEFAULT 0,   -- 毛泡排程總數
  lot1       numeric(14,2) NOT NULL DEFAULT 0,   -- 半成品排程總數
  lot2       numeric(14,2) NOT NULL DEFAULT 0,   -- BASING排程總數
  PRIMARY KEY (made_id)
);
CALL pg_temp.reshape('d_mc1', 'made_id,date_adv,prd_id,yield,qty,stock_a,qty_in,yield1_id,yield1,yield2_id,yield2,lot0,lot1,lot2');
CREATE TABLE IF NOT EXISTS d_mc1 (
  made_id    varchar(15)   NOT NULL DEFAULT '',  -- 製令編號
  date_adv   varchar(10)   NOT NULL DEFAULT '',  -- 製令日期
  prd_id     varchar(15)   NOT NULL DEFAULT '',
  yield      numeric(8,4)  NOT NULL DEFAULT 0,
  qty        integer       NOT NULL DEFAULT 0,   -- 製令數量
  stock_a    integer       NOT NULL DEFAULT 0,
  qty_in     integer       NOT NULL DEFAULT 0,
  yield1_id  varchar(15)   NOT NULL DEFAULT '',
  yield1     numeric(8,4)  NOT NULL DEFAULT 0,
  yield2_id  varchar(15)   NOT NULL DEFAULT '',
  yield2     numeric(8,4)  NOT NULL DEFAULT 0,
  lot0       numeric(14,2) NOT NULL DEFAULT 0,
  lot1       numeric(14,2) NOT NULL DEFAULT 0,
  lot2       numeric(14,2) NOT NULL DEFAULT 0,
  PRIMARY KEY (made_id)
);
CALL pg_temp.reshape('d_mc2', 'made_id,date_adv,prd_id,yield,qty,stock_a,qty_in,yield1_id,yield1,yield2_id,yield2,lot0,lot1,lot2');
CREATE TABLE IF NOT EXISTS d_mc2 (LIKE d_mc1 INCLUDING ALL);
CALL pg_temp.reshape('d_mc_detl', 'made_id,seq,notice,date_adv,prd_id,qty,mark,price_p,price_t');
CREATE TABLE IF NOT EXISTS d_mc_detl (
  made_id   varchar(15)   NOT NULL DEFAULT '',
  seq       integer       NOT NULL DEFAULT 0,
  notice    varchar(10)   NOT NULL DEFAULT '',  -- 通知單號
  date_adv  varchar(10)   NOT NULL DEFAULT '',  -- 預計完成
  prd_id    varchar(15)   NOT NULL DEFAULT '',
  qty       integer       NOT NULL DEFAULT 0,   -- 分單數量
  mark      varchar(100)  NOT NULL DEFAULT '',
  price_p   numeric(14,4) NOT NULL DEFAULT 0,   -- P2T單價P
  price_t   numeric(14,4) NOT NULL DEFAULT 0,   -- P2T單價T
  PRIMARY KEY (made_id, seq)
);
CALL pg_temp.reshape('d_mc1_detl', 'made_id,seq,notice,date_adv,prd_id,qty,mark');
CREATE TABLE IF NOT EXISTS d_mc1_detl (
  made_id   varchar(15)   NOT NULL DEFAULT '',
  seq       integer       NOT NULL DEFAULT 0,
  notice    varchar(10)   NOT NULL DEFAULT '',
  date_adv  varchar(10)   NOT NULL DEFAULT '',
  prd_id    varchar(15)   NOT NULL DEFAULT '',
  qty       integer       NOT NULL DEFAULT 0,
  mark      varchar(100)  NOT NULL DEFAULT '',
  PRIMARY KEY (made_id, seq)
);
CALL pg_temp.reshape('d_mc2_detl', 'made_id,seq,notice,date_adv,prd_id,qty,mark');
CREATE TABLE IF NOT EXISTS d_mc2_detl (LIKE d_mc1_detl INCLUDING ALL);
CALL pg_temp.reshape('d_mc_detlp', 'made_id,seq,factory0,date_adv0,qty0,factory1,date_adv1,qty1,factory2,date_adv2,qty2');
CREATE TABLE IF NOT EXISTS d_mc_detlp (
  made_id    varchar(15)   NOT NULL DEFAULT '',
  seq        integer       NOT NULL DEFAULT 0,
  factory0   varchar(20)   NOT NULL DEFAULT '',  -- 毛泡廠別
  date_adv0  varchar(10)   NOT NULL DEFAULT '',
  qty0       numeric(14,2) NOT NULL DEFAULT 0,
  factory1   varchar(20)   NOT NULL DEFAULT '',  -- 半成品廠別
  date_adv1  varchar(10)   NOT NULL DEFAULT '',
  qty1       numeric(14,2) NOT NULL DEFAULT 0,
  factory2   varchar(20)   NOT NULL DEFAULT '',  -- BASING廠別
  date_adv2  varchar(10)   NOT NULL DEFAULT '',
  qty2       numeric(14,2) NOT NULL DEFAULT 0,
  PRIMARY KEY (made_id, seq)
);

-- L01 領料單, L02 退料單, L03 生產入庫單, L04 生產調撥單 (app.form.ReportWindow, captions in
-- app.form.DbQueries.getFormColumnDefs). The safety stock sums qty_real of the out/outb details
-- joined to their masters by date; StockReport prints d_mpd_in(_detl) and d_mpd_io(_detl).
CALL pg_temp.reshape('d_matr_out', 'matr_out_id,date,stk_id,type,mark');
CREATE TABLE IF NOT EXISTS d_matr_out (
  matr_out_id  varchar(15)  NOT NULL DEFAULT '',  -- 領料單號
  date         varchar(10)  NOT NULL DEFAULT '',
  stk_id       varchar(5)   NOT NULL DEFAULT '',  -- 倉庫
  type         varchar(10)  NOT NULL DEFAULT '',  -- 型式 X 生產 / Y 管銷
  mark         varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (matr_out_id)
);
CALL pg_temp.reshape('d_matr_out_detl', 'matr_out_id,seq,made_id,prd_id,prd_name,unit,qty_need,qty_real,mark');
CREATE TABLE IF NOT EXISTS d_matr_out_detl (
  matr_out_id  varchar(15)  NOT NULL DEFAULT '',
  seq          integer      NOT NULL DEFAULT 0,
  made_id      varchar(15)  NOT NULL DEFAULT '',
  prd_id       varchar(15)  NOT NULL DEFAULT '',  -- 商品編號
  prd_name     varchar(100) NOT NULL DEFAULT '',  -- 名稱規格
  unit         varchar(10)  NOT NULL DEFAULT '',
  qty_need     integer      NOT NULL DEFAULT 0,   -- 需求數量
  qty_real     integer      NOT NULL DEFAULT 0,   -- 領料數量
  mark         varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (matr_out_id, seq)
);
CALL pg_temp.reshape('d_matr_outb', 'matr_outb_id,date,stk_id,type,mark');
CREATE TABLE IF NOT EXISTS d_matr_outb (
  matr_outb_id  varchar(15)  NOT NULL DEFAULT '',  -- 領退單號
  date          varchar(10)  NOT NULL DEFAULT '',
  stk_id        varchar(5)   NOT NULL DEFAULT '',
  type          varchar(10)  NOT NULL DEFAULT '',
  mark          varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (matr_outb_id)
);
CALL pg_temp.reshape('d_matr_outb_detl', 'matr_outb_id,seq,made_id,prd_id,prd_name,unit,qty_need,qty_real,mark');
CREATE TABLE IF NOT EXISTS d_matr_outb_detl (
  matr_outb_id  varchar(15)  NOT NULL DEFAULT '',
  seq           integer      NOT NULL DEFAULT 0,
  made_id       varchar(15)  NOT NULL DEFAULT '',
  prd_id        varchar(15)  NOT NULL DEFAULT '',
  prd_name      varchar(100) NOT NULL DEFAULT '',
  unit          varchar(10)  NOT NULL DEFAULT '',
  qty_need      integer      NOT NULL DEFAULT 0,   -- 退回數量
  qty_real      integer      NOT NULL DEFAULT 0,   -- 實際數量
  mark          varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (matr_outb_id, seq)
);
CALL pg_temp.reshape('d_mpd_in', 'mpd_in_id,date,stk_id,type,mark');
CREATE TABLE IF NOT EXISTS d_mpd_in (
  mpd_in_id  varchar(15)  NOT NULL DEFAULT '',  -- 入庫單號
  date       varchar(10)  NOT NULL DEFAULT '',
  stk_id     varchar(5)   NOT NULL DEFAULT '',
  type       varchar(10)  NOT NULL DEFAULT '',  -- X 生產 / Y 管銷 / P 菲律賓
  mark       varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (mpd_in_id)
);
CALL pg_temp.reshape('d_mpd_in_detl', 'mpd_in_id,seq,made_id,prd_id,prd_name,unit,qty_need,qty_real,mark');
CREATE TABLE IF NOT EXISTS d_mpd_in_detl (
  mpd_in_id  varchar(15)  NOT NULL DEFAULT '',
  seq        integer      NOT NULL DEFAULT 0,
  made_id    varchar(15)  NOT NULL DEFAULT '',
  prd_id     varchar(15)  NOT NULL DEFAULT '',
  prd_name   varchar(100) NOT NULL DEFAULT '',
  unit       varchar(10)  NOT NULL DEFAULT '',
  qty_need   integer      NOT NULL DEFAULT 0,   -- 數量
  qty_real   integer      NOT NULL DEFAULT 0,   -- 實收數量
  mark       varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (mpd_in_id, seq)
);
CALL pg_temp.reshape('d_mpd_io', 'mpd_io_id,date,stk_id1,stk_id2,doc_no,mark');
CREATE TABLE IF NOT EXISTS d_mpd_io (
  mpd_io_id  varchar(15)  NOT NULL DEFAULT '',  -- 調撥單號
  date       varchar(10)  NOT NULL DEFAULT '',
  stk_id1    varchar(5)   NOT NULL DEFAULT '',  -- 入倉庫
  stk_id2    varchar(5)   NOT NULL DEFAULT '',  -- 出倉庫
  doc_no     varchar(30)  NOT NULL DEFAULT '',  -- 文件編號
  mark       varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (mpd_io_id)
);
CALL pg_temp.reshape('d_mpd_io_detl', 'mpd_io_id,seq,prd_id,prd_name,unit,qty,package1,package2,package3,mark1,mark2,price');
CREATE TABLE IF NOT EXISTS d_mpd_io_detl (
  mpd_io_id  varchar(15)   NOT NULL DEFAULT '',
  seq        integer       NOT NULL DEFAULT 0,
  prd_id     varchar(15)   NOT NULL DEFAULT '',
  prd_name   varchar(100)  NOT NULL DEFAULT '',
  unit       varchar(10)   NOT NULL DEFAULT '',
  qty        integer       NOT NULL DEFAULT 0,   -- 調撥數量
  package1   varchar(30)   NOT NULL DEFAULT '',  -- 木箱裝編號
  package2   varchar(30)   NOT NULL DEFAULT '',  -- 紙箱裝編號
  package3   varchar(30)   NOT NULL DEFAULT '',  -- 盒箱裝編號
  mark1      varchar(100)  NOT NULL DEFAULT '',  -- 備註1
  mark2      varchar(100)  NOT NULL DEFAULT '',  -- 備註2
  price      numeric(14,4) NOT NULL DEFAULT 0,   -- 單價
  PRIMARY KEY (mpd_io_id, seq)
);

-- 推薦項目: app.menu.CheckItemPicker (must = 是/否)
CREATE TABLE IF NOT EXISTS d_recomm (
  recomm_id    varchar(10) NOT NULL DEFAULT '',
  recomm_name  varchar(40) NOT NULL DEFAULT '',
  price        integer     NOT NULL DEFAULT 0,
  must         varchar(2)  NOT NULL DEFAULT '',
  PRIMARY KEY (recomm_id)
);

-- 組合: app.menu.MenuComboDialog
CREATE TABLE IF NOT EXISTS d_assem (
  assem_id    varchar(10) NOT NULL DEFAULT '',
  assem_name  varchar(40) NOT NULL DEFAULT '',
  void_time   varchar(23) NOT NULL DEFAULT '',
  PRIMARY KEY (assem_id)
);
CREATE TABLE IF NOT EXISTS d_assem_detl (
  assem_id    varchar(10) NOT NULL DEFAULT '',
  seq         integer     NOT NULL DEFAULT 0,
  id          varchar(15) NOT NULL DEFAULT '',
  qty         integer     NOT NULL DEFAULT 0,
  price       integer     NOT NULL DEFAULT 0,
  price_real  integer     NOT NULL DEFAULT 0,
  amt         integer     NOT NULL DEFAULT 0,
  PRIMARY KEY (assem_id, seq)
);

-- 異動記錄 (to recompute): SqlUtil.recordProductCharge / recordProdCustCharge / recordAcceptCharge / recordPaymentCharge
CREATE TABLE IF NOT EXISTS d_prd_cjp (
  tran_time  varchar(23) NOT NULL DEFAULT '',
  year       varchar(4)  NOT NULL DEFAULT '',
  prd_id     varchar(15) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS d_prd_cust_cjp (
  tran_time    varchar(23) NOT NULL DEFAULT '',
  cust_id      varchar(10) NOT NULL DEFAULT '',
  prd_cust_id  varchar(25) NOT NULL DEFAULT '',
  prd_id       varchar(15) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS d_accept_cjp (
  tran_time      varchar(23) NOT NULL DEFAULT '',
  station_id     varchar(5)  NOT NULL DEFAULT '',
  account_month  varchar(6)  NOT NULL DEFAULT '',
  cust_id        varchar(10) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS d_payment_cjp (
  tran_time      varchar(23) NOT NULL DEFAULT '',
  station_id     varchar(5)  NOT NULL DEFAULT '',
  account_month  varchar(6)  NOT NULL DEFAULT '',
  supply_id      varchar(10) NOT NULL DEFAULT ''
);

-- 報表要求: app.report.ui.ReportProgressDialog inserts (tran_time, id, code); the report server
-- (not part of this code) answers each row by filling the d_tmp<millis> table named at the end of code.
CREATE TABLE IF NOT EXISTS d_report (
  seq        serial,
  tran_time  varchar(23)   NOT NULL DEFAULT '',
  id         varchar(40)   NOT NULL DEFAULT '',  -- report name, e.g. d_order_detail_1
  code       varchar(2000) NOT NULL DEFAULT '',  -- arguments joined by @@, then the d_tmp table name
  PRIMARY KEY (seq)
);

-- Seed: the tax names of d_cust (營業稅) with their rates.
INSERT INTO d_taxname (taxname_id, rate) VALUES
  ('應稅外加', 0.05), ('應稅內含', 0.05), ('零稅率', 0), ('免稅', 0)
  ON CONFLICT DO NOTHING;
-- Seed: reference rows the windows pick from. Currency codes as the code tests them (TWD prices
-- and amounts have 0 decimals, others 2); warehouses A/B/C of the stock windows.
INSERT INTO d_currency (currency_id, currency_name, rate) VALUES
  ('TWD', '新台幣', 1), ('USD', '美元', 0)
  ON CONFLICT DO NOTHING;
INSERT INTO d_unit (unit_id, type, unit_cname, unit_ename, rate, rate_unit) VALUES
  ('PCS', '數量', '個', 'PCS', 1, 'PCS')
  ON CONFLICT DO NOTHING;
INSERT INTO d_stk (stk_id, stk_name) VALUES
  ('A', '台灣倉庫'), ('B', '菲律賓倉庫'), ('C', '外包倉庫')
  ON CONFLICT DO NOTHING;

-- F02/F03/F04 notice tables, filled by DbUtil.copyEngOrders / createQcTable / copyOutgoingOrders
-- from d_order + d_order_detl (notice range, orders not voided, lines with a made_id).
-- Columns in the windows' caption order (the windows bind captions to columns by position).
-- made_id is the key: the windows save edits by primary key, and DbUtil.updateNoticeMarks /
-- updateQcMarks write the remark columns back into d_order_detl where made_id matches.
-- The remark columns (notice_memo, qc_memo, item, out_memo, sale_memo) must have the same
-- type and length as in d_order_detl (out_memo there is mark_3) (varchar: the write-back binds them with setString).

-- F02 工程通知單 (app.orders.OrderForm, 18 columns; column 12 editable, written back on 離開)
CREATE TABLE IF NOT EXISTS d_order_eng (
  notice         varchar(10)   NOT NULL DEFAULT '',  -- 通知單號 (d_order_detl)
  date           varchar(10)   NOT NULL DEFAULT '',  -- 製單日期 (d_order)
  date_adv       varchar(10)   NOT NULL DEFAULT '',  -- 預交日期 (d_order_detl)
  cust_id        varchar(10)   NOT NULL DEFAULT '',  -- 客戶編號 (d_order)
  cust_sname     varchar(20)   NOT NULL DEFAULT '',  -- 客戶簡稱 (d_cust)
  made_id        varchar(15)   NOT NULL DEFAULT '',  -- 訂單製令 (d_order_detl)
  cust_order_id  varchar(30)   NOT NULL DEFAULT '',  -- 客戶訂單編號 (d_order)
  prd_cust_id    varchar(25)   NOT NULL DEFAULT '',  -- 客戶產品編號 (d_order_detl)
  currency_id    varchar(5)    NOT NULL DEFAULT '',  -- 幣別 (d_order)
  price          numeric(14,4) NOT NULL DEFAULT 0,   -- 單價 (d_order_detl)
  amt            numeric(14,2) NOT NULL DEFAULT 0,   -- 金額 (d_order_detl)
  amt_total      numeric(14,2) NOT NULL DEFAULT 0,   -- 金額合計: sum of amt over the notice
  notice_memo    varchar(100)  NOT NULL DEFAULT '',  -- 備註-通知單 (d_order_detl, editable)
  review         varchar(20)   NOT NULL DEFAULT '',  -- 審查 (d_prd_cust column 6)
  prd_id         varchar(15)   NOT NULL DEFAULT '',  -- 產品編號 (d_prd_cust)
  cust_info      varchar(100)  NOT NULL DEFAULT '',  -- 客戶資訊 (d_prd_cust)
  rev            varchar(10)   NOT NULL DEFAULT '',  -- 版次 (d_prd_cust column 9, REV)
  draw_date      varchar(10)   NOT NULL DEFAULT '',  -- 圖面日期 (d_prd_cust column 10)
  PRIMARY KEY (made_id)
);

-- F03 品管通知: template of the per-run tables d_order_qc<millis> (app.dbtable.TableEditWindow,
-- 64 columns; columns 7, 8 editable, written back on 離開). createQcTable makes each run's table
-- with CREATE TABLE ... (LIKE d_order_qc INCLUDING ALL); d_order_qc itself stays empty.
CREATE TABLE IF NOT EXISTS d_order_qc (
  notice         varchar(10)   NOT NULL DEFAULT '',  -- 通知單號
  date           varchar(10)   NOT NULL DEFAULT '',  -- 製單日期
  cust_id        varchar(10)   NOT NULL DEFAULT '',  -- 客戶編號
  cust_sname     varchar(20)   NOT NULL DEFAULT '',  -- 客戶簡稱
  made_id        varchar(15)   NOT NULL DEFAULT '',  -- 訂單製令
  cust_order_id  varchar(30)   NOT NULL DEFAULT '',  -- 客戶訂單編號
  prd_cust_id    varchar(25)   NOT NULL DEFAULT '',  -- 客戶產品編號
  qc_memo        varchar(100)  NOT NULL DEFAULT '',  -- 備註-品管/包裝 (editable)
  item           varchar(10)   NOT NULL DEFAULT '',  -- Item (editable)
  -- d_prd_cust_qc columns 4-15 (客戶產品品檢單)
  rpt_prd_id1    varchar(30)   NOT NULL DEFAULT '',  -- 報表產品編號1
  rpt_prd_id2    varchar(30)   NOT NULL DEFAULT '',  -- 報表產品編號2
  rpt_prd_type   varchar(30)   NOT NULL DEFAULT '',  -- 報表產品類型
  remark1        varchar(100)  NOT NULL DEFAULT '',
  remark2        varchar(100)  NOT NULL DEFAULT '',
  remark3        varchar(100)  NOT NULL DEFAULT '',
  remark4        varchar(100)  NOT NULL DEFAULT '',
  factory_qc_id1 varchar(20)   NOT NULL DEFAULT '',  -- 出廠附件1
  factory_qc_id2 varchar(20)   NOT NULL DEFAULT '',
  factory_qc_id3 varchar(20)   NOT NULL DEFAULT '',
  factory_qc_id4 varchar(20)   NOT NULL DEFAULT '',
  factory_qc_id5 varchar(20)   NOT NULL DEFAULT '',
  -- d_prd_cust_package columns 4-46 (客戶產品包裝)
  pack_ph        varchar(20)   NOT NULL DEFAULT '',  -- 菲包裝代碼
  pack_tw        varchar(20)   NOT NULL DEFAULT '',  -- 台包裝代碼
  p1             numeric(10,0) NOT NULL DEFAULT 0,
  p2             numeric(10,0) NOT NULL DEFAULT 0,
  p3             numeric(10,0) NOT NULL DEFAULT 0,
  p4             numeric(10,0) NOT NULL DEFAULT 0,
  p2_fg          varchar(30)   NOT NULL DEFAULT '',  -- P2指標包材料號
  p2_box         varchar(30)   NOT NULL DEFAULT '',
  kg1            numeric(12,2) NOT NULL DEFAULT 0,
  kg2            numeric(12,2) NOT NULL DEFAULT 0,
  kg3            numeric(12,2) NOT NULL DEFAULT 0,
  kg4            numeric(12,2) NOT NULL DEFAULT 0,
  l1             numeric(10,0) NOT NULL DEFAULT 0,
  l2             numeric(10,0) NOT NULL DEFAULT 0,
  l3             numeric(10,0) NOT NULL DEFAULT 0,
  l4             numeric(10,0) NOT NULL DEFAULT 0,
  barcode1       varchar(30)   NOT NULL DEFAULT '',  -- 條碼1
  barcode2       varchar(30)   NOT NULL DEFAULT '',
  barcode3       varchar(30)   NOT NULL DEFAULT '',
  barcode4       varchar(30)   NOT NULL DEFAULT '',
  l1_1_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l1_2_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l1_3_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l1_4_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l1r            varchar(30)   NOT NULL DEFAULT '',
  l2_1_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l2_2_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l2_3_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l2_4_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l2r            varchar(30)   NOT NULL DEFAULT '',
  l3_1_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l3_2_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l3_3_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l3_4_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l3r            varchar(30)   NOT NULL DEFAULT '',
  l4_1_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l4_2_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l4_3_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l4_4_cus_pn    varchar(30)   NOT NULL DEFAULT '',
  l4r            varchar(30)   NOT NULL DEFAULT '',
  type           varchar(20)   NOT NULL DEFAULT '',  -- TYPE
  stock_no       numeric(10,0) NOT NULL DEFAULT 0,   -- STOCK NO
  lot_q          numeric(14,2) NOT NULL DEFAULT 0,   -- LOT_Q
  PRIMARY KEY (made_id)
);

-- F04 出貨通知單 (app.ui.dataform.DataFormWindow, 17 columns; columns 7, 8 editable)
CREATE TABLE IF NOT EXISTS d_order_out (
  notice         varchar(10)   NOT NULL DEFAULT '',  -- 通知單號
  date           varchar(10)   NOT NULL DEFAULT '',  -- 製單日期
  cust_id        varchar(10)   NOT NULL DEFAULT '',  -- 客戶編號
  cust_sname     varchar(20)   NOT NULL DEFAULT '',  -- 客戶簡稱
  made_id        varchar(15)   NOT NULL DEFAULT '',  -- 訂單製令
  cust_order_id  varchar(30)   NOT NULL DEFAULT '',  -- 客戶訂單編號
  prd_cust_id    varchar(25)   NOT NULL DEFAULT '',  -- 客戶產品編號
  out_memo       varchar(100)  NOT NULL DEFAULT '',  -- 備註-出貨 (editable)
  sale_memo      varchar(100)  NOT NULL DEFAULT '',  -- 備註-銷貨單 (editable)
  -- the customer's first 送貨 address (d_cust_addr_detl, lowest seq)
  name           varchar(80)   NOT NULL DEFAULT '',  -- 名稱
  tel            varchar(20)   NOT NULL DEFAULT '',  -- 電話
  fax            varchar(20)   NOT NULL DEFAULT '',  -- 傳真
  contacter      varchar(20)   NOT NULL DEFAULT '',  -- 聯絡人
  address        varchar(120)  NOT NULL DEFAULT '',  -- 地址
  zip            varchar(10)   NOT NULL DEFAULT '',  -- 郵遞區號
  city           varchar(40)   NOT NULL DEFAULT '',  -- 城市
  country        varchar(40)   NOT NULL DEFAULT '',  -- 國家
  PRIMARY KEY (made_id)
);

-- Every reshape() list must equal the columns its CREATE made.
DO $$
DECLARE r record;
BEGIN
  FOR r IN SELECT e.tbl, e.cols, (SELECT string_agg(attname, ',' ORDER BY attnum) FROM pg_attribute
             WHERE attrelid = to_regclass(e.tbl) AND attnum > 0 AND NOT attisdropped) AS actual
           FROM expected_shape e LOOP
    IF r.actual IS DISTINCT FROM r.cols THEN
      RAISE EXCEPTION 'pos_data.sql: table % has columns (%), its reshape() list says (%)', r.tbl, r.actual, r.cols;
    END IF;
  END LOOP;
END $$;
