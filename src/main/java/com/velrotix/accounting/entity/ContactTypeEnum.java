/*
 * Kinds of contact with numeric ids; from maps an int back to a constant and defaults to Customer.
 */
package com.velrotix.accounting.entity;

public enum ContactTypeEnum {

    Customer(1),
    Vendor(2),
    Employee(3)
    ;

    private final long id;
    ContactTypeEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * Any value other than 2 or 3, such as 0 or 7, returns Customer.
     */
    public static ContactTypeEnum from(int value) {
        switch (value) {
            case 2:
                return ContactTypeEnum.Vendor;
            case 3:
                return ContactTypeEnum.Employee;
            case 1:
            default:
                return Customer;
        }
    }
}
