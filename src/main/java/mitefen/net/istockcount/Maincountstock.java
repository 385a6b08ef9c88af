/*
 * Runs a stock-count screen where each chassis number is sent as one SQL text through PgConnect,
 * and the returned rows are appended to a list with a mark and a sound. A number is typed and sent
 * with Enter, or it arrives from a paired Bluetooth reader. onCreate must first load the
 * connection list and login fields from the CntConfig and CntLogin preferences, because
 * insertchassisno reads them. Bluetooth setup runs BTinit, then BTconnect, then
 * beginListenForData, whose background thread hands text to the main thread through a Handler.
 */
package mitefen.net.istockcount;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Maincountstock extends Activity {

	// Bluetooth
	final int handlerState = 0;
	private BluetoothSocket socket;	
	private BluetoothDevice device;
	/**
	 * Holds reader text that has arrived but has not yet reached a line end; it is touched only
	 * inside Runnables posted to the main thread.
	 */
	private StringBuilder recDataString = new StringBuilder();
	
	//  BT 
	private final UUID PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	public OutputStream outputStream;
	public InputStream inputStream;
	/**
	 * Set true only after BTinit and BTconnect both succeed, in onCreate or after the enable
	 * request returns.
	 */
	boolean deviceConnected=false;
	
	private SharedPreferences shareConfig;
	/**
	 * Connection settings in a fixed order: host, database, password, user, then the dbLicenseno
	 * value; handed to pgExecute on each lookup.
	 */
	List<String> gconfig;
	
	// Sound
	public static MediaPlayer mediaPlayer;
	/**
	 * volatile so the reader thread sees the stop request from onDestroy; that thread also sets it
	 * when a read fails.
	 */
	volatile boolean stopThread;
	byte[] buffer;
	int bufferPosition;
	
	private SharedPreferences sharedLogin;
	private TextView tbranchno;
	private TextView tlocation;
	private TextView tstatus;
	private EditText chassisno;
	
	private Button cmd_exit;
	private Button cmd_ok;
	private Button cmd_pause;
	private Button cmd_scan;
	private ListView listView;		
	
	private String gbranchno;
	private String glocationcode;
	private String gstatususe;
	private String gbluetoothno;
	private String gusername;
	private String grecount;
	
	/**
	 * Reused while a row is built; each add puts a fresh HashMap in it, so rows already in
	 * MyArrList stay unchanged.
	 */
	HashMap<String, String> map;
	/**
	 * Every row found during the screen's lifetime; it only grows, so the list keeps all earlier
	 * scans.
	 */
	final ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

	private SimpleAdapter sAdap;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maincountstock);
		
		// Lifts StrictMode's thread checks so the database call in insertchassisno can run on the
		// main thread, where the key listener and posted reader Runnables call it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		}
		
		// Get ConfigFile
		try {
			  shareConfig = getSharedPreferences("CntConfig", Context.MODE_PRIVATE);			
			  // An empty reader address means manual entry; a non-empty one is matched against
			  // paired devices in BTinit.
			  gbluetoothno = shareConfig.getString("dbbluetoothno","");
			  List<String> aconfig = new ArrayList<String>();	
			  aconfig.add( shareConfig.getString("hostName", ""));	
			  aconfig.add( shareConfig.getString("dbName", ""));	
			  aconfig.add( shareConfig.getString("dbPassword", ""));					
			  aconfig.add(shareConfig.getString("dbusername",""));
			  aconfig.add(shareConfig.getString("dbLicenseno",""));
			  gconfig = aconfig;
		} catch (Exception e) {
		  Toast.makeText( getApplicationContext(),"System error : " + shareConfig.getString("hostName","") ,Toast.LENGTH_SHORT).show();
		  finish();
		} 
		
        tbranchno = (TextView) findViewById(R.id.branchno);
		tlocation = (TextView) findViewById(R.id.location);
		tstatus = (TextView) findViewById(R.id.statususe);
		
		sharedLogin = getSharedPreferences("CntLogin", Context.MODE_PRIVATE);
		
		gusername = sharedLogin.getString("username", "");
		gbranchno = sharedLogin.getString("branchno", "");
		glocationcode = sharedLogin.getString("locationcode", "");
		gstatususe = sharedLogin.getString("statususe", "");	
		// Defaults to N when absent, which picks the first form of the stored-procedure call in
		// insertchassisno.
		grecount = sharedLogin.getString("recount","N");
        
		chassisno = (EditText) findViewById(R.id.chassisno);
		
		tbranchno.setText("สาขา : "+sharedLogin.getString("brnmeaning", ""));
		tlocation.setText("ที่เก็บ : "+sharedLogin.getString("locationname", ""));
		tstatus.setText("สถานะรถ : "+sharedLogin.getString("statusmeaning", ""));
		
		cmd_exit 	 = (Button) findViewById(R.id.cmd_exit);
		cmd_ok 	 	 = (Button) findViewById(R.id.cmd_ok);
		cmd_pause 	 = (Button) findViewById(R.id.cmd_pause);
		cmd_scan	 = (Button) findViewById(R.id.cmd_scan);
		
		listView = (ListView) findViewById(R.id.listView);		
		
		cmd_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cmd_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores count=R in the login preferences before closing; pause and exit close
				// without writing it.
				SharedPreferences.Editor editor = sharedLogin.edit();				
				editor.putString("count", "R");
				editor.commit();
				finish();
			}
		});
			
		cmd_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cmd_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 marks the scan screen's reply in onActivityResult; code 0 is kept
				// for the Bluetooth enable request.
				startActivityForResult(new Intent(getApplicationContext(), Mainscan.class), 1);
			}
		});		
		
		chassisno.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Runs for both key down and key up of Enter; the first call clears the field, so
				// the second finds it empty and does no second lookup. Returning false lets the
				// event go on to the EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER){
					if ( !chassisno.getText().toString().equals("")){
						insertchassisno();
					}
				  }
				  return false;
			}
		});
		
		chassisno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 closeKeyboard();	 	  
			}
		});
		
		// With a reader configured the field stays disabled even when setup fails, in which case
		// only a message is shown.
		if ( gbluetoothno.equals("")){
			// Manual entry
			chassisno.setEnabled(true);
		    chassisno.setFocusable(true);
		    chassisno.requestFocus();
		}else{
			chassisno.setEnabled(false);			
			// Bluetooth
			if (BTinit() ){
			   if ( BTconnect()){
				   deviceConnected=true;
	           	   beginListenForData();
	           	   Toast.makeText(getApplicationContext(),"Connected Bluetooth",Toast.LENGTH_SHORT).show();
			   }else{
		           Toast.makeText(getApplicationContext(),"Can not Connected Bluetooth",Toast.LENGTH_SHORT).show();
			   }
			}else{
				Toast.makeText(getApplicationContext(),"Can not Connected Bluetooth",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
    private void closeKeyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null)
        {
           InputMethodManager imm=(InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
           imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Doubles single quotes so a value can sit inside an SQL string literal
    static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil; null stays null.
        return value == null ? null : value.replace("'", "''");
    }
    
	public boolean BTinit(){
		 boolean found=false;
		
		 // getDefaultAdapter returns null on a device without Bluetooth, and the resulting
		 // NullPointerException lands in the catch below.
		 BluetoothAdapter bluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
    	 try {
    		   if (!bluetoothAdapter.isEnabled())
    		   {
       			    Intent enableAdapter = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      				startActivityForResult(enableAdapter, 0);
      				return false; // onActivityResult connects once the user has turned Bluetooth on
      		   }
    	
    		   Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
    		   // With nothing paired, found stays false and the caller reports the failure.
    		   if(bondedDevices.isEmpty()) //Checks for paired bluetooth devices
    		   {
    		      Toast.makeText(getApplicationContext(), "เชื่อมต่อเครื่องอ่านก่อน ...",Toast.LENGTH_SHORT).show();
    		      
    		   }
    		   else {
    			  Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
                  while (iterator.hasNext()){
                       BluetoothDevice device = iterator.next(); 
                       if (device.getAddress().equals(gbluetoothno)){ // configured reader address
                	       this.device=device;
                	       found=true;
         			       break;
                       }
                  }
			  }
    		   
            } catch(NullPointerException e) {   
         	   Toast.makeText(getApplicationContext(), "ตรวจสอบเครื่องอ่าน ก่อน...",Toast.LENGTH_SHORT).show();
            }
        // True only when a paired device's address equals gbluetoothno, and then the device field
        // holds it for BTconnect.
        return found;		
	}
	   
	public void insertchassisno(){
		String sql="";
		// The two forms differ only in the sixth argument, 1 when grecount is N and 2 for anything
		// else. The & character is removed before quotes are doubled, so AB'1& goes in as AB''1.
		if (grecount.equals("N")){
		    sql="select sp_chkstock_cnt('"+escapeSql(gusername)+"','"+escapeSql(gbranchno)+"','"+escapeSql(glocationcode)+"','"+escapeSql(gstatususe)+"',1,1,'"+escapeSql(chassisno.getText().toString().replace("&",""))+"','E'); ";			
		}else{
		    sql="select sp_chkstock_cnt('"+escapeSql(gusername)+"','"+escapeSql(gbranchno)+"','"+escapeSql(glocationcode)+"','"+escapeSql(gstatususe)+"',1,2,'"+escapeSql(chassisno.getText().toString().replace("&",""))+"','E'); ";			
		}
		sql=sql+" select distinct chassisno,enginno,submodel,colorcode,branchno, regisno from tbldtllockstock where chassisno  ='"+escapeSql(chassisno.getText().toString().replace("&",""))+"';";
				
 		PgConnect Connect = new PgConnect();
 	    try {
 		    JSONArray Rs  = new JSONArray( Connect.pgExecute(gconfig,"select",sql));
 		    // No rows gives one placeholder row showing the typed code with [X] and plays the
 		    // nofound sound.
 		    if (Rs.length() <=0 ) {
 		    	// chassisno not found
 		    	map      = new HashMap<String, String>();
 		    	map.put("chassisno", chassisno.getText().toString());
 		    	map.put("enginno" 	, "");
         		map.put("submodel" 	, "");
         		map.put("colorcode"	, ""); 
         		map.put("branchno"	, "");
         		map.put("chkyesno"	, "[X]");
         		map.put("regisno"	, "");	
				MyArrList.add(map);
				// Play sound
		        playSound(Maincountstock.this, R.raw.nofound);
 		    }else{
             // Each row gets [√] and the found sound when its branch equals the login branch, else
             // [X] and nobranch. playSound stops the previous sound, so with several rows only the
             // last row's sound plays to the end.
             for (int irows = 0; irows < Rs.length(); irows ++){
                   JSONObject Record = Rs.getJSONObject(irows);
   		    	   map      = new HashMap<String, String>();
         		   map.put("chassisno", Record.getString("chassisno"));
         		   map.put("enginno" 	, Record.getString("enginno"));
         		   map.put("submodel" 	, Record.getString("submodel"));
         		   map.put("colorcode"	, Record.getString("colorcode")); 
         		   map.put("branchno"	, Record.getString("branchno"));
         		   map.put("regisno"	, Record.getString("regisno"));		        				 	        		   	         		   
         		   if (Record.getString("branchno").equals(gbranchno)){
         			  map.put("chkyesno"	, "[√]");	 
     		    	  // Play sound
     		          playSound(Maincountstock.this, R.raw.found);	
         		   }else{
         			  map.put("chkyesno"	, "[X]");	     
 		    	      // Play sound
 		              playSound(Maincountstock.this, R.raw.nobranch);	
         		   }
 		    	   MyArrList.add(map);
			  }
 		    }
 	    } catch (JSONException e) {
 		    // A parse failure shows its message but still falls through to rebuild the list and
 		    // clear the field.
 		    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
         }
			
		// A new adapter over the whole list is built on every lookup; the branchno key is shown in
		// the R.id.location view.
		sAdap = new SimpleAdapter(Maincountstock.this, 
				MyArrList, R.layout.activity_main_listcount, 
				new String[] {"chassisno", "enginno","submodel","colorcode","branchno","chkyesno","regisno"}
				, new int[] { R.id.chassisno, R.id.enginno,R.id.submodel,R.id.colorcode,R.id.location,R.id.chkyesno,R.id.regisno});
		
		listView.setAdapter(sAdap);		
		
		// Clearing the field readies it for the next code and keeps the second Enter event from
		// repeating the lookup.
		chassisno.setText("");
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_maincountstock, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back does nothing, so the screen is left only through exit, pause or OK.
	 */
	@Override
	public void onBackPressed() {
		// disable go back to home page
	}
	
	//Callback for Request Activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Code 0 is the enable request from BTinit; on success the same connect sequence as onCreate
	  // is retried, and a refusal shows nothing.
	  if (requestCode == 0) { // Bluetooth turned on
		  if (resultCode == RESULT_OK && BTinit() && BTconnect()) {
			  deviceConnected=true;
			  beginListenForData();
			  Toast.makeText(getApplicationContext(),"Connected Bluetooth",Toast.LENGTH_SHORT).show();
		  }
		  return;
	  }
	  try {
		   // Any other code is taken as the scan screen's reply; a cancelled scan can give null
		   // data, whose exception is swallowed and leaves the field as it was. Filling the field
		   // does not start a lookup by itself.
		   chassisno.setText(data.getStringExtra("chassisno"));
	  } catch (Exception e) {
	  }
	}
	
	public boolean BTconnect(){
	    boolean connected=true;
	    try {
	    	// Opens an RFCOMM socket for the standard Serial Port Profile UUID, using the device
	    	// that BTinit set; connect blocks until it succeeds or throws.
	    	socket = device.createRfcommSocketToServiceRecord(PORT_UUID);
	        socket.connect();
	    } catch (IOException e) {
			connected=false;
			e.printStackTrace();
		}
	    // Streams are taken only after a successful connect.
	    if (connected){
	    	try {
				outputStream=socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	try {
				inputStream=socket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    return connected;
	    
	}
	
	void beginListenForData()
	{
	    // The Handler binds to the calling thread's looper, the main thread from onCreate or
	    // onActivityResult, so the posted Runnables may update views.
	    final Handler handler = new Handler(); 
	    stopThread = false;
	    buffer = new byte[1024];
	    Thread thread  = new Thread(new Runnable()
	    {
	       public void run()
	       {
	          while(!Thread.currentThread().isInterrupted() && !stopThread)
	          {
	             try
	             {
	                // Polls available() without blocking and reads what is waiting; the loop spins
	                // until stopThread is set or the thread is interrupted.
	                int byteCount = inputStream.available();
	                if(byteCount > 0)
	                {
	                    byte[] rawBytes = new byte[byteCount];
	                    inputStream.read(rawBytes);
	                    final String received = new String(rawBytes,"UTF-8"); 
           		    	// ตรวจสอบอักขระ
           			     handler.post(new Runnable() {
	                        public void run()
	                        {
	                        	// Example: chunks AB 1 and 2\r give AB 12\n; the loop takes AB 12,
	                        	// deletes it with its line end and strips spaces to AB12. A \r\n
	                        	// pair becomes two line ends, and the empty second line is skipped
	                        	// by the check below.
	                        	recDataString.append(received.replace("\r","\n"));
	                        	int end;
	                        	while ((end = recDataString.indexOf("\n")) >= 0) { // a whole code, up to its line end
	                        		String cleaned = recDataString.substring(0, end);
	                        		recDataString.delete(0, end + 1);
	                        		cleaned = cleaned.replace(" ","");
	                        		cleaned = cleaned.trim();
	                        		chassisno.setText(cleaned);
	                        		if (!chassisno.getText().toString().equals("")){
	                        			insertchassisno();
	                        		}
	                        	}
	                        }
	                    });
	                }
	             }
	             catch (IOException ex) 
	             {
	                // A read error ends the loop for good; nothing here restarts it.
	                stopThread = true;
	             }
	          }
	       }
	    });

	    thread.start();
	   }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the reader loop to exit before the socket is closed.
		stopThread = true;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	    // Stops a playing sound when the screen goes to the background.
	    stopIfPlaying();
	}
	
	public void playSound(Context context, int sound) {
    	// mediaPlayer is static and shared by every instance of the screen, so a new sound first
    	// stops whichever one is playing.
    	stopIfPlaying();
        mediaPlayer = MediaPlayer.create(context, sound);
        mediaPlayer.start();
       
        // The player releases itself when done, leaving mediaPlayer pointing at a released player
        // until the next sound replaces it.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
			@Override
			public void onCompletion(MediaPlayer mp) {
                mp.release();
			}
		});
    }
	
	
	public void stopIfPlaying() {
	    // Only a playing player is stopped and released; isPlaying on one already released by its
	    // completion listener throws IllegalStateException, which is caught here.
	    try {
		    if (mediaPlayer != null) {
		    	if (mediaPlayer.isPlaying()){
		    		mediaPlayer.stop();
				    mediaPlayer.release();
		    	}
		    }
    	} catch(IllegalStateException ex) {
    		ex.printStackTrace();
    	}
	}

}
