-- the database and user of the example application and the tests (run as MariaDB's root)
CREATE DATABASE IF NOT EXISTS quameren DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'quameren'@'localhost' IDENTIFIED BY 'quameren';
CREATE USER IF NOT EXISTS 'quameren'@'127.0.0.1' IDENTIFIED BY 'quameren';
GRANT ALL ON quameren.* TO 'quameren'@'localhost';
GRANT ALL ON quameren.* TO 'quameren'@'127.0.0.1';
