-- Tables the mod reads but never creates itself; applied by .ci/db-setup (mariadb client, root).

-- PremiumSkinShop (jdbc:mariadb://db.example:3306/shop_db). Rows come from the web shop or grantSkin();
-- player_name is stored lowercase, skin_name without the "premium_" prefix.
CREATE TABLE IF NOT EXISTS shop_db.zenvotix_premium_skins (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    player_name VARCHAR(16) NOT NULL,
    skin_name VARCHAR(64) NOT NULL,
    skin_url VARCHAR(512) NOT NULL,
    source VARCHAR(64) NULL,
    purchase_id VARCHAR(64) NULL,
    created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    INDEX idx_player_skin (player_name, skin_name, created_at)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
