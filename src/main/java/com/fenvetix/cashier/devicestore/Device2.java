/*
 * Holds a stored or scanned swiper device: name, address, bus type and default flag. Equality,
 * hashing and ordering all use the address alone, so two scan results with the same address count
 * as one device in a Set.
 */
package com.fenvetix.cashier.devicestore;

public class Device2 implements Comparable<Object> {
    private String address;
    private String name;
    private DeviceType type;
    private boolean isDefault = false;
    public Device2() { }
    
    public Device2(String name, String address, DeviceType type) {
        this.name = name;
        this.address = address;
        this.type = type;
    }
    
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    
    public DeviceType getType() {
        return type;
    }
    
    public void setType(DeviceType type) {
        this.type = type;
    }
    
    public boolean isDefault() {
        return isDefault;
    }
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
    
    @Override
    public int compareTo(Object x) {
        // Compares the other address against this one, which orders devices by address descending;
        // with this = "A" and x = "B", the result is positive, so A sorts after B.
        return ((Device2) x).getAddress().compareTo(this.address);
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    
    @Override
    public int hashCode() {
        // address must be set before a Device2 is hashed or compared, as a null address throws
        // here and in equals.
        return address.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        boolean retvalue = false;
        if (obj instanceof Device2) {
            Device2 device = (Device2) obj;
            if (address.equals(device.getAddress())) {
                retvalue = true;
            }
        }
        return retvalue;
    }
    public void clear() {
        // Blanks the fields instead of nulling them, except type, so getName and getAddress return
        // "" afterwards.
        name = "";
        address = "";
        isDefault = false;
        type = null;
    }
}
