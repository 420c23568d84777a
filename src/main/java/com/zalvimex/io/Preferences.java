/*
 * Keeps application settings in an in-memory Hashtable and stores them as one serialized record in
 * an RMS record store. The single instance loads the store when it is first requested. The put
 * methods change only memory until flush() writes everything back. Values are kept as Strings, or
 * as Vectors of Strings, and the typed getters parse them on read. A list of custom store names is
 * read and written back unchanged alongside the entries.
 */
package com.zalvimex.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Preferences {

   /**
    * Key to defer first launch saving till flush
    */
   private static String FIRST_LAUNCH_KEY = "wlib-fs";

   /**
    * Name of RMS record store
    */
   private static String RMS_PREF_NAME = "wlib.prefs";

   /**
    * Key prefix for marking Vectors put into the store
    * Vectors are stored just like Strings in simple hashtable.
    * We need to know they are Vectors when we reload from RMS
    */
   private static String VECTOR_KEY_PREFIX = "wlib.VectorKey:";

   /**
    * Booleans are stored as these strings. On read, any stored string other than the false value
    * counts as true.
    */
   private static String BOOL_FALSE_VALUE = "0";
   private static String BOOL_TRUE_VALUE = "1";

   /**
    * Singleton Instance
    */
   private static Preferences _instance = null;

   /**
    * Lazily created on first call, and that call reads the whole record store. There is no
    * locking, so concurrent first calls could each build an instance.
    */
   public static Preferences getInstance() {
      if (_instance == null) {
         _instance = new Preferences();
      }

      return _instance;
   }

   /**
    * Marks the first launch as done, then rewrites the entire store, so every pending put is
    * persisted together.
    */
   public void flush() {
      _mainStore.put(FIRST_LAUNCH_KEY, "NO");
      saveMainStore();
   }

   public void putBoolean(boolean value, String key) {
      String bValue = null;

      if (value) {
         bValue = BOOL_TRUE_VALUE;
      } else {
         bValue = BOOL_FALSE_VALUE;
      }
      
      _mainStore.put(key, bValue);
   }

   public void putInt(int value, String key) {
      _mainStore.put(key, Integer.toString(value));
   }

   public void putString(String value, String key) {
      _mainStore.put(key, value);
   }

   /**
    * Every element must be a String, because saveMainStore casts each element to String and writes
    * it with writeUTF.
    */
   public void putList(Vector list, String key) {
      _mainStore.put(key, list);
   }

   public Boolean getBoolean(String key) {
      String bStr = (String) _mainStore.get(key);
      
      if (bStr == null) {
         return null;
      }
      
      if (bStr.equals(BOOL_FALSE_VALUE)) {
         return new Boolean(false);
      }      
      return new Boolean(true);
   }

   public Integer getInteger(String key) {
      String strInteger = (String) _mainStore.get(key);
      
      if (strInteger == null) {
         return null;
      }
      
      // A stored value that is not a decimal integer makes parseInt throw NumberFormatException to
      // the caller.
      return new Integer(Integer.parseInt(strInteger));
   }

   public String getString(String key) {
      // The cast fails with ClassCastException if the key holds a list stored by putList.
      return (String) _mainStore.get(key);
   }

   /**
    * Convenience methods taking a default value parameter
    */
   public int getInt(String key, int defaultValue) {
      Integer result;

      result = getInteger(key);
      if (result == null) {
         return defaultValue;
      } else {
         return result.intValue();
      }
   }

   public boolean getBoolean(String key, boolean defaultValue) {
      Boolean result;

      result = getBoolean(key);
      if (result == null) {
         return defaultValue;
      } else {
         return result.booleanValue();
      }
   }

   public String getString(String key, String defaultValue) {
      String result;

      result = getString(key);
      if (result == null) {
         return defaultValue;
      }

      return result;
   }

   /**
    * Expects the layout written by saveMainStore. It reads a count and that many store names, then
    * a count of entries. Each entry is a key, and the key's prefix decides whether a String or a
    * counted run of Strings follows. Any read error is swallowed, so entries read before it stay
    * loaded.
    */
   private void readMainStore() {
      _customStores = new Vector();
      _mainStore = new Hashtable();

      byte[] rmsData = readRMSData(RMS_PREF_NAME);

      if (rmsData == null) {
         return;
      }

      ByteArrayInputStream bais = new ByteArrayInputStream(rmsData);
      DataInputStream dis = new DataInputStream(bais);

      try {
         int countCS = dis.readInt();

         for (int i=0; i<countCS; i++) {
            _customStores.addElement(dis.readUTF());
         }

         int countEls = dis.readInt();
         int countInnerEls;
         int j;
         String strKey;
         String strVal;
         Vector vecInner;

         for (int i=0; i<countEls; i++) {
            strKey = dis.readUTF();

            // For example, a key written as the prefix followed by "scores" loads as key "scores"
            // holding a Vector.
            if (strKey.startsWith(VECTOR_KEY_PREFIX)) {
               // Vector found
               countInnerEls = dis.readInt();
               vecInner = new Vector(countInnerEls);

               for (j=0; j<countInnerEls; j++) {
                  vecInner.addElement(dis.readUTF());
               }

               // Put name back together and put it in hashtable
               strKey = strKey.substring(VECTOR_KEY_PREFIX.length());
               _mainStore.put(strKey, vecInner);
            } else {
               strVal = dis.readUTF();
               _mainStore.put(strKey, strVal);
            }
         }

         dis.close();
         bais.close();
      } catch (Exception e) {
      }
   }

   /**
    * Opens without creating the store, so a missing store throws and gives null. Only the first
    * record is used, because writeRMSData leaves exactly one.
    */
   private byte[] readRMSData(String name) {
      byte[] result = null;
      RecordStore rs = null;

      try {
         rs = RecordStore.openRecordStore(name, false);
         RecordEnumeration re = rs.enumerateRecords(null, null, false);

         result = re.nextRecord();

         re.destroy();
         rs.closeRecordStore();
      } catch (Exception e) {
         result = null;
         // An empty store throws on nextRecord(); it is closed all the same.
         try {
            if (rs != null) rs.closeRecordStore();
         } catch (Exception ex) {
         }
      }

      return result;
   }

   private void writeRMSData(byte[] data, String name) {
      try {
         try {
            // Deleting the whole store first keeps it to a single record, rather than adding a new
            // record on every save.
            RecordStore.deleteRecordStore(name);
         } catch (Exception ex) {
            // Nothing to do; Possibly no RecordStore to delete.
         }
         
         RecordStore rs = RecordStore.openRecordStore(name, true);
         rs.addRecord(data, 0, data.length);
         rs.closeRecordStore();         
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Writes the custom store names first and then each entry. A Vector value's key gets the
    * prefix, followed by the element count and the elements; a String value is written as a
    * key/value pair of UTF strings.
    */
   private void saveMainStore() {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);

         // Just write the names of custom stores
         dos.writeInt(_customStores.size());

         for (int i=0; i<_customStores.size(); i++) {
            dos.writeUTF((String)_customStores.elementAt(i));
         }

         // Now, on to the hashed elements
         dos.writeInt(_mainStore.size());

         String strVal;
         String strKey;
         Vector vecInner;
         Object elVal;
         Enumeration allElements = _mainStore.keys();

         while (allElements.hasMoreElements()) {
            strKey = (String) allElements.nextElement();
            elVal = _mainStore.get(strKey);
            
            // The prefix is added only in the written bytes. The key in memory stays unchanged.
            if (elVal instanceof Vector) {
               // Mark value as vector with markup
               strKey = VECTOR_KEY_PREFIX + strKey;
                              
               // Write out the vector
               vecInner = (Vector)elVal;
               
               // Key
               dos.writeUTF(strKey);
               
               // Count of inner elements
               dos.writeInt(vecInner.size());
               
               // The inner elements themselves
               for (int i=0; i<vecInner.size(); i++) {
                  dos.writeUTF((String)vecInner.elementAt(i));
               }
            } else {
               // It better be a String, and it will be if we don't fool around at runtime
               strVal = (String)elVal;
               
               // Key
               dos.writeUTF(strKey);
               
               // Value
               dos.writeUTF(strVal);
            }
         }

         // The buffer must be taken before writing. Closing the streams afterwards only releases
         // memory buffers.
         byte[] data = baos.toByteArray();

         // Save to RMS
         writeRMSData(data, RMS_PREF_NAME);
         dos.close();
         baos.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Hidden constructor - Singleton
    */
   private Preferences() {
      readMainStore();
   }

   /**
    * Values are either String or Vector of String. Both saveMainStore and the getters rely on
    * this.
    */
   private Hashtable _mainStore;
   private Vector _customStores;
}
