/*
 * Rebuilds or upgrades the app's three SQLite database files from split asset chunks on a
 * background thread, chosen by the integer "action" extra that DataBaseHelper puts in the start
 * intent. onCreate caches the application object, and onStartCommand starts one worker thread per
 * start. That thread reports progress as "track_progress" broadcasts carrying a "progress" string.
 * It shares two flags on the application object with DataBaseHelper: db_space_free, which copy_qtp
 * clears when space is short, and installed_db, which ends the helper's wait loop.
 */
package com.vellevia.qurandrive;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyDBService extends Service {

	 private NotificationManager mNM;
	 Context mctx;
	 MyApplication app;
	 /**
	  * Compared in copy_qtp against free space measured in GiB, so 0.035 means about 0.035 ×
	  * 1073741824 ≈ 37.6 million bytes.
	  */
	 private final double reqd_db_space = 0.035;
     /**
      * Static, so it can be read without a service instance; it is set in onCreate and nothing
      * here resets it.
      */
     public static boolean serviceState = false;
	 
	 @Override
	 public void onCreate() {
		 serviceState = true;
		 app = (MyApplication) getApplication();
	     mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	     mctx = this;
	     System.out.println("in copydb service...");
	 }
	 
	 
	 @Override
	 public int onStartCommand(final Intent intent, int flags, int startId) {
		System.out.println("in copydb onstart service...");
		// Service callbacks run on the main thread, so the copying and SQL work runs inside this
		// Runnable on a separate thread.
		Runnable r =  new Runnable() {
			// The default action is COPY_DB, so an intent with no extras does a full copy.
			int which = DataBaseHelper.COPY_DB;

			     public void run() {
			    	 Bundle extra = intent.getExtras();
					 Log.d("URL","I'm in the upload service on start ");
			    	 // If extras exist but hold no "action" key, getInt returns 0, which matches
			    	 // no case below, so the thread only stops the service.
			    	 if (extra != null) 
			    		 which = extra.getInt("action");

			    	 switch(which) {
			    	 case DataBaseHelper.UPGRADE_DB:
			    		 try {
			    			 broadcastmsg("Upgrading Database, Please Wait");
			    			 upgrade_db();
			    			 // Order matters: upgrade_db stamps version 8 and upgrade_v8 then
			    			 // brings the files to 9, so a version 7 install passes through both
			    			 // steps.
			    			 upgrade_v8();
			    			 // DataBaseHelper.createdatabase spins until this flag is set. The
			    			 // catch blocks below also set it, so that loop ends after an exception.
			    			 app.installed_db = true;
			    			 broadcastmsg("Upgrading Database Complete");
			    		 } catch (SQLException e) {
			    			 e.printStackTrace();
			    			 app.installed_db = true;
			    		 } catch (IOException e) {
			    			 e.printStackTrace();
			    			 app.installed_db = true;
			    		 }
			    		 break;

			    	 case DataBaseHelper.COPY_DB:
			    		try {
				    		copy_qtp();
				    		// copy_qtp reports too little space through app.db_space_free instead
				    		// of throwing; then nothing else is copied.
				    		if (app.db_space_free) {
				    			copy_corpus();
				    			copy_kathir();
				    		}
				    		// Set in both cases: it ends DataBaseHelper's wait.
				    		app.installed_db = true;
				    		broadcastmsg("Copying DB Complete");
			    		} catch(Exception e) {
			    			e.printStackTrace();
			    			app.installed_db = true;
			    		}
			    		break;
			    	// DataBaseHelper sends 8 when the core file is already at version 8, so only
			    	// the version 9 step runs.
			    	case 8:
			    		upgrade_v8();
			    		app.installed_db = true;
			    		break;
			    	 }
			    	 // The no-argument stopSelf stops the service whatever startId started it.
			    	 stopSelf();
			    }
			     
			    // Receivers must register for action "track_progress" in the default category and
			    // read the "progress" extra.
			    private void broadcastmsg(String msg) {
			    	Intent broadcastIntent = new Intent();
			    	broadcastIntent.setAction("track_progress");
			        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        broadcastIntent.putExtra("progress", msg);
			        sendBroadcast(broadcastIntent);
			    }
				 
			    // Each caller closes the handle it gets, after setting the version.
			    SQLiteDatabase get_db(String path) {
			    	return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			    }
			    
			    // Adds two widget columns and zeroes them in every row (a null where clause
			    // matches all rows), then stamps version 9 on all three files. SQLite rejects ADD
			    // COLUMN for a name that already exists, so a second run on the same file throws
			    // before any version is set.
			    public void upgrade_v8() {
			    	String mypath = DataBaseHelper.DB_PATH + DataBaseHelper.DB_NAME;
			    	SQLiteDatabase update_db = get_db(mypath);
			    	update_db.execSQL("ALTER TABLE 'widget_config' ADD COLUMN 'default_view' INTEGER DEFAULT 0");
			    	update_db.execSQL("ALTER TABLE 'widget_config' ADD COLUMN 'refresh_interval' INTEGER DEFAULT 0");
			    	System.out.println("QTP:  Alter Tables Complete");
			    	ContentValues cv = new ContentValues();
			    	cv.put("refresh_interval",0);
			    	cv.put("default_view",0);
			    	update_db.update("widget_config", cv, null , null );
			    	System.out.println("QTP:  Update Rows Complete");
			    	update_db.setVersion(9);
			    	update_db.close();
			    	
			    	mypath = DataBaseHelper.DB_PATH + DataBaseHelper.CORPUS_DB_NAME;
			    	update_db = get_db(mypath);
			    	update_db.execSQL("INSERT INTO 'public_quran_meta' (wordcount, word_position, surah, ayah) VALUES (49, 6068, 2, 286), (3, 18, 114, 6)");
			    	update_db.setVersion(9);
			    	update_db.close();
			    	System.out.println("QTP:  Update corpus complete");
			    	
			    	mypath = DataBaseHelper.DB_PATH + DataBaseHelper.KATHIR_DB_NAME;
			    	update_db = get_db(mypath);
			    	update_db.setVersion(9);
			    	update_db.close();
			    	System.out.println("QTP:  Update kathir complete");
			    }
			    
			    // The corpus file is replaced first because the core file's public_quran_meta
			    // table is rebuilt from it through ATTACH. The core file is stamped 8, and the
			    // tafsir file is recopied last.
			    public void upgrade_db() throws SQLException, IOException {

			    	broadcastmsg("Upgrading Corpus, Please Wait");
			    	copy_corpus();
			    	broadcastmsg("Upgrading Core, Please Wait");
			    	String mypath = DataBaseHelper.DB_PATH + DataBaseHelper.DB_NAME;
			    	SQLiteDatabase qtp_db = get_db(mypath);
			    	qtp_db.execSQL("DROP TABLE IF EXISTS public_quran_meta");
			    	qtp_db.execSQL("ATTACH DATABASE '" + DataBaseHelper.DB_PATH + DataBaseHelper.CORPUS_DB_NAME + "' AS corpusdb");
			    	// CREATE TABLE ... AS SELECT copies the columns and rows but not indexes or
			    	// constraints.
			    	qtp_db.execSQL("CREATE TABLE public_quran_meta AS SELECT * FROM corpusdb.public_quran_meta");
			    	qtp_db.execSQL("DETACH corpusdb");
			    	qtp_db.execSQL("INSERT INTO public_qari_list (bit_rate, qari_directory, qari_name, _id, surah_zip, public_quran_qari_language_id) VALUES (128,'Ali_Hajjaj_AlSuesy_128kbps','Ali Hajjaj Alsouasi',65,1,1),(128,'Sahl_Yassin_128kbps','Sahl Yassin',66,1,1),(128,'Akram_AlAlaqimy_128kbps','Akram Al Alaqimy',67,1,1),(64,'Ali_Jaber_64kbps','Ali Jaber',68,1,1)");
			    	// VACUUM rewrites the file so space freed by the dropped table is returned.
			    	qtp_db.execSQL("VACUUM");
			    	qtp_db.setVersion(8);
			    	qtp_db.close();
			    	broadcastmsg("Upgrading Tafsir, Please Wait");
			    	copy_kathir();
			    }
			    
			    // Writes the core file only when free space passes reqd_db_space; otherwise it
			    // clears db_space_free and broadcasts, without throwing.
			    private void copy_qtp() throws IOException {
			    	broadcastmsg("Copying Core DB, Please Wait");
			           		//Open your local db as the input stream
			        String outFileName;
			        AssetManager am = mctx.getAssets();

			        //Open the empty db as the output stream
			        outFileName = DataBaseHelper.DB_PATH + DataBaseHelper.DB_NAME;

			        //transfer bytes from the inputfile to the outputfile
			        byte[] buffer = new byte[1024];
			        int length, i;
			        String fn;
			        InputStream is;
			        StatFs stat = new StatFs(DataBaseHelper.DB_PATH);
					// Blocks times block size, divided by 2^30, gives GiB; the double cast keeps
					// the product from overflowing int. Example: 100000 blocks of 4096 bytes is
					// 409600000 bytes, about 0.38 GiB, which passes 0.035.
					double free_space = stat.getAvailableBlocks() * (double) stat.getBlockSize() / (1024L * 1024L * 1024L);
			        System.out.println("The free space is: " + free_space);
			        if(free_space > reqd_db_space) {
			        	new File(outFileName).delete();
			        	OutputStream myOutput = new FileOutputStream(outFileName);
			        	// Joins the asset chunks qtp.dat.001 through qtp.dat.009 in order into one
			        	// output file.
			        	for(i = 1; i <= 9; i++) {
			        		if(i > 9)
			        			fn = String.format("qtp.dat.0%d", i);
			        		else
			        			fn = String.format("qtp.dat.00%d", i);
			        		is = am.open(fn);
			        		//transfer bytes from the inputfile to the outputfile
			        		while ((length = is.read(buffer))!= -1){
			        			try{
			        				myOutput.write(buffer, 0, length);
			        			}  catch(IOException e) {
			        				// A failed write is logged and rethrown, so a partial file
			        				// never gets a version stamped on it.
			        				System.out.println(e);
			        				throw e;
			        			} catch(IndexOutOfBoundsException f) {
			        				System.out.println(f);
			        			}
			        		}
			        		// Flushed after each chunk, and each chunk's stream is closed before
			        		// the next is opened.
			        		myOutput.flush();
			        		is.close();
			        	}

			        	//Close the streams
			        	myOutput.flush();
			        	myOutput.close();

			        	String mypath = DataBaseHelper.DB_PATH + DataBaseHelper.DB_NAME;
			        	SQLiteDatabase qtp_db = get_db(mypath);
			        	// The version is set only after every chunk is written;
			        	// DataBaseHelper.checkdatabase treats a core version above 8 as installed.
			        	qtp_db.setVersion(DataBaseHelper.DB_VERSION); //first set the database version
			        	qtp_db.close(); //Close the database
			        } else {
			        	// app is cast in onCreate, so this guards only against a null result
			        	// there.
			        	if(app != null)
			        		app.db_space_free = false;
			        	broadcastmsg("Not Enough Free Space for DB. Clear up some space and try again");
			        }
			    }
			    
			    // Recreates the corpus file from chunks corpus.dat.001 through corpus.dat.008 and
			    // stamps it version 9.
			    private void copy_corpus() throws IOException {
			    	broadcastmsg("Copying Quran DB, Please Wait");

			        String outFileName;
			        AssetManager am = mctx.getAssets();

			        //Open the empty db as the output stream
			        outFileName = DataBaseHelper.DB_PATH + DataBaseHelper.CORPUS_DB_NAME;
			        File test_exists = new File(outFileName);
			        if(test_exists.exists()) {
			        	test_exists.delete();
			        }
			        OutputStream myOutput = new FileOutputStream(outFileName);

			        //transfer bytes from the inputfile to the outputfile
			        byte[] buffer = new byte[1024];
			        int length, i;
			        String fn;
			        InputStream is;
			        for(i = 1; i <= 8; i++) {
			        	if(i > 9)
			        		fn = String.format("corpus.dat.0%d", i);
			        	else
			        		fn = String.format("corpus.dat.00%d", i);
			        	is = am.open(fn);
			        	//transfer bytes from the inputfile to the outputfile
			        	while ((length = is.read(buffer))!= -1){
			        		try{
			        			myOutput.write(buffer, 0, length);
			        		}  catch(IOException e) {
			        			System.out.println(e);
			        			throw e;
			        		} catch(IndexOutOfBoundsException f) {
			        			 System.out.println(f);
			        		}
			        	}
			        	myOutput.flush();
			        	is.close();
			        }

			        //Close the streams
			        myOutput.flush();
			        myOutput.close();
					// The file is opened as a database only to write its version number.
					String corpus_path = DataBaseHelper.DB_PATH + DataBaseHelper.CORPUS_DB_NAME;
					SQLiteDatabase corpus_db = get_db(corpus_path);
					corpus_db.setVersion(9);
					corpus_db.close();
			    }
			    
			    // Recreates the tafsir file from 18 chunks and stamps it version 9. The name keeps
			    // a three-digit suffix: i = 7 gives "kathir.dat.007" and i = 12 gives
			    // "kathir.dat.012".
			    private void copy_kathir() throws IOException {
			    	broadcastmsg("Copying Tafsir DB, Please Wait");
			    	//Open your local db as the input stream
			        String outFileName;
			        AssetManager am = mctx.getAssets();

			        //Open the empty db as the output stream
			        outFileName = DataBaseHelper.DB_PATH + DataBaseHelper.KATHIR_DB_NAME;
			        File test_exists = new File(outFileName);
			        if(test_exists.exists()) {
			        	test_exists.delete();
			        }
			        OutputStream myOutput = new FileOutputStream(outFileName);

			        //transfer bytes from the inputfile to the outputfile
			        byte[] buffer = new byte[1024];
			        int length, i;
			        String fn;
			        InputStream is;
			        for(i = 1; i <= 18; i++) {
			        	if(i > 9)
			        		fn = String.format("kathir.dat.0%d", i);
			        	else
			        		fn = String.format("kathir.dat.00%d", i);
			        	is = am.open(fn);
			        	//transfer bytes from the inputfile to the outputfile
			        	while ((length = is.read(buffer))!= -1){
			        		try{
			        			myOutput.write(buffer, 0, length);
			        		}  catch(IOException e) {
			        			System.out.println(e);
			        			throw e;
			        		} catch(IndexOutOfBoundsException f) {
			        			 System.out.println(f);
			        		}
			        	}
			        	myOutput.flush();
			        	is.close();
			        }

			        //Close the streams
			        myOutput.flush();
			        myOutput.close();
					String kathir_path = DataBaseHelper.DB_PATH + DataBaseHelper.KATHIR_DB_NAME;
					SQLiteDatabase kathir_db = get_db(kathir_path);
					kathir_db.setVersion(9);
					kathir_db.close();
			    }
	    	};
	    // A new thread starts for every start command, so two quick starts run two workers at the
	    // same time on the same files.
	    new Thread(r).start();		
		// START_NOT_STICKY means the system does not restart the service on its own if the process
		// is killed mid-copy.
		return START_NOT_STICKY;
	}
	 
	@Override
	public IBinder onBind(Intent arg0) {
		// Used only as a started service, so binding returns null.
		return null;
	}
}
