/*
 * Carries six text values that are set in the constructor and read through getters; the fields are
 * package-visible, so other code in this package can also change them directly.
 */
package za.co.welrenex.driverapp;

public class LoadClass {
    String Number,From,To,Date,Desc,Comm;

    public LoadClass (String Number,String From,String To,String Date,String Desc,String Comm){
        this.Number = Number;
        this.From = From;
        this.To = To;
        this.Date = Date;
        this.Desc = Desc;
        this.Comm = Comm;
    }

    public String getNumber(){
        return Number;
    }
    public String getFrom(){
        return From;
    }
    public String getTo(){
        return To;
    }
    public String getDate(){
        return Date;
    }
    public String getDesc(){
        return Desc;
    }
    public String getComm(){
        return Comm;
    }

}
