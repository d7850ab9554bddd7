/*
 * Stand-in for the platform's base-data entity type: its master id type and master id field.
 */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    private int masteridType;

    private String masteridPropName;

    public int getMasteridType() {
        return masteridType;
    }

    public void setMasteridType(int masteridType) {
        this.masteridType = masteridType;
    }

    public String getMasteridPropName() {
        return masteridPropName;
    }

    public void setMasteridPropName(String masteridPropName) {
        this.masteridPropName = masteridPropName;
    }
}
