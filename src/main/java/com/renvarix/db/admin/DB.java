/*
 * Command-line tool that administers the database store. It can create the storage table, upload a
 * file or a whole directory tree under a key, download an entry to a local file, list keys
 * matching a wildcard mask, and remove entries by mask. main parses the options and handles help
 * and parse errors, then builds a DB whose constructor loads the Dao settings. executeCommand then
 * runs one action and disposes the Dao afterwards. User-facing errors arrive as ErrorMessage and
 * are printed without a stack trace.
 */
package com.renvarix.db.admin;

import com.renvarix.dao.DaoUtils;
import com.renvarix.jdbc.ErrorMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.openl.util.Log;

public class DB extends DaoConfig {

	private static void usage(Options options) {
		 HelpFormatter formatter = new HelpFormatter();
         formatter.printHelp( "db [options] ", options);
	}
	
	private static void info(String format, Object...params){
		System.out.format(format, params);
	}
	
	private static void done(){
		info("Done.\n");
	}

	public DB() {
		init();
	}

	public static void main(String[] args) {
		
		args = DaoUtils.commandLineWithDoubleQuotes(args);
				
        CommandLineParser parser = new GnuParser();
        Options options = buildOptions();
        CommandLine cmd = null;
        try {
            // parse the command line arguments
            cmd = parser.parse(options, args);
            // Running with no recognised options prints the usage and returns without touching the
            // database.
            if ( cmd.getOptions().length == 0){
        		usage(options);
        		return;
            }
        }
        catch (ParseException ex) {
            Log.error("ERROR: " + ex.getMessage());
            info("\n");
            usage(options);
            return;
        }
        
        // Help is checked only after parsing succeeds, so -h combined with other options still
        // only prints the usage.
        if ( cmd.hasOption("h")){
        	info("\n");
    		usage(options);
    		return;
        }
       
        try{
 		     // The constructor calls init, so property loading and Dao setup happen here; their
 		     // failures reach the generic handler below and print a stack trace.
 		     new DB().executeCommand(cmd);
	    }catch(ErrorMessage m){
	    	System.err.print("ERROR: " + m.getMessage());
	    }catch(Exception e){
	    	e.printStackTrace();
	    }

	}
		
	/**
	 * Only the first option present, in the order i, u, d, l, rm, is run; -f only supplies the
	 * local file for -u and -d. The finally block releases the Dao even when the action throws.
	 */
	public void executeCommand(CommandLine cmd) throws Exception{
		
        String file = cmd.getOptionValue("f");
        try{
        	if (cmd.hasOption("i")){
    			initStorage();
    		}else if (cmd.hasOption("u")){
    			upload(cmd.getOptionValue("u"), file);
    		}else if (cmd.hasOption("d")){
    			download(cmd.getOptionValue("d"), file);
    		}else if (cmd.hasOption("l")){
    			list(cmd.getOptionValue("l"));
    		}else if(cmd.hasOption("rm")){
    			remove(cmd.getOptionValue("rm"));
    	    }
        }finally{
        	dispose();
        }
	}

	
	private void initStorage(){
		getDao().initStorage();
	}
	
	private void list(String mask){
		// -l takes an optional argument, so a bare -l arrives here as null and lists everything
		// with "*".
		mask = mask == null ? "*" : mask;
		info("List for '%s'\n", mask);
		List<String> list = getDao().list(mask);
		for(String key: list){
			info("%s", key);
			info("\n");
		}
	}
	
	private void remove(String mask){
		if ( mask == null ){
			throw new ErrorMessage("Empty mask");
		}
		info("Removing entries for '%s'\n", mask);
		// Matching keys are collected first and then removed one by one, each passed on its own to
		// the delete statement.
		List<String> all = getDao().list(mask);
		for(String key: all){
			info("Removing: %s", key);
			getDao().remove(key);
			info("Removed entry: %s", key);
		}
		done();		
	}

	private void download(String key, String file) throws IOException{
		if ( file == null ){
			throw new ErrorMessage("Missing -f option: the local file name");
		}
		info("'%s' ==> '%s'\n", key, file);
		// The entry is loaded before the output file is opened, so an unknown key raises
		// ErrorMessage without creating or truncating the local file.
		byte[] data = getDao().load(key);
		FileOutputStream os = new FileOutputStream(file);
		try{
		  os.write(data);
		}finally{
		  DaoUtils.close(os);
		}
		done();
	}
	
	private void upload(String key, String file) throws IOException{
		if ( file == null ){
			throw new ErrorMessage("Missing -f option: the local file name");
		}
		File f = new File(file);
		if (!f.exists()) {
			throw new ErrorMessage("File '" + file + "' not found");
		}
		if ( f.isDirectory()){
			uploadDir(key,f);
		}else{
			uploadFile(key,f);
		}
	}
	
	/**
	 * Keys mirror the directory tree. With key "rules", a file sub/a.xls under the root is stored
	 * as "rules/sub/a.xls". A null key becomes "", so the names then start with "/".
	 */
	private void uploadDir(String vname, File root) throws IOException{
		if ( vname == null){
			vname="";
		}
		if(!vname.endsWith("/")){
			vname+="/";
		}
		for(File file:root.listFiles()){
			String virtualName = vname + file.getName();
			if ( file.isDirectory() ){
				uploadDir(virtualName, file);
			}else{
				info("'%s' ==> '%s'\n", file.getAbsolutePath(), virtualName);
				// An existing entry stops the walk with ErrorMessage; entries already uploaded in
				// the same walk are not undone here.
				if ( getDao().list(virtualName).size() > 0){
					throw new ErrorMessage("Data entry for '%s' is already in the database", virtualName);
				}
				byte[] data = DaoUtils.readFileToByteArray(file);
				getDao().upload(virtualName, data);				
			}
		}
	}
	
	private void uploadFile(String key, File file) throws IOException{
		info("'%s' ==> '%s'\n", file.getAbsoluteFile(), key);
		// The key is passed as a list mask, so * and ? in it act as wildcards in this existence
		// check.
		if ( getDao().list(key).size() > 0){
			throw new ErrorMessage("Data entry for '%s' is already in the database", key);
		}			
		byte[] data = DaoUtils.readFileToByteArray(file);
		getDao().upload(key, data);
		done();
	}
	

	/**
	 * -l takes its argument optionally, while -u, -d, -rm, -dir and -f each require one; -i and -h
	 * take none.
	 */
	@SuppressWarnings("static-access")
	private static Options buildOptions() {
		// define options
		Option init = new Option("i", "init", false, "initialize data storage. Warning: Existing data will be destroyed");

	    Option up =   new Option("u", "up", true, "upload into database using this key");
	    up.setArgName("key");
	    
	    Option fromdir =   new Option("dir", "--from-dir", true, "recursively upload all files from this <dir>");
	    fromdir.setArgName("dir");	    

	    Option down =   new Option("d", "down", true, "download data from database using this key");
	    down.setArgName("key");
	    
	    Option remove = new Option("rm", "remove", true,
				"remove data from database using this mask. the mask can include wildcards '*' and '?'");
	    remove.setArgName("mask");
	    
	    Option list = new Option("l", "list", true,
				"list all keys in the storage for the given mask,"
						+ "the mask can include wildcards '*' and '?'. Default mask is '*'");
	    list.setArgName("mask");
	    list.setOptionalArg(true);
	    
	    Option file =   new Option("f", "file", true, "local file name, used with -u and -d");
	    file.setArgName("file");

	    Option help = new Option("h", "help", false, "display this help");

		// add options to instance of Options
		Options options = new Options();
		options.addOption(init);
        options.addOption(up);
        options.addOption(fromdir);
        options.addOption(down);
        options.addOption(remove);
        options.addOption(file);
        options.addOption(list);
		options.addOption(help);

		return options;
	}

}
