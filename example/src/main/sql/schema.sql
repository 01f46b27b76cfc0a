-- schema of the example application (MariaDB / MySQL)
CREATE TABLE IF NOT EXISTS item (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100) NOT NULL,
  created DATETIME NULL,
  updated DATETIME NULL,
  deleted DATETIME NULL,
  UNIQUE KEY uk_item_name (name)
) DEFAULT CHARSET = utf8mb4;
