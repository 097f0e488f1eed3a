-- Table of the db example's dbSaveCommit, dbSaveRollback and dbSaveNoTrans actions (example.db.SaveRowAction).
CREATE TABLE IF NOT EXISTS db_tx (id INT PRIMARY KEY, name VARCHAR(40));
