/*
 * Main menu screen that opens lookup lists and the counting and verify screens. Tapping the
 * branch, location or status label sends a lookup query to Main_help through onHelp, and the pick
 * comes back in onActivityResult. The count and recount buttons open Maincountstock, and the
 * verify button opens Mainverify, each with a "username" extra. The exit, OK and end buttons close
 * the screen, while the back key only shows a message.
 */
package mitefen.net.istockcount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Main_menu extends Activity {
    private Button mcmd_exit;
    private Button mcmd_ok;
    private Button mbutton_str;
    private Button mbutton_re;
    private Button mbutton_ver;
    private Button mbutton_end;
    private TextView branchname;
    private TextView location;
    private TextView statususe;


    String gbranchmeaning;
    String glocationname;
    String gbranchno;
    String gusername;
    String gpassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        mcmd_exit = (Button) findViewById(R.id.cmd_exit);
        mcmd_ok = (Button) findViewById(R.id.cmd_ok);
        mbutton_str = (Button) findViewById(R.id.button_str);
        mbutton_re = (Button)findViewById(R.id.button_re);
        mbutton_ver = (Button) findViewById(R.id.button_ver);
        mbutton_end = (Button) findViewById(R.id.button_end);
        branchname = (TextView) findViewById(R.id.branchname);
        location = (TextView) findViewById(R.id.location);
        statususe = (Button)findViewById(R.id.statususe);

        branchname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each lookup query aliases its columns as code and meaning, the two names
                // Main_help reads from every row.
                String str = "select cmpcode as code, cmpname as meaning from tblcmpcode where cancel ='N'  " +
                        "and cmptype = 'B' order by 1;";
                // onHelp returns an empty string at once, so this field holds "" after the call.
                // The user's pick arrives later through onActivityResult.
                gbranchmeaning = onHelp(str, "B");

            }
        } );

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = "select location as code,locationname as meaning " +
                        " from tbllocation where cancel = 'N' order by 1";
                glocationname = onHelp(str, "L");

            }
        });

        statususe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = "select statususe as code, meaning from tblstatususe where cancel = 'N' order by 1";
                gbranchmeaning = onHelp(str, "S");
            }
        });

        mcmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mcmd_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mbutton_str.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The count and recount buttons start Maincountstock with identical extras, so
                // that screen gets no sign of which button was pressed.
                Intent iNew = new Intent(getApplicationContext(), Maincountstock.class);
                iNew.putExtra("username", gusername);
                startActivity(iNew);
            }
        });

        mbutton_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent iNew = new Intent(getApplicationContext(), Maincountstock.class);
                iNew.putExtra("username", gusername);
                startActivity(iNew);
            }
        });

        mbutton_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The verify screen receives the same "username" extra as the counting screens.
                Intent  iNew = new Intent(getApplicationContext(), Mainverify.class);
                iNew.putExtra("username",gusername);
                startActivity(iNew);
            }
        });

        mbutton_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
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
     * Starts Main_help for a result rather than waiting for it. The query travels as the "sqlstr"
     * extra, which Main_help requires.
     */
    public String onHelp(String Sqlstring, String sCode) {

        Intent iNew = new Intent(getApplicationContext(), Main_help.class);
        iNew.putExtra("sqlstr", Sqlstring);

        // The branch lookup passes the literal "B" and gets request code 1; the location and
        // status lookups both get 2.
        if (sCode == "B") {
            startActivityForResult(iNew, 1);
        } else {
            startActivityForResult(iNew, 2);
        }

        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        // Only the two request codes that onHelp issues are handled, and resultCode is not
        // checked.
        if (requestCode == 1 || requestCode == 2 ) {

            if (requestCode == 1) {
                intent.getStringExtra("code");
            } else {
                intent.getStringExtra("code");

            }
        }


    }

    /**
     * The call to super is left out, so back never closes the menu; the exit, OK and end buttons
     * do.
     */
    @Override
    public void onBackPressed() {

        Toast.makeText(getApplicationContext(), " คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ", Toast.LENGTH_SHORT).show();

    }

}
