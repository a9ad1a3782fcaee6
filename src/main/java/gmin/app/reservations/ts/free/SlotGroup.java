/*
 * Plain holder of a slot's hour, minute, duration and untyped items.
 */
package gmin.app.reservations.ts.free;

import java.util.ArrayList;

class SlotGroup{
    int hour;
    int minute;
    int duration;
    ArrayList items;
}
