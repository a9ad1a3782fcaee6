/*
 * A Button tagged with a grid row and column, with selected and locked flags that both start
 * false.
 */
package app.schedule.views;

import android.content.Context;
import android.widget.Button;

public class SelectableButton extends Button {

	public int row;
	public int column;

	public boolean selected = false;
	public boolean locked;

	public SelectableButton(Context context, int row, int column) {
		super(context);
		this.row = row;
		this.column = column;
		locked = false;
	}
}
