/*
 * A plain holder for one vehicle list row; the constructor sets all four public fields, and the
 * adapter reads them when it binds and handles taps.
 */
package vehicles;

/**
 * One row of the vehicle list: the vehicle id, its owner's customer id, its type (car or
 * motorbike, as VehicleDao counts them) and its registration number.
 */
public class VehicleItem {
    public VehicleItem(long id, long ownerId, int type, String registrationNo) {
        this.id = id;
        this.ownerId = ownerId;
        this.type = type;
        this.registrationNo = registrationNo;
    }

    public long id;
    public long ownerId;
    public int type;
    public String registrationNo;
}
