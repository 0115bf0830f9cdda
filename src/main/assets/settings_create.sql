-- Settings database, created by DatabaseUpgradeHelper on first open; the upgrade handlers run after it.
CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, value TEXT);
CREATE TABLE ds_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, create_time INTEGER, payload TEXT);
CREATE TABLE messages (_id TEXT PRIMARY KEY, text TEXT, date INTEGER, read INTEGER, timeout INTEGER, msg_type INTEGER);
CREATE TABLE pending_actions (_id TEXT PRIMARY KEY, type TEXT, title TEXT, description TEXT,
    message_destination TEXT, message_action TEXT, bundle TEXT, priority INTEGER);
CREATE TABLE packages (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, version TEXT, package_version TEXT, state INTEGER,
    installDate INTEGER, packageId TEXT, content_downloaded INTEGER, ds_status INTEGER, use_utc INTEGER, noUninstall INTEGER,
    isBackup INTEGER, install_order INTEGER, dependencies TEXT, container_id TEXT);
CREATE TABLE data_collection (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, item_type INTEGER, rule_id INTEGER,
    payload BLOB, create_time INTEGER);
CREATE TABLE content_management (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_id INTEGER, parent_id INTEGER, is_folder INTEGER,
    virtual_path TEXT, local_version INTEGER, file_version INTEGER, is_latest INTEGER, friendly_name TEXT, read_status INTEGER,
    download_status INTEGER, file_attr INTEGER, source_file TEXT, version_no TEXT, content_attr INTEGER, not_after INTEGER,
    not_before INTEGER, file_modification_date INTEGER, file_download_date INTEGER, description TEXT, file_size INTEGER,
    system_path TEXT, notes TEXT, labels TEXT, network_type INTEGER, on_demand INTEGER, arrive_time INTEGER);
CREATE TABLE pending_geofence_alerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, event INTEGER, fenceId TEXT,
    latitude REAL, longitude REAL, TZ TEXT);
CREATE TABLE email_account_id_mapping (_id INTEGER PRIMARY KEY AUTOINCREMENT, mc_id TEXT, native_id TEXT, account_type TEXT,
    user_name TEXT, email_address TEXT, container_id TEXT);
CREATE TABLE certificate_inventory (_id INTEGER PRIMARY KEY AUTOINCREMENT, alias TEXT, subject TEXT, issuer TEXT, serial TEXT,
    not_before INTEGER, not_after INTEGER, origin INTEGER, content BLOB, pass TEXT);
