/*
 * Lists upgrade kinds with the tier each adds to speed, stack size and filtering; KNOZY adds one
 * to all three.
 */
package com.fendedor.flowline.item;

public enum UpgradeType {
    SPEED(1, 0, 0),
    STACK(0, 1, 0),
    FILTER(0, 0, 1),
    KNOZY(1, 1, 1),
    DUAL(0, 0, 0); // confers no tier

    public final int speed;
    public final int stack;
    public final int filter;

    UpgradeType(int speed, int stack, int filter) {
        this.speed = speed;
        this.stack = stack;
        this.filter = filter;
    }
}
