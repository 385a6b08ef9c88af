/*
 * Lets the user view, fetch and save the database connection settings that other screens read from
 * the "CntConfig" preferences file. On open, every field is filled from the saved values. The
 * load-config button builds a fixed connection list in the shared static gconfig. It then queries
 * tblloadconfig by licence number and copies the matching row into the form. Nothing reaches
 * preferences until OK commits the form, and the clear button only empties the fields.
 */
package mitefen.net.istockcount;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config extends Activity {

    Button mcmd_exit;
    Button mcmd_ok;
    Button mcmd_download;
    EditText mhostName;
    EditText mdbName;
    EditText mdbusername;
    EditText mdbPassword;
    EditText mdbSource;
    EditText mdbLicenseno;
    EditText mdbbluetooth,from_mobileno;
    Button cmd_loadconfig;


    /**
     * Public and static, so whatever the load-config handler last stored is visible to any class.
     * It stays null until that handler runs.
     */
    public static List<String> gconfig ;
    private SharedPreferences sharedpreferences ;
    String tSavefile ="N";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_config);


        // Main_help reads its connection list from this same "CntConfig" file, so the keys written
        // here decide where the other screens connect.
        sharedpreferences = getSharedPreferences("CntConfig",Context.MODE_PRIVATE);

        mcmd_exit = (Button) findViewById(R.id.cmd_exit);
        mcmd_ok = (Button) findViewById(R.id.cmd_ok);
        mcmd_download = (Button) findViewById(R.id.cmd_download);

        mhostName = (EditText) findViewById(R.id.hostName);
        mdbName = (EditText) findViewById(R.id.dbName);
        mdbusername = (EditText) findViewById(R.id.dbusername);
        mdbPassword = (EditText) findViewById(R.id.dbPassword);
        mdbSource = (EditText) findViewById(R.id.dbSource);
        mdbLicenseno = (EditText) findViewById(R.id.dbLicenseno);
        mdbbluetooth = (EditText) findViewById(R.id.dbbluetooth);
        cmd_loadconfig = (Button) findViewById(R.id.cmd_loadconfig);
        from_mobileno = (EditText) findViewById(R.id.from_mobileno);


        // A key that was never saved shows as an empty field. The bluetooth field is stored under
        // the key "dbbluetoothno", not under its view name.
        mhostName.setText(sharedpreferences.getString("hostName",""));
        mdbName.setText(sharedpreferences.getString("dbName",""));
        mdbPassword.setText(sharedpreferences.getString("dbPassword",""));
        mdbusername.setText(sharedpreferences.getString("dbusername",""));
        mdbSource.setText(sharedpreferences.getString("dbSource",""));
        mdbLicenseno.setText(sharedpreferences.getString("dbLicenseno",""));
        mdbbluetooth.setText(sharedpreferences.getString("dbbluetoothno",""));
        from_mobileno.setText(sharedpreferences.getString("from_mobileno",""));

        mcmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cmd_loadconfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                    // The list is positional: host, database name, password, username, then a
                    // fifth entry. Main_help builds its list from the saved keys in the same order
                    // before both hand it to PgConnect.pgExecute.
                    List<String> tmp = new ArrayList<String>();
                    tmp.add(sharedpreferences.getString("loadconfigHost", "https://www.stockhost.example"));
                    tmp.add("MotorDemo");
                    tmp.add("YOUR_DB_PASSWORD");
                    tmp.add("YOUR_DB_USERNAME");
                    tmp.add("FREES");
                    gconfig = tmp;


                }catch (Exception | Error e){
                    Toast.makeText(getApplicationContext(), "System error : ", Toast.LENGTH_SHORT).show();
                    finish();
                }

                try {

                        PgConnect Connect = new PgConnect();
                        // quotes are doubled so the licence number stays inside the SQL literal
                        String sql = "select * from tblloadconfig where dblicenseno ='"+mdbLicenseno.getText().toString().replace("'", "''")+"';";
                        // pgExecute returns JSON array text with one object per row, keyed by
                        // column name.
                        JSONArray Rs = new JSONArray(Connect.pgExecute(gconfig, "select", sql));

                        // Each row overwrites the same six fields, so with several matching rows
                        // the last one wins. With no rows the form keeps what it held. The licence
                        // and mobile number fields are never touched here.
                        for (int irows = 0; irows < Rs.length(); irows++) {

                        JSONObject Record = Rs.getJSONObject(irows);

                       mhostName.setText(Record.getString("dbhostname"));
                       mdbName.setText(Record.getString("dbname"));
                       mdbusername.setText(Record.getString("dbusername"));
                       mdbPassword.setText(Record.getString("dbpassword"));
                       mdbSource.setText(Record.getString("dbsource"));
                       mdbbluetooth.setText(Record.getString("dbbluetoothno"));

                        }


                    } catch (Exception e) {
                        // A failure partway, such as a missing column (getString throws
                        // JSONException), leaves any fields already copied from that row in place.
                        Toast.makeText(getApplicationContext(), "System Error : "+e.getMessage(), Toast.LENGTH_SHORT).show();

                }

            }
        });

        mcmd_download.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // Clears the form only. Saved preferences stay as they were until OK commits, so
                // leaving through exit after clearing keeps the stored values.
                mhostName.setText("");
                mdbName.setText("");
                mdbusername.setText("");
                mdbPassword.setText("");
                mdbSource.setText(""); // dbSource
                mdbLicenseno.setText("");
                from_mobileno.setText("");
                mdbbluetooth.setText("");//dbbluetoothno

            }
        });

        mcmd_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Only the host name is checked; every other field may be saved empty.
                if(mhostName.getText().toString().equals("")) {

                    Toast.makeText(getApplicationContext(),"ทุกรายการเป็นค่าว่างไม่ได้ .." ,Toast.LENGTH_SHORT).show();
                    return;

                }
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("hostName", mhostName.getText().toString());
                editor.putString("dbName", mdbName.getText().toString());
                editor.putString("dbusername", mdbusername.getText().toString());
                editor.putString("dbPassword", mdbPassword.getText().toString());
                editor.putString("dbSource", mdbSource.getText().toString());
                editor.putString("dbLicenseno", mdbLicenseno.getText().toString());
                editor.putString("dbbluetoothno", mdbbluetooth.getText().toString());
                editor.putString("from_mobileno", from_mobileno.getText().toString());
                // commit writes synchronously before finish, so a screen opened right afterwards
                // reads the new values.
                editor.commit();

                Toast.makeText(getApplicationContext(),"จัดเก็บเป็นที่เรียบร้อย" ,Toast.LENGTH_SHORT).show();
                finish();

            }
        });
    }

}
