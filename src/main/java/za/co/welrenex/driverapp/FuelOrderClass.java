/*
 * Read-only holder for one fuel order: a key, a site name and a quantity, all stored as strings
 * and set only through the constructor.
 */
package za.co.welrenex.driverapp;

public class FuelOrderClass {
    private String SiteName;
    private String Quantity;
    private String Key;
    public FuelOrderClass(String Key, String SiteName, String Quantity) {
        this.SiteName = SiteName;
        this.Quantity = Quantity;
        this.Key = Key;
    }

    public String getSiteName() {
        return SiteName;
    }

    public String getQuantity() {
        return Quantity;
    }

    public String getKey() {
        return Key;
    }
}
