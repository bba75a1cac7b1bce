/*
 * Holds one site's six text fields as read from the database; they are set once in the constructor
 * and only read after that.
 */
package za.co.welrenex.driverapp;

public class KFN_Site_Detail_Class {
    private String Sitename;
    private String OperatingHours;
    private String SiteTelNo;
    private String SiteArea;
    private String Province;
    private String Address;

    /**
     * The parameters come in a different order from the fields, with the telephone number last;
     * callers must keep this order or values end up behind the wrong getter.
     */
    public KFN_Site_Detail_Class(String Sitename, String OperatingHours, String SiteArea, String Province, String Address, String SiteTelNo){
        this.Sitename = Sitename;
        this.OperatingHours = OperatingHours;
        this.SiteTelNo = SiteTelNo;
        this.SiteArea = SiteArea;
        this.Province = Province;
        this.Address = Address;
    }

    public String getSitename(){
        return Sitename;
    }
    public String getOperatingHours(){
        return OperatingHours;
    }
    public String getSiteTelNo(){
        return SiteTelNo;
    }
    public String getSiteArea(){
        return SiteArea;
    }
    public String getProvince(){
        return Province;
    }
    public String getAddress(){
        return Address;
    }
}
