-- inv_data: invoice settings.
-- Load with: psql -U postgres -d inv_data -f sql/inv_data.sql  (safe to run again)

-- 站別系統設定: formula.InvoiceSettingsLoader.loadSettings (開立發票明細[單價]小數位, ...),
-- app.device.StationConfig.loadFooterNotes (電子發票表尾註記)
CREATE TABLE IF NOT EXISTS d_system (
  station_id  varchar(5)   NOT NULL DEFAULT '',
  id          varchar(3)   NOT NULL DEFAULT '',
  set_name    varchar(80)  NOT NULL DEFAULT '',
  set_value   varchar(200) NOT NULL DEFAULT '',
  PRIMARY KEY (station_id, id)
);

-- 發票機序號 (AES-encrypted): formula.InvoiceSettingsLoader
CREATE TABLE IF NOT EXISTS d_tp805 (
  serial_no  varchar(200) NOT NULL DEFAULT '',
  PRIMARY KEY (serial_no)
);

-- Seed: the invoice settings of station 00001.
INSERT INTO d_system (station_id, id, set_name, set_value) VALUES
  ('00001', '01', '開立發票明細[數量]小數位', '0'),
  ('00001', '02', '開立發票明細[單價]小數位', '2')
  ON CONFLICT DO NOTHING;
