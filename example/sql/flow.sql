-- Table of the flow example's flowtrans action (example.flow.Work writes a note and an amount).
CREATE TABLE IF NOT EXISTS flow_work (id INT AUTO_INCREMENT PRIMARY KEY, note VARCHAR(40), amount INT);
