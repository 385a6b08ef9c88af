/*
 * Shows the result of a caller-supplied SQL query as a pickable list and returns the chosen row to
 * the caller. onCreate builds the connection list from "CntConfig" preferences, reads the "sqlstr"
 * extra and hands the query to FindData. FindData runs the query through PgConnect, puts a "*"
 * entry first, then adds one entry per row. Picking a row or pressing exit sets a RESULT_OK result
 * with "code" and "meaning" extras and closes the screen.
 */
package mitefen.net.istockcount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main_help extends Activity {

    private SharedPreferences sharedLogin;
    private SharedPreferences shareConfig;

    private Button cmd_exit;
    private Button cmd_ok;

    String gsqlstring;
    String gbranchno;
    String gusername;
    String gpassword;
    int ghostName =0 ;
    /**
     * Filled in onCreate before FindData runs, since FindData passes it to pgExecute.
     */
    List<String> gconfig;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_help);

        try{

            shareConfig = getSharedPreferences("CntConfig",Context.MODE_PRIVATE);
            List<String> tmp = new ArrayList<String>();
            //  hostName, dbName, dbPassword, dbusername, dbLicenseno
            tmp.add(shareConfig.getString("hostName",""));
            tmp.add(shareConfig.getString("dbName",""));
            tmp.add(shareConfig.getString("dbPassword",""));
            tmp.add(shareConfig.getString("dbusername",""));
            tmp.add(shareConfig.getString("dbLicenseno",""));
            gconfig = tmp;

        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "System error : "+shareConfig.getString("hostName",""), Toast.LENGTH_SHORT).show();
            finish();
        }

        this.sharedLogin = getSharedPreferences("CntLogin", Context.MODE_PRIVATE);

        // The caller must supply the "sqlstr" extra; without it getStringExtra returns null and
        // toString throws NullPointerException.
        gsqlstring = getIntent().getStringExtra("sqlstr").toString();
        gusername = sharedLogin.getString("username","");

        cmd_exit = (Button)findViewById(R.id.cmd_exit);

        // Exit also reports RESULT_OK, with empty code and meaning, so a caller tells "nothing
        // picked" apart only by the empty code.
        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("code","");
                intent.putExtra("meaning","");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        FindData(gsqlstring);

    }

    /**
     * Each call builds a new adapter, so the list shows only this query's rows.
     */
    public void FindData(String sql){

        ListView listView = (ListView) findViewById(R.id.listView);
        final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

        try {

            PgConnect Connect = new PgConnect();
            JSONArray Rs = new JSONArray(Connect.pgExecute(gconfig,"select", sql));

            // The "*" entry goes first and stays even when the query throws, so the list is never
            // empty and a pick at position 0 always returns "*".
            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put("code","*");
            map1.put("meaning", " ทั้งหมด");
            MyArrList.add(map1);

            for (int irows = 0; irows < Rs.length(); irows++){

                JSONObject Record = Rs.getJSONObject(irows);

                HashMap<String, String> map = new HashMap<String, String>();

                // The query must alias its columns as code and meaning, or getString throws and
                // only the "*" entry is shown.
                map.put("code", Record.getString("code"));
                map.put("meaning",Record.getString("meaning"));

                MyArrList.add(map);

            }

        }catch (Exception e){
            Toast.makeText(getApplicationContext(), e.getMessage()+ " หรือ ไม่พบข้อมูล", Toast.LENGTH_SHORT).show();

        }

        SimpleAdapter sAdap;
        sAdap = new SimpleAdapter(Main_help.this, MyArrList, R.layout.activity_main_help_list,
                new String[] {"code","meaning"}, new int[] {R.id.code, R.id.meaning});

        listView.setAdapter(sAdap);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The adapter is backed by MyArrList, so position indexes it directly. The
                // returned meaning joins code and text; for example, code "01" with meaning "Main"
                // gives "01 - Main".
                String Code = MyArrList.get(position).get("code");
                String meaning = MyArrList.get(position).get("code") + " - "
                        + MyArrList.get(position).get("meaning");

                Intent intent = new Intent();
                intent.putExtra("code",Code);
                intent.putExtra("meaning",meaning);
                setResult(RESULT_OK, intent);
                finish();


            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_help, menu);
        return true;
    }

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
     * Leaving this empty makes back do nothing, so exit or a row pick are the only ways out.
     */
    @Override
    public void onBackPressed() {

    }
}
