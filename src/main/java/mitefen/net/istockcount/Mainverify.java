/*
 * Shows today's stock-count records for the logged-in user's branch and location as a list of
 * chassis numbers with two check boxes, plus counts of checked and unchecked rows. onCreate reads
 * the server settings and the login values from two SharedPreferences files, then calls
 * DisplayData. DisplayData builds a SQL select for the chosen view, sends it through
 * PgConnect.pgExecute, parses the JSON array reply and binds the rows to ChassisAdapter. The
 * buttons switch views by calling DisplayData again with a type code, and fields such as icorrect,
 * ilost, chassisno, checkone and checktwo hold the latest result.
 */
package mitefen.net.istockcount;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mainverify extends Activity {

    /**
     * Server settings in a fixed order: host, database name, password, user name, license number.
     * PgConnect reads them by index, with the password at 2 and the user name at 3.
     */
    List<String> gconfig;
    private SharedPreferences sharedLogin;
    private SharedPreferences shareConfig;
    String gusername;
    String gstatus;
    String gbranchno;
    String glocationcode;
    String grecount;

    private Button cmd_exit;
    private Button cmd_ok;
    private Button cmd_lost;
    private Button cmd_add;
    private Button cmd_pause;
    private TextView textView4;
    private TextView correctno;
    private TextView incorrectno;

    /**
     * Counts from the last DisplayData call. icorrect counts rows whose active check flag is Y,
     * and ilost counts all other rows.
     */
    int icorrect;
    int ilost;
    int imore;

    /**
     * Type code the lost button passes next. L lists only unchecked rows and N lists all rows; it
     * starts as L and flips on each press.
     */
    String glost;
    String gpassword;

    /**
     * Parallel lists indexed by row for the list on screen. Each DisplayData call replaces all
     * three.
     */
    List<String> chassisno;
    List<String> checkone;
    List<String> checktwo;

    int ghostName = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainverify);

        icorrect = 0;
        ilost = 0;
        imore = 0;

        try {
            // The five values are added in the order that PgConnect reads them by index.
            shareConfig = getSharedPreferences("CntConfig", Context.MODE_PRIVATE);
            List<String> config = new ArrayList<>();
            config.add(shareConfig.getString("hostName", ""));
            config.add(shareConfig.getString("dbName", ""));
            config.add(shareConfig.getString("dbPassword", ""));
            config.add(shareConfig.getString("dbusername", ""));
            config.add(shareConfig.getString("dbLicenseno", ""));
            gconfig = config;
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "System error : " + shareConfig.getString("hostName", ""), Toast.LENGTH_SHORT).show();
            finish();
        }

        sharedLogin = getSharedPreferences("CntLogin", Context.MODE_PRIVATE);
        gusername = sharedLogin.getString("username", "");
        gbranchno = sharedLogin.getString("branchno", "");
        gstatus = sharedLogin.getString("statususe", "");
        // recount defaults to N. When it is Y, the second flag (countyesnoii) drives filtering and
        // the counts; otherwise the first flag (countyesno) does.
        grecount = sharedLogin.getString("recount", "N");
        glocationcode = sharedLogin.getString("locationcode", "");

        cmd_exit = (Button) findViewById(R.id.cmd_exit);
        cmd_ok = (Button) findViewById(R.id.cmd_ok);
        cmd_lost = (Button) findViewById(R.id.cmd_lost);
        cmd_add = (Button) findViewById(R.id.cmd_add);
        textView4 = (TextView) findViewById(R.id.textView4);
        correctno = (TextView) findViewById(R.id.correctno);
        incorrectno = (TextView) findViewById(R.id.incorrectno);

        // The first display shows every row of today's count (type N), so the lost button starts
        // on L, which lists only unchecked rows on the next press.
        glost = "L";
        DisplayData("N");

        cmd_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Switches between the unchecked-rows view and the full view. With glost at L, it shows
        // unchecked rows, relabels the button and heading, then sets glost to N, so the next press
        // shows all rows again.
        cmd_lost.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (glost.equals("L")) {
                    DisplayData(glost);
                    cmd_lost.setText("ตรวจนับ");
                    glost = "N";
                    textView4.setText("ตรวจนับ-รถหาย");
                } else {
                    DisplayData(glost);
                    cmd_lost.setText("รถหาย");
                    glost = "L";
                    textView4.setText("ตรวจสอบการนับ");
                }
            }
        });

        // Lists rows from tbldtlchkstock marked correctyesno N. The query fixes both flags to N,
        // so every such row adds to ilost.
        cmd_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textView4.setText("ตรวจสอบ-รถเกิน");
                DisplayData("A");
            }
        });

        cmd_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rebuilds the list for one of three types. N lists all of today's rows for this user, branch
     * and location. A lists check-table rows with correctyesno N. Any other code lists only rows
     * whose active flag is N. It then updates both count labels. The query runs synchronously on
     * the calling thread through pgExecute.
     */
    public void DisplayData(String stype) {
        String gsql;
        icorrect = 0;
        ilost = 0;
        imore = 0;
        String status = gstatus;
        // A status of * becomes empty, so the pattern becomes LIKE '%%', which matches any
        // non-null statususe.
        if (gstatus.equals("*")) {
            status = "";
        }

        List<String> ochassisno = new ArrayList<>();
        List<String> ocheckone = new ArrayList<>();
        List<String> ochecktwo = new ArrayList<>();

        if (stype.equals("N")) {
            gsql = "select distinct chassisno,countyesno,countyesnoii, timecount from tbldtllockstock  ";
            gsql = gsql + "where iduser = '" + Maincountstock.escapeSql(gusername) + "' ";
            gsql = gsql + "and branchno = '" + Maincountstock.escapeSql(gbranchno) + "' and locationcode = '" + Maincountstock.escapeSql(glocationcode) + "' ";
            gsql = gsql + "and datecount = togetdate() ";
            gsql = gsql + "and statususe like '%" + Maincountstock.escapeSql(status) + "%' ";
        } else if (stype.equals("A")) {
            gsql = "select distinct chassisno,'N' as countyesno,'N' as countyesnoii, timecount from tbldtlchkstock  ";
            gsql = gsql + "where iduser = '" + Maincountstock.escapeSql(gusername) + "' ";
            gsql = gsql + "and branchno = '" + Maincountstock.escapeSql(gbranchno) + "' and locationcode = '" + Maincountstock.escapeSql(glocationcode) + "' ";
            gsql = gsql + "and datecount = togetdate() ";
            gsql = gsql + "and correctyesno = 'N' ";
        } else {
            gsql = "select distinct chassisno,countyesno,countyesnoii,timecount from tbldtllockstock  ";
            gsql = gsql + "where iduser = '" + Maincountstock.escapeSql(gusername) + "' ";
            gsql = gsql + "and branchno = '" + Maincountstock.escapeSql(gbranchno) + "' and locationcode = '" + Maincountstock.escapeSql(glocationcode) + "' ";
            gsql = gsql + "and datecount = togetdate() ";
            gsql = gsql + "and statususe like '%" + Maincountstock.escapeSql(status) + "%' ";
            // Filters on the same flag that the counting loop below reads, chosen by grecount.
            if (grecount.equals("Y")) {
                gsql = gsql + " and (countyesnoii ='N') ";
            } else {
                gsql = gsql + " and (countyesno='N') ";
            }
        }

        // Orders rows by count time, newest first, then by chassis number.
        gsql = gsql + "order by timecount desc, chassisno ;";

        PgConnect Connect = new PgConnect();
        JSONObject Record;

        try {
            // A reply that doesn't parse as a JSON array, such as the error text pgExecute returns
            // when the request fails, throws JSONException and is shown as a toast. In that case
            // the lists stay empty and both counts stay 0. A missing key partway through keeps the
            // rows added so far.
            JSONArray Rs = new JSONArray(Connect.pgExecute(gconfig, "select", gsql));
            if (Rs.length() <= 0) {
                icorrect = 0;
                ilost = 0;
            } else {
                for (int irows = 0; irows < Rs.length(); irows++) {
                    Record = Rs.getJSONObject(irows);
                    // Every & is removed from the chassis number before it is shown.
                    ochassisno.add(Record.getString("chassisno").replace("&",""));
                    ocheckone.add(Record.getString("countyesno"));
                    ochecktwo.add(Record.getString("countyesnoii"));
                    // Example: with grecount N and three rows whose countyesno values are Y, N and
                    // Y, icorrect ends at 2 and ilost at 1.
                    if (grecount.equals("Y")) {
                        if (Record.getString("countyesnoii").equals("Y")) {
                            icorrect ++;
                        } else {
                            ilost ++;
                        }
                    } else {
                        if (Record.getString("countyesno").equals("Y")) {
                            icorrect ++;
                        } else {
                            ilost ++;
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // The fields are replaced only after the loop, and the new adapter gets these same list
        // objects, so the list and the counts always come from the same query.
        chassisno = ochassisno;
        checkone = ocheckone;
        checktwo = ochecktwo;

        correctno.setText(String.valueOf(icorrect));
        incorrectno.setText(String.valueOf(ilost));

        ListView listView = (ListView) findViewById(R.id.listView2);
        listView.setAdapter(new ChassisAdapter(Mainverify.this, chassisno, checkone, checktwo));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mainverify, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Doesn't call super, so the back key does nothing; the exit and ok buttons are what close
     * this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Adapts three parallel lists to rows of a chassis-number text and two check boxes. The row
     * count comes from checktwo, so all three lists must have the same length. getItem and
     * getItemId both return the position, not row data.
     */
    public class ChassisAdapter extends BaseAdapter {
        private Context context;
        private List<String> chassisno;
        private List<String> checkone;
        private List<String> checktwo;

        public ChassisAdapter(Context c, List<String> schassisno, List<String> scheckone, List<String> schecktwo) {
            context = c;
            chassisno    = schassisno;
            checkone  = scheckone;
            checktwo  = schecktwo;
        }

        public int getCount() {
            return checktwo.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled row views are reused, so both check boxes are set explicitly below in both
            // branches. This clears the state left by the row that the view showed before.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_main_listchassisno, null);
            }

            final TextView  ichassisno = (TextView) convertView.findViewById(R.id.chassisno);
            final CheckBox icheckone = (CheckBox) convertView.findViewById(R.id.checkone);
            final CheckBox ichecktwo = (CheckBox) convertView.findViewById(R.id.checktwo);

            ichassisno.setText(chassisno.get(position));
            if (checkone.get(position).equals("Y")) {
                icheckone.setChecked(true);
            } else {
                icheckone.setChecked(false);
            }

            if (checktwo.get(position).equals("Y")) {
                ichecktwo.setChecked(true);
            } else {
                ichecktwo.setChecked(false);
            }

            return convertView;
        }
    }
}
