/*
 * Immutable holder of a label, code, amount, timestamp and int id, all set once by the constructor
 * and exposed only through getters.
 */
package app.support;

public class ReservationResult {
    private String label;
    private String code;
    private double amount;
    private long timestamp;
    private int id;
    
    public ReservationResult(String lbl, String cod, double amt, long t, int id) {
        this.label = lbl;
        this.code = cod;
        this.amount = amt;
        this.timestamp = t;
        this.id = id;
    }
    
    public double getAmount() { return this.amount; }
    public int getId() { return this.id; }
    public long getTimestamp() { return this.timestamp; }
    public String getCode() { return this.code; }
    public String getLabel() { return this.label; }
}//class ReservationResult
