/*
 * Singleton store for swiper devices and tc_content text rows, on top of DatabaseHelper. The
 * SQLiteDatabase handle is static and shared. Each query or write first calls ensureOpen, which
 * reopens the handle when close() or insertTestDevices has closed it. Device types are saved as
 * text, with one literal for audio and "bluetooth" for the rest, and read back by comparing with
 * the same audio literal. Only one row is meant to have isDefault = "true": setDefaultDevice
 * clears the old flags before it sets the new one.
 */
package com.fenvetix.cashier.devicestore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvetix.cashier.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class DeviceDatabase {
    private Context context;
    private static DeviceDatabase instance;
    private static SQLiteDatabase database;

    private DeviceDatabase(Context context) {
        this.context = context;
        database = new DatabaseHelper(context).getWritableDatabase();
    }

    /**
     * Built lazily from the app context in AppConfig; a handle nulled by release() is opened again
     * here.
     */
    public static DeviceDatabase getInstance() {
        if (instance == null) {
            instance = new DeviceDatabase(AppConfig.appContext);
        }
        if (database == null) {
            database = new DatabaseHelper(AppConfig.appContext).getWritableDatabase();
        }
        return instance;
    }

    public void release() {
        database.close();
        database = null;
    }

    public void insertTestDevices() {
        // Inserts ten sample rows, audio for even indexes and Bluetooth for odd ones, then closes
        // the handle; later calls reopen it through ensureOpen.
        for (int i = 0; i < 10; i++) {
            if (i % 2 == 0) {
                insertDevice("Device-" + i, "MAC-" + i, DeviceType.AUDIO);
            } else {
                insertDevice("Device-" + i, "MAC-" + i, DeviceType.BLUETOOTH);
            }
        }
        database.close();
    }

    public void insertDevice(String name, String address, DeviceType type) {
        // Any type other than AUDIO, null included, is saved as "bluetooth". The audio literal has
        // to stay identical to the one read back in getAllDevices, getDefaultDevice and getDevice.
        insertDevice(name, address, type == DeviceType.AUDIO ? "aduio" : "bluetooth");
    }

    private void insertDevice(String name, String address, String deviceType) {
        ContentValues values = new ContentValues();
        // A null name is stored as an empty string; new rows always start out as not default.
        if (name == null) name = "";
        values.put("device_name", name);
        values.put("address", address);
        values.put("type", deviceType);
        values.put("isDefault", "false");
        ensureOpen();
        // The "address" column is passed as the null-column hack, which SQLite insert uses only
        // for a row with no values.
        database.insert("device", "address", values);
    }

    private void ensureOpen() {
        if (!database.isOpen()) {
            database = new DatabaseHelper(context).getWritableDatabase();
        }
    }

    public void saveDevice(Device2 device) {
        insertDevice(device.getName(), device.getAddress(), device.getType());
    }
    
    public void removeDevice(String id) {
        deleteDevice(id);
    }

    private void deleteDevice(String id) {
        String where = "_id = ? ";
        String[] key = {id};
        ensureOpen();
        database.delete("device", where, key);
    }
    
    public void setDefaultDevice(String deviceAddress) {
        // Every default flag is cleared first, so at most the rows with this address are marked
        // default afterwards.
        clearDefaultDevice();
        updateDevice("address", deviceAddress, "isDefault", "true");
    }

    public List<Device2> getAllDevices() {
        Cursor deviceCursor = getDeviceCursor();
        List<Device2> devices = new ArrayList<Device2>();
        int addressIndex = deviceCursor.getColumnIndex("address");
        int defaultIndex = deviceCursor.getColumnIndex("isDefault");
        int nameIndex = deviceCursor.getColumnIndex("device_name");
        int typeIndex = deviceCursor.getColumnIndex("type");
        // Reads each row into a Device2; any type text other than the audio literal is read back
        // as BLUETOOTH.
        for (deviceCursor.moveToFirst(); !deviceCursor.isAfterLast(); deviceCursor.moveToNext()) {
            Device2 device = new Device2();
            device.setType("aduio".equals(deviceCursor.getString(typeIndex)) ? DeviceType.AUDIO : DeviceType.BLUETOOTH);
            device.setDefault("true".equals(deviceCursor.getString(defaultIndex)));
            device.setAddress(deviceCursor.getString(addressIndex));
            device.setName(deviceCursor.getString(nameIndex));
            devices.add(device);
        }
        return devices;
    }
    
    public Cursor getDeviceCursor() {
        ensureOpen();
        // The caller owns the returned cursor and must close it. getAllDevices calls moveToFirst
        // itself, so the cursor's position when it is returned does not matter.
        Cursor cursor = database.rawQuery("select * from device", null);
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                int colDeviceAddress = cursor.getColumnIndex("address");
                int colDeviceDefault = cursor.getColumnIndex("isDefault");
            }
        }
        return cursor;
    }

    public Device2 getDefaultDevice() {
        Device2 retvalue = null;
        String[] columns = new String[] { "_id", "address", "device_name",
                                          "type", "isDefault" };
        ensureOpen();
        // Ordering by _id means that if several rows were marked default, the oldest row wins.
        // With no default row the method returns null.
        Cursor cursor = database.query("device", columns, "isDefault = ?", new String[] { "true" }, 
                                       null, null, "_id");
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            retvalue = new Device2();
            retvalue.setName(cursor.getString(cursor.getColumnIndex("device_name")));
            retvalue.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            retvalue.setDefault("true".equals(cursor.getString(cursor.getColumnIndex("isDefault"))));
            retvalue.setType("aduio".equals(cursor.getString(cursor.getColumnIndex("type"))) ? DeviceType.AUDIO : DeviceType.BLUETOOTH);
        }
        return retvalue;
    }

    public void saveTcContent(String tc) {
        ContentValues values = new ContentValues();
        values.put("tc_content", tc);
        ensureOpen();
        database.insert("tc_table", "tc_content", values);
    }

    public Cursor getTcContents() {
        ensureOpen();
        return database.rawQuery("select * from tc_table", null);
    }

    public boolean hasDevice(String address) {
        ensureOpen();
        // Any row with this address counts, whatever its type or default flag.
        Cursor cursor = database.query("device", new String[] { "_id" }, 
                                       "address = ?", new String[]{address},
                                       null, null, "_id");
        if (cursor != null && cursor.getCount() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    public Device2 getDevice(String id) {
        String[] columns = new String[] { "_id", "address", "device_name",
                "type", "isDefault" };
        
        ensureOpen();
        Cursor cursor = database.query("device", columns, "_id = ?", new String[] { id }, 
                                       null, null, "_id");
        // The id must exist: with no matching row, the cursor has no row, and the reads that
        // follow throw.
        cursor.moveToFirst();
        Device2 retvalue = new Device2();
        retvalue.setName(cursor.getString(cursor.getColumnIndex("device_name")));
        retvalue.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        retvalue.setDefault("true".equals(cursor.getString(cursor.getColumnIndex("isDefault"))));
        retvalue.setType("aduio".equals(cursor.getString(cursor.getColumnIndex("type"))) ? DeviceType.AUDIO : DeviceType.BLUETOOTH);
        return retvalue;
    }

    public void deleteTcContent(String id) {
        String where = "_id = ? ";
        String[] key = {
            id
        };
        ensureOpen();
        database.delete("tc_table", where, key);
    }

    private void updateDevice(String keyEntry, String entryValue, String updateEntry, String updateValue) {
        ContentValues values = new ContentValues();
        values.put(updateEntry, updateValue);
        ensureOpen();
        // The key column is joined into the where clause, while its value is bound as an argument;
        // callers pass only fixed column names here.
        database.update("device", values, keyEntry + " = ? ", new String[] { entryValue });
    }

    public void close() {
        database.close();
    }

    private void clearDefaultDevice() {
        ensureOpen();
        Cursor cursor = database.query("device", new String[] { "_id" }, 
                                                    "isDefault = ?", new String[] { "true" }, null, 
                                                    null, "_id");
        int index = cursor.getColumnIndex("_id");
        // Sets each default row back to "false" one at a time, by its _id.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            updateDevice("_id", cursor.getString(index), "isDefault", "false");
        }
    }
}
