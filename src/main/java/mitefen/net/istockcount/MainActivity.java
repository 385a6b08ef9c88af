/*
 * Main menu of a stock-count app, built around a login session and a counting state. Database
 * settings come from the "CntConfig" preferences, and the session comes from "CntLogin": user,
 * branch, location, status and the count/recount flags. Each selection button opens the Main_help
 * picker with a SQL query, and onActivityResult stores the chosen code in both a field and
 * "CntLogin", by request code (1 branch, 2 status, 3 location). Counting runs in order: log in,
 * pick branch and status, confirm in OnCount, then OnLockData calls the stored function and opens
 * Maincountstock. OnResetData, Onstop and Onlogout each put the flags back to "N" in their own
 * way.
 */
package mitefen.net.istockcount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MainActivity extends Activity {

	/**
	 * Each image button shows a pressed drawable on touch-down and its normal drawable on
	 * touch-up, through the touch listeners set in onCreate.
	 */
	private ImageButton cmd_login,cmd_logout,cmd_branch,cmd_location,cmd_status,cmd_count,cmd_recount,cmd_cancel,cmd_finish,cmd_verify;
	private TextView tusername,tbranchno,tlocation,tstatus;

	/**
	 * These fields mirror keys in "CntLogin". For gcount, "N" means idle; "Y" and "R" block
	 * changing login, branch, location and status, and the recount button requires "R".
	 */
	String gusername,gbranchno = "",gbranchmeaning,glocationcode = "",gcount,grecount,glocationname = "",gpassword,gstatus = "",gstatusmeaning = "";
	/**
	 * Index into gconfig; 0 selects the hostName entry.
	 */
	int ghostName = 0;
	/**
	 * Ordered list of host, database name, password, username and license number, passed as a
	 * whole to PgConnect.pgExecute, so the order built in onCreate must be kept.
	 */
	List<String> gconfig;

	private SharedPreferences shareConfig,sharedLogin;
	Boolean mLoginstatus;

	/**
	 * Replaced in onCreate by the "SDCard" preference, or "" when it is absent.
	 */
	private String gSDCardPath = "/mnt/sdcard/";
	private String gPictures_Food = "/Pictures/Food";
	/**
	 * Replaced in onCreate by gconfig.get(ghostName), i.e. the saved hostName.
	 */
	private String ImageServerPath = "https://www.inventory-host.example";

	// Escapes single quotes so a value can be embedded in a SQL string literal
	private static String sqlQuote(String value) {
		// Doubling each quote keeps a value inside its literal, e.g. O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		gbranchno = "";

		// GINGERBREAD is API 9, so this applies from API 10 up. A permit-all thread policy lets
		// the PgConnect calls in OnLockData and OnResetData run on the UI thread without
		// StrictMode rejecting network access.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// On failure a toast shows the saved host and finish() is requested. finish() does not
		// return from onCreate, so the view and session setup below still run.
		try{
			// Get the settings from the config file
			shareConfig = getSharedPreferences("CntConfig", Context.MODE_PRIVATE);
			gSDCardPath = shareConfig.getString("SDCard", "");

			List<String> tmp = new ArrayList<String>(); 
			tmp.add(shareConfig.getString("hostName", ""));
			tmp.add(shareConfig.getString("dbName", ""));
			tmp.add(shareConfig.getString("dbPassword", ""));
			tmp.add(shareConfig.getString("dbusername", ""));
			tmp.add(shareConfig.getString("dbLicenseno", ""));

			gconfig = tmp;

			// With ghostName at 0, this is the hostName preference.
			ImageServerPath = gconfig.get(ghostName);
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "System error : " +  shareConfig.getString("hostName", ""), Toast.LENGTH_SHORT).show();	
			finish();
		}
		// Restores the session so a relaunch resumes the last user, selections and counting state.
		sharedLogin = getSharedPreferences("CntLogin", Context.MODE_PRIVATE);
		gusername = sharedLogin.getString("username", "");
		gbranchno = sharedLogin.getString("branchno", "");
		glocationcode = sharedLogin.getString("locationcode", "");
		gstatus = sharedLogin.getString("statususe", "");

		// Missing flags default to "N", so a fresh install starts idle.
		gcount = sharedLogin.getString("count", "N");
		grecount = sharedLogin.getString("recount", "N");

		cmd_login = (ImageButton) findViewById(R.id.cmd_login);
		cmd_logout = (ImageButton) findViewById(R.id.cmd_logout);
		cmd_branch = (ImageButton) findViewById(R.id.cmd_branch);
		cmd_location = (ImageButton) findViewById(R.id.cmd_location);
		cmd_status = (ImageButton) findViewById(R.id.cmd_status);
		cmd_count = (ImageButton) findViewById(R.id.cmd_count);
		cmd_recount = (ImageButton) findViewById(R.id.cmd_recount);
		cmd_verify = (ImageButton) findViewById(R.id.cmd_verify);
		cmd_finish =  (ImageButton) findViewById(R.id.cmd_finish);
		cmd_cancel =  (ImageButton) findViewById(R.id.cmd_cancel);

		tusername = (TextView) findViewById(R.id.username);
		tbranchno = (TextView) findViewById(R.id.branchno);
		tlocation = (TextView) findViewById(R.id.location);
		tstatus = (TextView) findViewById(R.id.statususe);

		// Labels show the saved display names (brnmeaning, locationname, statusmeaning), not the
		// codes held in the g-fields.
		tusername.setText("ผู้ตรวจนับ : " + gusername);
		tbranchno.setText("สาขา : " + sharedLogin.getString("brnmeaning", ""));
		tlocation.setText("ที่เก็บ : " + sharedLogin.getString("locationname", ""));
		tstatus.setText("สถานะรถ : " + sharedLogin.getString("statusmeaning", ""));

		// Returning false leaves the event unconsumed, so the click listener below still fires
		// after the image swap.
		cmd_login.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					cmd_login.setImageResource(R.drawable.loginb);
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					cmd_login.setImageResource(R.drawable.login);
				}

				return false;
			}


		});
		cmd_logout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					cmd_logout.setImageResource(R.drawable.logoutb);
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					cmd_logout.setImageResource(R.drawable.logout);
				}

				return false;
			}


		});
		cmd_branch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					cmd_branch.setImageResource(R.drawable.branchb);
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					cmd_branch.setImageResource(R.drawable.branch);
				}

				return false;
			}


		});
		cmd_location.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					cmd_location.setImageResource(R.drawable.locationb);
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					cmd_location.setImageResource(R.drawable.location);
				}

				return false;
			}


		});
		cmd_status.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					cmd_status.setImageResource(R.drawable.productb);
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					cmd_status.setImageResource(R.drawable.product);
				}

				return false;
			}


		});
		cmd_count.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					cmd_count.setImageResource(R.drawable.countb);
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					cmd_count.setImageResource(R.drawable.count);
				}

				return false;
			}


		});
		cmd_recount.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					cmd_recount.setImageResource(R.drawable.recountb);
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					cmd_recount.setImageResource(R.drawable.recount);
				}

				return false;
			}


		});
		cmd_cancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					cmd_cancel.setImageResource(R.drawable.cancelb);
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					cmd_cancel.setImageResource(R.drawable.cancel);
				}

				return false;
			}


		});
		cmd_verify.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					cmd_verify.setImageResource(R.drawable.verifyb);
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					cmd_verify.setImageResource(R.drawable.verify);
				}

				return false;
			}


		});
		cmd_finish.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					cmd_finish.setImageResource(R.drawable.endcountb);
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					cmd_finish.setImageResource(R.drawable.endcount);
				}

				return false;
			}


		});

		// Login is refused while a count is open ("Y" or "R"). Otherwise Mainlogin runs under
		// request code 4, which reaches the else branch of onActivityResult and reloads the
		// username.
		cmd_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(gcount.equals("Y") || gcount.equals("R")){
					Toast.makeText(getApplicationContext(), "มีการตรวจนับ อยู่ ... ",Toast.LENGTH_SHORT).show();
				}else{
					Intent iNew = new Intent(getApplicationContext(), Mainlogin.class);
					startActivityForResult(iNew,4);	
				}
			}
		}); 
		cmd_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Onlogout();	
			}
		}); 

		// The branch list is limited to branches linked to the current user in tblusernamebrn.
		// onHelp returns "" at once; the chosen branch arrives later in onActivityResult under
		// request code 1.
		cmd_branch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(gcount.equals("Y") || gcount.equals("R")){
					Toast.makeText(getApplicationContext(), "มีการตรวจนับ อยู่ ... ",Toast.LENGTH_SHORT).show();
				}else if(gusername.equals("")){
					Toast.makeText(getApplicationContext(), "กรุณา เข้าระบบงานก่อน ทำงานครับ ... ",Toast.LENGTH_SHORT).show();
				}else{
					gbranchmeaning = onHelp("select cmpcode as code, cmpname as meaning from tblcmpcode where cmpcode in (select branchno from tblusernamebrn where username = '" + sqlQuote(gusername) + "') and cancel ='N'  and cmptype = 'B' order by 1;","B");
				}

			}
		});

		// "L" matches neither "B" nor "S" in onHelp, so the location picker uses request code 3.
		cmd_location.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if(gcount.equals("Y") || gcount.equals("R")){
					Toast.makeText(getApplicationContext(), "มีการตรวจนับ อยู่ ... ",Toast.LENGTH_SHORT).show();
				}else if(gusername.equals("")){
					Toast.makeText(getApplicationContext(), "กรุณา เข้าระบบงานก่อน ทำงานครับ ... ",Toast.LENGTH_SHORT).show();
				}else{
					glocationname = onHelp("select location as code, locationname as meaning from tbllocation where cancel ='N'  order by 1;","L");
				}

			}
		});

		// "S" maps to request code 2. The "" returned by onHelp is assigned to gbranchmeaning here
		// as well.
		cmd_status.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(gcount.equals("Y") || gcount.equals("R")){
					Toast.makeText(getApplicationContext(), "มีการตรวจนับ อยู่ ... ",Toast.LENGTH_SHORT).show();
				}else if(gusername.equals("")){
					Toast.makeText(getApplicationContext(), "กรุณา เข้าระบบงานก่อน ทำงานครับ ... ",Toast.LENGTH_SHORT).show();
				}else{
					gbranchmeaning = onHelp("select statususe as code, meaning from tblstatususe where cancel = 'N' order by 1","S");
				}

			}
		});

		cmd_count.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Preferences are read again so the flags written since onCreate, e.g. by
				// OnRecount or OnLockData, decide the branch taken below.
				sharedLogin  = getSharedPreferences("CntLogin", Context.MODE_PRIVATE);
				String recount = sharedLogin.getString("recount", "N");
				gcount = sharedLogin.getString("count", "N");

				// While a recount is flagged, a new or resumed count is refused until OnResetData
				// or Onstop sets recount back to "N".
				if(recount.equals("Y")){
					Toast.makeText(getApplicationContext(), " มีการตรวสอบการนับ (นับซ้ำ) ...  ",Toast.LENGTH_SHORT).show();
				}else{


					if(gusername.equals("")){
						Toast.makeText(getApplicationContext(), "กรุณา เข้าระบบงานก่อน ทำงานครับ ... ",Toast.LENGTH_SHORT).show();
					}else if(gbranchno.equals("") || gstatus.equals("") ){
						Toast.makeText(getApplicationContext(), "กรุณา กรอกข้อมูลให้ครบถ้วน ... ",Toast.LENGTH_SHORT).show();
					}else{
						// An open count ("Y" or "R") resumes Maincountstock directly without
						// calling the server again. Only an idle state goes through confirmation
						// and OnLockData.
						if(gcount.equals("Y") || gcount.equals("R")){

							Intent iNew = new Intent(getApplicationContext(), Maincountstock.class);
							startActivity(iNew);	
						}else{
							OnCount();
						}

					}
				}

			}
		});

		cmd_recount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sharedLogin  = getSharedPreferences("CntLogin", Context.MODE_PRIVATE);
				gcount = sharedLogin.getString("count", "N");

				if(gusername.equals("")){
					Toast.makeText(getApplicationContext(), "กรุณา เข้าระบบงานก่อน ทำงานครับ ... ",Toast.LENGTH_SHORT).show();
				}else if(gbranchno.equals("") || gstatus.equals("") ){
					Toast.makeText(getApplicationContext(), "กรุณา กรอกข้อมูลให้ครบถ้วน ... ",Toast.LENGTH_SHORT).show();
				}else{
					// Recount is offered only in state "R". A plain "Y" count, or "N", gets the
					// refusal toast.
					if(gcount.equals("R")){
						OnRecount();	
					}else{
						Toast.makeText(getApplicationContext(), "ยังไม่มีการตรวจนับ กรุณาตรวจนับก่อน ... ",Toast.LENGTH_SHORT).show();
					}


				}

			}
		}); 
		cmd_verify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {


				// Verification needs only a logged-in user, whose name is passed to Mainverify as
				// the "username" extra.
				if(gusername.equals("")){
					Toast.makeText(getApplicationContext(), "กรุณา เข้าระบบงานก่อน ทำงานครับ ... ",Toast.LENGTH_SHORT).show();
				}else{
					Intent iNew = new Intent(getApplicationContext(), Mainverify.class);
					iNew.putExtra("username",gusername);
					startActivity(iNew);
				}

			}
		}); 
		cmd_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnReset();

			}
		}); 
		cmd_finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Onstop();

			}
		}); 
	}

	/**
	 * Confirmation step for starting a count. Only the positive button calls OnLockData; the null
	 * negative listener just dismisses the dialog.
	 */
	public void OnCount() {
		AlertDialog.Builder adb=new AlertDialog.Builder(this);
		adb.setTitle("ยืนยัน?");
		adb.setMessage("การตรวจนับสิ้นค้า");
		adb.setNegativeButton("ยกเลิก", null);
		adb.setPositiveButton("ตกลง", new AlertDialog.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				OnLockData();

			}});
		adb.show();
	}

	/**
	 * Confirmation step for cancelling a count; the positive button calls OnResetData.
	 */
	public void OnReset() {
		AlertDialog.Builder adb=new AlertDialog.Builder(this);
		adb.setTitle("ต้องการรยกเลิกการนับ?");
		adb.setMessage("ยกเลิกการนับ");
		adb.setNegativeButton("ยกเลิก", null);
		adb.setPositiveButton("ตกลง", new AlertDialog.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				OnResetData();

			}});
		adb.show();
	}
	
	public void OnResetData(){
		// Calls the stored function with action 'C' for the current user, branch, location and
		// status.
		String sql = "select sp_chkstock_str('"+sqlQuote(gusername)+"','"+sqlQuote(gbranchno)+"','"+sqlQuote(glocationcode)+"','C','"+sqlQuote(gstatus)+"');";

		try{

			PgConnect Connect = new PgConnect();
			JSONArray Rs = new JSONArray(Connect.pgExecute(gconfig, "execute", sql));

			// Any non-empty JSON array counts as success and resets both flags to "N". If
			// pgExecute returns "[]", the length is 0 and nothing changes, without a message.
			// Exceptions from the call or the JSON parse show a toast instead.
			if(Rs.length()!=0){
				SharedPreferences.Editor editor = sharedLogin.edit();
				editor.putString("count", "N");
				editor.putString("recount", "N");
				editor.commit();
				gcount = "N";
				Toast.makeText(getApplicationContext(), "ยกเลิก การตรวจสอบ เริ่มนับ ...",Toast.LENGTH_SHORT).show();
			}

		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "System Error : " + e.getMessage() ,Toast.LENGTH_SHORT).show();
		}
	}

	public void OnLockData(){
		try{

			// Action 'E' with the same four values as OnResetData opens the count on the server.
			String sql = "select sp_chkstock_str('"+sqlQuote(gusername)+"','"+sqlQuote(gbranchno)+"','"+sqlQuote(glocationcode)+"','E','"+sqlQuote(gstatus)+"');";


			PgConnect Connect = new PgConnect();
			JSONArray Rs = new JSONArray(Connect.pgExecute(gconfig, "execute", sql));

			// An empty result leaves the state idle and opens no screen.
			if(Rs.length()==0)
				return;

			// commit() writes synchronously, so "count" is already "Y" on disk before
			// Maincountstock starts, and the next count click resumes instead of locking again.
			SharedPreferences.Editor editor = sharedLogin.edit();
			editor.putString("count", "Y");
			editor.commit();
			gcount = "Y";

			Intent iNew = new Intent(getApplicationContext(), Maincountstock.class);
			startActivity(iNew);	

		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "System Error : " + e.getMessage() ,Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Confirming only sets recount to "Y" and opens Maincountstock; "count" is left unchanged. The
	 * count button then refuses until something puts recount back to "N".
	 */
	public void OnRecount() {
		AlertDialog.Builder adb=new AlertDialog.Builder(this);
		adb.setTitle("ยืนยัน?");
		adb.setMessage("ต้องการตรวจซ้ำ");
		adb.setNegativeButton("ยกเลิก", null);
		adb.setPositiveButton("ตกลง", new AlertDialog.OnClickListener() {


			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = sharedLogin.edit();
				editor.putString("recount", "Y");
				editor.commit();

				Intent iNew = new Intent(getApplicationContext(), Maincountstock.class);
				startActivity(iNew);	
			}

		});
		adb.show();
	}
	public void Onstop() {
		AlertDialog.Builder adb=new AlertDialog.Builder(this);
		// Only "Y" blocks ending; "R" and "N" both reach the confirmation dialog.
		gcount = sharedLogin.getString("count", "N");
		if(gcount.equals("Y")){
			Toast.makeText(getApplicationContext(), "มีการตรวจนับ อยู่ ... ",Toast.LENGTH_SHORT).show();
		}else{
			adb.setTitle("ยืนยัน?");
			adb.setMessage("สิ้นสุดการนับ");
			adb.setNegativeButton("ยกเลิก", null);
			adb.setPositiveButton("ตกลง", new AlertDialog.OnClickListener() {


				public void onClick(DialogInterface dialog, int which) {

					// Clears every selection and both flags but keeps "username", so the user
					// stays logged in for the next count.
					SharedPreferences.Editor editor = sharedLogin.edit();
					editor.putString("branchno", "");
					editor.putString("brnmeaning", "");
					editor.putString("locationcode", "");
					editor.putString("locationname", "");
					editor.putString("statususe", "");
					editor.putString("statusmeaning", "");
					editor.putString("count", "N");
					editor.putString("recount", "N");
					editor.commit();

					// Labels are re-read from the preferences just cleared, so each shows its
					// prefix with an empty value.
					tusername.setText("ผู้ตรวจนับ : " + gusername);
					tbranchno.setText("สาขา : " + sharedLogin.getString("brnmeaning", ""));
					tlocation.setText("ที่เก็บ : " + sharedLogin.getString("locationname", ""));
					tstatus.setText("สถานะรถ : " + sharedLogin.getString("statusmeaning", ""));
					gcount = "N";
					grecount = "N"; 
					gbranchno = "";
					glocationcode = "";
					gstatus = "";
				}

			});
			adb.show();
		}
	}


	/**
	 * Opens the picker with the query in the "sqlstr" extra. Request codes: "B" gives 1, "S" gives
	 * 2, anything else gives 3. == compares references; it matches here because callers pass the
	 * string literals "B" and "S", and Java interns literals.
	 */
	public String onHelp(String Sqlstring,String sCode) {

		Intent iNew = new Intent(getApplicationContext(), Main_help.class);
		iNew.putExtra("sqlstr",Sqlstring);
		if(sCode=="B") {
			startActivityForResult(iNew,1);
		} else if (sCode=="S") {
			startActivityForResult(iNew,2);
		} else {
			startActivityForResult(iNew,3);
		}

		// The choice comes back asynchronously through onActivityResult, so callers always receive
		// "".
		return "";
	} 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Codes 1–3 come from onHelp; any other code, including 4 from the login screen, falls to
		// the else branch.
		if(requestCode ==1 || requestCode ==2 || requestCode ==3){
			if(requestCode ==1){
				// An empty "code" from the picker leaves the previous selection in place, both in
				// the field and in "CntLogin".
				if(!intent.getStringExtra("code").equals("")){
					gbranchno = intent.getStringExtra("code");
					tbranchno.setText("สาขา : " + intent.getStringExtra("meaning"));

					SharedPreferences.Editor editor = sharedLogin.edit();
					editor.putString("branchno", gbranchno);
					editor.putString("brnmeaning", intent.getStringExtra("meaning"));
					editor.commit();
				}
			}else if (requestCode ==2){
				if(!intent.getStringExtra("code").equals("")){
					gstatus = intent.getStringExtra("code");
					tstatus.setText("สถานะรถ : " + intent.getStringExtra("meaning"));

					SharedPreferences.Editor editor = sharedLogin.edit();
					editor.putString("statususe", gstatus);
					editor.putString("statusmeaning", intent.getStringExtra("meaning"));
					editor.commit();
				}
			}else if (requestCode ==3){
				if(!intent.getStringExtra("code").equals("")){
					glocationcode = intent.getStringExtra("code");
					tlocation.setText("ที่เก็บ : " + intent.getStringExtra("meaning"));

					SharedPreferences.Editor editor = sharedLogin.edit();
					editor.putString("locationcode", glocationcode);
					editor.putString("locationname", intent.getStringExtra("meaning"));
					editor.commit();
				}
			}
		}else {
			// Reloads the username that Mainlogin is expected to store in "CntLogin", then
			// refreshes the label.
			sharedLogin  = getSharedPreferences("CntLogin", Context.MODE_PRIVATE);
			gusername = sharedLogin.getString("username", "");

			tusername.setText("ผู้ตรวจนับ : " + gusername);
		}



	}

	@Override
	public void onBackPressed() {
		// Back goes through the exit confirmation instead of closing at once.
		OnExit();

	}
	
  /**
   * Exit finishes the activity without touching "CntLogin", so onCreate restores the same session
   * and counting state on the next launch.
   */
  public void OnExit() {
    AlertDialog.Builder adb=new AlertDialog.Builder(this);
    adb.setTitle("ยืนยัน");
    adb.setMessage("คุณต้องการออกจากโปรแกรม ?");
    adb.setNegativeButton("ไม่ใช่", null);
    adb.setPositiveButton("ใช่", new AlertDialog.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
    
    	  finish();
      
        
      }});
    adb.show();
  }
  /**
   * Unlike Onstop, logout also clears "username" and does not check the count flag before showing
   * the dialog. Confirming resets both flags to "N" and closes the activity.
   */
  public void Onlogout() {
		AlertDialog.Builder adb=new AlertDialog.Builder(this);
	
			adb.setTitle("ยืนยัน?");
			adb.setMessage("ต้องการปิดระบบ");
			adb.setNegativeButton("ยกเลิก", null);
			adb.setPositiveButton("ตกลง", new AlertDialog.OnClickListener() {


				public void onClick(DialogInterface dialog, int which) {

					SharedPreferences.Editor editor = sharedLogin.edit();
					editor.putString("username", "");
					editor.putString("branchno", "");
					editor.putString("brnmeaning", "");
					editor.putString("statususe", "");
					editor.putString("locationcode", "");
					editor.putString("locationname", "");
					editor.putString("statusmeaning", "");
					editor.putString("count", "N");
					editor.putString("recount", "N");
					editor.commit();

					finish();
				}

			});
			adb.show();
		
	}

}
