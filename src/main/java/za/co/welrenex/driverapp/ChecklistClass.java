/*
 * Holds one checklist item: its code, its display text and a mutable checked flag.
 * ChecklistScreen's adapter toggles this flag, and its insert builder reads it when building one
 * row per item.
 */
package za.co.welrenex.driverapp;

public class ChecklistClass {
    private String CheckCde;
    private String CheckList;
    private Boolean CheckBox;

    public ChecklistClass(String CheckCde, String CheckList, Boolean CheckBox){
        this.CheckBox = CheckBox;
        this.CheckCde = CheckCde;
        this.CheckList = CheckList;
    }

    public Boolean getCheckBox(){
        return this.CheckBox;
    }

    public void setCheckBox(Boolean CheckBox){
        this.CheckBox = CheckBox;
    }

    public String getCheckCde(){
        return this.CheckCde;
    }

    public String getCheckList(){
        return this.CheckList;
    }

    /**
     * Unboxes the stored Boolean. The only construction shown passes false, so items start
     * unchecked.
     */
    public boolean isChecked(){
        return this.CheckBox;
    }

}
