-- pos_data: basic data, customers, suppliers, products, orders, purchases, report requests.
-- Load with: psql -U postgres -d pos_data -f sql/pos_data.sql  (safe to run again)
-- Strings are varchar NOT NULL DEFAULT '' because the program calls length() on what it reads;
-- dates are the strings the program writes ('2017/01/31'). Editing windows read the columns in
-- order against their caption lists, so the column order below follows those lists.
-- Window-only tables (d_mc, d_matr_out, d_sample, d_order_eng, ...) come with their window packages.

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

-- B01 客戶編號 (app.grid.DataEntryWindow, 21 columns)
CREATE TABLE IF NOT EXISTS d_cust (
  cust_id       varchar(10)  NOT NULL DEFAULT '',
  apply_id      varchar(20)  NOT NULL DEFAULT '',  -- 申請單號
  sale_area     varchar(4)   NOT NULL DEFAULT '',  -- 銷售區分
  taxname_id    varchar(10)  NOT NULL DEFAULT '',  -- 營業稅
  trade_id      varchar(10)  NOT NULL DEFAULT '',
  transport_id  varchar(10)  NOT NULL DEFAULT '',  -- 主要運輸 (d_supply.supply_id)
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
CREATE TABLE IF NOT EXISTS d_cust_addr_detl (
  cust_id    varchar(10)  NOT NULL DEFAULT '',
  type       varchar(4)   NOT NULL DEFAULT '',
  seq        integer      NOT NULL DEFAULT 0,
  name       varchar(80)  NOT NULL DEFAULT '',
  address    varchar(120) NOT NULL DEFAULT '',
  contacter  varchar(20)  NOT NULL DEFAULT '',
  tel        varchar(20)  NOT NULL DEFAULT '',
  fax        varchar(20)  NOT NULL DEFAULT '',
  PRIMARY KEY (cust_id, type, seq)
);
CREATE TABLE IF NOT EXISTS d_supply_addr (
  supply_id  varchar(10)  NOT NULL DEFAULT '',
  type       varchar(4)   NOT NULL DEFAULT '',
  mark       varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (supply_id, type)
);
CREATE TABLE IF NOT EXISTS d_supply_addr_detl (
  supply_id  varchar(10)  NOT NULL DEFAULT '',
  type       varchar(4)   NOT NULL DEFAULT '',
  seq        integer      NOT NULL DEFAULT 0,
  name       varchar(80)  NOT NULL DEFAULT '',
  address    varchar(120) NOT NULL DEFAULT '',
  contacter  varchar(20)  NOT NULL DEFAULT '',
  tel        varchar(20)  NOT NULL DEFAULT '',
  fax        varchar(20)  NOT NULL DEFAULT '',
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

-- D01 產品編號 (app.entry.ProductEntryWindow, 46 columns); one table a year, d_prd_2017 now
CREATE TABLE IF NOT EXISTS d_prd_2017 (
  prd_id        varchar(15)  NOT NULL DEFAULT '',
  cate_id       varchar(10)  NOT NULL DEFAULT '',
  unit_id       varchar(10)  NOT NULL DEFAULT '',
  weight        numeric(12,2) NOT NULL DEFAULT 0,
  unit_pack     varchar(4)   NOT NULL DEFAULT '',
  weight_pack   numeric(12,2) NOT NULL DEFAULT 0,
  unit_change   integer      NOT NULL DEFAULT 0,
  location      varchar(10)  NOT NULL DEFAULT '',  -- 庫位
  price         numeric(14,4) NOT NULL DEFAULT 0,  -- 售價USD
  cost_ini      numeric(14,4) NOT NULL DEFAULT 0,
  cost_std      numeric(14,4) NOT NULL DEFAULT 0,
  cost_proc     numeric(14,4) NOT NULL DEFAULT 0,
  prd_name      varchar(100) NOT NULL DEFAULT '',  -- 名稱規格
  prd_cname     varchar(100) NOT NULL DEFAULT '',  -- 中文名稱
  draw_no1      varchar(30)  NOT NULL DEFAULT '',  -- 內部圖號
  draw_id1      varchar(10)  NOT NULL DEFAULT '',  -- 內版
  draw_no2      varchar(30)  NOT NULL DEFAULT '',  -- 外部圖號
  draw_id2      varchar(10)  NOT NULL DEFAULT '',  -- 外版
  process_id    varchar(20)  NOT NULL DEFAULT '',
  yield         numeric(8,2) NOT NULL DEFAULT 0,
  yield1        numeric(8,2) NOT NULL DEFAULT 0,
  semi_id1      varchar(15)  NOT NULL DEFAULT '',
  yield2        numeric(8,2) NOT NULL DEFAULT 0,
  semi_id2      varchar(15)  NOT NULL DEFAULT '',
  pic_in        varchar(80)  NOT NULL DEFAULT '',
  pic_out       varchar(80)  NOT NULL DEFAULT '',
  pic_eng       varchar(80)  NOT NULL DEFAULT '',
  keyms         varchar(60)  NOT NULL DEFAULT '',  -- 打M(印S)字內容
  description1  varchar(100) NOT NULL DEFAULT '',
  description2  varchar(100) NOT NULL DEFAULT '',
  description3  varchar(100) NOT NULL DEFAULT '',
  description4  varchar(100) NOT NULL DEFAULT '',
  description5  varchar(100) NOT NULL DEFAULT '',
  qty_safe      integer      NOT NULL DEFAULT 0,
  qty_ini       numeric(14,1) NOT NULL DEFAULT 0,
  qty_modi      numeric(14,1) NOT NULL DEFAULT 0,
  qty           numeric(14,1) NOT NULL DEFAULT 0,
  qty_ini_a     numeric(14,1) NOT NULL DEFAULT 0,
  qty_modi_a    numeric(14,1) NOT NULL DEFAULT 0,
  qty_a         numeric(14,1) NOT NULL DEFAULT 0,
  qty_ini_b     numeric(14,1) NOT NULL DEFAULT 0,
  qty_modi_b    numeric(14,1) NOT NULL DEFAULT 0,
  qty_b         numeric(14,1) NOT NULL DEFAULT 0,
  qty_ini_c     numeric(14,1) NOT NULL DEFAULT 0,
  qty_modi_c    numeric(14,1) NOT NULL DEFAULT 0,
  qty_c         numeric(14,1) NOT NULL DEFAULT 0,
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

-- D03 客戶產品編號 (read by QuickSelectWindow; the window may add columns)
CREATE TABLE IF NOT EXISTS d_prd_cust (
  cust_id      varchar(10)  NOT NULL DEFAULT '',
  prd_cust_id  varchar(25)  NOT NULL DEFAULT '',
  prd_id       varchar(15)  NOT NULL DEFAULT '',
  description  varchar(100) NOT NULL DEFAULT '',
  price        numeric(14,4) NOT NULL DEFAULT 0,
  PRIMARY KEY (cust_id, prd_cust_id)
);

-- E01 BOM(結構), E02 BOM(包裝): the columns QuickSelectWindow reads
CREATE TABLE IF NOT EXISTS d_bom (
  prd_id     varchar(15)  NOT NULL DEFAULT '',
  mark       varchar(100) NOT NULL DEFAULT '',
  void_time  varchar(23)  NOT NULL DEFAULT '',
  PRIMARY KEY (prd_id)
);
CREATE TABLE IF NOT EXISTS d_bom_detl (
  prd_id   varchar(15)  NOT NULL DEFAULT '',
  seq      integer      NOT NULL DEFAULT 0,
  matr_id  varchar(15)  NOT NULL DEFAULT '',
  qty      numeric(14,4) NOT NULL DEFAULT 0,
  mark     varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (prd_id, seq)
);
CREATE TABLE IF NOT EXISTS d_bom_pack (
  pack_id    varchar(15)  NOT NULL DEFAULT '',
  mark       varchar(100) NOT NULL DEFAULT '',
  void_time  varchar(23)  NOT NULL DEFAULT '',
  PRIMARY KEY (pack_id)
);
CREATE TABLE IF NOT EXISTS d_bom_pack_detl (
  pack_id  varchar(15)  NOT NULL DEFAULT '',
  seq      integer      NOT NULL DEFAULT 0,
  matr_id  varchar(15)  NOT NULL DEFAULT '',
  qty      numeric(14,4) NOT NULL DEFAULT 0,
  mark     varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (pack_id, seq)
);

-- F01 客戶訂單: the columns QuickSelectWindow and the report printers read
CREATE TABLE IF NOT EXISTS d_order (
  order_id       varchar(15) NOT NULL DEFAULT '',
  cust_id        varchar(10) NOT NULL DEFAULT '',
  cust_order_id  varchar(30) NOT NULL DEFAULT '',
  date           varchar(10) NOT NULL DEFAULT '',
  taxname_id     varchar(10) NOT NULL DEFAULT '',
  void_time      varchar(23) NOT NULL DEFAULT '',
  PRIMARY KEY (order_id)
);
CREATE TABLE IF NOT EXISTS d_order_detl (
  order_id     varchar(15)  NOT NULL DEFAULT '',
  seq          integer      NOT NULL DEFAULT 0,
  made_id      varchar(15)  NOT NULL DEFAULT '',
  prd_cust_id  varchar(25)  NOT NULL DEFAULT '',
  date_adv     varchar(10)  NOT NULL DEFAULT '',
  qty          numeric(14,2) NOT NULL DEFAULT 0,
  price        numeric(14,4) NOT NULL DEFAULT 0,
  amt          numeric(14,2) NOT NULL DEFAULT 0,
  notice       varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (order_id, seq)
);

-- H01 採購單: the columns QuickSelectWindow and the report printers read
CREATE TABLE IF NOT EXISTS d_purch (
  purch_id     varchar(15)  NOT NULL DEFAULT '',
  supply_id    varchar(10)  NOT NULL DEFAULT '',
  type         varchar(10)  NOT NULL DEFAULT '',
  date         varchar(10)  NOT NULL DEFAULT '',
  currency_id  varchar(5)   NOT NULL DEFAULT '',
  total_sale   numeric(14,2) NOT NULL DEFAULT 0,
  total_tax    numeric(14,2) NOT NULL DEFAULT 0,
  other_amt    numeric(14,2) NOT NULL DEFAULT 0,
  mark         varchar(100) NOT NULL DEFAULT '',
  mark1        varchar(100) NOT NULL DEFAULT '',
  mark2        varchar(100) NOT NULL DEFAULT '',
  mark3        varchar(100) NOT NULL DEFAULT '',
  void_time    varchar(23)  NOT NULL DEFAULT '',
  PRIMARY KEY (purch_id)
);
CREATE TABLE IF NOT EXISTS d_purch_detl (
  purch_id      varchar(15)  NOT NULL DEFAULT '',
  seq           integer      NOT NULL DEFAULT 0,
  date_adv      varchar(10)  NOT NULL DEFAULT '',
  prd_id        varchar(15)  NOT NULL DEFAULT '',
  prd_name      varchar(100) NOT NULL DEFAULT '',
  unit          varchar(10)  NOT NULL DEFAULT '',
  qty           numeric(14,2) NOT NULL DEFAULT 0,
  price         numeric(14,4) NOT NULL DEFAULT 0,
  amt           numeric(14,2) NOT NULL DEFAULT 0,
  qty_in        numeric(14,2) NOT NULL DEFAULT 0,
  description1  varchar(100) NOT NULL DEFAULT '',
  description2  varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (purch_id, seq)
);

-- K01-K06 物料管制明細: QuickSelectWindow lists their notices (注意事項)
CREATE TABLE IF NOT EXISTS d_mc_detl (
  made_id   varchar(15)  NOT NULL DEFAULT '',
  seq       integer      NOT NULL DEFAULT 0,
  prd_id    varchar(15)  NOT NULL DEFAULT '',
  qty       numeric(14,2) NOT NULL DEFAULT 0,
  date_adv  varchar(10)  NOT NULL DEFAULT '',
  notice    varchar(100) NOT NULL DEFAULT '',
  mark      varchar(100) NOT NULL DEFAULT '',
  PRIMARY KEY (made_id, seq)
);
CREATE TABLE IF NOT EXISTS d_mc1_detl (LIKE d_mc_detl INCLUDING ALL);
CREATE TABLE IF NOT EXISTS d_mc2_detl (LIKE d_mc_detl INCLUDING ALL);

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
