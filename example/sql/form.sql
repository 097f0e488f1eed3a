-- Code table of the form example: read by codesrcsql and by example.form.FormCodeCache.
CREATE TABLE IF NOT EXISTS form_code (code_type VARCHAR(20) NOT NULL, code VARCHAR(20) NOT NULL, name VARCHAR(50) NOT NULL, ordidx INT NOT NULL, PRIMARY KEY (code_type, code));
DELETE FROM form_code;
INSERT INTO form_code VALUES ('HOBBY', '01', 'Reading', 1), ('HOBBY', '02', 'Music', 2), ('HOBBY', '03', 'Sport', 3);
INSERT INTO form_code VALUES ('CITY', '10', 'Xiamen', 1), ('CITY', '20', 'Fuzhou', 2);
INSERT INTO form_code VALUES ('SEX', '1', 'Male', 1), ('SEX', '2', 'Female', 2);
INSERT INTO form_code VALUES ('LEVEL', 'A', 'Junior', 2), ('LEVEL', 'B', 'Senior', 1);
