package za.co.welrenex.driverapp;

public class LogsheetClass {

    //Declare values of class
    String ID, Asset, Driver, Comment, Date, Activity;

    //Class method used on java classes to create the class constructor so that data can be added to it
    public LogsheetClass(String Driver, String Asset, String Comment,
                         String Activity, String ID, String Date
                         ){
        this.ID = ID;
        this.Asset = Asset;
        this.Driver = Driver;
        this.Comment = Comment;
        this.Activity = Activity;
        this.Date = Date;
    }

    //Methods to get values from the logsheet class
    public String getID() {return ID;}
    public String getActivity() {return Activity;}
    public String getAsset(){return Asset;}
    public String getComment(){return Comment;}
    public String getDate(){return Date;}
    public String getDriver(){return Driver;}
}
