/*
 * Sends a SQL statement, with database credentials and a statement type, to a PHP endpoint over
 * HTTP POST and returns the raw reply text. pgExecute stores its arguments in fields and runs the
 * request on a new thread. It then spins until that thread ends, so it blocks its caller. The
 * thread writes the reply into the Recordset field, which pgExecute returns.
 */
package mitefen.net.istockcount;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PgConnect {
    List<String> mdbparam;
    String mdbtype;
    String mdbSql;
    String Recordset;

    public String getCount() {
        return "";
    }

    public String setCount() {
        return "";
    }
    /**
     * dbparam must hold at least five entries, in the order host, database name, password, user
     * name, license number. dbtype is passed to the server as DBtype; Mainverify sends "select".
     */
    public String pgExecute(List<String> dbparam, String dbtype, String dbSql) {
        mdbtype = dbtype;
        mdbSql = dbSql;
        mdbparam = dbparam;

        Recordset = "error: no answer from the server"; // kept when the call fails: no JSON array, so no caller takes it for no rows
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final String hostName = mdbparam.get(0);
                final String dbName = mdbparam.get(1);
                final String dbusername = mdbparam.get(3);
                final String dbpassword = mdbparam.get(2);
                final String dbLicenseno = mdbparam.get(4);

                HttpClient httpClient = new DefaultHttpClient();
                // The current time in milliseconds is appended as a query parameter, so each
                // request URL differs.
                HttpPost httpPost = new HttpPost(hostName + "/pgexecute.php?when=" + System.currentTimeMillis());
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                nameValuePair.add(new BasicNameValuePair("DBlicenseno", dbLicenseno));
                nameValuePair.add(new BasicNameValuePair("DBname", dbName));
                nameValuePair.add(new BasicNameValuePair("DBusername", dbusername));
                nameValuePair.add(new BasicNameValuePair("DBpassword", dbpassword));
                nameValuePair.add(new BasicNameValuePair("DBtype", mdbtype));
                nameValuePair.add(new BasicNameValuePair("DBsql", mdbSql));

                // The reply's lines are joined with their line breaks dropped. Any exception
                // caught below leaves Recordset at its default text, and the connection manager is
                // shut down in every case.
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
                    HttpResponse response = httpClient.execute(httpPost);
                    BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    Recordset = sb.toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        });
        t.start();    // spawn thread
        // Because of this wait, pgExecute holds up whichever thread calls it for the whole
        // request. In Mainverify, that is the UI thread, from onCreate and the button handlers.
        while(t.isAlive()) { // lets wait for thread to finish before we return;
        }
        return Recordset;
    }

}
