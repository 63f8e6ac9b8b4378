CREATE TABLE IF NOT EXISTS sys_user (
    user_id         BIGINT        NOT NULL AUTO_INCREMENT,
    user_name       VARCHAR(64),
    password        VARCHAR(255),
    email           VARCHAR(255),
    nick_name       VARCHAR(255),
    sex             VARCHAR(64),
    avatar          VARCHAR(255),
    signature       VARCHAR(255),
    from_url        VARCHAR(1000),
    status          INT           DEFAULT 1,
    settings        TEXT,
    last_login_ip   VARCHAR(64),
    last_login_time DATETIME,
    admin           TINYINT(1)    NOT NULL DEFAULT 0,
    ad_score        INT           NOT NULL DEFAULT 0,
    bs_score        INT           NOT NULL DEFAULT 0,
    fu_coin         DECIMAL(12,2) NOT NULL DEFAULT 0,
    PRIMARY KEY (user_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sys_login_log (
    id          BIGINT        NOT NULL AUTO_INCREMENT,
    user_id     BIGINT,
    user_name   VARCHAR(255),
    login_ip    VARCHAR(64),
    login_time  DATETIME(3),
    from_url    VARCHAR(1000),
    browser     VARCHAR(255),
    os          VARCHAR(255),
    user_agent  VARCHAR(1000),
    type        VARCHAR(64),
    cost        BIGINT,
    code        INT,
    msg         TEXT,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sys_user_integral_log (
    id          BIGINT      NOT NULL AUTO_INCREMENT,
    uid         BIGINT,
    module      VARCHAR(64),
    operator    VARCHAR(64),
    score       INT,
    create_time DATETIME    DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS sys_user_oauth2 (
    id          BIGINT       NOT NULL AUTO_INCREMENT,
    uid         BIGINT,
    platform    VARCHAR(64),
    open_id     VARCHAR(64),
    username    VARCHAR(255),
    nickname    VARCHAR(255),
    gender      VARCHAR(64),
    description VARCHAR(255),
    avatar_url  VARCHAR(255),
    backup      TEXT,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS suggest (
    id          BIGINT      NOT NULL AUTO_INCREMENT,
    content     TEXT,
    client_ip   VARCHAR(64),
    create_time DATETIME    DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS favorite (
    id       BIGINT      NOT NULL AUTO_INCREMENT,
    user_id  BIGINT,
    topic_id VARCHAR(64),
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;
