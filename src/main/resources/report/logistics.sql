-- Logistics tables and sample data read by TestReport2.teamBillReport (bill 1000003980000000001: one team bill, two goods lines).
-- MariaDB; can be loaded again: mariadb test < src/main/resources/report/logistics.sql
DROP TABLE IF EXISTS l_logistics_bill;
DROP TABLE IF EXISTS l_logistics_driver_bill;
DROP TABLE IF EXISTS l_logistics_team_bill;
DROP TABLE IF EXISTS l_logistics_team_user_bill_detail;
DROP TABLE IF EXISTS l_logistics_good_record;
DROP TABLE IF EXISTS l_logistics_order;
CREATE TABLE l_logistics_bill (
  bill_id BIGINT PRIMARY KEY,
  bill_name VARCHAR(128),
  bill_date DATE
);
CREATE TABLE l_logistics_driver_bill (
  driver_bill_id BIGINT PRIMARY KEY,
  bill_id BIGINT NOT NULL,
  driver_name VARCHAR(64),
  driver_no VARCHAR(32),
  create_time BIGINT
);
CREATE TABLE l_logistics_team_bill (
  team_bill_id BIGINT PRIMARY KEY,
  driver_bill_id BIGINT NOT NULL,
  team_id BIGINT NOT NULL,
  team_name VARCHAR(64),
  team_small_area VARCHAR(128),
  team_address VARCHAR(255),
  team_moblie VARCHAR(20),
  team_no VARCHAR(32),
  team_emergent_moblie VARCHAR(20)
);
CREATE TABLE l_logistics_team_user_bill_detail (
  detail_id BIGINT PRIMARY KEY,
  driver_bill_id BIGINT NOT NULL,
  good_record_id BIGINT NOT NULL
);
CREATE TABLE l_logistics_good_record (
  good_record_id BIGINT PRIMARY KEY,
  order_id BIGINT NOT NULL,
  good_sku_id BIGINT NOT NULL,
  good_sku_name VARCHAR(128),
  good_buy_num INT,
  good_price DECIMAL(10,2)
);
CREATE TABLE l_logistics_order (
  order_id BIGINT PRIMARY KEY,
  team_id BIGINT NOT NULL,
  order_user_id BIGINT,
  order_user_name VARCHAR(64),
  order_user_contact_phone VARCHAR(20),
  order_remark VARCHAR(255)
);
INSERT INTO l_logistics_bill VALUES (1000003980000000001, 'bill-20190624', DATE '2019-06-24');
INSERT INTO l_logistics_driver_bill VALUES (1000003980000000001, 1000003980000000001, 'Route A', 'A01', 1561305600000);
INSERT INTO l_logistics_team_bill VALUES (1906240000000000001, 1000003980000000001, 1906131327227526001, 'Team Lead Li', 'Sunny Garden', 'No.1 Road', '13800000001', 'T001', '13900000001');
INSERT INTO l_logistics_order VALUES (1906240000000000101, 1906131327227526001, 1906000000000000201, 'Buyer Wang', '13700000001', 'leave at door');
INSERT INTO l_logistics_good_record VALUES (1906240000000000301, 1906240000000000101, 1906000000000000401, 'Apple 1kg', 2, 3.50);
INSERT INTO l_logistics_good_record VALUES (1906240000000000302, 1906240000000000101, 1906000000000000402, 'Milk 1L', 1, 10.00);
INSERT INTO l_logistics_team_user_bill_detail VALUES (1906240000000000501, 1000003980000000001, 1906240000000000301);
INSERT INTO l_logistics_team_user_bill_detail VALUES (1906240000000000502, 1000003980000000001, 1906240000000000302);
