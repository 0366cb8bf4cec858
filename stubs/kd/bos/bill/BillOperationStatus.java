// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.bill;

public enum BillOperationStatus {
    EDIT, VIEW
}
