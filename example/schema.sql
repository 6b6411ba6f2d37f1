CREATE TABLE IF NOT EXISTS example_region (
  regionId INT AUTO_INCREMENT PRIMARY KEY,
  regionName VARCHAR(64) NOT NULL,
  parentId INT NULL
);
CREATE TABLE IF NOT EXISTS example_customer (
  customerId BIGINT PRIMARY KEY,
  customerName VARCHAR(64) NOT NULL,
  grade INT NULL,
  regionId INT NULL,
  remark VARCHAR(255) NULL
);
CREATE TABLE IF NOT EXISTS example_contact (
  contactId VARCHAR(36) PRIMARY KEY,
  customerId BIGINT NULL,
  contactName VARCHAR(64) NULL,
  phone VARCHAR(32) NULL
);
CREATE TABLE IF NOT EXISTS example_product (
  productId BIGINT PRIMARY KEY,
  productName VARCHAR(64) NULL,
  price DECIMAL(10,2) NULL
);
