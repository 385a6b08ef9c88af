<?php
// Stand-in for the stock count server's pgexecute.php (the real one is not part of this project).
// It runs the posted SQL (DBsql, possibly several statements) on the local PostgreSQL as the posted
// database user (DBname, DBusername, DBpassword) and answers the rows of the last statement as a
// JSON array of objects keyed by column. On an error it answers the error text, which is no JSON array.
// DBtype ("select" or "execute") and DBlicenseno are taken but change nothing here.

function conninfo_value($value) {
    return "'" . str_replace(array("\\", "'"), array("\\\\", "\\'"), $value) . "'";
}

header('Content-Type: application/json; charset=utf-8');
$port = getenv('PGPORT') ?: '5432';
$conn = @pg_connect('host=127.0.0.1 port=' . conninfo_value($port)
    . ' dbname=' . conninfo_value($_POST['DBname'] ?? '')
    . ' user=' . conninfo_value($_POST['DBusername'] ?? '')
    . ' password=' . conninfo_value($_POST['DBpassword'] ?? ''));
if ($conn === false) {
    echo 'error: cannot connect to database ' . ($_POST['DBname'] ?? '');
    exit;
}
$result = @pg_query($conn, $_POST['DBsql'] ?? '');
if ($result === false) {
    echo 'error: ' . pg_last_error($conn);
    exit;
}
echo json_encode(pg_fetch_all($result) ?: array(), JSON_UNESCAPED_UNICODE);
