package com.aws.android.lib.device;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Storage implements StorageInterface {

    protected HashMap ht;
    protected String fileName;
    private File file;
    protected boolean valid;
    private ReentrantLock hashmapLock = new ReentrantLock();
    
	public static final char KEY_VALUE_DELIMITER = '=';
	public static final String BOOLEAN_TRUE = "1";
	public static final String BOOLEAN_FALSE = "0";

    public Storage(String fileName) {
        this.fileName = fileName;
        ht = new HashMap();
        createFile();
    }

    /**
     * If the file does not exist will create based on fileName provided
     */
    private void createFile() {

        Context ctx = AndroidContext.getApplicationContext();
        
        if (ctx != null) {
        	file = new File(ctx.getFilesDir(), fileName);
        	FileOutputStream fo = null;
        	
        	try {
        		if (!file.exists()) {
        			LogImpl.getLog().info("Storage file " + fileName + " doesn't exist, creating...");
        			fo = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
        			if (fo != null) {
        				fo.close();
        			}
        		}
        		load(ctx);
        		valid = true;
        		
             }
             catch (Exception ex) {
                 LogImpl.getLog().error("Storage file exception for file - " + fileName + ": " + ex.getMessage());               
                 // If we can't read or create file, it's not valid
                 valid = false;
             }
        } else {
            LogImpl.getLog().error("Storage: Android Context is null for file: " + fileName);
        }           
    }

    /**
     * Reset to initial state
     */
    public void reset() {
            
          Context ctx = AndroidContext.getApplicationContext();
          
          synchronized (hashmapLock) {
              ht.clear();
          }
          
          if (ctx != null) {
			  ctx.deleteFile(fileName);			  
			  FileOutputStream fo = null;
			  
			  try {
				  fo = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
				  if (fo != null) {
					  fo.close();
				  }
			  }
			  catch (Exception e) {			  
			  }
          }
    }

    public Enumeration keys() {
        synchronized (hashmapLock) {
            return Collections.enumeration(new ArrayList(ht.keySet()));
        }
    }

    public ImageInterface getImage(String key) {
        return null;
    }
    
    public String getString(String key) {
        
        String value;
        synchronized (hashmapLock) {
            value = (String)ht.get(key);
        }
        // the table holds the text as stored in the file, with newlines escaped
        return (value == null) ? null : value.replace("\\u000a", "\n");
    }

	public boolean putKeyValue(String key, String value) {

		boolean ret = false;

		if (key != null && value != null) {
			try {

				// We need to use escape sequences since file uses every \n as a
				// delimiter
				String text = value.replace("\n", "\\u000a");

				synchronized (hashmapLock) {
					if (ht.containsKey(key)) {
						update(key, text);
						ht.put(key, text);
					} else {
						put(key, text);
						ht.put(key, text);
					}

					ret = true;
				}
			} catch (Exception ex) {
			}
		}
		return ret;
    
    }

    public boolean putKeyValue(String key, ImageInterface value) {
        return false;
    }

	public boolean getBoolean(String key, boolean defaultVal) {

		boolean ret = defaultVal;

		String val = getString(key);

		if (val != null) {
			if (val.equals(Storage.BOOLEAN_TRUE)) {
				ret = true;
			} else if (val.equals(Storage.BOOLEAN_FALSE)) {
				ret = false;
			}
		}
		return ret;

	}

    /**
     * Return the value for the first key value pair inside this file
     * Here we don't create a hashmap of the file in order to save memory
     * @return the value for the first key value pair inside this file
     */
	synchronized public String getFirstEntry() {

		String val = null;
		Context ctx = AndroidContext.getApplicationContext();

		if (ctx != null) {
			BufferedReader bufferedReader = null;
			int pos = 0;
			String key = null;
			String value = null;
			FileInputStream fis = null;

			try {
				fis = ctx.openFileInput(fileName);
				bufferedReader = new BufferedReader(new InputStreamReader(fis), 4096);
				String line;
				if ((line = bufferedReader.readLine()) != null) {

					pos = line.indexOf(Storage.KEY_VALUE_DELIMITER);

					key = line.substring(0, pos);
					value = line.substring(pos + 1, line.length());
				
					// replace escape sequence '\n'
					value = value.replace("\\u000a", "\n");

					LogImpl.getLog().debug("Load: " + key + " = " + value);

					val = value;

				}
			} catch (Exception ex) {
			} finally {
				try {
					bufferedReader.close();
					fis.close();
				} catch (Exception e) {

				}
			}
		}
		return val;

	}

    public boolean putKeyValue(String key, boolean value) {
        boolean ret = false;
        if (value) {
            ret = putKeyValue(key, Storage.BOOLEAN_TRUE);
        } else {
            ret = putKeyValue(key, Storage.BOOLEAN_FALSE);
        }
        return ret;
    }

    /**
     * Removes the key, value from the table for the provided key
     * @return true if removed and false if failed
     */
    public boolean remove(String key) {

        boolean ret = false;	

        try {
            removeInternal(key);
            ret = true;
        } catch (Exception ex){		
        }

        return ret;
   
    }

    /**
     * Whether this storage object is valid or not
     * @return true if valid, false otherwise IOErrors prevent read/write operations
     */
    public boolean isValid() {
        return valid;
    }
    
    private synchronized void removeInternal(String key) throws IOException {

        Object ret;

        synchronized (hashmapLock) {
            ret = ht.remove(key);

            if (ret != null) {
                BufferedWriter bw = null;

                if (file != null) {
                    try {
                        bw = new BufferedWriter(new FileWriter(file, false), 1024);
                        Enumeration keys = keys();
                        while (keys.hasMoreElements()) {
                                String k = (String)keys.nextElement();
                                String v = (String)ht.get(k);
                                bw.write(k + Storage.KEY_VALUE_DELIMITER + v + "\n");
                        }

                        bw.flush();
                        bw.close();
                    } finally {
                        if (bw != null) {
                                bw.close();
                        }
                    }
                }
            }
        }
    }

    private synchronized void update(String key, String value) throws IOException {


        LogImpl.getLog().debug("Update: " + key + " = " + value);

        BufferedWriter bw = null;

        if (file == null) {
            createFile();
        }

        if (file != null) {
           
            try {
                bw = new BufferedWriter(new FileWriter(file, false), 1024);
                Enumeration keys = keys();

                while (keys.hasMoreElements()) {
                    String k = (String)keys.nextElement();

                    if (key.equals(k)) {
                        bw.write(k + Storage.KEY_VALUE_DELIMITER + value + "\n");
                    }else {
                        String v = (String)ht.get(k);
                        bw.write(k + Storage.KEY_VALUE_DELIMITER + v + "\n");
                    }
                }

                bw.flush();
                bw.close();
            } finally {
                if (bw != null) {
                    bw.close();
                }
            }
        }
    }

    private synchronized void put(String key, String value) throws IOException {

        LogImpl.getLog().debug("Put: " + key + " = " + value);

        BufferedWriter bw = null;

        if (file != null) {

            try {
                FileWriter fw = new FileWriter(file, true);
                bw = new BufferedWriter(fw, 1024);
                bw.write(key + Storage.KEY_VALUE_DELIMITER + value.replace("\n", "\\u000a") + "\n");
                bw.flush();
                bw.close();
            } finally {
                if (bw != null) {
                    bw.close();
                }
            }
        }
    }

    private void load(Context ctx) throws FileNotFoundException, IOException {
              refresh(ctx);
    }
    
    public void refresh() {
              Context ctx = AndroidContext.getApplicationContext();
              if (ctx != null) {
                      try {
                              refresh(ctx);
                      }
                      catch (Exception ex) {
                      }
              }
    }

    private synchronized void refresh(Context ctx) throws FileNotFoundException, IOException {
        
        if (ctx != null) {

            BufferedReader bufferedReader = null;
            int pos = 0;
            String key = null;
            String value = null;

            FileInputStream fis = null;

            try {
                fis = ctx.openFileInput(fileName);
           
                bufferedReader = new BufferedReader(new InputStreamReader(fis), 4096);
                
                String line;
                while((line = bufferedReader.readLine()) != null) {
                    pos = line.indexOf(Storage.KEY_VALUE_DELIMITER);

                    key = line.substring(0, pos);
                    // kept escaped, as putKeyValue keeps it; getString replaces the escapes
                    value = line.substring(pos + 1, line.length());

                    LogImpl.getLog().debug("Load: " + key + " = " + value);

                    synchronized (hashmapLock) {
                        ht.put(key, value);
                    }
                }
            } finally {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (fis != null) {
                    fis.close();
                }
            }
        }
    }

	public static String[] split(String s, char delim) {

		if (s == null) {
			return null;

		} else {

			int count = 0;
			char c[] = null;
			c = s.toCharArray();

			for (int i = 0; i < c.length; i++) {
				if (c[i] == delim) {
					count++;
				}
			}
			if (count > 0) {
				int i = 0;
				int l = 0;
				int u = s.indexOf(delim);

				String results[] = new String[count + 1];

				for (int j = 0; (u >= 0) && (i >= 0)
						&& (l < s.length() && u < s.length()); j++) {
					results[j] = s.substring(l, u).trim();
					l = u + 1;
					u = s.indexOf(delim, l);
				}
				// copy trailing token
				results[count] = s.substring(l, s.length()).trim();
				return results;
			} else {
				return new String[] { s };
			}
		}
	}

}
