-- The table TestData writes (MySQL/MariaDB). The encrypted columns hold Base64 RSA text, and a
-- signature when the entry is signed, so they are TEXT.
CREATE TABLE IF NOT EXISTS TEST_PERSON (
	PERSON_ID VARCHAR(36) NOT NULL PRIMARY KEY,
	IDCARD TEXT,
	HOMEPHONE TEXT,
	MPHONE TEXT,
	ADDRESS TEXT,
	C1 VARCHAR(200)
) DEFAULT CHARSET=utf8mb4;
