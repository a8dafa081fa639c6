/*
 * Extracts every entry of a zip file into a target directory and recreates its folder structure.
 * The constructor creates the target directory. unzip() streams the entries one by one, skips any
 * whose canonical path falls outside the target and writes the rest. It returns true only when the
 * archive yielded at least one entry and no exception occurred.
 */
package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipDecompress {
  private String _zipFile;
  private String _location;
  public ZipDecompress(String zipFile, String location) {
    _zipFile = zipFile;
    // The trailing slash lets entry names be appended directly to form paths.
    _location = location+"/";
    dirChecker("");
  }
  public boolean unzip(){
	    boolean ok = false;
    try (FileInputStream fin = new FileInputStream(_zipFile);
         ZipInputStream zin = new ZipInputStream(fin)) {
      ZipEntry ze = null;
      // Data that is not a zip gives no entries at all, and counts as a failure.
      boolean gotEntry = false;
      while ((ze = zin.getNextEntry()) != null) {
        gotEntry = true;
        Log.v("ZipDecompress", "Unzipping " + ze.getName());
        String name = ze.getName();
        // skip entries that would be written outside the target directory
        if (!isInsideLocation(name)) {
          Log.w("ZipDecompress", "Skipping entry outside target directory " + name);
          continue;
        }
        int lastIdx = name.lastIndexOf('/');
        // Creates parent folders for entries whose directories are not listed separately in the
        // archive.
        if (lastIdx > 0) {
        	String dirsName = name.substring(0, lastIdx);
        	dirChecker(dirsName);
        }
        if(ze.isDirectory()) {
          dirChecker(ze.getName());
        } else {
          // An existing file at this path is overwritten.
          try (FileOutputStream fout = new FileOutputStream(_location+ze.getName())) {
            byte[] unzipData = new byte[1024];
            int n;
            while ((n = zin.read(unzipData, 0, 1024)) >= 0) {
                fout.write(unzipData, 0, n);
            }
            zin.closeEntry();
          }
        }
      }
      ok = gotEntry;
    } catch(Exception e) {
      Log.e("ZipDecompress", "unzip", e);
    }
    return ok;
  }

  private boolean isInsideLocation(String name) throws IOException {
    String base = new File(_location).getCanonicalPath() + File.separator;
    // Compares canonical paths against the base plus a separator: with target "/d/out", entry
    // "../x" resolves to "/d/x" and fails, and a sibling "/d/out2" cannot pass as inside.
    return new File(_location+name).getCanonicalPath().startsWith(base);
  }

  private void dirChecker(String dir) {
    File f = new File(_location+dir);
    if(!f.isDirectory()) {
      f.mkdirs();
    }
  }
}
