CREATE TABLE IF NOT EXISTS players (
	player_ign VARCHAR(32) NOT NULL PRIMARY KEY,
	player_promoted VARCHAR(5) NULL DEFAULT NULL,
	player_cooldown DATETIME NULL
);

CREATE TABLE IF NOT EXISTS player_achievements (
	player_achievements_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	player_achievements_ign VARCHAR(32) NOT NULL,
	player_achievements_date DATETIME NOT NULL,
	player_achievements_challenge VARCHAR(11) NOT NULL
);
