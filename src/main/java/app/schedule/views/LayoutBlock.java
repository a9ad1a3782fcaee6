/*
 * Cannot change after construction, as it has no setters. Slot rows count from startSlot:
 * startSlot 4 with slotSpan 3 covers rows 4, 5 and 6.
 */
package app.schedule.views;

/**
 * One reservation's block in a day grid: the day it is on, its label, the sub-column it takes,
 * the slot row it starts at, its group colour index and the number of slot rows it covers.
 */
public class LayoutBlock {

  private long dayMillis;
  private String label;
  private int column;
  private int startSlot;
  private int groupIndex;
  private int slotSpan;

  public LayoutBlock(long dayMillis, String label, int column, int startSlot, int groupIndex, int slotSpan) {
	 this.dayMillis = dayMillis;
	 this.label = label;
	 this.column = column;
	 this.startSlot = startSlot;
	 this.groupIndex = groupIndex;
	 this.slotSpan = slotSpan;
  }

  public String getLabel() {
	 return this.label;
  }

  public int getColumn() {
	 return this.column;
  }

  public int getStartSlot() {
	 return this.startSlot;
  }

  public int getGroupIndex() {
	 return this.groupIndex;
  }

  public int getSlotSpan() {
	 return this.slotSpan;
  }
}
