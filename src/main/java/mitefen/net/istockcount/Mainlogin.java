/*
 * Checks the typed user name and password against tblusername with one SQL query through
 * PgConnect; on a match it saves the user name in the CntLogin preferences and closes. The
 * connection list is read from CntConfig in the same order the count screen uses. The screen also
 * offers logout and a way to the Config screen, and its back key only shows a message.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Mainlogin extends Activity {
	private SharedPreferences sharedLogin;
	private SharedPreferences shareConfig;
	List<String> gconfig;
	
    private Button mcmd_exit;
	private Button mcmd_ok;
	private EditText musername;
	private EditText mpassWord;
	
	Boolean mLoginstatus;

	String gbranchno;
	String gusername;
	String gpassword;	
	
	private String gSDCardPath =  "/mnt/sdcard/";
	private String gPictures_Food = "/Pictures/Food";
	private String ImageServerPath = "https://images.example";
	/**
	 * Index into gconfig; 0 picks the host entry, which onCreate copies into ImageServerPath.
	 */
	int ghostName = 0;
	String sForFood="";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainlogin);
		
		// initial 
		gbranchno = "";
		
		// Lets the database call in LoginOK run on the main thread inside the click listener.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		}
		
		try {
			  // Get ConfigFile

			  shareConfig = getSharedPreferences("CntConfig", Context.MODE_PRIVATE);
			  
			  // Defaults to empty, replacing the initial path.
			  gSDCardPath = shareConfig.getString("SDCard","");
		      sForFood  = shareConfig.getString("dbForFood","Y");
			  
			  List<String> aconfig = new ArrayList<String>();	
			  
			  
			  aconfig.add( shareConfig.getString("hostName", ""));	
			  aconfig.add( shareConfig.getString("dbName", ""));	
			  aconfig.add( shareConfig.getString("dbPassword", ""));
			  aconfig.add( shareConfig.getString("dbusername", ""));				
			  aconfig.add(shareConfig.getString("dbLicenseno",""));
			  gconfig = aconfig;
			  ImageServerPath = gconfig.get(ghostName); 
			  
		} catch (Exception e) {
		  Toast.makeText( getApplicationContext(),"System error : " + shareConfig.getString("hostName","") ,Toast.LENGTH_SHORT).show();
		  finish();
		} 
		
		
		sharedLogin = getSharedPreferences("CntLogin", Context.MODE_PRIVATE);
		musername = (EditText) findViewById(R.id.userName);
		mpassWord = (EditText) findViewById(R.id.passWord);
		// Prefills the last saved user name.
		musername.setText(sharedLogin.getString("username", ""));
		mcmd_exit 	 = (Button) findViewById(R.id.cmd_exit);
		mcmd_ok 	 = (Button) findViewById(R.id.cmd_ok);
		
		mcmd_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mcmd_ok.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {					
			    gusername = musername.getText().toString();
			    gpassword = mpassWord.getText().toString();
			    // A failed check leaves the screen open with a message, so the user can retry.
			    if ( LoginOK() ){
			    	SharedPreferences.Editor editorLogin = sharedLogin.edit();				
			        editorLogin.putString("username", gusername  );		 
			        editorLogin.remove("passwords"); // the password is checked, never kept
			        editorLogin.commit();
				    finish();
			    }else{
				    Toast.makeText( getApplicationContext(),"รหัสไม่ถูกต้อง " ,Toast.LENGTH_SHORT).show();
			    }
				
			}
		});		
    }

	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// Example: it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	private Boolean LoginOK(){
		String sql="select * from tblusername ";
		sql=sql +"where username ='"+escapeSql(gusername)+"' ";
		sql=sql +"and passwords='"+escapeSql(gpassword)+"';";

		Boolean result=true;
 		try {
			 PgConnect Connect = new PgConnect();
			 JSONArray Rs  = new JSONArray( Connect.pgExecute(gconfig,"select",sql));
			 // Any row matching both columns means success; the number of rows does not matter.
			 if (Rs.length() != 0 ){
				result = true; 
			 }else{
				result = false; 
			 }
		}catch (Exception e) {
			    result = false;
			    Toast.makeText( getApplicationContext(),"System Error : " + e.getMessage() ,Toast.LENGTH_SHORT).show();
		}
		    return result;
	}

	/**
	 * Public with a View parameter so a layout can bind it by name; the saved user name is cleared
	 * only after the dialog's positive button.
	 */
	public void logoutOnClick(View v){
	    	AlertDialog.Builder adb = new AlertDialog.Builder(this);
	    	adb.setTitle("ยืนยัน?");
	    	adb.setMessage("ต้องการออกจากระบบจริง");
	    	adb.setNegativeButton("ยกเลิก", null);
	    	adb.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {
			     sharedLogin = getSharedPreferences("CntLogin", Context.MODE_PRIVATE);
			     SharedPreferences.Editor editor = sharedLogin.edit();				
			     editor.putString("username", "");
			     editor.commit();
			     finish();
			}});
	    	adb.show();
	 }  

	/**
	 * Opens Config on top of this screen without closing it.
	 */
	public void onConfig(View v){
		Intent iNew = new Intent(getApplicationContext(), Config.class);
		startActivity(iNew);
	}  

	/**
	 * Back is swallowed with a message, so the screen is left through exit, OK or logout.
	 */
	@Override
	public void onBackPressed() {
	     Toast.makeText( getApplicationContext(),
			" คุณไม่สามารถออกจากระบบ จากปุ่มนี้ " ,Toast.LENGTH_SHORT).show();
	}
}
