package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

/**
 * Opens the three prebuilt databases and, when they are missing or outdated, hands copying or
 * upgrading to CopyDBService.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	//The Android's default system path of your application database.
	public static String DB_PATH = "/data/data/com.vellevia.qurandrive/databases/";

	public static String DB_NAME = "quranwords.db";
	public static String CORPUS_DB_NAME = "corpus.db";
	public static String KATHIR_DB_NAME = "kathir.db";
	/**
	 * The version checkdatabase expects. CopyDBService stamps the same number on each copied file.
	 */
	static final int DB_VERSION = 9;
	/**
	 * These action codes are read by CopyDBService. The value 8 is also used directly as a third
	 * action.
	 */
	public static final int UPGRADE_DB = 0x01;
	public static final int COPY_DB = 0x02;
	
	MyApplication myapp;
	private SQLiteDatabase qtp_db = null;
	private SQLiteDatabase corpus_db = null;
	private SQLiteDatabase kathir_db = null;

	private final Context myContext;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 */
	public DataBaseHelper(Context context, MyApplication mapp) {
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
		this.myapp = mapp;
		// Construction can block: createdatabase busy-waits until the service reports the
		// databases as installed.
		boolean dbexist = checkdatabase();
        if(!dbexist) {
        	try {
				createdatabase();
			} catch (IOException e) {
				e.printStackTrace();
			}
        } else {
        	//databases are already copied. need to set a flag here so the app knows
        	if(myapp != null)
        		myapp.installed_db = true;
        }
	}	
	
    public SQLiteDatabase get_corpus_db() {
    	if(corpus_db == null) {
    		corpus_db = SQLiteDatabase.openDatabase(DB_PATH + CORPUS_DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    		System.out.println("DB version is: " + corpus_db.getVersion());
    	}
    	return corpus_db;
    	
    }
    
    public SQLiteDatabase get_kathir_db() {
    	if(kathir_db == null) {
    		kathir_db = SQLiteDatabase.openDatabase(DB_PATH + KATHIR_DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    	} 
    	return kathir_db;
    }
    
    public SQLiteDatabase get_qtp_db() {
    	if(qtp_db == null) {
    		String s = DB_PATH + DB_NAME;
    		try {
    			qtp_db = SQLiteDatabase.openDatabase(s, null, SQLiteDatabase.OPEN_READWRITE);
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return qtp_db;
    }
    
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	public static boolean checkdatabase() {

		String kathir_myPath = DB_PATH + KATHIR_DB_NAME;
		//check if kathir db exists
		File kathir_dbfile = new File(kathir_myPath);
		boolean checkdb = kathir_dbfile.exists();
		if(checkdb) {

			// The size threshold counts a partly copied tafsir file as not installed, so it gets
			// copied again.
			if(kathir_dbfile.length() > 17733000) { 
				// This assumes the core file exists whenever the tafsir file does; openDatabase
				// throws if it is missing. The handle is never closed.
				SQLiteDatabase temp_qtp_db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
				// Only version 9 or above counts as installed. Versions 7 and 8 fall through to an
				// upgrade.
				if(temp_qtp_db.getVersion() > 8) {
					checkdb = true;
				} else {
					checkdb = false;
				}
			} else {
				checkdb = false;
			}

		}
		return checkdb;
	}
	
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createdatabase() throws IOException{
		try {
			copydatabase();
		} catch (IOException e) {
			// Wraps the failure in an Error, which callers that catch only IOException will not
			// catch.
			throw new Error("Error copying database");
		}
		
		// Spins on the calling thread until CopyDBService sets installed_db. It needs myapp to be
		// non-null, and it never ends if the service fails before setting the flag.
		while(!myapp.installed_db) {
			//wait for service to complete execution;
		}
		// With too little space the service copied nothing, so there is nothing to open.
		if(!myapp.db_space_free) {
			return;
		}
		
    	String mypath = DB_PATH + DB_NAME;
		qtp_db = SQLiteDatabase.openDatabase(mypath, null,
				SQLiteDatabase.OPEN_READWRITE);

		//OPEN THE KATHIR DB
		String kathir_mypath = DB_PATH + KATHIR_DB_NAME;
		kathir_db = SQLiteDatabase.openDatabase(kathir_mypath, null,
				SQLiteDatabase.OPEN_READWRITE);

		//OPEN THE CORPUS DB
		String corpus_mypath = DB_PATH + CORPUS_DB_NAME;
		corpus_db = SQLiteDatabase.openDatabase(corpus_mypath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}
	
	public void load_dbs() {
		this.get_corpus_db();
		this.get_kathir_db();
		this.get_qtp_db();
	}
	
	/**
	 * Starts the background service that copies or upgrades the databases from the assets folder,
	 * so the work runs outside the UI thread.
	 * */
    private void copydatabase() throws IOException{
        myContext.getAssets();
        
        String outFileName = DB_PATH + DB_NAME;
        File test_exists = new File(outFileName);
        if(test_exists.exists()) {
        	//found an older version of the database. must upgrade.   
        	SQLiteDatabase db = get_qtp_db();
        	// Version 7 needs the full upgrade, version 8 only the widget change, and any other
        	// version gets a fresh copy.
        	if(db.getVersion() == 7) {
        		System.out.println("upgrading database");
        		//Start Copying DB as a background service
            	final Intent intent = new Intent(myContext, CopyDBService.class);
            	intent.putExtra("action", UPGRADE_DB);
                myContext.startService(intent);
        	} else if(db.getVersion() == 8) {
        		System.out.println("upgrading widget table");
        		//Start Copying DB as a background service
            	final Intent intent = new Intent(myContext, CopyDBService.class);
            	intent.putExtra("action", 8);
                myContext.startService(intent);
        	} else {
        		// Lets SQLiteOpenHelper create the directory and an empty file. The service then
        		// overwrites that file.
        		getReadableDatabase();
        		//Start Copying DB as a background service
            	final Intent intent1 = new Intent(myContext, CopyDBService.class);
            	intent1.putExtra("action", DataBaseHelper.COPY_DB);
            	System.out.println("before dbopener service initialized");
            	myContext.startService(intent1);
            	System.out.println("after dbopener service initialized");
        	}
        } else {
        	//Call this method with an empty database to create it.
        	getReadableDatabase();
        	
        	//Start Copying DB as a background service
        	final Intent intent = new Intent(myContext, CopyDBService.class);
        	intent.putExtra("action", DataBaseHelper.COPY_DB);
            myContext.startService(intent);
        }
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//Don't do anything here since we're not extending CREATE TABLE functionality.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Don't do anything here either.
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Don't do anything here either.
	}

	@Override
	public synchronized void close() {
		// Also closes handles opened directly with openDatabase, which super.close does not track.
		if(qtp_db != null) {
			qtp_db.close();
		}
		if(corpus_db != null) {
			corpus_db.close();
		}
		if(kathir_db != null) {
			kathir_db.close();
		}
		super.close();
	}
}
