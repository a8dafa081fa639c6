/*
 * Small synchronous file helpers over java.io: existence and size checks, whole-file reads and
 * writes, line appends, recursive directory removal, renames and CRC32 checksums. Most failures
 * are printed and turned into null, false or 0 rather than thrown; getStringFromStream throws
 * IOException instead.
 */
package com.privotec.publishingsdk.core.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.zip.CRC32;

public class PublishingSDKFileUtils {

	public boolean isFileExist(String aFilePath)
	{
		File fl = new File(aFilePath);
		return fl.exists();
		
	}
	
	/**
	 * Returns the text with every line ending turned into "\n" and the last one dropped, or null
	 * when the file is missing or unreadable. Example: "a\r\nb\n" becomes "a\nb".
	 */
	public String getStringFromFile(String aFilePath)
	{
		File fl = new File(aFilePath);
		FileInputStream fin;
		try 
		{
			fin = new FileInputStream(fl);
			String ret = convertStreamToString(fin);
			//Make sure you close all streams.
			try 
			{
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return ret;
		} 
		catch (FileNotFoundException e1) 
		{
			e1.printStackTrace();
		}
		
		return null;
	}
	
	public boolean saveStringToFile(String aFilePath, String aString)
	{
		try 
		{
			File fl = new File(aFilePath);
			
			// FileWriter without the append flag replaces any existing content.
			BufferedWriter bwr = new BufferedWriter(new FileWriter(fl));
			
			try {
				bwr.write(aString);
			} finally {
				bwr.close();
			}
			
			return true;
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean appendLine(String aFilePath, String aString)
	{
		try
		{ 
		    // Opens in append mode and closes on each call, so each line is written out before the
		    // method returns; println adds the platform line separator.
		    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(aFilePath, true)));
		    out.println(aString);
		    out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	
	public long getFileSize(String aFilePath)
	{
		File f = new File(aFilePath);
		// File.length() gives 0 for a missing file, so callers need no existence check.
		return f.length();
	}
	
	public void makeDir(String aDir)
	{
		makeDir(new File(aDir));
	}
	
	public void makeDir(File aDir)
	{
		if (!aDir.isDirectory())
		{
			aDir.mkdirs();
		}
	}
	
	public void removeFile(String aFilePath)
	{
		File fl = new File(aFilePath);
		if(fl.exists()) fl.delete();
	}
	
	public void removeDir(String aDir)
	{
		removeDir(new File(aDir));
	}
	
	private void removeDir(File aDir)
	{
		// Deletes depth first because File.delete fails on a non-empty directory; a plain file or
		// a missing path is left alone.
		if (aDir.isDirectory())
		{
			String[] children = aDir.list();
			for (int i = 0; i < children.length; i++)
			{
				File fl = new File(aDir, children[i]);
				if (fl.isDirectory()) removeDir(fl);
				else fl.delete();
			}

			aDir.delete();
		}
	}
	
	public void clearDir(String aDir)
	{
		File f = new File(aDir);
		removeDir(f);
		// Leaves an empty directory at the path whether or not one existed before.
		makeDir(f);
	}
	
	public void rename(String aOldName, String aNewName)
	{
		File oldName = new File(aOldName);
		File newName  = new File(aNewName);
		oldName.renameTo(newName);
	}
	
	public long calcFileCRC(String aFile)
	{
		InputStream inputStream;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(new File(aFile)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
		return calcCRC(inputStream);
	}
	
	public long calcCRC(String aString)
	{
		// Encodes with the platform default charset, so for non-ASCII text the checksum depends on
		// that charset.
		InputStream inputStream = new ByteArrayInputStream(aString.getBytes());
		return calcCRC(inputStream);
	}
	
	// returns 0 if reading or closing the stream fails
	public long calcCRC(InputStream aInputStream)
	{
		CRC32 crc = new CRC32();
		int cnt;
        byte[] buf = new byte[64 * 1024];
        long result = 0;

        try {
			while ((cnt = aInputStream.read(buf)) > 0) {
			    crc.update(buf, 0, cnt);
			}
			result = crc.getValue();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        finally
        {
			try {
				aInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A failure to close also forces 0, even when the checksum was already computed.
				result = 0;
			}
        }
        
	    return result;
	}
	
	/**
	 * The whole stream as UTF-8 text; the stream is closed.
	 */
	public String getStringFromStream(InputStream aInputStream) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = aInputStream.read(buf)) != -1; )
		{
			out.write(buf, 0, n);
		}
		aInputStream.close();
		// The bytes are collected first and decoded once, so a multi-byte UTF-8 character split
		// across reads decodes intact.
		return out.toString("UTF-8");
	}

	private String convertStreamToString(InputStream is) {
	    // InputStreamReader uses the platform default charset.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line).append("\n");
	        }
	        // Drops the final "\n" added in the loop; on an empty stream the builder is empty, so
	        // this throws and the method returns null.
	        sb.deleteCharAt(sb.length() - 1);
	    } catch (Exception e) {
	        e.printStackTrace();
			return null;
	    } finally {
	        try {
	            reader.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
}
